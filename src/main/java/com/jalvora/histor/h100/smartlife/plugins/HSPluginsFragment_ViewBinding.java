/*
 * Finds the fragment's plugin RecyclerView in the inflated root and clears it again on unbind. The
 * constructor fails if the view id is missing; a second unbind throws IllegalStateException.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSPluginsFragment_ViewBinding implements Unbinder {
  private HSPluginsFragment target;

  @UiThread
  public HSPluginsFragment_ViewBinding(HSPluginsFragment target, View source) {
    this.target = target;

    target.rvPluginsList = Utils.findRequiredViewAsType(source, R.id.rv_plugins_list, "field 'rvPluginsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPluginsList = null;
  }
}
