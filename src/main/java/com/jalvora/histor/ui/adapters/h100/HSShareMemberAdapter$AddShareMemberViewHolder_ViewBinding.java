/*
 * Binds the add cell's holder to its row view: the constructor looks up the member image and label
 * by id in the given source view and stores them on the holder, and unbind clears those references
 * so the holder stops keeping the views.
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

public class HSShareMemberAdapter$AddShareMemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.AddShareMemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$AddShareMemberViewHolder_ViewBinding(
      HSShareMemberAdapter.AddShareMemberViewHolder target, View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.AddShareMemberViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.tvMember = null;
  }
}
