/*
 * Binds the views of an offline-download screen onto fields of the activity and clears them again.
 * Each view is found by id under a root view and cast to the field's widget type, and the lookup
 * fails if the id is missing or the view is of another type. unbind works only once: it nulls
 * every field it set, and any later call throws.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSOfflineDownloadActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks bindings that were already cleared.
   */
  private HSOfflineDownloadActivity target;

  @UiThread
  public HSOfflineDownloadActivity_ViewBinding(HSOfflineDownloadActivity target) {
    // The decor view is the window's root, so every id in the activity's content is searched; the
    // layout must already be set, or each required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineDownloadActivity_ViewBinding(HSOfflineDownloadActivity target, View source) {
    this.target = target;

    // The quoted text names the field only in the error raised when the view is missing or has the
    // wrong type.
    target.mEtUrl = Utils.findRequiredViewAsType(source, R.id.et_url, "field 'mEtUrl'", EditText.class);
    target.mTvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'mTvSelect'", TextView.class);
    // The field mBtnFinish is bound to the view with id btn_upload, so the field name and the id
    // differ here.
    target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'mBtnFinish'", Button.class);
    target.mTvX = Utils.findRequiredViewAsType(source, R.id.tv_x, "field 'mTvX'", TextView.class);
    // No cast is made, so mContent stays a plain View of whatever type the layout gives it.
    target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_data_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mTvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'mTvReload'", TextView.class);
    target.mLoadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.load_data_tips_layout, "field 'mLoadDataTipsLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg'", ImageView.class);
    target.mOfflineDownload = Utils.findRequiredViewAsType(source, R.id.offline_download, "field 'mOfflineDownload'", LinearLayout.class);
    target.mTvUrlInvalid = Utils.findRequiredViewAsType(source, R.id.tv_url_invalid, "field 'mTvUrlInvalid'", TextView.class);
    target.mTvPath = Utils.findRequiredViewAsType(source, R.id.tv_choose_path, "field 'mTvPath'", TextView.class);
    target.llPath = Utils.findRequiredViewAsType(source, R.id.ll_path, "field 'llPath'", LinearLayout.class);
    target.mRightBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_btn, "field 'mRightBtn'", LinearLayout.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mRlSetting = Utils.findRequiredViewAsType(source, R.id.rl_setting, "field 'mRlSetting'", RelativeLayout.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvChooseTip = Utils.findRequiredViewAsType(source, R.id.tv_choose_tip, "field 'tvChooseTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied and the field nulled before the views are cleared, so a second call
    // sees null and throws instead of clearing twice.
    HSOfflineDownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The views are nulled so these fields no longer hold the view hierarchy after unbinding.
    target.mEtUrl = null;
    target.mTvSelect = null;
    target.mBtnFinish = null;
    target.mTvX = null;
    target.mContent = null;
    target.mLoadLayout = null;
    target.mTvReload = null;
    target.mLoadDataTipsLayout = null;
    target.mLoadImg = null;
    target.mOfflineDownload = null;
    target.mTvUrlInvalid = null;
    target.mTvPath = null;
    target.llPath = null;
    target.mRightBtn = null;
    target.mIvSetting = null;
    target.mRlSetting = null;
    target.tvProgress = null;
    target.tvChooseTip = null;
  }
}
