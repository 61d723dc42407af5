/*
 * Fills thirty-seven view fields of HSDuplicateFileFinderActivity from a root view. Fields typed
 * as plain View use findRequiredView. Typed fields use findRequiredViewAsType, which also checks
 * the class, so a changed view type fails at bind time instead of later. The one-argument
 * constructor binds against the decor view, so the layout must already be set.
 */
package com.jalvora.histor.h100.filefinder.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.filefinder.ui.view.CheckView;
import com.jalvora.histor.h100.filefinder.ui.view.loader.CustomLoader;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Binds the views of HSDuplicateFileFinderActivity's layout into its @BindView fields, as
 * ButterKnife's generated binding does. unbind() clears them and works only once.
 */
public class HSDuplicateFileFinderActivity_ViewBinding implements Unbinder {
  /**
   * Held between construction and unbind; null marks a binding that has already been cleared.
   */
  private HSDuplicateFileFinderActivity target;

  @UiThread
  public HSDuplicateFileFinderActivity_ViewBinding(HSDuplicateFileFinderActivity target) {
    // The decor view is the window's root, so the search covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSDuplicateFileFinderActivity_ViewBinding(HSDuplicateFileFinderActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing; binding stops at the first missing view and leaves
    // the earlier fields already set.
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.imgState = Utils.findRequiredViewAsType(source, R.id.img_state, "field 'imgState'", ImageView.class);
    // Bound as a plain View: only presence is checked, not type, so any view class may carry this
    // id.
    target.imageStateView = Utils.findRequiredView(source, R.id.image_state_view, "field 'imageStateView'");
    target.resultView = Utils.findRequiredView(source, R.id.result_view, "field 'resultView'");
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.btnOperate = Utils.findRequiredViewAsType(source, R.id.btn_operate, "field 'btnOperate'", Button.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    // CheckView, CustomLoader and VerticalRecyclerViewFastScroller are the app's own classes; the
    // layout must declare these exact types or subclasses of them for the type check to pass.
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckView.class);
    target.suspendView = Utils.findRequiredView(source, R.id.suspend_view, "field 'suspendView'");
    target.deleteView = Utils.findRequiredView(source, R.id.delete_view, "field 'deleteView'");
    target.tvSuspend = Utils.findRequiredViewAsType(source, R.id.tv_suspend, "field 'tvSuspend'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvPercentSign = Utils.findRequiredViewAsType(source, R.id.tv_percent_sign, "field 'tvPercentSign'", TextView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", VerticalRecyclerViewFastScroller.class);
    target.rvDuplicateFile = Utils.findRequiredViewAsType(source, R.id.rv_duplicate_file, "field 'rvDuplicateFile'", RecyclerView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.img_delete, "field 'imgDelete'", ImageView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.contentView = Utils.findRequiredView(source, R.id.content_view, "field 'contentView'");
    // This layout's loading image id is load_iv, while the contact backup binding uses load_img.
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_iv, "field 'mLoadImg'", ImageView.class);
    target.mLoadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'mLoadTv'", TextView.class);
    target.mLoadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.load_data_tips_layout, "field 'mLoadDataTipsLayout'", RelativeLayout.class);
    target.imgLoadTip = Utils.findRequiredViewAsType(source, R.id.img_load_tip, "field 'imgLoadTip'", ImageView.class);
    target.tvLoadTip = Utils.findRequiredViewAsType(source, R.id.tv_load_tip, "field 'tvLoadTip'", TextView.class);
    target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
    target.tvSyncTip = Utils.findRequiredViewAsType(source, R.id.tv_sync_tip, "field 'tvSyncTip'", TextView.class);
    target.tvLastTime = Utils.findRequiredViewAsType(source, R.id.tv_last_time, "field 'tvLastTime'", TextView.class);
    target.topContentView = Utils.findRequiredView(source, R.id.top_content_view, "field 'topContentView'");
    // Field names differ from ids here and in a few other places (handleDoneResultView from
    // handle_done_result, fileFinderActivity from file_finder), so search by id when editing the
    // layout.
    target.handleDoneResultView = Utils.findRequiredViewAsType(source, R.id.handle_done_result, "field 'handleDoneResultView'", RelativeLayout.class);
    target.deleteAllView = Utils.findRequiredViewAsType(source, R.id.delete_all_view, "field 'deleteAllView'", RelativeLayout.class);
    target.tvTitleTips = Utils.findRequiredViewAsType(source, R.id.tv_title_tips, "field 'tvTitleTips'", TextView.class);
    target.tvFailedTip = Utils.findRequiredViewAsType(source, R.id.tv_failed_tips, "field 'tvFailedTip'", TextView.class);
    target.fileFinderActivity = Utils.findRequiredView(source, R.id.file_finder, "field 'fileFinderActivity'");
    // Material component types; the layout must use AppBarLayout and CollapsingToolbarLayout from
    // the same library for the type check to pass.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    // The id is operate_View with a capital V; resource ids are case-sensitive, so the layout must
    // spell it the same way.
    target.operateView = Utils.findRequiredViewAsType(source, R.id.operate_View, "field 'operateView'", RelativeLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", CustomLoader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first, so the null check and the clearing below use the same reference
    // after this.target is nulled.
    HSDuplicateFileFinderActivity target = this.target;
    // A second unbind fails here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled, in the same order; a field added above must
    // be added here too, or the activity keeps that view after unbind.
    target.tvTips = null;
    target.imgState = null;
    target.imageStateView = null;
    target.resultView = null;
    target.tvCount = null;
    target.btnOperate = null;
    target.tvResult = null;
    target.check = null;
    target.suspendView = null;
    target.deleteView = null;
    target.tvSuspend = null;
    target.tvProgress = null;
    target.tvPercentSign = null;
    target.fastScroller = null;
    target.rvDuplicateFile = null;
    target.imgDelete = null;
    target.tvDelete = null;
    target.contentView = null;
    target.mLoadLayout = null;
    target.mLoadImg = null;
    target.mLoadTv = null;
    target.mLoadDataTipsLayout = null;
    target.imgLoadTip = null;
    target.tvLoadTip = null;
    target.tvReload = null;
    target.tvSyncTip = null;
    target.tvLastTime = null;
    target.topContentView = null;
    target.handleDoneResultView = null;
    target.deleteAllView = null;
    target.tvTitleTips = null;
    target.tvFailedTip = null;
    target.fileFinderActivity = null;
    target.appBarLayout = null;
    target.operateView = null;
    target.collapsingToolbar = null;
    target.loading = null;
  }
}
