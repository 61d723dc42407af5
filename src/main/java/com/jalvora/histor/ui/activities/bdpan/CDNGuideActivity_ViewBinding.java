/*
 * Binds CDNGuideActivity's three annotated view fields. The one-argument constructor uses the
 * activity window's decor view as the lookup root, and the two-argument one resolves each id as a
 * required view of the expected type and assigns it to the target. unbind nulls those fields and
 * the stored target, so a second call throws IllegalStateException.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class CDNGuideActivity_ViewBinding implements Unbinder {
  private CDNGuideActivity target;

  @UiThread
  public CDNGuideActivity_ViewBinding(CDNGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CDNGuideActivity_ViewBinding(CDNGuideActivity target, View source) {
    this.target = target;

    target.tvStepOne = Utils.findRequiredViewAsType(source, R.id.tv_step_one, "field 'tvStepOne'", TextView.class);
    target.tvStepTwo = Utils.findRequiredViewAsType(source, R.id.tv_step_two, "field 'tvStepTwo'", TextView.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CDNGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStepOne = null;
    target.tvStepTwo = null;
    target.btnStart = null;
  }
}
