/*
 * Binds the views of the path-choosing activity's layout into that activity's fields and sends
 * clicks on five of them to its single onViewClicked handler. The constructor looks up each view
 * by resource id under the given root and fails if a view is missing or has the wrong type. It
 * keeps each clickable view in a field of its own. unbind reverses this once: it clears the
 * activity's fields, removes the click listeners and drops its own references. The binding must
 * therefore be built before those fields are used, and unbound at most once.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HsBdChoosePathActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the binding as already cleared.
   */
  private HsBdChoosePathActivity target;

  /**
   * Kept only so unbind can later detach this view's listener; the other view fields below do the
   * same for their own views.
   */
  private View view7f090064;

  private View view7f090065;

  private View view7f09006b;

  private View view7f090386;

  private View view7f0900b5;

  @UiThread
  public HsBdChoosePathActivity_ViewBinding(HsBdChoosePathActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HsBdChoosePathActivity_ViewBinding(final HsBdChoosePathActivity target, View source) {
    this.target = target;

    View view;
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'rlContent'", RelativeLayout.class);
    target.rlFilelist = Utils.findRequiredViewAsType(source, R.id.filelist, "field 'rlFilelist'", RelativeLayout.class);
    target.rlLoadLayout = Utils.findRequiredViewAsType(source, R.id.rl_load_layout, "field 'rlLoadLayout'", RelativeLayout.class);
    target.ivLoadImg = Utils.findRequiredViewAsType(source, R.id.iv_load_img, "field 'ivLoadImg'", ImageView.class);
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linear_top_navi, "field 'mLinearTopNavi'", LinearLayout.class);
    // findRequiredView followed by castView is used here, not findRequiredViewAsType, because the
    // raw view is also needed to attach the listener. The description names both the field and the
    // method so a failure message covers both.
    view = Utils.findRequiredView(source, R.id.base_act_left_img, "field 'baseActLeftImg' and method 'onViewClicked'");
    target.baseActLeftImg = Utils.castView(view, R.id.base_act_left_img, "field 'baseActLeftImg'", ImageView.class);
    view7f090064 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // calls onViewClicked once. The handler gets the clicked view and must tell the five sources
    // apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_act_left_txt, "field 'baseActLeftTxt' and method 'onViewClicked'");
    target.baseActLeftTxt = Utils.castView(view, R.id.base_act_left_txt, "field 'baseActLeftTxt'", TextView.class);
    view7f090065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.baseActCenterTitle = Utils.findRequiredViewAsType(source, R.id.base_act_center_title, "field 'baseActCenterTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.base_act_right_txt, "field 'baseActRightTxt' and method 'onViewClicked'");
    target.baseActRightTxt = Utils.castView(view, R.id.base_act_right_txt, "field 'baseActRightTxt'", TextView.class);
    view7f09006b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_path, "field 'llPath' and method 'onViewClicked'");
    target.llPath = Utils.castView(view, R.id.ll_path, "field 'llPath'", LinearLayout.class);
    view7f090386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'onViewClicked'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
    view7f0900b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlUpload = Utils.findRequiredViewAsType(source, R.id.rll_img_upload, "field 'rlUpload'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HsBdChoosePathActivity target = this.target;
    // A second call to unbind ends here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the activity's fields, so any later call hits the guard above.
    this.target = null;

    target.llNoData = null;
    target.rlContent = null;
    target.rlFilelist = null;
    target.rlLoadLayout = null;
    target.ivLoadImg = null;
    target.llNavi = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
    target.baseActLeftImg = null;
    target.baseActLeftTxt = null;
    target.baseActCenterTitle = null;
    target.baseActRightTxt = null;
    target.llPath = null;
    target.btnUpload = null;
    target.rlUpload = null;

    // Removing the listeners ends the path from these views back to the activity through the
    // anonymous listeners; the view fields are dropped afterwards.
    view7f090064.setOnClickListener(null);
    view7f090064 = null;
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
    view7f09006b.setOnClickListener(null);
    view7f09006b = null;
    view7f090386.setOnClickListener(null);
    view7f090386 = null;
    view7f0900b5.setOnClickListener(null);
    view7f0900b5 = null;
  }
}
