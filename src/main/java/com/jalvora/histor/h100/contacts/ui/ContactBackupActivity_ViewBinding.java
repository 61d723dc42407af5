/*
 * Looks up twelve views of ContactBackupActivity by id under the given root and assigns them to
 * its fields. The lookup throws if a view is missing or has another type. The one-argument
 * constructor searches the window's decor view, so the content view must already be set.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

/**
 * Binds the views of ContactBackupActivity's layout into its @BindView fields, as ButterKnife's
 * generated binding does. unbind() clears them and works only once.
 */
public class ContactBackupActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; once it is null, the bindings count as cleared.
   */
  private ContactBackupActivity target;

  @UiThread
  public ContactBackupActivity_ViewBinding(ContactBackupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactBackupActivity_ViewBinding(ContactBackupActivity target, View source) {
    this.target = target;

    // The description string goes into the exception message when the view is absent, naming the
    // field that could not be bound.
    target.ivSup = Utils.findRequiredViewAsType(source, R.id.iv_s_up, "field 'ivSup'", ImageView.class);
    target.llShowHistory = Utils.findRequiredViewAsType(source, R.id.ll_show_history, "field 'llShowHistory'", LinearLayout.class);
    target.btnShowHistory = Utils.findRequiredViewAsType(source, R.id.btn_show_history, "field 'btnShowHistory'", Button.class);
    target.rlBgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'rlBgView'", RelativeLayout.class);
    target.baseActRightImg = Utils.findRequiredViewAsType(source, R.id.base_act_right_img, "field 'baseActRightImg'", ImageView.class);
    target.flPhoneCount = Utils.findRequiredViewAsType(source, R.id.fl_phone_count, "field 'flPhoneCount'", RelativeLayout.class);
    // The field names differ from the ids here (errorLayout1 is bound to load_no_contact_data), so
    // search by id when changing the layout.
    target.errorLayout1 = Utils.findRequiredViewAsType(source, R.id.load_no_contact_data, "field 'errorLayout1'", RelativeLayout.class);
    target.mLoadTv1 = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'mLoadTv1'", TextView.class);
    target.mLoadImg1 = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg1'", ImageView.class);
    target.rlCenter = Utils.findRequiredViewAsType(source, R.id.rl_center, "field 'rlCenter'", RelativeLayout.class);
    target.tvNodata1 = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'tvNodata1'", TextView.class);
    target.mLoadLayout1 = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout1'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is nulled, so the fields below can still be cleared
    // through it.
    ContactBackupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor must be nulled here, or the activity keeps that view
    // after unbind.
    target.ivSup = null;
    target.llShowHistory = null;
    target.btnShowHistory = null;
    target.rlBgView = null;
    target.baseActRightImg = null;
    target.flPhoneCount = null;
    target.errorLayout1 = null;
    target.mLoadTv1 = null;
    target.mLoadImg1 = null;
    target.rlCenter = null;
    target.tvNodata1 = null;
    target.mLoadLayout1 = null;
  }
}
