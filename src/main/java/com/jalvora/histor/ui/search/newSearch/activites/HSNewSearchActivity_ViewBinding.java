/*
 * Looks up the views of an HSNewSearchActivity by resource id from one root view and stores each
 * in the activity's matching field. It also routes clicks on thirteen of those views to the
 * activity's single onClick(View) handler. The constructor does all binding at once and keeps its
 * own reference to each clickable view. unbind() later nulls every field it set on the activity
 * and detaches those click listeners. unbind() may be called once per binding; a second call
 * throws.
 */
package com.jalvora.histor.ui.search.newSearch.activites;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.DotLoadingTextView;

public class HSNewSearchActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; it stays non-null from construction until unbind() runs,
   * and its null state marks the binding as cleared.
   */
  private HSNewSearchActivity target;

  /**
   * This and the following View fields keep the clickable views so unbind() can remove their
   * listeners, including viewClick, which the activity has no field for.
   */
  private View imgClearView;

  private View cancelView;

  private View tvCancelView;

  private View tvSelectAllView;

  private View llShare2View;

  private View llAdd2View;

  private View llDownload2View;

  private View llMore2View;

  private View llCopy3View;

  private View llMove3View;

  private View llDownLoad3View;

  private View llMore3View;

  private View clickTargetView;

  @UiThread
  public HSNewSearchActivity_ViewBinding(HSNewSearchActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set;
    // otherwise the required lookups below cannot find their ids and construction fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSNewSearchActivity_ViewBinding(final HSNewSearchActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, which is first fetched as a plain View, then cast for the
    // activity field and kept for later listener removal.
    View view;
    // findRequiredViewAsType fails with an error whose message includes the given description when
    // the id is missing or the view is not of the requested class, so a layout change surfaces
    // here instead of as a later null field.
    target.imgsearch = Utils.findRequiredViewAsType(source, R.id.imgsearch, "field 'imgsearch'", ImageView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    // The description names both the field and the onClick method because this view serves both,
    // and it is used in the error message if the lookup fails.
    view = Utils.findRequiredView(source, R.id.imgClear, "field 'imgClear' and method 'onClick'");
    target.imgClear = Utils.castView(view, R.id.imgClear, "field 'imgClear'", ImageView.class);
    imgClearView = view;
    // The listener captures the final target, so it keeps the activity reachable from this view
    // until unbind() clears it; the debouncing base drops a repeat click that arrives before the
    // previous one has been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every bound click goes to the same handler, which must tell views apart by the View
        // passed in, typically its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Layout and status views from here on have no click handling and are only assigned to fields.
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.tvSearchStatus = Utils.findRequiredViewAsType(source, R.id.tv_search_status, "field 'tvSearchStatus'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'llNoData'", LinearLayout.class);
    target.loadImg = Utils.findRequiredViewAsType(source, R.id.loadImg, "field 'loadImg'", ImageView.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_NoData, "field 'tvNoData'", TextView.class);
    target.tvDot = Utils.findRequiredViewAsType(source, R.id.tv_dot, "field 'tvDot'", DotLoadingTextView.class);
    target.llSearchStatus = Utils.findRequiredViewAsType(source, R.id.llSearchStatus, "field 'llSearchStatus'", LinearLayout.class);
    target.llSelectHeader = Utils.findRequiredViewAsType(source, R.id.ll_select_header, "field 'llSelectHeader'", LinearLayout.class);
    // Selection-header controls: tv_cancel and tv_select both forward clicks, while
    // tv_select_count is display only.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    // The resource id tv_select is stored in the field tvSelectAll; the id and field names differ,
    // so search by both when changing the layout.
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select, "field 'tvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llVerticalOperation = Utils.findRequiredViewAsType(source, R.id.llVerticalOperation, "field 'llVerticalOperation'", LinearLayout.class);
    // Each action row binds its container as the clickable view and its icon and label as plain
    // fields; only the container gets a listener, so taps on the icon or label reach onClick only
    // if those children do not consume them.
    view = Utils.findRequiredView(source, R.id.llShare2, "field 'llShare2' and method 'onClick'");
    target.llShare2 = Utils.castView(view, R.id.llShare2, "field 'llShare2'", LinearLayout.class);
    llShare2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgShare2 = Utils.findRequiredViewAsType(source, R.id.imgShare2, "field 'imgShare2'", ImageView.class);
    target.tvShare2 = Utils.findRequiredViewAsType(source, R.id.tvShare2, "field 'tvShare2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llAdd2, "field 'llAdd2' and method 'onClick'");
    target.llAdd2 = Utils.castView(view, R.id.llAdd2, "field 'llAdd2'", LinearLayout.class);
    llAdd2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgAdd2 = Utils.findRequiredViewAsType(source, R.id.imgAdd2, "field 'imgAdd2'", ImageView.class);
    target.tvAdd2 = Utils.findRequiredViewAsType(source, R.id.tvAdd2, "field 'tvAdd2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llDownload2, "field 'llDownload2' and method 'onClick'");
    target.llDownload2 = Utils.castView(view, R.id.llDownload2, "field 'llDownload2'", LinearLayout.class);
    llDownload2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgDownload2 = Utils.findRequiredViewAsType(source, R.id.imgDownload2, "field 'imgDownload2'", ImageView.class);
    target.tvDownload2 = Utils.findRequiredViewAsType(source, R.id.tvDownload2, "field 'tvDownload2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llMore2, "field 'llMore2' and method 'onClick'");
    target.llMore2 = Utils.castView(view, R.id.llMore2, "field 'llMore2'", LinearLayout.class);
    llMore2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgMore2 = Utils.findRequiredViewAsType(source, R.id.imgMore2, "field 'imgMore2'", ImageView.class);
    target.tvMore2 = Utils.findRequiredViewAsType(source, R.id.tvMore2, "field 'tvMore2'", TextView.class);
    target.llNewVerticalOperation = Utils.findRequiredViewAsType(source, R.id.ll_New_Vertical_Operation, "field 'llNewVerticalOperation'", LinearLayout.class);
    // The second action bar repeats the pattern with ids whose spelling differs from the field
    // names, such as ll_Move_3 for llMove3 and ll_More_3 for llMore3.
    view = Utils.findRequiredView(source, R.id.ll_Copy3, "field 'llCopy3' and method 'onClick'");
    target.llCopy3 = Utils.castView(view, R.id.ll_Copy3, "field 'llCopy3'", LinearLayout.class);
    llCopy3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgCopy3 = Utils.findRequiredViewAsType(source, R.id.imgCopy3, "field 'imgCopy3'", ImageView.class);
    target.tvCopy3 = Utils.findRequiredViewAsType(source, R.id.tv_Copy3, "field 'tvCopy3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_Move_3, "field 'llMove3' and method 'onClick'");
    target.llMove3 = Utils.castView(view, R.id.ll_Move_3, "field 'llMove3'", LinearLayout.class);
    llMove3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgMove3 = Utils.findRequiredViewAsType(source, R.id.imgMove3, "field 'imgMove3'", ImageView.class);
    target.tvMove3 = Utils.findRequiredViewAsType(source, R.id.tv_Move3, "field 'tvMove3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_DownLoad3, "field 'llDownLoad3' and method 'onClick'");
    target.llDownLoad3 = Utils.castView(view, R.id.ll_DownLoad3, "field 'llDownLoad3'", LinearLayout.class);
    llDownLoad3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgDownLoad3 = Utils.findRequiredViewAsType(source, R.id.imgDownLoad3, "field 'imgDownLoad3'", ImageView.class);
    target.tvDownLoad3 = Utils.findRequiredViewAsType(source, R.id.tvDownLoad3, "field 'tvDownLoad3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_More_3, "field 'llMore3' and method 'onClick'");
    target.llMore3 = Utils.castView(view, R.id.ll_More_3, "field 'llMore3'", LinearLayout.class);
    llMore3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgMore3 = Utils.findRequiredViewAsType(source, R.id.imgMore3, "field 'imgMore3'", ImageView.class);
    target.tvMore3 = Utils.findRequiredViewAsType(source, R.id.tv_More3, "field 'tvMore3'", TextView.class);
    target.loadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.loadDataTipsLayout, "field 'loadDataTipsLayout'", RelativeLayout.class);
    target.imgSearchRsult = Utils.findRequiredViewAsType(source, R.id.img_search_rsult, "field 'imgSearchRsult'", ImageView.class);
    // The fast scroller is bound by type from the project's own view class, so the layout element
    // must be exactly that class or a subclass.
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastscroller, "field 'fastScroller'", VerticalRecyclerViewFastScroller.class);
    // viewClick is bound only to receive clicks; no activity field gets it, and clickTargetView is
    // the sole reference kept for cleanup.
    view = Utils.findRequiredView(source, R.id.viewClick, "method 'onClick'");
    clickTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSNewSearchActivity target = this.target;
    // Guards against a second call: the field is cleared just below, so any later call finds null
    // and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so a failure midway still leaves the binding marked as used;
    // the local copy keeps the activity reachable for the rest of this method.
    this.target = null;

    // Nulls every view field the constructor assigned, 45 in all, so the activity stops holding
    // views after its layout is torn down; using any of them after unbind() gives a
    // NullPointerException.
    target.imgsearch = null;
    target.etSearch = null;
    target.imgClear = null;
    target.cancel = null;
    target.llTitle = null;
    target.tvSearchStatus = null;
    target.recyclerView = null;
    target.llNoData = null;
    target.loadImg = null;
    target.rlLoading = null;
    target.tvNoData = null;
    target.tvDot = null;
    target.llSearchStatus = null;
    target.llSelectHeader = null;
    target.tvCancel = null;
    target.tvSelectCount = null;
    target.tvSelectAll = null;
    target.llVerticalOperation = null;
    target.llShare2 = null;
    target.imgShare2 = null;
    target.tvShare2 = null;
    target.llAdd2 = null;
    target.imgAdd2 = null;
    target.tvAdd2 = null;
    target.llDownload2 = null;
    target.imgDownload2 = null;
    target.tvDownload2 = null;
    target.llMore2 = null;
    target.imgMore2 = null;
    target.tvMore2 = null;
    target.llNewVerticalOperation = null;
    target.llCopy3 = null;
    target.imgCopy3 = null;
    target.tvCopy3 = null;
    target.llMove3 = null;
    target.imgMove3 = null;
    target.tvMove3 = null;
    target.llDownLoad3 = null;
    target.imgDownLoad3 = null;
    target.tvDownLoad3 = null;
    target.llMore3 = null;
    target.imgMore3 = null;
    target.tvMore3 = null;
    target.loadDataTipsLayout = null;
    target.imgSearchRsult = null;
    target.fastScroller = null;

    // Removing each listener breaks the link from view to listener to activity, so a view that
    // outlives the activity does not keep it alive; each reference is then dropped so the binding
    // holds no views.
    imgClearView.setOnClickListener(null);
    imgClearView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    llShare2View.setOnClickListener(null);
    llShare2View = null;
    llAdd2View.setOnClickListener(null);
    llAdd2View = null;
    llDownload2View.setOnClickListener(null);
    llDownload2View = null;
    llMore2View.setOnClickListener(null);
    llMore2View = null;
    llCopy3View.setOnClickListener(null);
    llCopy3View = null;
    llMove3View.setOnClickListener(null);
    llMove3View = null;
    llDownLoad3View.setOnClickListener(null);
    llDownLoad3View = null;
    llMore3View.setOnClickListener(null);
    llMore3View = null;
    // Last step; after this the binding holds no state and cannot be reused, so a new binding must
    // be created to bind again.
    clickTargetView.setOnClickListener(null);
    clickTargetView = null;
  }
}
