/*
 * Binds HSAppUpdateDialog's fields to views found under a source view. Clicks on the close image,
 * the update button and the fir update button are routed to onViewClicked through
 * DebouncingOnClickListener. The one-argument constructor takes the source from the dialog
 * window's decor view. unbind nulls every bound field and detaches the three listeners, and it may
 * be called only once.
 */
package com.jalvora.histor.ui.view;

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

public class HSAppUpdateDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it to mark the bindings as cleared.
   */
  private HSAppUpdateDialog target;

  /**
   * This and the next two fields keep the clickable views so that unbind can remove their
   * listeners.
   */
  private View view7f09024b;

  private View view7f0900b4;

  private View view7f090098;

  @UiThread
  public HSAppUpdateDialog_ViewBinding(HSAppUpdateDialog target) {
    // setContentView must have run, or the decor view will not hold the bound views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSAppUpdateDialog_ViewBinding(final HSAppUpdateDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, with a message naming both the field and the
    // handler method.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    view7f09024b = view;
    // The debouncing listener passes only one of a rapid series of clicks to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Finds and casts in one call, throwing if the view is missing or of another type.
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
    view = Utils.findRequiredView(source, R.id.btn_fir_app_update, "field 'btnFirAPPUpdate' and method 'onViewClicked'");
    target.btnFirAPPUpdate = Utils.castView(view, R.id.btn_fir_app_update, "field 'btnFirAPPUpdate'", Button.class);
    view7f090098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvUpdateContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvUpdateContent'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSAppUpdateDialog target = this.target;
    // A second unbind throws rather than dereferencing the already cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.btnUpdate = null;
    target.btnFirAPPUpdate = null;
    target.tvUpdateContent = null;
    target.llHeader = null;

    // Detaching the listeners stops the views from holding the dialog.
    view7f09024b.setOnClickListener(null);
    view7f09024b = null;
    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
    view7f090098.setOnClickListener(null);
    view7f090098 = null;
  }
}
