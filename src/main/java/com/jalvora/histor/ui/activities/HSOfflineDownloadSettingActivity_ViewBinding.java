/*
 * Binds each annotated view field of HSOfflineDownloadSettingActivity to its view by id and clears
 * those fields again on unbind. ButterKnife.bind(this) in the activity's onCreate reaches this
 * class. The one-argument constructor searches the window's decor view, and the two-argument one
 * searches any given root. After unbind the activity's view fields are null, so no code that uses
 * them may run later.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSOfflineDownloadSettingActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It becomes null after unbind, which marks the bindings as cleared.
   */
  private HSOfflineDownloadSettingActivity target;

  @UiThread
  public HSOfflineDownloadSettingActivity_ViewBinding(HSOfflineDownloadSettingActivity target) {
    // Uses the decor view so every view in the activity's window can be found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineDownloadSettingActivity_ViewBinding(HSOfflineDownloadSettingActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has another type, so the layout and field types must stay in step.
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", LinearLayout.class);
    target.mRgSpeedSetting = Utils.findRequiredViewAsType(source, R.id.rg_speed_setting, "field 'mRgSpeedSetting'", RadioGroup.class);
    target.mLlCustomSpeed = Utils.findRequiredViewAsType(source, R.id.ll_custom_speed, "field 'mLlCustomSpeed'", LinearLayout.class);
    target.mRbFullSpeed = Utils.findRequiredViewAsType(source, R.id.rb_full_speed, "field 'mRbFullSpeed'", RadioButton.class);
    target.mRbCustomSpeed = Utils.findRequiredViewAsType(source, R.id.rb_custom_speed, "field 'mRbCustomSpeed'", RadioButton.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", FrameLayout.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mTvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'mTvReload'", TextView.class);
    target.mLoadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.load_data_tips_layout, "field 'mLoadDataTipsLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg'", ImageView.class);
    target.mSbCustomSpeed = Utils.findRequiredViewAsType(source, R.id.sb_custom_speed, "field 'mSbCustomSpeed'", SeekBar.class);
    target.mRightBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_btn, "field 'mRightBtn'", LinearLayout.class);
    target.mOfflineDownloadSetting = Utils.findRequiredViewAsType(source, R.id.offline_download_setting, "field 'mOfflineDownloadSetting'", LinearLayout.class);
    target.mTvSpinner = Utils.findRequiredViewAsType(source, R.id.tv_spinner, "field 'mTvSpinner'", TextView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mFlSetting = Utils.findRequiredViewAsType(source, R.id.fl_setting, "field 'mFlSetting'", FrameLayout.class);
    target.mBaseActRightTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_txt, "field 'mBaseActRightTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOfflineDownloadSettingActivity target = this.target;
    // A second unbind throws instead of doing nothing, because the first call already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbind.
    target.mSpinner = null;
    target.mRgSpeedSetting = null;
    target.mLlCustomSpeed = null;
    target.mRbFullSpeed = null;
    target.mRbCustomSpeed = null;
    target.mContent = null;
    target.mLoadLayout = null;
    target.mTvReload = null;
    target.mLoadDataTipsLayout = null;
    target.mLoadImg = null;
    target.mSbCustomSpeed = null;
    target.mRightBtn = null;
    target.mOfflineDownloadSetting = null;
    target.mTvSpinner = null;
    target.mIvSetting = null;
    target.mFlSetting = null;
    target.mBaseActRightTxt = null;
  }
}
