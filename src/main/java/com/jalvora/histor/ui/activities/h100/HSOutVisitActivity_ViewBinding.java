/*
 * Binds nine views from an activity's layout onto that activity's fields, and clears them again
 * later. The two-argument constructor looks up each id under a source view and assigns the result.
 * ButterKnife's required lookup fails if an id is missing or the view has another type. The
 * one-argument form uses the window's decor view as the source. unbind may run only once; after
 * it, every bound field is null.
 */
package com.jalvora.histor.ui.activities.h100;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.MyEditText;

public class HSOutVisitActivity_ViewBinding implements Unbinder {
  private HSOutVisitActivity target;

  @UiThread
  public HSOutVisitActivity_ViewBinding(HSOutVisitActivity target) {
    // The decor view is the window root, so every id inflated by setContentView can be found under
    // it; the activity's content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOutVisitActivity_ViewBinding(HSOutVisitActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error raised when the id is absent or the view is
    // not of the requested class.
    target.ll_visit = Utils.findRequiredViewAsType(source, R.id.ll_visit, "field 'll_visit'", LinearLayout.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_visit_content, "field 'll_content'", LinearLayout.class);
    target.ll_wifi = Utils.findRequiredViewAsType(source, R.id.ll_wifi, "field 'll_wifi'", LinearLayout.class);
    target.tvWiredIp = Utils.findRequiredViewAsType(source, R.id.tv_wired_ip, "field 'tvWiredIp'", TextView.class);
    target.tvWiressIp = Utils.findRequiredViewAsType(source, R.id.tv_wiress_ip, "field 'tvWiressIp'", TextView.class);
    target.etIpAddress = Utils.findRequiredViewAsType(source, R.id.et_ip_address, "field 'etIpAddress'", MyEditText.class);
    target.etHttpPort = Utils.findRequiredViewAsType(source, R.id.et_http_port, "field 'etHttpPort'", EditText.class);
    target.toggleButton = Utils.findRequiredViewAsType(source, R.id.tol_btn, "field 'toggleButton'", ToggleButton.class);
    target.bottomTipView = Utils.findRequiredViewAsType(source, R.id.bottom_tip_view, "field 'bottomTipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOutVisitActivity target = this.target;
    // A second unbind throws instead of passing silently, because the first call already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder's reference is dropped first, so it no longer holds the activity even if clearing
    // the fields below were to stop early.
    this.target = null;

    target.ll_visit = null;
    target.ll_content = null;
    target.ll_wifi = null;
    target.tvWiredIp = null;
    target.tvWiressIp = null;
    target.etIpAddress = null;
    target.etHttpPort = null;
    target.toggleButton = null;
    target.bottomTipView = null;
  }
}
