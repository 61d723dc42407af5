/*
 * Connects HSOfflineSpaceActivity's annotated fields to views found by id under a root view. It
 * gives six of them click listeners that all forward to the activity's onClick. The constructor
 * runs the lookups in field order and keeps each clickable view in its own field. unbind later
 * uses those fields to null every target field and detach the listeners, and a second unbind is
 * refused.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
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

public class HSOfflineSpaceActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run, which is how a repeated unbind is detected.
   */
  private HSOfflineSpaceActivity target;

  /**
   * Kept apart from the target's fields so unbind can remove the listeners after the target's
   * references are nulled.
   */
  private View viewImgBack;
  private View viewImgMusic;
  private View viewTvCancel;
  private View viewTvSelectall;
  private View viewTvDelete;
  private View viewTvOpen;

  @UiThread
  public HSOfflineSpaceActivity_ViewBinding(HSOfflineSpaceActivity target) {
    // Searches the window's decor view, so it must run after setContentView, as in the activity's
    // onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineSpaceActivity_ViewBinding(final HSOfflineSpaceActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails with an exception naming the field and method if the id is absent. castView
    // fails the same way if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.imgBack, "field 'imgBack' and method 'onClick'");
    target.imgBack = Utils.castView(view, R.id.imgBack, "field 'imgBack'", TextView.class);
    viewImgBack = view;
    // The debouncing listener drops taps that follow too quickly, so a double tap cannot, for
    // example, open the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title needs no listener, so it is looked up and cast in one step.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgMusic, "field 'imgMusic' and method 'onClick'");
    target.imgMusic = Utils.castView(view, R.id.imgMusic, "field 'imgMusic'", ImageView.class);
    viewImgMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSelectcount = Utils.findRequiredViewAsType(source, R.id.tv_selectcount, "field 'tvSelectcount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_selectall, "field 'tvSelectall' and method 'onClick'");
    target.tvSelectall = Utils.castView(view, R.id.tv_selectall, "field 'tvSelectall'", TextView.class);
    viewTvSelectall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linear_top_navi, "field 'mLinearTopNavi'", LinearLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as plain Views because the activity's fields are typed View, so no cast check is made.
    target.titleView = Utils.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.editView = Utils.findRequiredView(source, R.id.editView, "field 'editView'");
    target.returnTarget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTarget'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'onClick'");
    target.tvOpen = Utils.castView(view, R.id.tv_open, "field 'tvOpen'", TextView.class);
    viewTvOpen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlOperate = Utils.findRequiredViewAsType(source, R.id.rl_operate, "field 'rlOperate'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOfflineSpaceActivity target = this.target;
    // Throws if this binding has already been unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding is marked done before anything else is released.
    this.target = null;

    target.imgBack = null;
    target.tvTitle = null;
    target.imgMusic = null;
    target.tvCancel = null;
    target.tvSelectcount = null;
    target.tvSelectall = null;
    target.llNavi = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
    target.content = null;
    target.tvDelete = null;
    target.titleView = null;
    target.editView = null;
    target.returnTarget = null;
    target.tvOpen = null;
    target.rlOperate = null;

    // Each listener holds the target, so detaching them stops the views from keeping the activity
    // reachable.
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewImgMusic.setOnClickListener(null);
    viewImgMusic = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
    viewTvSelectall.setOnClickListener(null);
    viewTvSelectall = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
    viewTvOpen.setOnClickListener(null);
    viewTvOpen = null;
  }
}
