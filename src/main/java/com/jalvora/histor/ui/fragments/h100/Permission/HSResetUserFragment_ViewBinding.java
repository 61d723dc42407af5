/*
 * Binds the fragment's four views: the constructor finds each id in the source view and stores it
 * in the matching fragment field, throwing if a view is missing or of the wrong type. unbind
 * clears those fields again.
 */
package com.jalvora.histor.ui.fragments.h100.Permission;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSResetUserFragment_ViewBinding implements Unbinder {
  private HSResetUserFragment target;

  @UiThread
  public HSResetUserFragment_ViewBinding(HSResetUserFragment target, View source) {
    this.target = target;

    target.editTextInput = Utils.findRequiredViewAsType(source, R.id.input_pwd, "field 'editTextInput'", EditText.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.cbPasswprd = Utils.findRequiredViewAsType(source, R.id.cb_show_password, "field 'cbPasswprd'", CheckBox.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSResetUserFragment target = this.target;
    // A second call throws, because the target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextInput = null;
    target.tvAccount = null;
    target.cbPasswprd = null;
    target.tvError = null;
  }
}
