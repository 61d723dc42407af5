/*
 * Butter Knife binding for the add-picture view holder. The constructor finds the image and delete
 * views under the item view and assigns them to the holder. unbind nulls both fields and the
 * target, and it throws if called twice.
 */
package com.jalvora.histor.feedback;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class FeedbackPictureAdapter$AddPictureViewHolder_ViewBinding implements Unbinder {
  private FeedbackPictureAdapter.AddPictureViewHolder target;

  @UiThread
  public FeedbackPictureAdapter$AddPictureViewHolder_ViewBinding(
      FeedbackPictureAdapter.AddPictureViewHolder target, View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    // Left as a plain View because the holder only toggles its visibility.
    target.imgDelete = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackPictureAdapter.AddPictureViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.imgDelete = null;
  }
}
