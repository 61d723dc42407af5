/*
 * Wires a HSDirectoryContentAdapter.ContentViewHolder to its row layout: the constructor looks up
 * each required child view of source by id and stores it in the matching holder field, and unbind
 * clears those fields again. It implements ButterKnife's Unbinder, and ContentViewHolder reaches
 * it through ButterKnife.bind.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSDirectoryContentAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind is detected and
   * rejected.
   */
  private HSDirectoryContentAdapter.ContentViewHolder target;

  @UiThread
  public HSDirectoryContentAdapter$ContentViewHolder_ViewBinding(
      HSDirectoryContentAdapter.ContentViewHolder target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source, so a layout lacking any of these
    // ids fails here instead of leaving a null field.
    target.contentView = Utils.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.imgFileImage = Utils.findRequiredViewAsType(source, R.id.file_image, "field 'imgFileImage'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'tvFileName'", TextView.class);
    target.tvErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_error_tip, "field 'tvErrorTip'", TextView.class);
    target.imgErrorTip = Utils.findRequiredViewAsType(source, R.id.img_error_tip, "field 'imgErrorTip'", ImageView.class);
    target.tvFileTime = Utils.findRequiredViewAsType(source, R.id.file_time, "field 'tvFileTime'", TextView.class);
    target.tvFileSize = Utils.findRequiredViewAsType(source, R.id.file_size, "field 'tvFileSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSDirectoryContentAdapter.ContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.imgFileImage = null;
    target.tvFileName = null;
    target.tvErrorTip = null;
    target.imgErrorTip = null;
    target.tvFileTime = null;
    target.tvFileSize = null;
  }
}
