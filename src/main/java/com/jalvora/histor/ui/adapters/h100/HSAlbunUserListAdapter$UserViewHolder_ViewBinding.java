/*
 * Connects the three view fields of HSAlbunUserListAdapter.UserViewHolder to the row view by id,
 * and clears them again on unbind.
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

public class HSAlbunUserListAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private HSAlbunUserListAdapter.UserViewHolder target;

  @UiThread
  public HSAlbunUserListAdapter$UserViewHolder_ViewBinding(HSAlbunUserListAdapter.UserViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted field
    // name goes into that error.
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.imgShare, "field 'imgShare'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSAlbunUserListAdapter.UserViewHolder target = this.target;
    // A second unbind throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUser = null;
    target.tvName = null;
    target.imgShare = null;
  }
}
