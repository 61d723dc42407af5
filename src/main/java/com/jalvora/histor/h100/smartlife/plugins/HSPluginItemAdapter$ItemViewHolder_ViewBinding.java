/*
 * Fills the twelve view fields of a plugin cell's holder from its inflated layout: icon, drag
 * handle, name, description, operate button, CDN and status texts, round progress bar, and the
 * progress and status containers. unbind() nulls every field so the holder keeps no views, and a
 * second call throws.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.RoundProgressBar;

/**
 * Binds a plugin cell's views into the holder's @BindView fields, as ButterKnife's generated
 * binding does. unbind() clears them and works only once.
 */
public class HSPluginItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.ItemViewHolder target;

  @UiThread
  public HSPluginItemAdapter$ItemViewHolder_ViewBinding(HSPluginItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // rootView, progressView and statusView are found as plain View with no type check; every
    // other field must match the class given with it.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.imgPlugin = Utils.findRequiredViewAsType(source, R.id.img_plugin, "field 'imgPlugin'", ImageView.class);
    // tvDrag holds the ImageView with id R.id.img_drag.
    target.tvDrag = Utils.findRequiredViewAsType(source, R.id.img_drag, "field 'tvDrag'", ImageView.class);
    target.tvPluginName = Utils.findRequiredViewAsType(source, R.id.tv_plugin_name, "field 'tvPluginName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.btnOperate = Utils.findRequiredViewAsType(source, R.id.btn_operate, "field 'btnOperate'", TextView.class);
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvProStatus = Utils.findRequiredViewAsType(source, R.id.tv_pro_status, "field 'tvProStatus'", TextView.class);
    // progressbar must be a RoundProgressBar; any other view class at R.id.circle_progressbar
    // throws IllegalStateException.
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.circle_progressbar, "field 'progressbar'", RoundProgressBar.class);
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind() fail at the check above.
    this.target = null;

    target.rootView = null;
    target.imgPlugin = null;
    target.tvDrag = null;
    target.tvPluginName = null;
    target.tvDescription = null;
    target.btnOperate = null;
    target.tvCDN = null;
    target.tvStatus = null;
    target.tvProStatus = null;
    target.progressbar = null;
    target.progressView = null;
    target.statusView = null;
  }
}
