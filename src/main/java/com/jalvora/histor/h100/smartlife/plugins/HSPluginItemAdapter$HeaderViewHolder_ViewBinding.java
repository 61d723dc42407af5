/*
 * Finds the header's title view in the inflated item and stores it in the holder; unbind() nulls
 * the field again so the holder keeps no view.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

/**
 * Binds the title of the available-plugins header into the holder, as ButterKnife's generated
 * binding does. unbind() clears it and works only once.
 */
public class HSPluginItemAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.HeaderViewHolder target;

  @UiThread
  public HSPluginItemAdapter$HeaderViewHolder_ViewBinding(HSPluginItemAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException naming tvTitle if the layout has no R.id.tv_title or that view
    // is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared first, any second unbind() fails at the check above.
    this.target = null;

    target.tvTitle = null;
  }
}
