/*
 * Finds HSPreviewActivity's views by id, assigns them to its fields, and routes clicks on four of
 * them to onViewClicked. Click handling uses ButterKnife's debouncing listener, which suppresses
 * rapid repeated clicks. unbind reverses all of this and may run only once.
 */
package com.jalvora.histor.ui.thirdshare;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSPreviewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private HSPreviewActivity target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners.
   */
  private View tvBackView;

  private View tvChoosePathView;

  private View btnUploadView;

  private View llPathView;

  @UiThread
  public HSPreviewActivity_ViewBinding(HSPreviewActivity target) {
    // Searches from the window's decor view, so it must run after setContentView has inflated the
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSPreviewActivity_ViewBinding(final HSPreviewActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming this field and method if R.id.tv_back is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The icon and tip views get fields only; they have no click handling.
    target.ivFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_file_icon, "field 'ivFileIcon'", ImageView.class);
    target.tvFileTip = Utils.findRequiredViewAsType(source, R.id.tv_file_tip, "field 'tvFileTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_choose_path, "field 'tvChoosePath' and method 'onViewClicked'");
    target.tvChoosePath = Utils.castView(view, R.id.tv_choose_path, "field 'tvChoosePath'", TextView.class);
    tvChoosePathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'onViewClicked'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
    btnUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Both ll_path and tv_choose_path go to onViewClicked, which treats them the same way.
    view = Utils.findRequiredView(source, R.id.ll_path, "field 'llPath' and method 'onViewClicked'");
    target.llPath = Utils.castView(view, R.id.ll_path, "field 'llPath'", LinearLayout.class);
    llPathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPreviewActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's fields, so any later use of them throws NullPointerException.
    target.tvBack = null;
    target.ivFileIcon = null;
    target.tvFileTip = null;
    target.tvChoosePath = null;
    target.btnUpload = null;
    target.llPath = null;

    // Removing each listener drops the listener's reference to target.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvChoosePathView.setOnClickListener(null);
    tvChoosePathView = null;
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
    llPathView.setOnClickListener(null);
    llPathView = null;
  }
}
