/*
 * Connects an HSStorageManagementFragment to the views of an inflated layout. The constructor
 * looks up each required view by id in source, casts it to the widget type the fragment expects,
 * and stores it in the fragment's field. Five of these views also get a click listener that
 * forwards the clicked view to target.onViewClicked. Those five views are kept in this object's
 * own fields, so unbind can detach their listeners after the fragment's fields are cleared. unbind
 * may run only once after construction.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSStorageManagementFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, and that null is how a second unbind is
   * detected.
   */
  private HSStorageManagementFragment target;

  /**
   * Held here as well as on target so unbind can still reach the view to remove its listener after
   * target's field is nulled.
   */
  private View viewSwitchAlbumWechat;

  private View viewSwitchFlowWechat;

  private View viewLlBackupWechat;

  private View viewRlChooseAlbumWechat;

  private View viewTvBackPathWechat;

  @UiThread
  public HSStorageManagementFragment_ViewBinding(final HSStorageManagementFragment target,
      View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a missing id reports which
    // binding needed it.
    view = Utils.findRequiredView(source, R.id.switchAlbumWechat, "field 'switchAlbumWechat' and method 'onViewClicked'");
    target.switchAlbumWechat = Utils.castView(view, R.id.switchAlbumWechat, "field 'switchAlbumWechat'", Switch.class);
    viewSwitchAlbumWechat = view;
    // The debouncing listener drops rapid repeat clicks. All five listeners call the same
    // onViewClicked, which must tell the views apart by the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchFlowWechat, "field 'switchFlowWechat' and method 'onViewClicked'");
    target.switchFlowWechat = Utils.castView(view, R.id.switchFlowWechat, "field 'switchFlowWechat'", Switch.class);
    viewSwitchFlowWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_backup_wechat, "field 'llBackupWechat' and method 'onViewClicked'");
    target.llBackupWechat = Utils.castView(view, R.id.ll_backup_wechat, "field 'llBackupWechat'", LinearLayout.class);
    viewLlBackupWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two views get no click handler. imgStorageManagementWechat is requested as a TextView,
    // so binding fails unless the layout's view with that id is a TextView or a subclass of it.
    target.tvStorageManagementWechat = Utils.findRequiredViewAsType(source, R.id.tvStorageManagementWechat, "field 'tvStorageManagementWechat'", TextView.class);
    target.imgStorageManagementWechat = Utils.findRequiredViewAsType(source, R.id.imgStorageManagementWechat, "field 'imgStorageManagementWechat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlChooseAlbumWechat, "field 'rlChooseAlbumWechat' and method 'onViewClicked'");
    target.rlChooseAlbumWechat = Utils.castView(view, R.id.rlChooseAlbumWechat, "field 'rlChooseAlbumWechat'", RelativeLayout.class);
    viewRlChooseAlbumWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBackPathWechat, "field 'tvBackPathWechat' and method 'onViewClicked'");
    target.tvBackPathWechat = Utils.castView(view, R.id.tvBackPathWechat, "field 'tvBackPathWechat'", TextView.class);
    viewTvBackPathWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound for field access only, with no listener.
    target.wechatSetting = Utils.findRequiredViewAsType(source, R.id.wechat_setting, "field 'wechatSetting'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSStorageManagementFragment target = this.target;
    // A second call fails here because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchAlbumWechat = null;
    target.switchFlowWechat = null;
    target.llBackupWechat = null;
    target.tvStorageManagementWechat = null;
    target.imgStorageManagementWechat = null;
    target.rlChooseAlbumWechat = null;
    target.tvBackPathWechat = null;
    target.wechatSetting = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable.
    viewSwitchAlbumWechat.setOnClickListener(null);
    viewSwitchAlbumWechat = null;
    viewSwitchFlowWechat.setOnClickListener(null);
    viewSwitchFlowWechat = null;
    viewLlBackupWechat.setOnClickListener(null);
    viewLlBackupWechat = null;
    viewRlChooseAlbumWechat.setOnClickListener(null);
    viewRlChooseAlbumWechat = null;
    viewTvBackPathWechat.setOnClickListener(null);
    viewTvBackPathWechat = null;
  }
}
