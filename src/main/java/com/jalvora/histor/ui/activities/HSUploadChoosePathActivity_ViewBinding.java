/*
 * Looks up five required views once, from the window's decor view or a given root, casts each to
 * its field's type and stores it on the target. Nothing takes clicks, so no views are kept here
 * and unbind only nulls the target's fields. A missing or wrongly typed view makes the constructor
 * throw, so the activity's layout must be in place before binding.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

/**
 * Binds the views of HSUploadChoosePathActivity's layout into its @BindView fields, as
 * ButterKnife's generated binding does. Ids the code writes as numbers stay numbers. unbind()
 * clears them and works only once.
 */
public class HSUploadChoosePathActivity_ViewBinding implements Unbinder {
  private HSUploadChoosePathActivity target;

  @UiThread
  public HSUploadChoosePathActivity_ViewBinding(HSUploadChoosePathActivity target) {
    // The decor view is the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSUploadChoosePathActivity_ViewBinding(HSUploadChoosePathActivity target, View source) {
    this.target = target;

    target.outList = Utils.findRequiredViewAsType(source, R.id.out_list, "field 'outList'", ListView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, 2131297234, "field 'mLinearTopNavi'", LinearLayout.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, 2131297056, "field 'llDiskRootPath'", LinearLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, 2131297068, "field 'llNavi'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, 2131297236, "field 'mTopNaviScroll'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSUploadChoosePathActivity target = this.target;
    // target is nulled first, so a second call throws here rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.outList = null;
    target.mLinearTopNavi = null;
    target.llDiskRootPath = null;
    target.llNavi = null;
    target.mTopNaviScroll = null;
  }
}
