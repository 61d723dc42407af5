/*
 * Looks up every view the check-for-updates fragment uses in an inflated layout and stores it in
 * the matching field of the target fragment, then hooks three of those views to the fragment's
 * click handlers. The constructor must run once on the UI thread after the layout is inflated.
 * unbind undoes it by nulling every field and detaching the three listeners, and may be called
 * only once. The three view fields keep the clickable views so unbind can still reach them after
 * the target's own fields are cleared.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSH100CheckforUpdatesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private HSH100CheckforUpdatesFragment target;

  /**
   * Holds the start-update layout so unbind can remove its listener; the two fields below do the
   * same for the retry and re-check views.
   */
  private View view7f090508;

  private View view7f0900a6;

  private View view7f0900a3;

  @UiThread
  public HSH100CheckforUpdatesFragment_ViewBinding(final HSH100CheckforUpdatesFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view is not of the
    // requested class. A layout missing any of these views therefore fails here at bind time
    // rather than later through a null field.
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvNewVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_new_version_info, "field 'tvNewVersionInfo'", TextView.class);
    // The clickable views are fetched untyped first because the same view both fills a field and
    // receives a listener. The description string names both uses, so a failed lookup reports each
    // of them.
    view = Utils.findRequiredView(source, R.id.rl_start_update, "field 'rlStartUpdate' and method 'onViewClicked'");
    target.rlStartUpdate = Utils.castView(view, R.id.rl_start_update, "field 'rlStartUpdate'", RelativeLayout.class);
    view7f090508 = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick, so a
    // double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.llStartUpdate = Utils.findRequiredViewAsType(source, R.id.ll_start_update, "field 'llStartUpdate'", LinearLayout.class);
    target.pbUpdate = Utils.findRequiredViewAsType(source, R.id.pb_update, "field 'pbUpdate'", ProgressBar.class);
    target.tvUpdateRate = Utils.findRequiredViewAsType(source, R.id.tv_update_rate, "field 'tvUpdateRate'", TextView.class);
    target.llDoingUpdate = Utils.findRequiredViewAsType(source, R.id.ll_doing_update, "field 'llDoingUpdate'", LinearLayout.class);
    target.pbFailUpdate = Utils.findRequiredViewAsType(source, R.id.pb_fail_update, "field 'pbFailUpdate'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onRetryClicked'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", Button.class);
    view7f0900a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
    target.llFailUpdate = Utils.findRequiredViewAsType(source, R.id.ll_fail_update, "field 'llFailUpdate'", LinearLayout.class);
    target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'tvDeviceVersion'", TextView.class);
    target.llCheckUpdate = Utils.findRequiredViewAsType(source, R.id.ll_check_update, "field 'llCheckUpdate'", LinearLayout.class);
    target.tvRestartTip = Utils.findRequiredViewAsType(source, R.id.tv_restart_tip, "field 'tvRestartTip'", TextView.class);
    target.llRestart = Utils.findRequiredViewAsType(source, R.id.ll_restart, "field 'llRestart'", LinearLayout.class);
    target.tvAlreadyNew = Utils.findRequiredViewAsType(source, R.id.tv_already_new, "field 'tvAlreadyNew'", TextView.class);
    target.tvCurrentVersionContent = Utils.findRequiredViewAsType(source, R.id.tv_current_version_content, "field 'tvCurrentVersionContent'", TextView.class);
    target.llNoNewVersion = Utils.findRequiredViewAsType(source, R.id.ll_no_new_version, "field 'llNoNewVersion'", LinearLayout.class);
    target.tvCurVersion = Utils.findRequiredViewAsType(source, R.id.tv_cur_version, "field 'tvCurVersion'", TextView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_re_check, "field 'btnReCheck' and method 'onReCheckClicked'");
    target.btnReCheck = Utils.castView(view, R.id.btn_re_check, "field 'btnReCheck'", TextView.class);
    view7f0900a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReCheckClicked();
      }
    });
    target.tvDoingUpdateProcess = Utils.findRequiredViewAsType(source, R.id.tv_doing_update_process, "field 'tvDoingUpdateProcess'", TextView.class);
  }

  /**
   * Clearing target first means a second call finds null and throws. Fields are nulled so the
   * fragment holds no views once its view is gone, and CallSuper requires overrides to call this.
   */
  @Override
  @CallSuper
  public void unbind() {
    HSH100CheckforUpdatesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImg = null;
    target.tvCurrentVersion = null;
    target.tvVersion = null;
    target.tvNewVersionInfo = null;
    target.rlStartUpdate = null;
    target.llStartUpdate = null;
    target.pbUpdate = null;
    target.tvUpdateRate = null;
    target.llDoingUpdate = null;
    target.pbFailUpdate = null;
    target.btnRetry = null;
    target.llFailUpdate = null;
    target.tvDeviceVersion = null;
    target.llCheckUpdate = null;
    target.tvRestartTip = null;
    target.llRestart = null;
    target.tvAlreadyNew = null;
    target.tvCurrentVersionContent = null;
    target.llNoNewVersion = null;
    target.tvCurVersion = null;
    target.tvCheck = null;
    target.btnReCheck = null;
    target.tvDoingUpdateProcess = null;

    // Listeners are removed through the stored views rather than through target's fields, which
    // were already nulled above.
    view7f090508.setOnClickListener(null);
    view7f090508 = null;
    view7f0900a6.setOnClickListener(null);
    view7f0900a6 = null;
    view7f0900a3.setOnClickListener(null);
    view7f0900a3 = null;
  }
}
