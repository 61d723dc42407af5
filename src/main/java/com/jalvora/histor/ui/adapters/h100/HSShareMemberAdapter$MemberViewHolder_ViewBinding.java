/*
 * Connects a member row's holder to its view: the avatar, creator badge, label and delete control
 * are looked up by id in the source view and stored on the holder, then nulled again by unbind,
 * which may run only once.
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

public class HSShareMemberAdapter$MemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.MemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$MemberViewHolder_ViewBinding(HSShareMemberAdapter.MemberViewHolder target,
      View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.imgCreater = Utils.findRequiredViewAsType(source, R.id.imgCreater, "field 'imgCreater'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    // The delete control is looked up as a plain View with no type check, matching the holder
    // field's View type, so any widget with that id is accepted.
    target.imgDelete = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.MemberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.imgCreater = null;
    target.tvMember = null;
    target.imgDelete = null;
  }
}
