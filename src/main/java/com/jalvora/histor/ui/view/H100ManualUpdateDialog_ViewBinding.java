/*
 * Binds H100ManualUpdateDialog's fields to views found under a source view. Clicks on the close
 * image and the update and restart buttons are routed to onViewClicked through ButterKnife's
 * DebouncingOnClickListener. The one-argument constructor uses the dialog window's decor view as
 * the source. unbind reverses all of this: it nulls every bound field and detaches the three
 * listeners, and it may run only once.
 */
package com.jalvora.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class H100ManualUpdateDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private H100ManualUpdateDialog target;

  /**
   * This and the next two fields keep the clickable views so that unbind can remove their
   * listeners.
   */
  private View view7f09024b;

  private View view7f0900b4;

  private View view7f0900a5;

  @UiThread
  public H100ManualUpdateDialog_ViewBinding(H100ManualUpdateDialog target) {
    // The decor view holds the dialog content, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public H100ManualUpdateDialog_ViewBinding(final H100ManualUpdateDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source, with a message naming the
    // field and method.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    view7f09024b = view;
    // The debouncing listener lets through only one click of a rapid series, so a double tap calls
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType finds and casts in one step, throwing if the view is missing or of
    // the wrong type.
    target.imgUpdateTitle = Utils.findRequiredViewAsType(source, R.id.img_update_title, "field 'imgUpdateTitle'", ImageView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    view7f0900b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_restart, "field 'btnRestart' and method 'onViewClicked'");
    target.btnRestart = Utils.castView(view, R.id.btn_restart, "field 'btnRestart'", Button.class);
    view7f0900a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H100ManualUpdateDialog target = this.target;
    // Calling unbind a second time throws instead of failing on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.imgUpdateTitle = null;
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.btnUpdate = null;
    target.btnRestart = null;
    target.tvTip = null;
    target.lv = null;
    target.llHeader = null;

    // Removing the listeners drops the views' references to the dialog.
    view7f09024b.setOnClickListener(null);
    view7f09024b = null;
    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
    view7f0900a5.setOnClickListener(null);
    view7f0900a5 = null;
  }
}
