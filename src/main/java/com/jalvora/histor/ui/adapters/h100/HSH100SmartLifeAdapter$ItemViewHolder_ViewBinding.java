/*
 * Fills the seven view fields of a plugin row holder from the row's source view and clears them
 * all again on unbind. Each lookup is required, so a layout lacking any of these ids fails when
 * binding, not later when the row is drawn.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.SectorProgressBar;

public class HSH100SmartLifeAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.ItemViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$ItemViewHolder_ViewBinding(
      HSH100SmartLifeAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // The content view field is a plain View, so it is looked up without a type check.
    target.itemContentView = Utils.findRequiredView(source, R.id.item_content_view, "field 'itemContentView'");
    target.imgPlugin = Utils.findRequiredViewAsType(source, R.id.img_plugin, "field 'imgPlugin'", ImageView.class);
    target.tvPluginName = Utils.findRequiredViewAsType(source, R.id.tv_plugin_name, "field 'tvPluginName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.tvUninstallTag = Utils.findRequiredViewAsType(source, R.id.tv_uninstall_tag, "field 'tvUninstallTag'", TextView.class);
    // The layout's view with this id must be a SectorProgressBar; a view of any other class fails
    // the type check here.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.sectorProgressBar, "field 'progressBar'", SectorProgressBar.class);
    target.imgTip = Utils.findRequiredViewAsType(source, R.id.img_tip, "field 'imgTip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind call fail the check above.
    this.target = null;

    target.itemContentView = null;
    target.imgPlugin = null;
    target.tvPluginName = null;
    target.tvDescription = null;
    target.tvUninstallTag = null;
    target.progressBar = null;
    target.imgTip = null;
  }
}
