/*
 * Looks up five views of HSLocalFileActivity by id and assigns them to its fields.
 * Utils.findRequiredViewAsType throws when a view is missing or has the wrong type, and the thrown
 * message names the field. unbind clears the fields and throws IllegalStateException if it is
 * called a second time.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSLocalFileActivity_ViewBinding implements Unbinder {
  private HSLocalFileActivity target;

  @UiThread
  public HSLocalFileActivity_ViewBinding(HSLocalFileActivity target) {
    // Uses the window's decor view as the root that all ids are searched under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSLocalFileActivity_ViewBinding(HSLocalFileActivity target, View source) {
    this.target = target;

    target.imgMore = Utils.findRequiredViewAsType(source, R.id.more, "field 'imgMore'", ImageView.class);
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linear_top_navi, "field 'mLinearTopNavi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSLocalFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later unbind call fails on the null
    // check above.
    this.target = null;

    target.imgMore = null;
    target.llNavi = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;
  }
}
