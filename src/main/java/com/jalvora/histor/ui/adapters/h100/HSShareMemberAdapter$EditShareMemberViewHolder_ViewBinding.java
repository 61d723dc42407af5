/*
 * Connects the edit cell's holder to its row view: the constructor finds the member image, label
 * and delete image by id in the source view, each required to exist and be of the stated widget
 * type, and unbind nulls all three so the holder stops referencing them. Unbind works once,
 * because the target is cleared first and later calls throw.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSShareMemberAdapter$EditShareMemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.EditShareMemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$EditShareMemberViewHolder_ViewBinding(
      HSShareMemberAdapter.EditShareMemberViewHolder target, View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.EditShareMemberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.tvMember = null;
    target.imgDelete = null;
  }
}
