/*
 * Binds the header holder's title text and jump image by resource id from a source view. The
 * required lookups fail at once if either view is missing or of another type. unbind clears both
 * fields and then rejects any later call.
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

public class HSH100SmartLifeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.HeaderViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$HeaderViewHolder_ViewBinding(
      HSH100SmartLifeAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgRightJump = Utils.findRequiredViewAsType(source, R.id.img_right_jump, "field 'imgRightJump'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.HeaderViewHolder target = this.target;
    // Target is nulled before the fields are cleared, so a repeated unbind fails here and never
    // touches the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imgRightJump = null;
  }
}
