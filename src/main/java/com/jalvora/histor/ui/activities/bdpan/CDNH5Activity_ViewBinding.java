/*
 * Binds CDNH5Activity's five annotated fields: the header layout, state icon, state text, help
 * text and web view. The one-argument constructor uses the window's decor view as the lookup root.
 * Each id must resolve to a view of the stated type, or the lookup fails. unbind nulls the fields
 * and the stored target.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class CDNH5Activity_ViewBinding implements Unbinder {
  private CDNH5Activity target;

  @UiThread
  public CDNH5Activity_ViewBinding(CDNH5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CDNH5Activity_ViewBinding(CDNH5Activity target, View source) {
    this.target = target;

    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'ivState'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvHow = Utils.findRequiredViewAsType(source, R.id.tv_how, "field 'tvHow'", TextView.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.wb_cdn, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CDNH5Activity target = this.target;
    // The stored target doubles as the bound marker; clearing it first makes a repeated unbind
    // throw instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHeader = null;
    target.ivState = null;
    target.tvState = null;
    target.tvHow = null;
    target.mWebview = null;
  }
}
