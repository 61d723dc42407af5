/*
 * Binds the activity's view fields to views found under a root view, sends clicks on the start,
 * submit and add-contact views to onViewClicked, and undoes all of it in unbind. The one-argument
 * constructor uses the window's decor view as the root. Each lookup is required, so a missing or
 * wrongly typed view throws an error that names the quoted field. The three clickable views are
 * kept so unbind can detach their listeners.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSContactsSyncChooseActivity_ViewBinding implements Unbinder {
  private HSContactsSyncChooseActivity target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View startSyncClickView;

  private View submitClickView;

  private View addContactClickView;

  @UiThread
  public HSContactsSyncChooseActivity_ViewBinding(HSContactsSyncChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSContactsSyncChooseActivity_ViewBinding(final HSContactsSyncChooseActivity target,
      View source) {
    this.target = target;

    target.rvContact = Utils.findRequiredViewAsType(source, R.id.rv_contact, "field 'rvContact'", RecyclerView.class);
    target.etCreateContact = Utils.findRequiredViewAsType(source, R.id.et_create_contact, "field 'etCreateContact'", EditText.class);
    target.rbCombine = Utils.findRequiredViewAsType(source, R.id.rb_combine, "field 'rbCombine'", RadioButton.class);
    target.rbCloudCoverMobile = Utils.findRequiredViewAsType(source, R.id.rb_cloud_cover_mobile, "field 'rbCloudCoverMobile'", RadioButton.class);
    View view;
    // Found as a plain View and then cast, because the same view is both a field and a click
    // source.
    view = Utils.findRequiredView(source, R.id.btn_start_sync, "field 'btnStartSync' and method 'onViewClicked'");
    target.btnStartSync = Utils.castView(view, R.id.btn_start_sync, "field 'btnStartSync'", Button.class);
    startSyncClickView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_submit, "field 'ivSubmit' and method 'onViewClicked'");
    target.ivSubmit = Utils.castView(view, R.id.iv_submit, "field 'ivSubmit'", ImageView.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llAddNewContact = Utils.findRequiredViewAsType(source, R.id.ll_add_new_contact, "field 'llAddNewContact'", LinearLayout.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg'", ImageView.class);
    target.rgSyncMode = Utils.findRequiredViewAsType(source, R.id.rg_sync_mode, "field 'rgSyncMode'", RadioGroup.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_act_center_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_add_contact, "field 'llStartAddContact' and method 'onViewClicked'");
    target.llStartAddContact = Utils.castView(view, R.id.ll_add_contact, "field 'llStartAddContact'", LinearLayout.class);
    addContactClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llNormal = Utils.findRequiredViewAsType(source, R.id.ll_normal, "field 'llNormal'", LinearLayout.class);
    target.rlContactChoose = Utils.findRequiredViewAsType(source, R.id.rl_contact_choose, "field 'rlContactChoose'", RelativeLayout.class);
  }

  /**
   * Can run only once: the first call clears target, so a second call throws
   * IllegalStateException. It nulls every bound field and removes the three click listeners, so
   * the views no longer call into the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    HSContactsSyncChooseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvContact = null;
    target.etCreateContact = null;
    target.rbCombine = null;
    target.rbCloudCoverMobile = null;
    target.btnStartSync = null;
    target.ivSubmit = null;
    target.llAddNewContact = null;
    target.mLoadLayout = null;
    target.mLoadImg = null;
    target.rgSyncMode = null;
    target.llTitle = null;
    target.tvTitle = null;
    target.llStartAddContact = null;
    target.llNormal = null;
    target.rlContactChoose = null;

    startSyncClickView.setOnClickListener(null);
    startSyncClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    addContactClickView.setOnClickListener(null);
    addContactClickView = null;
  }
}
