/*
 * Binds the file screen's views into fields of an HSFileActivity and attaches click handlers, as a
 * ButterKnife Unbinder. The constructor looks up each view under a source view and stores it in
 * the activity. For each clickable view it also keeps a private reference, so that unbind can
 * later detach the listener. The image-more button sends clicks to the activity's onClick. The
 * five operation rows and the add-photo button all send clicks to onViewClicked, which must tell
 * them apart by the view it receives. unbind may run only once, and afterwards every bound field
 * of the activity is null.
 */
package com.jalvora.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSFileActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings; unbind sets this to null, which also marks the
   * binding as cleared.
   */
  private HSFileActivity target;

  /**
   * These hold the views that were given a click listener, so unbind can remove each listener;
   * views bound without a listener need no such reference.
   */
  private View imgMoreViewRef;
  private View llNewVerticalOperationViewRef;
  private View llCopy3ViewRef;
  private View llMove3ViewRef;
  private View llDwonLoad3ViewRef;
  private View llMore3ViewRef;
  private View tvAddBabyPhotoViewRef;

  /**
   * The window's decor view is the lookup root, so the activity's content view must already be set
   * when this runs.
   */
  @UiThread
  public HSFileActivity_ViewBinding(HSFileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSFileActivity_ViewBinding(final HSFileActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes this lookup throw with the quoted description, and castView throws if the
    // view is not an ImageView, so a layout mismatch fails here rather than later as a null field.
    view = Utils.findRequiredView(source, R.id.img_more, "field 'imgMore' and method 'onClick'");
    target.imgMore = Utils.castView(view, R.id.img_more, "field 'imgMore'", ImageView.class);
    imgMoreViewRef = view;
    // The debouncing listener drops clicks that follow one another too quickly, so a double tap
    // reaches the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_new_vertical_operation, "field 'llNewVerticalOperation' and method 'onViewClicked'");
    target.llNewVerticalOperation = Utils.castView(view, R.id.ll_new_vertical_operation, "field 'llNewVerticalOperation'", LinearLayout.class);
    llNewVerticalOperationViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_copy_3, "field 'llCopy3' and method 'onViewClicked'");
    target.llCopy3 = Utils.castView(view, R.id.ll_copy_3, "field 'llCopy3'", LinearLayout.class);
    llCopy3ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The copy icon and label are bound for display only and get no listener of their own.
    target.imgCopy3 = Utils.findRequiredViewAsType(source, R.id.imgCopy3, "field 'imgCopy3'", ImageView.class);
    target.tvCopy3 = Utils.findRequiredViewAsType(source, R.id.tv_copy_3, "field 'tvCopy3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_move_3, "field 'llMove3' and method 'onViewClicked'");
    target.llMove3 = Utils.castView(view, R.id.ll_move_3, "field 'llMove3'", LinearLayout.class);
    llMove3ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgMove3 = Utils.findRequiredViewAsType(source, R.id.img_move_3, "field 'imgMove3'", ImageView.class);
    target.tvMove3 = Utils.findRequiredViewAsType(source, R.id.tv_move_3, "field 'tvMove3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_DwonLoad_3, "field 'llDwonLoad3' and method 'onViewClicked'");
    target.llDwonLoad3 = Utils.castView(view, R.id.ll_DwonLoad_3, "field 'llDwonLoad3'", LinearLayout.class);
    llDwonLoad3ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgDwonLoad3 = Utils.findRequiredViewAsType(source, R.id.imgDownLoad3, "field 'imgDwonLoad3'", ImageView.class);
    target.tvDwonLoad3 = Utils.findRequiredViewAsType(source, R.id.tvDownLoad3, "field 'tvDwonLoad3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_more_3, "field 'llMore3' and method 'onViewClicked'");
    target.llMore3 = Utils.castView(view, R.id.ll_more_3, "field 'llMore3'", LinearLayout.class);
    llMore3ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgMore3 = Utils.findRequiredViewAsType(source, R.id.img_more_3, "field 'imgMore3'", ImageView.class);
    target.tvMore3 = Utils.findRequiredViewAsType(source, R.id.tv_more_3, "field 'tvMore3'", TextView.class);
    target.llBabyAddOperate = Utils.findRequiredViewAsType(source, R.id.llbabyuploadoperate, "field 'llBabyAddOperate'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto' and method 'onViewClicked'");
    // The add-photo view is cast to Button, while the clickable rows are cast to LinearLayout.
    target.tvAddBabyPhoto = Utils.castView(view, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto'", Button.class);
    tvAddBabyPhotoViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSFileActivity target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views, even if this binding object
    // outlives them.
    target.imgMore = null;
    target.llNewVerticalOperation = null;
    target.llCopy3 = null;
    target.imgCopy3 = null;
    target.tvCopy3 = null;
    target.llMove3 = null;
    target.imgMove3 = null;
    target.tvMove3 = null;
    target.llDwonLoad3 = null;
    target.imgDwonLoad3 = null;
    target.tvDwonLoad3 = null;
    target.llMore3 = null;
    target.imgMore3 = null;
    target.tvMore3 = null;
    target.llBabyAddOperate = null;
    target.tvAddBabyPhoto = null;

    // Each listener captures target, so removing the listeners keeps the views from holding on to
    // the activity after unbind.
    imgMoreViewRef.setOnClickListener(null);
    imgMoreViewRef = null;
    llNewVerticalOperationViewRef.setOnClickListener(null);
    llNewVerticalOperationViewRef = null;
    llCopy3ViewRef.setOnClickListener(null);
    llCopy3ViewRef = null;
    llMove3ViewRef.setOnClickListener(null);
    llMove3ViewRef = null;
    llDwonLoad3ViewRef.setOnClickListener(null);
    llDwonLoad3ViewRef = null;
    llMore3ViewRef.setOnClickListener(null);
    llMore3ViewRef = null;
    tvAddBabyPhotoViewRef.setOnClickListener(null);
    tvAddBabyPhotoViewRef = null;
  }
}
