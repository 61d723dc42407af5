/*
 * Wires a BabyAlbumFragment to its layout. The constructor looks up each required view in a source
 * view and stores it in the fragment's fields. It also attaches debounced click listeners that
 * send seven buttons to the fragment's single onClick. unbind reverses this by nulling every field
 * it set and removing those listeners; it needs the constructor to have run and throws if called a
 * second time.
 */
package com.jalvora.histor.h100.babyAlbum.main;

import android.view.View;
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

/**
 * Implements ButterKnife's Unbinder, so the fragment can release all of these views through one
 * handle when its view is torn down.
 */
public class BabyAlbumFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards marks the binding as cleared and makes
   * any later unbind fail.
   */
  private BabyAlbumFragment target;

  /**
   * Keeps its own references to the clickable views, because unbind nulls the fragment's fields
   * before it detaches listeners and would otherwise have no way to reach them.
   */
  private View shareClickView;
  private View copyClickView;
  private View deleteClickView;
  private View addClickView;
  private View downloadClickView;
  private View moreClickView;
  private View shareFileClickView;

  /**
   * Every lookup fails fast: if a listed id is absent from source, or the view found is not the
   * requested class, ButterKnife throws an IllegalStateException whose message includes the quoted
   * field description. A layout change therefore surfaces here at bind time rather than as a later
   * NullPointerException.
   */
  @UiThread
  public BabyAlbumFragment_ViewBinding(final BabyAlbumFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, so the same instance can be stored in the fragment field,
    // kept in this class and given a listener.
    View view;
    target.returnTaget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTaget'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.llShare2, "field 'llShare' and method 'onClick'");
    target.llShare = view;
    shareClickView = view;
    // The debouncing listener drops clicks that arrive before it has re-enabled itself after an
    // accepted click, so a fast double tap normally reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven clickable views call this same fragment method and pass the clicked view, so
        // the fragment can tell the buttons apart, for example by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCopy2, "field 'llCopy' and method 'onClick'");
    target.llCopy = view;
    copyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // llRemove is bound as a plain field with no listener, unlike its neighbours, so this binding
    // does not route its clicks to onClick.
    target.llRemove = Utils.findRequiredView(source, R.id.llRemove2, "field 'llRemove'");
    view = Utils.findRequiredView(source, R.id.llDelete2, "field 'llDelete' and method 'onClick'");
    target.llDelete = view;
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llAdd2, "field 'llAdd' and method 'onClick'");
    target.llAdd = view;
    addClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lloperation = Utils.findRequiredView(source, R.id.lloperation, "field 'lloperation'");
    target.llVerticalOperation = Utils.findRequiredView(source, R.id.llVerticalOperation, "field 'llVerticalOperation'");
    // mCount is looked up under R.id.mContent; the field name and the id differ, so renaming
    // either one means editing this line.
    target.mCount = Utils.findRequiredViewAsType(source, R.id.mContent, "field 'mCount'", TextView.class);
    target.tvShare = Utils.findRequiredViewAsType(source, R.id.tvShare2, "field 'tvShare'", TextView.class);
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tvCopy, "field 'tvCopy'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tvAdd2, "field 'tvAdd'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.imgShare2, "field 'imgShare'", ImageView.class);
    target.imgCopy = Utils.findRequiredViewAsType(source, R.id.imgCopy2, "field 'imgCopy'", ImageView.class);
    target.imgAdd = Utils.findRequiredViewAsType(source, R.id.imgAdd2, "field 'imgAdd'", ImageView.class);
    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove2, "field 'imgRemove'", ImageView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.imgDelete2, "field 'imgDelete'", ImageView.class);
    target.imgDownload = Utils.findRequiredViewAsType(source, R.id.imgDownload2, "field 'imgDownload'", ImageView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload2, "field 'tvDownload'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llDownload2, "field 'llDownload' and method 'onClick'");
    // castView checks the view already found against LinearLayout, so the field gets the narrowed
    // type while the listener sits on the same object.
    target.llDownload = Utils.castView(view, R.id.llDownload2, "field 'llDownload'", LinearLayout.class);
    downloadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore2, "field 'imgMore'", ImageView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore2, "field 'tvMore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llMore2, "field 'llMore' and method 'onClick'");
    target.llMore = Utils.castView(view, R.id.llMore2, "field 'llMore'", LinearLayout.class);
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.progress_cancel, "field 'mCancel'", ImageView.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ll_share_file, "field 'llShareFile' and method 'onClick'");
    target.llShareFile = Utils.castView(view, R.id.ll_share_file, "field 'llShareFile'", LinearLayout.class);
    shareFileClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgOpenShare = Utils.findRequiredViewAsType(source, R.id.img_open_share, "field 'imgOpenShare'", ImageView.class);
    target.tvOpenShare = Utils.findRequiredViewAsType(source, R.id.tv_open_share, "field 'tvOpenShare'", TextView.class);
    target.browserContainer = Utils.findRequiredViewAsType(source, R.id.browser_container, "field 'browserContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local before clearing the field, so the method can still null the
    // fragment's fields after marking the binding as cleared.
    BabyAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before any other work means a repeated call hits the check above instead
    // of writing to the fragment again.
    this.target = null;

    // Nulls every field the constructor set, so the fragment holds no views once its view
    // hierarchy is gone.
    target.returnTaget = null;
    target.llShare = null;
    target.llCopy = null;
    target.llRemove = null;
    target.llDelete = null;
    target.llAdd = null;
    target.lloperation = null;
    target.llVerticalOperation = null;
    target.mCount = null;
    target.tvShare = null;
    target.tvCopy = null;
    target.tvAdd = null;
    target.tvDelete = null;
    target.imgShare = null;
    target.imgCopy = null;
    target.imgAdd = null;
    target.imgRemove = null;
    target.imgDelete = null;
    target.imgDownload = null;
    target.tvDownload = null;
    target.llDownload = null;
    target.imgMore = null;
    target.tvMore = null;
    target.llMore = null;
    target.mCancel = null;
    target.rlHeader = null;
    target.progressBar = null;
    target.llShareFile = null;
    target.imgOpenShare = null;
    target.tvOpenShare = null;
    target.browserContainer = null;

    // The anonymous listeners captured the fragment, so removing them stops the views from keeping
    // it reachable; the kept view references are then dropped as well.
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    copyClickView.setOnClickListener(null);
    copyClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    addClickView.setOnClickListener(null);
    addClickView = null;
    downloadClickView.setOnClickListener(null);
    downloadClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    shareFileClickView.setOnClickListener(null);
    shareFileClickView = null;
  }
}
