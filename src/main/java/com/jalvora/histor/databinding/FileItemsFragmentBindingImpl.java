/*
 * Fills the FileItemsFragmentBinding fields from the inflated layout. Its static table assigns
 * each id view a slot, mapBindings walks the view tree once to fill an array by slot, and the
 * private constructor casts each slot to the field type before tagging the root and scheduling a
 * rebind. The layout has no variables, so rebinding only resets the dirty flag.
 */
package com.jalvora.histor.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalvora.histor.R;

/**
 * Binds layout/file_items_fragment.xml (root tag "layout/file_items_fragment_0"). The layout declares no variables and
 * no expressions, so there is nothing to execute: the class only maps the views with ids.
 */
public class FileItemsFragmentBindingImpl extends FileItemsFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots run from 1 to 23 in the order of the superclass constructor arguments; slot 0 is the
    // root LinearLayout, which has no id entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fast_scroller, 1);
    sViewsWithIds.put(R.id.img_load_tip, 2);
    sViewsWithIds.put(R.id.load_data_tips_layout, 3);
    sViewsWithIds.put(R.id.load_img, 4);
    sViewsWithIds.put(R.id.load_layout, 5);
    sViewsWithIds.put(R.id.tv_load_tip, 6);
    sViewsWithIds.put(R.id.tv_reload, 7);
    sViewsWithIds.put(R.id.swipeRefreshLayout, 8);
    sViewsWithIds.put(R.id.recyclerView, 9);
    sViewsWithIds.put(R.id.ll_title_header, 10);
    sViewsWithIds.put(R.id.back, 11);
    sViewsWithIds.put(R.id.tv_title, 12);
    sViewsWithIds.put(R.id.tv_new_folder, 13);
    sViewsWithIds.put(R.id.tv_sort, 14);
    sViewsWithIds.put(R.id.ll_select_header, 15);
    sViewsWithIds.put(R.id.tv_cancel, 16);
    sViewsWithIds.put(R.id.tv_select_count, 17);
    sViewsWithIds.put(R.id.tv_select, 18);
    sViewsWithIds.put(R.id.ll_operation, 19);
    sViewsWithIds.put(R.id.tv_copy, 20);
    sViewsWithIds.put(R.id.tv_move, 21);
    sViewsWithIds.put(R.id.tv_download, 22);
    sViewsWithIds.put(R.id.tv_more, 23);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * All ones until the constructor's invalidateAll; from then on 1 means a rebind is pending and 0
   * that executeBindings has run.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public FileItemsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 24 is the root slot plus the 23 id slots, so it must equal the largest slot number plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private FileItemsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller) bindings[1],
        (android.widget.ImageView) bindings[2],
        (android.widget.RelativeLayout) bindings[3],
        (android.widget.ImageView) bindings[4],
        (android.widget.RelativeLayout) bindings[5],
        (android.widget.TextView) bindings[6],
        (android.widget.TextView) bindings[7],
        (com.jalvora.histor.ui.view.SuperSwipeRefreshLayout) bindings[8],
        (androidx.recyclerview.widget.RecyclerView) bindings[9],
        (android.widget.LinearLayout) bindings[10],
        (android.widget.ImageView) bindings[11],
        (android.widget.TextView) bindings[12],
        (android.widget.TextView) bindings[13],
        (android.widget.TextView) bindings[14],
        (android.widget.LinearLayout) bindings[15],
        (android.widget.TextView) bindings[16],
        (android.widget.TextView) bindings[17],
        (android.widget.TextView) bindings[18],
        (android.widget.LinearLayout) bindings[19],
        (android.widget.TextView) bindings[20],
        (android.widget.TextView) bindings[21],
        (android.widget.TextView) bindings[22],
        (android.widget.TextView) bindings[23]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Removing the layout tag from the root comes before setRootTag, which records this binding on
    // the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and asks for a rebind, which runs executeBindings later.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flag under the same monitor that invalidateAll and executeBindings write it under.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Stores nothing and returns true for any variable id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false because there are no observed fields, matching the local field count of 0
    // passed to the superclass.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
