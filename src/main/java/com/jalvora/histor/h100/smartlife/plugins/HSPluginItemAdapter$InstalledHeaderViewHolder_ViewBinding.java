/*
 * Looks up the installed-section header's title, cancel and sort texts in the item view and stores
 * them in the holder. unbind() nulls them again, so the holder keeps no views once it is let go,
 * and a second unbind() throws.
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
 * Binds the views of the installed-plugins header into the holder's @BindView fields, as
 * ButterKnife's generated binding does. unbind() clears them and works only once.
 */
public class HSPluginItemAdapter$InstalledHeaderViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.InstalledHeaderViewHolder target;

  @UiThread
  public HSPluginItemAdapter$InstalledHeaderViewHolder_ViewBinding(HSPluginItemAdapter.InstalledHeaderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming its field if the id is missing from the
    // layout or its view is not a TextView, so a layout change fails at binding time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.InstalledHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind() fail at the check above.
    this.target = null;

    target.tvTitle = null;
    target.tvCancel = null;
    target.tvSort = null;
  }
}
