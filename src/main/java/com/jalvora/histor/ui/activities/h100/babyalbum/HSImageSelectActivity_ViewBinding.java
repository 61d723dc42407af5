/*
 * Connects the view fields of HSImageSelectActivity to the views of its layout, and later
 * disconnects them. Each constructor looks up the view id of every field under a root view and
 * assigns the view after a type check. unbind sets all of them to null once and refuses a second
 * call. The fields assigned here are the ones the activity marks with @BindView.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.TimeTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class HSImageSelectActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which marks the bindings as cleared.
   */
  private HSImageSelectActivity target;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole activity
   * content.
   */
  @UiThread
  public HSImageSelectActivity_ViewBinding(HSImageSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * ButterKnife.bind(activity) reaches this through the one-argument constructor; a different root
   * view can be passed here directly.
   */
  @UiThread
  public HSImageSelectActivity_ViewBinding(HSImageSelectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing under source or its view is not of the
    // given class; the quoted field name appears in that error's message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.baseActLeftImg = Utils.findRequiredViewAsType(source, R.id.base_act_left_img, "field 'baseActLeftImg'", ImageView.class);
    target.baseActLeftTxt = Utils.findRequiredViewAsType(source, R.id.base_act_left_txt, "field 'baseActLeftTxt'", TextView.class);
    target.baseActLeftBtn = Utils.findRequiredViewAsType(source, R.id.base_act_left_btn, "field 'baseActLeftBtn'", LinearLayout.class);
    target.baseActCenterTitle = Utils.findRequiredViewAsType(source, R.id.base_act_center_title, "field 'baseActCenterTitle'", TextView.class);
    target.baseActCenterTagsImg = Utils.findRequiredViewAsType(source, R.id.base_act_center_tags_img, "field 'baseActCenterTagsImg'", ImageView.class);
    target.baseActCenterBtn = Utils.findRequiredViewAsType(source, R.id.base_act_center_btn, "field 'baseActCenterBtn'", LinearLayout.class);
    target.baseActRightImg = Utils.findRequiredViewAsType(source, R.id.base_act_right_img, "field 'baseActRightImg'", ImageView.class);
    target.baseActRightTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_txt, "field 'baseActRightTxt'", TextView.class);
    target.baseActRightBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_btn, "field 'baseActRightBtn'", LinearLayout.class);
    target.baseActRightSecondImg = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_img, "field 'baseActRightSecondImg'", ImageView.class);
    target.baseActRightSecondTxt = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_txt, "field 'baseActRightSecondTxt'", TextView.class);
    target.baseActRightSecondBtn = Utils.findRequiredViewAsType(source, R.id.base_act_right_second_btn, "field 'baseActRightSecondBtn'", LinearLayout.class);
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'bgView'", RelativeLayout.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    // The fast scroller and its indicator are cast to the app's own view classes, so the layout
    // must declare those classes for these ids.
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", VerticalRecyclerViewFastScroller.class);
    target.fastScrollerSectionTitleIndicator = Utils.findRequiredViewAsType(source, R.id.fast_scroller_section_title_indicator, "field 'fastScrollerSectionTitleIndicator'", TimeTitleIndicator.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'rvContent'", RelativeLayout.class);
    target.loadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'loadImg'", ImageView.class);
    // Every id here is required, so removing any of them from the layout makes binding throw,
    // whether or not the activity reads that field.
    target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
    target.loadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'loadTv'", TextView.class);
    target.loadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'loadLayout'", RelativeLayout.class);
    target.imgLoadTip = Utils.findRequiredViewAsType(source, R.id.img_load_tip, "field 'imgLoadTip'", ImageView.class);
    target.tvLoadTip = Utils.findRequiredViewAsType(source, R.id.tv_load_tip, "field 'tvLoadTip'", TextView.class);
    target.rlLoadTips = Utils.findRequiredViewAsType(source, R.id.rl_load_tips, "field 'rlLoadTips'", RelativeLayout.class);
    target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
    target.loadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.load_data_tips_layout, "field 'loadDataTipsLayout'", RelativeLayout.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSImageSelectActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that any later call hits the exception above.
    this.target = null;

    // Dropping each reference lets the views be collected while the activity object may still be
    // alive; fields read after this are null.
    target.recyclerView = null;
    target.baseActLeftImg = null;
    target.baseActLeftTxt = null;
    target.baseActLeftBtn = null;
    target.baseActCenterTitle = null;
    target.baseActCenterTagsImg = null;
    target.baseActCenterBtn = null;
    target.baseActRightImg = null;
    target.baseActRightTxt = null;
    target.baseActRightBtn = null;
    target.baseActRightSecondImg = null;
    target.baseActRightSecondTxt = null;
    target.baseActRightSecondBtn = null;
    target.bgView = null;
    target.llTitle = null;
    target.fastScroller = null;
    target.fastScrollerSectionTitleIndicator = null;
    target.rvContent = null;
    target.loadImg = null;
    target.fl = null;
    target.loadTv = null;
    target.loadLayout = null;
    target.imgLoadTip = null;
    target.tvLoadTip = null;
    target.rlLoadTips = null;
    target.tvReload = null;
    target.loadDataTipsLayout = null;
    target.imgIcon = null;
  }
}
