/*
 * Attaches debounced click listeners to two required buttons and keeps each view only so unbind
 * can detach it. No target fields are set, so unbind has nothing to clear on the target itself.
 * Construction fails if either id is missing from the activity's layout, and both buttons call the
 * same target.onClick with the clicked view.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

/**
 * Routes clicks on HSDeveloperActivity's @OnClick views to target.onClick, as ButterKnife's
 * generated binding does. unbind() detaches the listeners and works only once.
 */
public class HSDeveloperActivity_ViewBinding implements Unbinder {
  private HSDeveloperActivity target;

  private View btnANRView;

  private View btnCrashView;

  @UiThread
  public HSDeveloperActivity_ViewBinding(HSDeveloperActivity target) {
    // Searches the whole window, so setContentView must run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSDeveloperActivity_ViewBinding(final HSDeveloperActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnANR, "method 'onClick'");
    btnANRView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCrash, "method 'onClick'");
    btnCrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSDeveloperActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat call throw above instead of reaching the nulled view
    // fields.
    this.target = null;


    btnANRView.setOnClickListener(null);
    btnANRView = null;
    btnCrashView.setOnClickListener(null);
    btnCrashView = null;
  }
}
