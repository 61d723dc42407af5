/*
 * Connects the eleven annotated view fields of HSFileSystemActivity to views found by id under a
 * root view. The one-argument constructor searches the activity's decor view, so setContentView
 * must run before binding. unbind sets every field back to null and may be called only once.
 */
package com.jalvora.histor.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.DotLoadingTextView;

public class HSFileSystemActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private HSFileSystemActivity target;

  @UiThread
  public HSFileSystemActivity_ViewBinding(HSFileSystemActivity target) {
    // Searches from the window's decor view, so it finds whatever layout setContentView installed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSFileSystemActivity_ViewBinding(HSFileSystemActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or the view has another
    // type.
    target.recovering = Utils.findRequiredViewAsType(source, R.id.recovering_file_system, "field 'recovering'", LinearLayout.class);
    target.recovery_failed = Utils.findRequiredViewAsType(source, R.id.recovery_file_system_failed, "field 'recovery_failed'", LinearLayout.class);
    target.recovery_suc = Utils.findRequiredViewAsType(source, R.id.recovery_file_system_suc, "field 'recovery_suc'", LinearLayout.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.recovery_file_system_tips, "field 'tips'", TextView.class);
    target.re_activate = Utils.findRequiredViewAsType(source, R.id.re_activate, "field 're_activate'", Button.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.connect_error = Utils.findRequiredViewAsType(source, R.id.connect_error, "field 'connect_error'", LinearLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_device_tip, "field 'textView'", TextView.class);
    target.tvDot = Utils.findRequiredViewAsType(source, R.id.tv_dot, "field 'tvDot'", DotLoadingTextView.class);
    target.tv_repairing = Utils.findRequiredViewAsType(source, R.id.tv_repairing, "field 'tv_repairing'", TextView.class);
    target.two_sec = Utils.findRequiredViewAsType(source, R.id.two_sec, "field 'two_sec'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSFileSystemActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that touches these fields gets a NullPointerException.
    target.recovering = null;
    target.recovery_failed = null;
    target.recovery_suc = null;
    target.tips = null;
    target.re_activate = null;
    target.close = null;
    target.connect_error = null;
    target.textView = null;
    target.tvDot = null;
    target.tv_repairing = null;
    target.two_sec = null;
  }
}
