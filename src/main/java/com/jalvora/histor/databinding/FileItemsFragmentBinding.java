/*
 * Gives typed access to the twenty-three views with ids in the file_items_fragment layout: a
 * loading and tip area, a refreshable RecyclerView with a fast scroller, a title header, a
 * selection header and an operation bar. Every factory method ends in ViewDataBinding with
 * R.layout.file_items_fragment, and the binding made for it passes the views into the protected
 * constructor, which stores them in final fields. The binding keeps no state of which header or
 * bar is shown; that is left to whoever holds it.
 */
package com.jalvora.histor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalvora.histor.R;

/**
 * Binding for layout/file_items_fragment.xml, in the form the data-binding compiler gives a layout without
 * variables: one field per view with an id.
 */
public abstract class FileItemsFragmentBinding extends ViewDataBinding {
  /**
   * Uses the app's own VerticalRecyclerViewFastScroller and SuperSwipeRefreshLayout types, so
   * renaming or moving those classes breaks this field and the matching cast in
   * FileItemsFragmentBindingImpl.
   */
  @NonNull
  public final com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller fastScroller;

  @NonNull
  public final android.widget.ImageView imgLoadTip;

  @NonNull
  public final android.widget.RelativeLayout loadDataTipsLayout;

  @NonNull
  public final android.widget.ImageView loadImg;

  @NonNull
  public final android.widget.RelativeLayout loadLayout;

  @NonNull
  public final android.widget.TextView tvLoadTip;

  @NonNull
  public final android.widget.TextView tvReload;

  @NonNull
  public final com.jalvora.histor.ui.view.SuperSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * llTitleHeader and llSelectHeader are separate containers, each with its own views; both exist
   * in every binding whatever mode the screen is in.
   */
  @NonNull
  public final android.widget.LinearLayout llTitleHeader;

  @NonNull
  public final android.widget.ImageView back;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final android.widget.TextView tvNewFolder;

  @NonNull
  public final android.widget.TextView tvSort;

  @NonNull
  public final android.widget.LinearLayout llSelectHeader;

  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvSelectCount;

  @NonNull
  public final android.widget.TextView tvSelect;

  @NonNull
  public final android.widget.LinearLayout llOperation;

  @NonNull
  public final android.widget.TextView tvCopy;

  @NonNull
  public final android.widget.TextView tvMove;

  @NonNull
  public final android.widget.TextView tvDownload;

  @NonNull
  public final android.widget.TextView tvMore;

  /**
   * Parameter order is the slot order of FileItemsFragmentBindingImpl, from fastScroller at 1 to
   * tvMore at 23; swapping two TextView parameters would still compile and would silently swap the
   * fields.
   */
  protected FileItemsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller fastScroller,
      android.widget.ImageView imgLoadTip,
      android.widget.RelativeLayout loadDataTipsLayout,
      android.widget.ImageView loadImg,
      android.widget.RelativeLayout loadLayout,
      android.widget.TextView tvLoadTip,
      android.widget.TextView tvReload,
      com.jalvora.histor.ui.view.SuperSwipeRefreshLayout swipeRefreshLayout,
      androidx.recyclerview.widget.RecyclerView recyclerView,
      android.widget.LinearLayout llTitleHeader,
      android.widget.ImageView back,
      android.widget.TextView tvTitle,
      android.widget.TextView tvNewFolder,
      android.widget.TextView tvSort,
      android.widget.LinearLayout llSelectHeader,
      android.widget.TextView tvCancel,
      android.widget.TextView tvSelectCount,
      android.widget.TextView tvSelect,
      android.widget.LinearLayout llOperation,
      android.widget.TextView tvCopy,
      android.widget.TextView tvMove,
      android.widget.TextView tvDownload,
      android.widget.TextView tvMore) {
    // Every field is assigned exactly once here and never changes, so a reference taken after
    // inflation stays valid for the binding's life.
    super(_bindingComponent, _root, _localFieldCount);
    this.fastScroller = fastScroller;
    this.imgLoadTip = imgLoadTip;
    this.loadDataTipsLayout = loadDataTipsLayout;
    this.loadImg = loadImg;
    this.loadLayout = loadLayout;
    this.tvLoadTip = tvLoadTip;
    this.tvReload = tvReload;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.recyclerView = recyclerView;
    this.llTitleHeader = llTitleHeader;
    this.back = back;
    this.tvTitle = tvTitle;
    this.tvNewFolder = tvNewFolder;
    this.tvSort = tvSort;
    this.llSelectHeader = llSelectHeader;
    this.tvCancel = tvCancel;
    this.tvSelectCount = tvSelectCount;
    this.tvSelect = tvSelect;
    this.llOperation = llOperation;
    this.tvCopy = tvCopy;
    this.tvMove = tvMove;
    this.tvDownload = tvDownload;
    this.tvMore = tvMore;
  }

  @NonNull
  public static FileItemsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component from DataBindingUtil to the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FileItemsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FileItemsFragmentBinding>inflateInternal(inflater, R.layout.file_items_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static FileItemsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FileItemsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and unattached, leaving the caller to add getRoot() to a container.
    return ViewDataBinding.<FileItemsFragmentBinding>inflateInternal(inflater, R.layout.file_items_fragment, null, false, component);
  }

  public static FileItemsFragmentBinding bind(@NonNull View view) {
    // Binds a view already inflated from file_items_fragment instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FileItemsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (FileItemsFragmentBinding)bind(component, view, R.layout.file_items_fragment);
  }
}
