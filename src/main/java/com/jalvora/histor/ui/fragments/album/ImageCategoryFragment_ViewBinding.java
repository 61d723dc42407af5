/*
 * Wires ImageCategoryFragment to its layout. The constructor looks up each view, casts it where
 * the field type needs it and stores it in the fragment. Eight clickable views also get their own
 * debouncing listener, which forwards to target.onClick, where the view's id decides the action.
 * Each of those eight views is also kept in a private field of this binding, so unbind() can
 * detach its listener after the fragment's fields are nulled. unbind() clears target last of all,
 * so a second call throws.
 */
package com.jalvora.histor.ui.fragments.album;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.HSViewPager;

/**
 * Binds the views of ImageCategoryFragment's layout into its @BindView fields and routes clicks on
 * the @OnClick views to target.onClick, as ButterKnife's generated binding does. unbind()
 * reverses both and works only once.
 */
public class ImageCategoryFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); the guard in unbind() relies on this.
   */
  private ImageCategoryFragment target;

  /**
   * These eight *View fields hold the views that got a click listener. They stay set until
   * unbind(), which needs them because by then the fragment's own fields are null.
   */
  private View llShareFileView;

  private View llShareView;

  private View llDeleteView;

  private View llCopyView;

  private View llAddView;

  private View tvAddBabyPhotoView;

  private View llDownloadView;

  private View llMoreView;

  @UiThread
  public ImageCategoryFragment_ViewBinding(final ImageCategoryFragment target, View source) {
    this.target = target;

    // A temporary reused for each clickable view. It is first found as a plain View, then cast for
    // the field where needed, then given its listener.
    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.mContent, "field 'mCount'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.progress_cancel, "field 'mCancel'", ImageView.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    // The layout id is returnTarget while the field is returnTaget. The description string uses
    // the field name as it stands.
    target.returnTaget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTaget'", FrameLayout.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare, "field 'tvShare'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tvCopy, "field 'tvCopy'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'mViewPager'", HSViewPager.class);
    // The description names both the field and onClick, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.ll_share_file, "field 'llShareFile' and method 'onClick'");
    target.llShareFile = Utils.castView(view, R.id.ll_share_file, "field 'llShareFile'", LinearLayout.class);
    llShareFileView = view;
    // Each clickable view gets its own listener instance. All of them call the same
    // target.onClick, so the fragment tells them apart only by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvOpenShare = Utils.findRequiredViewAsType(source, R.id.tv_open_share, "field 'tvOpenShare'", TextView.class);
    target.imgOpenShare = Utils.findRequiredViewAsType(source, R.id.img_open_share, "field 'imgOpenShare'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.imgShare2, "field 'imgShare'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llShare2, "field 'llShare' and method 'onClick'");
    // llShare, llDelete, llCopy and llAdd are stored as plain Views without castView, because
    // their fields need no narrower type.
    target.llShare = view;
    llShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.imgDelete2, "field 'imgDelete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llDelete2, "field 'llDelete' and method 'onClick'");
    target.llDelete = view;
    llDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgCopy = Utils.findRequiredViewAsType(source, R.id.imgCopy2, "field 'imgCopy'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llCopy2, "field 'llCopy' and method 'onClick'");
    target.llCopy = view;
    llCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llAdd2, "field 'llAdd' and method 'onClick'");
    target.llAdd = view;
    llAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // castView fails if tv_add_baby_photo is not a Button in the layout.
    view = Utils.findRequiredView(source, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto' and method 'onClick'");
    target.tvAddBabyPhoto = Utils.castView(view, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto'", Button.class);
    tvAddBabyPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llBabyAddOperate = Utils.findRequiredViewAsType(source, R.id.llbabyuploadoperate, "field 'llBabyAddOperate'", LinearLayout.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tvAdd2, "field 'tvAdd'", TextView.class);
    target.imgAdd = Utils.findRequiredViewAsType(source, R.id.imgAdd2, "field 'imgAdd'", ImageView.class);
    // Both operation bars are stored as plain Views.
    target.llVerticalOperation = Utils.findRequiredView(source, R.id.llVerticalOperation, "field 'llVerticalOperation'");
    target.lloperation = Utils.findRequiredView(source, R.id.lloperation, "field 'lloperation'");
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload2, "field 'tvDownload'", TextView.class);
    target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload2, "field 'imgDownload'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llDownload2, "field 'llDownload' and method 'onClick'");
    target.llDownload = Utils.castView(view, R.id.llDownload2, "field 'llDownload'", LinearLayout.class);
    llDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore2, "field 'tvMore'", TextView.class);
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore2, "field 'imgMore'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llMore2, "field 'llMore' and method 'onClick'");
    target.llMore = Utils.castView(view, R.id.llMore2, "field 'llMore'", LinearLayout.class);
    llMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets target be cleared before the fields, and a null here means unbind()
    // already ran.
    ImageCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, including the clickable ones, whose views
    // remain reachable through the *View fields below.
    target.progressBar = null;
    target.mCount = null;
    target.mCancel = null;
    target.rlHeader = null;
    target.returnTaget = null;
    target.tvShare = null;
    target.tvDelete = null;
    target.tvCopy = null;
    target.mViewPager = null;
    target.llShareFile = null;
    target.tvOpenShare = null;
    target.imgOpenShare = null;
    target.imgShare = null;
    target.llShare = null;
    target.imgDelete = null;
    target.llDelete = null;
    target.imgCopy = null;
    target.llCopy = null;
    target.llAdd = null;
    target.tvAddBabyPhoto = null;
    target.llBabyAddOperate = null;
    target.tvAdd = null;
    target.imgAdd = null;
    target.llVerticalOperation = null;
    target.lloperation = null;
    target.tvDownload = null;
    target.imgDownload = null;
    target.llDownload = null;
    target.tvMore = null;
    target.imgMore = null;
    target.llMore = null;

    // None of these can be null, because the constructor either set all eight or threw. Removing
    // the listeners drops their hold on the fragment.
    llShareFileView.setOnClickListener(null);
    llShareFileView = null;
    llShareView.setOnClickListener(null);
    llShareView = null;
    llDeleteView.setOnClickListener(null);
    llDeleteView = null;
    llCopyView.setOnClickListener(null);
    llCopyView = null;
    llAddView.setOnClickListener(null);
    llAddView = null;
    tvAddBabyPhotoView.setOnClickListener(null);
    tvAddBabyPhotoView = null;
    llDownloadView.setOnClickListener(null);
    llDownloadView = null;
    llMoreView.setOnClickListener(null);
    llMoreView = null;
  }
}
