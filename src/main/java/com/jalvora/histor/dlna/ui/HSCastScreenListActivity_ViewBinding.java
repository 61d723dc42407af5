/*
 * Butter Knife view binding for the cast-screen list activity. The constructor finds each required
 * view by id under a source view and writes it into the activity's fields. unbind later clears
 * those fields and the stored target, so any binding can be released only once.
 */
package com.jalvora.histor.dlna.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvora.histor.R;

public class HSCastScreenListActivity_ViewBinding implements Unbinder {
  private HSCastScreenListActivity target;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set before this runs.
   */
  @UiThread
  public HSCastScreenListActivity_ViewBinding(HSCastScreenListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSCastScreenListActivity_ViewBinding(HSCastScreenListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, so
    // a layout missing any of these ids fails right at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.imgRefresh, "field 'imgRefresh'", ImageView.class);
    target.imgRefreshDevice = Utils.findRequiredViewAsType(source, R.id.imgRefreshDevice, "field 'imgRefreshDevice'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvHelp'", TextView.class);
    target.lav = Utils.findRequiredViewAsType(source, R.id.lav, "field 'lav'", LottieAnimationView.class);
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'ivLine'", ImageView.class);
    // Bound as a plain View, so there is no type check and no cast.
    target.blankview = Utils.findRequiredView(source, R.id.blank_view, "field 'blankview'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HSCastScreenListActivity target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.imgRefresh = null;
    target.imgRefreshDevice = null;
    target.tvCancel = null;
    target.tvHelp = null;
    target.lav = null;
    target.ivLine = null;
    target.blankview = null;
  }
}
