/*
 * Binds the annotated fields of CDNStartSetActivity to views found under a root view, and sends
 * clicks on img_del and btn_set_space to onViewClicked. The constructor must run before any bound
 * field is read, and unbind clears the fields and detaches both listeners. Calling unbind a second
 * time throws.
 */
package com.jalvora.histor.ui.activities.bdpan;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class CDNStartSetActivity_ViewBinding implements Unbinder {
  private CDNStartSetActivity target;

  private View imgDelView;//提前声明View 进行事件注册和事件解注册

  private View btnSetSpaceView;//提前声明View 进行事件注册和事件解注册

  @UiThread
  public CDNStartSetActivity_ViewBinding(CDNStartSetActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CDNStartSetActivity_ViewBinding(final CDNStartSetActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has a different type, and the quoted field text
    // appears in that error message.
    target.tvDefaultPath = Utils.findRequiredViewAsType(source, R.id.tv_handup_space_default_path, "field 'tvDefaultPath'", TextView.class);
    target.tvDiskModel = Utils.findRequiredViewAsType(source, R.id.tv_disk_model, "field 'tvDiskModel'", TextView.class);
    target.tvMaxTip = Utils.findRequiredViewAsType(source, R.id.tv_max_tip, "field 'tvMaxTip'", TextView.class);
    target.etSpace = Utils.findRequiredViewAsType(source, R.id.et_space, "field 'etSpace'", EditText.class);
    //注册点击事件
    View view;
    view = Utils.findRequiredView(source, R.id.img_del, "field 'imgDel' and method 'onViewClicked'");
    target.imgDel = Utils.castView(view, R.id.img_del, "field 'imgDel'", ImageView.class);
    // The view is kept so that unbind can detach its listener later.
    imgDelView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    //注册点击事件
    view = Utils.findRequiredView(source, R.id.btn_set_space, "field 'btnSetSpace' and method 'onViewClicked'");
    target.btnSetSpace = Utils.castView(view, R.id.btn_set_space, "field 'btnSetSpace'", Button.class);
    btnSetSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'ivLine'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CDNStartSetActivity target = this.target;
    // The target is cleared before the fields, so a repeated call fails here and does no partial
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDefaultPath = null;
    target.tvDiskModel = null;
    target.tvMaxTip = null;
    target.etSpace = null;
    target.imgDel = null;
    target.tvError = null;
    target.btnSetSpace = null;
    target.llAll = null;
    target.llContent = null;
    target.ivLine = null;
    //解注册点击事件
    imgDelView.setOnClickListener(null);
    imgDelView = null;
    //解注册点击事件
    btnSetSpaceView.setOnClickListener(null);
    btnSetSpaceView = null;
  }
}
