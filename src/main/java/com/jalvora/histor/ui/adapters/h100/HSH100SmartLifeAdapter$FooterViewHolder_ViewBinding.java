/*
 * Binds the footer holder's "more" and CDN text views by resource id from a source view. Binding
 * fails at once if either view is missing or has the wrong type. unbind clears both fields and may
 * run only once per instance.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSH100SmartLifeAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.FooterViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$FooterViewHolder_ViewBinding(
      HSH100SmartLifeAdapter.FooterViewHolder target, View source) {
    this.target = target;

    target.tvMove = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMove'", TextView.class);
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.FooterViewHolder target = this.target;
    // The first unbind nulls target, so a second call always fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMove = null;
    target.tvCDN = null;
  }
}
