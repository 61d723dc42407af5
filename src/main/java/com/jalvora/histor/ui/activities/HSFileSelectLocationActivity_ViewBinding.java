/*
 * Looks up eleven views of the location-picking screen under a source view and stores them in
 * fields of an HSFileSelectLocationActivity, as a ButterKnife Unbinder. unbind clears those same
 * fields. No click listeners are attached here, so any handlers for these views have to be wired
 * by the activity itself.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSFileSelectLocationActivity_ViewBinding implements Unbinder {
  private HSFileSelectLocationActivity target;

  @UiThread
  public HSFileSelectLocationActivity_ViewBinding(HSFileSelectLocationActivity target) {
    // The window's decor view is the root, so the activity's content view must be set before this
    // is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSFileSelectLocationActivity_ViewBinding(HSFileSelectLocationActivity target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent from the layout or the view
    // has a different type, so every one of these views must exist in the layout.
    target.tvChooseTip = Utils.findRequiredViewAsType(source, R.id.tv_choose_tip, "field 'tvChooseTip'", TextView.class);
    target.llUpload = Utils.findRequiredViewAsType(source, R.id.ll_upload, "field 'llUpload'", LinearLayout.class);
    target.ivOperate = Utils.findRequiredViewAsType(source, R.id.iv_operate, "field 'ivOperate'", ImageView.class);
    target.tvChoosePath = Utils.findRequiredViewAsType(source, R.id.tv_choose_path, "field 'tvChoosePath'", TextView.class);
    target.llPath = Utils.findRequiredViewAsType(source, R.id.ll_path, "field 'llPath'", LinearLayout.class);
    target.btnUpload = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'btnUpload'", Button.class);
    // rlUpload is bound as a LinearLayout despite its rl prefix; the cast checks against the class
    // given here, not against the name.
    target.rlUpload = Utils.findRequiredViewAsType(source, R.id.rl_upload, "field 'rlUpload'", LinearLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linear_top_navi, "field 'mLinearTopNavi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSFileSelectLocationActivity target = this.target;
    // Calling unbind a second time throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvChooseTip = null;
    target.llUpload = null;
    target.ivOperate = null;
    target.tvChoosePath = null;
    target.llPath = null;
    target.btnUpload = null;
    target.rlUpload = null;
    target.llNavi = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
  }
}
