/*
 * Connects HSRecoverySystemActivity's view fields to the views of its layout and releases them
 * again. The one-argument constructor uses the window's decor view as the search root. The
 * two-argument one looks up each id under the given root and assigns it to the matching field.
 * unbind may run only once: it clears the stored target, nulls all thirteen fields and throws
 * IllegalStateException on a second call.
 */
package com.jalvora.histor.ui.activities.h101;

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

public class HSRecoverySystemActivity_ViewBinding implements Unbinder {
  private HSRecoverySystemActivity target;

  @UiThread
  public HSRecoverySystemActivity_ViewBinding(HSRecoverySystemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSRecoverySystemActivity_ViewBinding(HSRecoverySystemActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is absent or the view has another type, so
    // the layout must contain every id bound here.
    target.recoveringView = Utils.findRequiredViewAsType(source, R.id.recovering, "field 'recoveringView'", LinearLayout.class);
    target.allTips = Utils.findRequiredViewAsType(source, R.id.all_tips, "field 'allTips'", LinearLayout.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    target.ivRecovery = Utils.findRequiredViewAsType(source, R.id.ivRecovery, "field 'ivRecovery'", ImageView.class);
    target.tvRecovery = Utils.findRequiredViewAsType(source, R.id.tvRecovery, "field 'tvRecovery'", TextView.class);
    target.ivReboot = Utils.findRequiredViewAsType(source, R.id.ivReboot, "field 'ivReboot'", ImageView.class);
    target.tvReboot = Utils.findRequiredViewAsType(source, R.id.tvReboot, "field 'tvReboot'", TextView.class);
    target.startRecoveryBtn = Utils.findRequiredViewAsType(source, R.id.startRecovery, "field 'startRecoveryBtn'", Button.class);
    // recoveryError is declared as a plain View, so it is found without a type check.
    target.recoveryError = Utils.findRequiredView(source, R.id.recovery_error, "field 'recoveryError'");
    target.failReason = Utils.findRequiredViewAsType(source, R.id.fail_reason, "field 'failReason'", TextView.class);
    target.failMessage = Utils.findRequiredViewAsType(source, R.id.fail_message, "field 'failMessage'", TextView.class);
    target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSRecoverySystemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.recoveringView = null;
    target.allTips = null;
    target.ivDownload = null;
    target.tvDownload = null;
    target.ivRecovery = null;
    target.tvRecovery = null;
    target.ivReboot = null;
    target.tvReboot = null;
    target.startRecoveryBtn = null;
    target.recoveryError = null;
    target.failReason = null;
    target.failMessage = null;
    target.retry = null;
  }
}
