/*
 * Connects HSRecoveryOrReuseSystemActivity's view fields to the views of its layout and later
 * releases them. The one-argument constructor searches the window's decor view. The two-argument
 * one looks up each id under the given root, checks the view's type and assigns it to the matching
 * field. unbind clears the stored target and nulls all six fields, and a second call throws
 * IllegalStateException.
 */
package com.jalvora.histor.ui.activities.h101;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSRecoveryOrReuseSystemActivity_ViewBinding implements Unbinder {
  private HSRecoveryOrReuseSystemActivity target;

  @UiThread
  public HSRecoveryOrReuseSystemActivity_ViewBinding(HSRecoveryOrReuseSystemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSRecoveryOrReuseSystemActivity_ViewBinding(HSRecoveryOrReuseSystemActivity target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is not a TextView, so
    // the layout must contain all six ids.
    target.check_disk = Utils.findRequiredViewAsType(source, R.id.check_disk, "field 'check_disk'", TextView.class);
    target.recovery_or_reuse_tips = Utils.findRequiredViewAsType(source, R.id.recovery_or_reuse_tips, "field 'recovery_or_reuse_tips'", TextView.class);
    target.recovery_tips = Utils.findRequiredViewAsType(source, R.id.recovery_tips, "field 'recovery_tips'", TextView.class);
    target.reuse_tips = Utils.findRequiredViewAsType(source, R.id.reuse_tips, "field 'reuse_tips'", TextView.class);
    target.recover_button = Utils.findRequiredViewAsType(source, R.id.recovery_button, "field 'recover_button'", TextView.class);
    target.reuse_button = Utils.findRequiredViewAsType(source, R.id.reuse_button, "field 'reuse_button'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSRecoveryOrReuseSystemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check_disk = null;
    target.recovery_or_reuse_tips = null;
    target.recovery_tips = null;
    target.reuse_tips = null;
    target.recover_button = null;
    target.reuse_button = null;
  }
}
