/*
 * Fills the rlOperate field of a TransferringViewHolder from its item view when constructed, and
 * clears it again on unbind; the target reference is dropped first, so a second unbind call
 * throws.
 */
package com.jalvora.histor.ui.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSTaskItemAdapter$TransferringViewHolder_ViewBinding implements Unbinder {
  private HSTaskItemAdapter.TransferringViewHolder target;

  @UiThread
  public HSTaskItemAdapter$TransferringViewHolder_ViewBinding(
      HSTaskItemAdapter.TransferringViewHolder target, View source) {
    this.target = target;

    target.rlOperate = Utils.findRequiredViewAsType(source, R.id.rl_operate, "field 'rlOperate'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSTaskItemAdapter.TransferringViewHolder target = this.target;
    // A null target means unbind already ran, and a repeated call is reported as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlOperate = null;
  }
}
