/*
 * Gives typed access to the twelve views with ids in the disk_fragment layout. The static inflate
 * and bind methods all end in ViewDataBinding with R.layout.disk_fragment, and the binding made
 * for that layout passes each view into the protected constructor, which sets the final fields
 * once. Nothing is bound or observed, so the binding only hands views to the code that holds it.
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
 * Binding for layout/disk_fragment.xml, in the form the data-binding compiler gives a layout without
 * variables: one field per view with an id.
 */
public abstract class DiskFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView back;

  /**
   * header and rlDisk are typed only as View, so nothing beyond View methods is available on them
   * without a cast.
   */
  @NonNull
  public final android.view.View header;

  @NonNull
  public final android.widget.ImageView imgLoadTip;

  @NonNull
  public final android.widget.RelativeLayout loadDataTipsLayout;

  @NonNull
  public final android.widget.ImageView loadImg;

  @NonNull
  public final android.widget.RelativeLayout loadLayout;

  @NonNull
  public final android.view.View rlDisk;

  @NonNull
  public final android.widget.ImageView search;

  @NonNull
  public final android.widget.TextView tvLoadTip;

  @NonNull
  public final android.widget.TextView tvReload;

  @NonNull
  public final android.widget.TextView tvMoreOperate;

  @NonNull
  public final android.widget.ListView diskList;

  /**
   * The view parameters must stay in the order of the slots DiskFragmentBindingImpl passes, from 1
   * for back to 12 for diskList; a mismatch either fails on a cast there or, between two views of
   * the same type, puts a view in the wrong field.
   */
  protected DiskFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView back,
      android.view.View header,
      android.widget.ImageView imgLoadTip,
      android.widget.RelativeLayout loadDataTipsLayout,
      android.widget.ImageView loadImg,
      android.widget.RelativeLayout loadLayout,
      android.view.View rlDisk,
      android.widget.ImageView search,
      android.widget.TextView tvLoadTip,
      android.widget.TextView tvReload,
      android.widget.TextView tvMoreOperate,
      android.widget.ListView diskList) {
    // _localFieldCount is the number of observed fields; DiskFragmentBindingImpl passes 0 since
    // the layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.header = header;
    this.imgLoadTip = imgLoadTip;
    this.loadDataTipsLayout = loadDataTipsLayout;
    this.loadImg = loadImg;
    this.loadLayout = loadLayout;
    this.rlDisk = rlDisk;
    this.search = search;
    this.tvLoadTip = tvLoadTip;
    this.tvReload = tvReload;
    this.tvMoreOperate = tvMoreOperate;
    this.diskList = diskList;
  }

  @NonNull
  public static DiskFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the component currently set as default in DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiskFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DiskFragmentBinding>inflateInternal(inflater, R.layout.disk_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static DiskFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and unattached, so the root's XML layout params are not applied
    // until the caller adds it to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DiskFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<DiskFragmentBinding>inflateInternal(inflater, R.layout.disk_fragment, null, false, component);
  }

  public static DiskFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DiskFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (DiskFragmentBinding)bind(component, view, R.layout.disk_fragment);
  }
}
