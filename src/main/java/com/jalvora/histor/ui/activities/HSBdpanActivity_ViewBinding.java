/*
 * Wires an activity's views once at construction and takes them apart once in unbind. The
 * one-argument constructor searches the window's decor view, and the two-argument one searches any
 * given root. For each id it finds the view, casts it to the field's type and stores it on the
 * target. For click ids it also keeps the view in a private field so unbind can remove the
 * listener later. Every lookup is required, so a layout missing any id fails the whole binding.
 * unbind nulls the target's fields, then clears and drops the listeners, and a second call throws.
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

/**
 * Binds the views of HSBdpanActivity's layout into its @BindView fields and routes clicks on the
 * @OnClick views to target.onClick, as ButterKnife's generated binding does. Ids the code writes
 * as numbers stay numbers. unbind() reverses both and works only once.
 */
public class HSBdpanActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null check in unbind uses it as the marker that
   * the binding is still live.
   */
  private HSBdpanActivity target;

  /**
   * Each private View field below keeps a clickable view only so unbind can detach its listener.
   * Views bound without a click have no such field.
   */
  private View ivTranslistView;

  private View faddView;

  private View btnDownloadView;

  private View tvSortView;

  private View ivLogoutView;

  private View ivMoreView;

  private View ivCloseView;

  private View tvBackView;

  private View tvSelectAllView;

  private View tvCancelView;

  /**
   * These two views get a click route but no target field, so they are known here only by these
   * names.
   */
  private View view7f0904d1;

  private View view7f090478;

  @UiThread
  public HSBdpanActivity_ViewBinding(HSBdpanActivity target) {
    // Uses the decor view as the search root, so ids are found anywhere in the window. The
    // activity must have called setContentView first, or every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSBdpanActivity_ViewBinding(final HSBdpanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description if the id is absent, and
    // castView throws if the view has another class. A layout change therefore fails here at
    // construction rather than as a null field later.
    view = Utils.findRequiredView(source, R.id.translist, "field 'ivTranslist' and method 'onClick'");
    target.ivTranslist = Utils.castView(view, R.id.translist, "field 'ivTranslist'", ImageView.class);
    ivTranslistView = view;
    // DebouncingOnClickListener ignores further clicks on this or any other debounced view until
    // its posted re-enable runs on the main thread, so a double tap reaches onClick once. Every
    // clickable here shares the single target.onClick, and the clicked view p0 is its only way to
    // tell which control fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fadd, "field 'fadd' and method 'onClick'");
    target.fadd = Utils.castView(view, R.id.fadd, "field 'fadd'", ImageView.class);
    faddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound with findRequiredViewAsType take no click, so only the target field is set and
    // no reference is kept for unbind.
    target.fadd_cover = Utils.findRequiredViewAsType(source, R.id.fadd_cover, "field 'fadd_cover'", ImageView.class);
    target.ivRedCircle = Utils.findRequiredViewAsType(source, R.id.red_circle, "field 'ivRedCircle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'onClick'");
    target.btnDownload = Utils.castView(view, R.id.btn_download, "field 'btnDownload'", Button.class);
    btnDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivaDownload = Utils.findRequiredViewAsType(source, R.id.iva_download, "field 'ivaDownload'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'tvSort' and method 'onClick'");
    target.tvSort = Utils.castView(view, R.id.tv_sort, "field 'tvSort'", LinearLayout.class);
    tvSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", RelativeLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'rlContent'", RelativeLayout.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.rlFilelist = Utils.findRequiredViewAsType(source, R.id.filelist, "field 'rlFilelist'", RelativeLayout.class);
    target.llRight = Utils.findRequiredViewAsType(source, R.id.llRight, "field 'llRight'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.logout, "field 'ivLogout' and method 'onClick'");
    target.ivLogout = Utils.castView(view, R.id.logout, "field 'ivLogout'", ImageView.class);
    ivLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'ivMore' and method 'onClick'");
    target.ivMore = Utils.castView(view, R.id.more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlWebview = Utils.findRequiredViewAsType(source, R.id.rb_wb, "field 'rlWebview'", RelativeLayout.class);
    target.rlCheck = Utils.findRequiredViewAsType(source, R.id.rl_check, "field 'rlCheck'", RelativeLayout.class);
    target.checkTitle = Utils.findRequiredViewAsType(source, R.id.check_title, "field 'checkTitle'", TextView.class);
    target.checkContent = Utils.findRequiredViewAsType(source, R.id.check_content, "field 'checkContent'", TextView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    target.rlCDNGuide = Utils.findRequiredViewAsType(source, R.id.rl_cdn_guide, "field 'rlCDNGuide'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivLoadImg = Utils.findRequiredViewAsType(source, 2131297209, "field 'ivLoadImg'", ImageView.class);
    target.rlLoadLayout = Utils.findRequiredViewAsType(source, 2131297210, "field 'rlLoadLayout'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, R.id.btn_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSelectCount = Utils.findRequiredViewAsType(source, 2131297624, "field 'tvSelectCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlTitleHeader = Utils.findRequiredViewAsType(source, 2131297764, "field 'rlTitleHeader'", RelativeLayout.class);
    target.rlSelectHeader = Utils.findRequiredViewAsType(source, 2131297622, "field 'rlSelectHeader'", RelativeLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, 2131297236, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, 2131297234, "field 'mLinearTopNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, 2131297056, "field 'llDiskRootPath'", LinearLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, 2131297068, "field 'llNavi'", LinearLayout.class);
    // A click-only binding: the description names just the method, and the view is kept solely so
    // unbind can clear its listener.
    view = Utils.findRequiredView(source, 2131297489, "method 'onClick'");
    view7f0904d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131297400, "method 'onClick'");
    view7f090478 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSBdpanActivity target = this.target;
    // Reading target and nulling it first makes a second unbind throw here, instead of hitting the
    // already-nulled view fields below with a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines every bound field on the target is null, so target code that runs after
    // unbind must not touch them.
    target.ivTranslist = null;
    target.fadd = null;
    target.fadd_cover = null;
    target.ivRedCircle = null;
    target.btnDownload = null;
    target.ivaDownload = null;
    target.tvSort = null;
    target.rlDownload = null;
    target.rlContent = null;
    target.llNoData = null;
    target.rlFilelist = null;
    target.llRight = null;
    target.ivLogout = null;
    target.ivMore = null;
    target.rlWebview = null;
    target.rlCheck = null;
    target.checkTitle = null;
    target.checkContent = null;
    target.ivCheck = null;
    target.rlCDNGuide = null;
    target.ivClose = null;
    target.ivLoadImg = null;
    target.rlLoadLayout = null;
    target.tvTitle = null;
    target.tvBack = null;
    target.tvSelectCount = null;
    target.tvSelectAll = null;
    target.tvCancel = null;
    target.rlTitleHeader = null;
    target.rlSelectHeader = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
    target.llDiskRootPath = null;
    target.llNavi = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // target that the anonymous listeners captured.
    ivTranslistView.setOnClickListener(null);
    ivTranslistView = null;
    faddView.setOnClickListener(null);
    faddView = null;
    btnDownloadView.setOnClickListener(null);
    btnDownloadView = null;
    tvSortView.setOnClickListener(null);
    tvSortView = null;
    ivLogoutView.setOnClickListener(null);
    ivLogoutView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    view7f0904d1.setOnClickListener(null);
    view7f0904d1 = null;
    view7f090478.setOnClickListener(null);
    view7f090478 = null;
  }
}
