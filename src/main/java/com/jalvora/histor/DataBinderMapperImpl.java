/*
 * Maps layout resources to their ViewDataBinding classes for the data binding library. A layout id
 * is first translated through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant. The root view's
 * tag is then checked against the single tag expected for that layout before the matching binding
 * is constructed. Reverse lookups turn a tag string back into a layout id and a variable id back
 * into its name, and the base adapters mapper is reported as a dependency.
 */
package com.jalvora.histor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalvora.histor.databinding.DiskFragmentBindingImpl;
import com.jalvora.histor.databinding.FileItemsFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_DISKFRAGMENT = 1;

  private static final int LAYOUT_FILEITEMSFRAGMENT = 2;

  /**
   * Keys are R.layout ids and values are the local constants above; the capacity of 2 matches the
   * two entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.disk_fragment, LAYOUT_DISKFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.file_items_fragment, LAYOUT_FILEITEMSFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key and both local constants are positive, so the
    // check below sends unknown layouts straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DISKFRAGMENT: {
          // The tag must be exactly the layout name followed by _0; any other non-null tag on a
          // known layout raises IllegalArgumentException instead of returning null.
          if ("layout/disk_fragment_0".equals(tag)) {
            return new DiskFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for disk_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FILEITEMSFRAGMENT: {
          if ("layout/file_items_fragment_0".equals(tag)) {
            return new FileItemsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for file_items_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup; otherwise only the first view's tag is
    // checked, and the empty switch means every call that passes that check still returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Works as the inverse of the tag check above: an unknown tag gives 0, the same value used for
    // unknown layouts.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any id other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Added so that lookups can also reach the bindings supplied by the library's base adapters
    // mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/disk_fragment_0", com.jalvora.histor.R.layout.disk_fragment);
      sKeys.put("layout/file_items_fragment_0", com.jalvora.histor.R.layout.file_items_fragment);
    }
  }
}
