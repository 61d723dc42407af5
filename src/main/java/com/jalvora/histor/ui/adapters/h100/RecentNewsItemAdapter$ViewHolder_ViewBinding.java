/*
 * Binds the four row views of RecentNewsItemAdapter.ViewHolder by id through ButterKnife. A
 * missing view or one of the wrong type throws during binding. unbind clears all four fields
 * again.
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

public class RecentNewsItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentNewsItemAdapter.ViewHolder target;

  @UiThread
  public RecentNewsItemAdapter$ViewHolder_ViewBinding(RecentNewsItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.newsImage = Utils.findRequiredViewAsType(source, R.id.news_image, "field 'newsImage'", ImageView.class);
    target.newsUser = Utils.findRequiredViewAsType(source, R.id.news_user, "field 'newsUser'", TextView.class);
    target.newsAction = Utils.findRequiredViewAsType(source, R.id.news_action, "field 'newsAction'", TextView.class);
    // The date-and-time view is stored in the field named newsTime.
    target.newsTime = Utils.findRequiredViewAsType(source, R.id.news_date_and_time, "field 'newsTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentNewsItemAdapter.ViewHolder target = this.target;
    // unbind works once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsImage = null;
    target.newsUser = null;
    target.newsAction = null;
    target.newsTime = null;
  }
}
