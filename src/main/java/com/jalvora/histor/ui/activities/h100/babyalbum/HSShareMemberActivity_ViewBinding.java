/*
 * Binds the single recyclerView field of HSShareMemberActivity to the R.id.recyclerview view under
 * a root view, throwing if that view is missing or is not a RecyclerView. unbind sets the field
 * back to null and may run only once.
 */
package com.jalvora.histor.ui.activities.h100.babyalbum;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSShareMemberActivity_ViewBinding implements Unbinder {
  private HSShareMemberActivity target;

  @UiThread
  public HSShareMemberActivity_ViewBinding(HSShareMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSShareMemberActivity_ViewBinding(HSShareMemberActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberActivity target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
