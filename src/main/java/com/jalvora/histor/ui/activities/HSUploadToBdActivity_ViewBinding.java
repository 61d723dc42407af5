/*
 * Binds the upload screen's views from a root view into the fields of an HSUploadToBdActivity, and
 * routes their clicks to it. The constructor looks up each view by resource id, failing on any
 * that are absent, and stores it in the activity. It gives seven of the views a debouncing
 * listener that calls the activity's single onClick. unbind undoes this once: it nulls the
 * activity fields and detaches and drops the listened views, and a second call throws.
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

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HSUploadToBdActivity_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind; unbind treats a null here as the bindings having
   * already been cleared.
   */
  private HSUploadToBdActivity target;

  /**
   * The views given click listeners are kept here so unbind can detach those listeners after the
   * activity's own fields have been nulled.
   */
  private View cancelView;
  private View backView;
  private View choosePathView;
  private View selectAllView;
  private View uploadView;
  private View pathView;
  private View cancelRightView;

  @UiThread
  public HSUploadToBdActivity_ViewBinding(HSUploadToBdActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSUploadToBdActivity_ViewBinding(final HSUploadToBdActivity target, View source) {
    this.target = target;

    View view;
    // The view is fetched untyped, then cast, because the same reference is also needed for the
    // listener and for cancelView; the description text ends up in the error message if the id is
    // missing or of the wrong type.
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, com.jalvora.histor.R.id.cancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    // The DebouncingOnClickListener base suppresses rapid repeated clicks before doClick runs, so
    // a double tap does not reach onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this constructor forwards to this one method, so onClick has to tell
        // the views apart itself, for example by the id of p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, com.jalvora.histor.R.id.back, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are found and cast in one call, and nothing extra is kept for
    // them.
    target.tvTitle = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.tv_choose_path, "field 'tvChoosePath' and method 'onClick'");
    target.tvChoosePath = Utils.castView(view, com.jalvora.histor.R.id.tv_choose_path, "field 'tvChoosePath'", TextView.class);
    choosePathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.selectAll, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, com.jalvora.histor.R.id.selectAll, "field 'tvSelectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSelectCount = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.selectCount, "field 'tvSelectCount'", TextView.class);
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.btn_upload, "field 'btnUpload' and method 'onClick'");
    target.btnUpload = Utils.castView(view, com.jalvora.histor.R.id.btn_upload, "field 'btnUpload'", Button.class);
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlUpload = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.rl_upload, "field 'rlUpload'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.ll_path, "field 'llPath' and method 'onClick'");
    target.llPath = Utils.castView(view, com.jalvora.histor.R.id.ll_path, "field 'llPath'", LinearLayout.class);
    pathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These layout and container views are bound only as fields; unbind clears them but has no
    // listener to remove.
    target.rlSelectHeader = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.rl_select_header, "field 'rlSelectHeader'", RelativeLayout.class);
    target.rlTitleHeader = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.rl_title_header, "field 'rlTitleHeader'", RelativeLayout.class);
    target.rlFileView = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.content, "field 'rlFileView'", RelativeLayout.class);
    target.llNoData = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.mTopNaviScroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.mLinearTopNavi, "field 'mLinearTopNavi'", LinearLayout.class);
    // Same find, cast, keep and listen pattern as the other clickable views; cancelRightView is
    // what unbind later detaches.
    view = Utils.findRequiredView(source, com.jalvora.histor.R.id.cancelRight, "field 'mCancelRight' and method 'onClick'");
    target.mCancelRight = Utils.castView(view, com.jalvora.histor.R.id.cancelRight, "field 'mCancelRight'", TextView.class);
    cancelRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivaUpload = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.iva_upload, "field 'ivaUpload'", ImageView.class);
    target.rlLoadLayout = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.rl_loading_layout, "field 'rlLoadLayout'", RelativeLayout.class);
    // Binding order does not matter for correctness, but each lookup fails immediately if the
    // layout lacks its id.
    target.ivLoadImg = Utils.findRequiredViewAsType(source, com.jalvora.histor.R.id.iv_loading_img, "field 'ivLoadImg'", ImageView.class);
  }

  /**
   * Subclasses overriding unbind must call this implementation, or the fields and listeners below
   * stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared first while the activity's fields are still
    // reachable through the local.
    HSUploadToBdActivity target = this.target;
    // A second unbind fails here instead of dereferencing the view fields, which are already null
    // by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references keeps the activity from holding views after unbinding.
    target.tvCancel = null;
    target.tvBack = null;
    target.tvTitle = null;
    target.tvChoosePath = null;
    target.tvSelectAll = null;
    target.tvSelectCount = null;
    target.btnUpload = null;
    target.rlUpload = null;
    target.llPath = null;
    target.rlSelectHeader = null;
    target.rlTitleHeader = null;
    target.rlFileView = null;
    target.llNoData = null;
    target.llNavi = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
    target.mCancelRight = null;
    target.ivaUpload = null;
    target.rlLoadLayout = null;
    target.ivLoadImg = null;

    // Removing each listener releases the anonymous listener, which captures the activity, before
    // the view reference itself is dropped.
    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
    choosePathView.setOnClickListener(null);
    choosePathView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;
    pathView.setOnClickListener(null);
    pathView = null;
    cancelRightView.setOnClickListener(null);
    cancelRightView = null;
  }
}
