/*
 * Fills the DiskFragmentBinding fields in one pass over the inflated views. The constructor has
 * mapBindings collect the views into an array by slot, casts each slot to its field type, tags the
 * root and schedules one rebind; with no variables, every later step only clears the dirty flag.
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
 * Binds layout/disk_fragment.xml (root tag "layout/disk_fragment_0"). The layout declares no variables and
 * no expressions, so there is nothing to execute: the class only maps the views with ids.
 */
public class DiskFragmentBindingImpl extends DiskFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers are indexes into the array from mapBindings; slot 0 is kept for the root
    // LinearLayout, which is why the ids start at 1.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.back, 1);
    sViewsWithIds.put(R.id.header, 2);
    sViewsWithIds.put(R.id.img_load_tip, 3);
    sViewsWithIds.put(R.id.load_data_tips_layout, 4);
    sViewsWithIds.put(R.id.load_img, 5);
    sViewsWithIds.put(R.id.load_layout, 6);
    sViewsWithIds.put(R.id.rl_disk, 7);
    sViewsWithIds.put(R.id.search, 8);
    sViewsWithIds.put(R.id.tv_load_tip, 9);
    sViewsWithIds.put(R.id.tv_reload, 10);
    sViewsWithIds.put(R.id.tvMoreOperate, 11);
    sViewsWithIds.put(R.id.diskList, 12);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Starts as all ones; the constructor's invalidateAll sets it to 1 at once and executeBindings
   * sets it to 0, so hasPendingBindings answers true until the first execution.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public DiskFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is the array size: the root in slot 0 plus the twelve id views in slots 1 to 12, so a new
    // id view needs both a new slot and a larger size.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private DiskFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (android.widget.ImageView) bindings[1],
        (android.view.View) bindings[2],
        (android.widget.ImageView) bindings[3],
        (android.widget.RelativeLayout) bindings[4],
        (android.widget.ImageView) bindings[5],
        (android.widget.RelativeLayout) bindings[6],
        (android.view.View) bindings[7],
        (android.widget.ImageView) bindings[8],
        (android.widget.TextView) bindings[9],
        (android.widget.TextView) bindings[10],
        (android.widget.TextView) bindings[11],
        (android.widget.ListView) bindings[12]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's layout tag, then setRootTag stores this binding on the root so it can be
    // found from that view again.
    this.mboundView0.setTag(null);
    setRootTag(root);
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
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
