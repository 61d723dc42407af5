/*
 * Wires HSH100NewFragment to its layout in two steps. The constructor looks up each view by id,
 * casts it and stores it in the fragment's field. It then gives every id in CLICK_IDS one shared
 * debouncing listener that forwards to the fragment's onClick. unbind() nulls the same fields,
 * detaches the listeners and clears target, and that cleared target makes a second call fail. The
 * constructor must run on a fully inflated source view, because every id is required.
 */
package com.jalvora.histor.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

/**
 * Binds the views of HSH100NewFragment's layout into its @BindView fields and routes clicks on the
 * @OnClick views to target.onClick, as ButterKnife's generated binding does. unbind() reverses
 * both and works only once.
 */
public class HSH100NewFragment_ViewBinding implements Unbinder {
  /**
   * Every id listed here must exist in the source view, or the constructor fails at its lookup.
   * Several of these ids, such as ll_doc and tv_add, are also bound to fields. They are looked up
   * a second time in the click loop.
   */
  private static final int[] CLICK_IDS = {
        R.id.connect_mode,
        R.id.iv_device,
        R.id.ll_all,
        R.id.ll_backup,
        R.id.ll_disk,
        R.id.ll_doc,
        R.id.ll_music,
        R.id.ll_net_error_tip,
        R.id.ll_offline_space,
        R.id.ll_pic,
        R.id.ll_recheck,
        R.id.ll_task_manager,
        R.id.ll_video,
        R.id.rl_external_device,
        R.id.tv_add};

  /**
   * Non-null between the constructor and the first unbind(). A null value marks the bindings as
   * already cleared.
   */
  private HSH100NewFragment target;

  /** The clicked views, kept so unbind() can detach their listener after the fields are cleared. */
  private final View[] clickViews = new View[CLICK_IDS.length];

  /**
   * Each findRequired call fails with an exception whose message carries the description string
   * when the id is missing. A view of the wrong class also fails. So a constructor that returns
   * has filled every field and every slot of clickViews.
   */
  @UiThread
  public HSH100NewFragment_ViewBinding(final HSH100NewFragment target, View source) {
    this.target = target;

    target.doc = Utils.findRequiredViewAsType(source, R.id.ll_doc, "field 'doc'", LinearLayout.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'video'", LinearLayout.class);
    target.pic = Utils.findRequiredViewAsType(source, R.id.ll_pic, "field 'pic'", LinearLayout.class);
    target.music = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'music'", LinearLayout.class);
    target.all = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'all'", RelativeLayout.class);
    target.backup = Utils.findRequiredViewAsType(source, R.id.ll_backup, "field 'backup'", LinearLayout.class);
    target.diskManger = Utils.findRequiredViewAsType(source, R.id.ll_disk, "field 'diskManger'", LinearLayout.class);
    target.offlineSpace = Utils.findRequiredViewAsType(source, R.id.ll_offline_space, "field 'offlineSpace'", LinearLayout.class);
    target.reCheck = Utils.findRequiredViewAsType(source, R.id.ll_recheck, "field 'reCheck'", LinearLayout.class);
    target.taskManager = Utils.findRequiredViewAsType(source, R.id.ll_task_manager, "field 'taskManager'", LinearLayout.class);
    target.tvMode = Utils.findRequiredViewAsType(source, R.id.connect_mode, "field 'tvMode'", TextView.class);
    // Kept as a plain View because the field needs no narrower type, so no cast is done.
    target.onlineView = Utils.findRequiredView(source, R.id.online_view, "field 'onlineView'");
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    // The layout id is tvCapacityInfor while the field is tvCapacityInfo. The description string
    // names the field, so an error points to the Java side.
    target.tvCapacityInfo = Utils.findRequiredViewAsType(source, R.id.tvCapacityInfor, "field 'tvCapacityInfo'", TextView.class);
    target.pbPercent = Utils.findRequiredViewAsType(source, R.id.pb_percent, "field 'pbPercent'", ProgressBar.class);
    target.latestNewsTitleTextView = Utils.findRequiredViewAsType(source, R.id.latest_news_title, "field 'latestNewsTitleTextView'", TextView.class);
    target.latestNewsNodataLayout = Utils.findRequiredViewAsType(source, R.id.latest_news_nodata, "field 'latestNewsNodataLayout'", RelativeLayout.class);
    target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'ivDevice'", ImageView.class);
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tvContact'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llNetErrorTip = Utils.findRequiredViewAsType(source, R.id.ll_net_error_tip, "field 'llNetErrorTip'", LinearLayout.class);
    target.rl_external_device = Utils.findRequiredViewAsType(source, R.id.rl_external_device, "field 'rl_external_device'", RelativeLayout.class);
    target.tv_external_device = Utils.findRequiredViewAsType(source, R.id.tv_external_device, "field 'tv_external_device'", TextView.class);
    target.ivExternalDeviceConnectedArrow = Utils.findRequiredViewAsType(source, R.id.ivExternalDeviceConnectedArrow, "field 'ivExternalDeviceConnectedArrow'", ImageView.class);
    target.smartLifeView = Utils.findRequiredViewAsType(source, R.id.smart_life, "field 'smartLifeView'", RecyclerView.class);
    target.smartLife = Utils.findRequiredViewAsType(source, R.id.rl_smart_life, "field 'smartLife'", RelativeLayout.class);
    target.tv_relogin = Utils.findRequiredViewAsType(source, R.id.tv_reLogin, "field 'tv_relogin'", TextView.class);
    // A single instance serves all fifteen views. ButterKnife's debouncing drops clicks that
    // arrive before it re-enables itself, so a fast double tap, even across two different views,
    // reaches onClick once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    };
    // Slot i of clickViews always holds the view for CLICK_IDS[i]. The loop in unbind() relies on
    // both arrays having the same length.
    for (int i = 0; i < CLICK_IDS.length; i++) {
      clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
      clickViews[i].setOnClickListener(click);
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and then cleared, so a second call meets null and throws
    // instead of clearing twice.
    HSH100NewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a layout that has been torn
    // down.
    target.doc = null;
    target.video = null;
    target.pic = null;
    target.music = null;
    target.all = null;
    target.backup = null;
    target.diskManger = null;
    target.offlineSpace = null;
    target.reCheck = null;
    target.taskManager = null;
    target.tvMode = null;
    target.onlineView = null;
    target.tvNumber = null;
    target.scrollView = null;
    target.tvCapacityInfo = null;
    target.pbPercent = null;
    target.latestNewsTitleTextView = null;
    target.latestNewsNodataLayout = null;
    target.ivDevice = null;
    target.tvContact = null;
    target.tvAdd = null;
    target.tvError = null;
    target.llNetErrorTip = null;
    target.rl_external_device = null;
    target.tv_external_device = null;
    target.ivExternalDeviceConnectedArrow = null;
    target.smartLifeView = null;
    target.smartLife = null;
    target.tv_relogin = null;

    // No slot can be null here, because the constructor either filled every slot or threw before
    // this object existed.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
