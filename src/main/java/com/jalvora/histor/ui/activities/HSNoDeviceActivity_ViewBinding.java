/*
 * Binds the four clickable views of HSNoDeviceActivity to its fields and routes their clicks to
 * onViewClicked. Each view is found with findRequiredView, which throws when the id is missing,
 * and then type-checked with castView. The DebouncingOnClickListener wrappers drop further clicks
 * until the main thread re-enables them, so a quick double tap does not start the same screen
 * twice. unbind removes the listeners and clears the fields, and a second call throws.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSNoDeviceActivity_ViewBinding implements Unbinder {
  private HSNoDeviceActivity target;

  /**
   * The views are kept here so that unbind can detach their click listeners after the target's
   * fields are cleared.
   */
  private View btnQrCodeView;
  private View btnNetScanView;
  private View tvProtocolView;
  private View tvPolicyView;

  @UiThread
  public HSNoDeviceActivity_ViewBinding(HSNoDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSNoDeviceActivity_ViewBinding(final HSNoDeviceActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception message when the view cannot be found.
    view = Utils.findRequiredView(source, R.id.btn_qr_code, "field 'btnQrCode' and method 'onViewClicked'");
    target.btnQrCode = Utils.castView(view, R.id.btn_qr_code, "field 'btnQrCode'", Button.class);
    btnQrCodeView = view;
    // The clicked view is passed on, so onViewClicked can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_net_scan, "field 'btnNetScan' and method 'onViewClicked'");
    target.btnNetScan = Utils.castView(view, R.id.btn_net_scan, "field 'btnNetScan'", Button.class);
    btnNetScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onViewClicked'");
    target.tvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    tvProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_policy, "field 'tvPolicy' and method 'onViewClicked'");
    target.tvPolicy = Utils.castView(view, R.id.tv_policy, "field 'tvPolicy'", TextView.class);
    tvPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSNoDeviceActivity target = this.target;
    // A second unbind fails here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnQrCode = null;
    target.btnNetScan = null;
    target.tvProtocol = null;
    target.tvPolicy = null;

    // Removing the listeners drops their reference to the activity held by the anonymous classes.
    btnQrCodeView.setOnClickListener(null);
    btnQrCodeView = null;
    btnNetScanView.setOnClickListener(null);
    btnNetScanView = null;
    tvProtocolView.setOnClickListener(null);
    tvProtocolView = null;
    tvPolicyView.setOnClickListener(null);
    tvPolicyView = null;
  }
}
