/*
 * Binds one image view of a directory screen to the activity and sends its clicks to the
 * activity's onClick. The view is also kept here so unbind can remove its listener as well as
 * clear the field.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSOfflineDownloadDirActivity_ViewBinding implements Unbinder {
  private HSOfflineDownloadDirActivity target;

  private View imgMoreView;

  @UiThread
  public HSOfflineDownloadDirActivity_ViewBinding(HSOfflineDownloadDirActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineDownloadDirActivity_ViewBinding(final HSOfflineDownloadDirActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.img_more, "field 'imgMore' and method 'onClick'");
    target.imgMore = Utils.castView(view, R.id.img_more, "field 'imgMore'", ImageView.class);
    imgMoreView = view;
    // The debouncing listener drops a click that comes right after another, so onClick does not
    // run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOfflineDownloadDirActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMore = null;

    // The listener is detached because it still refers to the activity through target.
    imgMoreView.setOnClickListener(null);
    imgMoreView = null;
  }
}
