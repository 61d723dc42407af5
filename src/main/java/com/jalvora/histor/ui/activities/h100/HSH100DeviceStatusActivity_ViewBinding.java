/*
 * Binds the views of the device status layout into the fields of HSH100DeviceStatusActivity and
 * wires five of those views to the activity's onClick. A constructor looks up each required id
 * under a root view, casts it to the field's type and stores it on the target. For the clickable
 * views it also keeps the found view here, so that unbind can later detach the listener. unbind
 * clears every bound field and listener, and it may run only once per binding.
 */
package com.jalvora.histor.ui.activities.h100;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.progress.CircleProgress;

public class HSH100DeviceStatusActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled first thing in unbind, so a null here means the bindings
   * were already cleared.
   */
  private HSH100DeviceStatusActivity target;

  /**
   * Kept only so unbind can remove the click listener. The five *View fields are exactly the views
   * given a listener in the constructor.
   */
  private View tvTemView;
  private View tvCelsiusUnitView;
  private View tvFahrenheitUnitView;
  private View hdd1StatusView;
  private View hdd2StatusView;

  @UiThread
  public HSH100DeviceStatusActivity_ViewBinding(HSH100DeviceStatusActivity target) {
    // Searches from the window's decor view, so the activity must have set its content view before
    // this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSH100DeviceStatusActivity_ViewBinding(final HSH100DeviceStatusActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType fails with the quoted description if the id is absent or the
    // view has another type, so a layout change that drops or retypes one of these ids breaks
    // binding at once.
    target.progressCpu = Utils.findRequiredViewAsType(source, R.id.progress_cpu, "field 'progressCpu'", CircleProgress.class);
    target.progressMemory = Utils.findRequiredViewAsType(source, R.id.progress_memory, "field 'progressMemory'", CircleProgress.class);
    target.tvUploadSpeed = Utils.findRequiredViewAsType(source, R.id.tvUpload_speed, "field 'tvUploadSpeed'", TextView.class);
    target.tvDownloadSpeed = Utils.findRequiredViewAsType(source, R.id.tvDownload_speed, "field 'tvDownloadSpeed'", TextView.class);
    // Looked up as a plain View first because the same object is both cast into the field and
    // given the click listener below.
    view = Utils.findRequiredView(source, R.id.tvTem, "field 'tvTem' and method 'onClick'");
    target.tvTem = Utils.castView(view, R.id.tvTem, "field 'tvTem'", TextView.class);
    tvTemView = view;
    // The debouncing listener ignores a click that arrives too soon after the previous one. All
    // five listeners call the same target.onClick, which has to tell the views apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llWind = Utils.findRequiredViewAsType(source, R.id.llWind, "field 'llWind'", LinearLayout.class);
    target.tvFanAbnormal = Utils.findRequiredViewAsType(source, R.id.tvFanAbnormal, "field 'tvFanAbnormal'", TextView.class);
    target.tvTemperatureAbnormal = Utils.findRequiredViewAsType(source, R.id.tvTemperatureAbnormal, "field 'tvTemperatureAbnormal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvCelsiusUnit, "field 'tvCelsiusUnit' and method 'onClick'");
    target.tvCelsiusUnit = Utils.castView(view, R.id.tvCelsiusUnit, "field 'tvCelsiusUnit'", TextView.class);
    tvCelsiusUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFahrenheitUnit, "field 'tvFahrenheitUnit' and method 'onClick'");
    target.tvFahrenheitUnit = Utils.castView(view, R.id.tvFahrenheitUnit, "field 'tvFahrenheitUnit'", TextView.class);
    tvFahrenheitUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llTemperature = Utils.findRequiredViewAsType(source, R.id.ll_temperature, "field 'llTemperature'", LinearLayout.class);
    // rlTemperature, rlWind and the other findRequiredView fields are stored as plain View with no
    // cast, so their field types must accept a View.
    target.rlTemperature = Utils.findRequiredView(source, R.id.rlTemperature, "field 'rlTemperature'");
    target.rlWind = Utils.findRequiredView(source, R.id.rlWind, "field 'rlWind'");
    target.totalDeviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'totalDeviceStatus'", TextView.class);
    target.totalDeviceStatusTips = Utils.findRequiredViewAsType(source, R.id.device_status_tips, "field 'totalDeviceStatusTips'", TextView.class);
    target.totalHddStatus = Utils.findRequiredView(source, R.id.device_status_hdd_status, "field 'totalHddStatus'");
    target.hdd1 = Utils.findRequiredView(source, R.id.device_status_hdd1, "field 'hdd1'");
    target.hdd1Name = Utils.findRequiredViewAsType(source, R.id.hdd1_name, "field 'hdd1Name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hdd1_status, "field 'hdd1Status' and method 'onClick'");
    target.hdd1Status = Utils.castView(view, R.id.hdd1_status, "field 'hdd1Status'", TextView.class);
    hdd1StatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.hdd2 = Utils.findRequiredView(source, R.id.device_status_hdd2, "field 'hdd2'");
    target.hdd2Name = Utils.findRequiredViewAsType(source, R.id.hdd2_name, "field 'hdd2Name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hdd2_status, "field 'hdd2Status' and method 'onClick'");
    target.hdd2Status = Utils.castView(view, R.id.hdd2_status, "field 'hdd2Status'", TextView.class);
    hdd2StatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.totalStatusView = Utils.findRequiredView(source, R.id.total_status_view, "field 'totalStatusView'");
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.loadFrame = Utils.findRequiredView(source, R.id.fl, "field 'loadFrame'");
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg'", ImageView.class);
    target.mLoadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'mLoadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100DeviceStatusActivity target = this.target;
    // A second unbind on the same binding throws here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a call that fails later in this method still leaves
    // the binding marked as cleared.
    this.target = null;

    target.progressCpu = null;
    target.progressMemory = null;
    target.tvUploadSpeed = null;
    target.tvDownloadSpeed = null;
    target.tvTem = null;
    target.llWind = null;
    target.tvFanAbnormal = null;
    target.tvTemperatureAbnormal = null;
    target.tvCelsiusUnit = null;
    target.tvFahrenheitUnit = null;
    target.llTemperature = null;
    target.rlTemperature = null;
    target.rlWind = null;
    target.totalDeviceStatus = null;
    target.totalDeviceStatusTips = null;
    target.totalHddStatus = null;
    target.hdd1 = null;
    target.hdd1Name = null;
    target.hdd1Status = null;
    target.hdd2 = null;
    target.hdd2Name = null;
    target.hdd2Status = null;
    target.totalStatusView = null;
    target.mLoadLayout = null;
    target.loadFrame = null;
    target.mLoadImg = null;
    target.mLoadTv = null;

    // Removing the listeners matters because each anonymous listener holds the activity, and the
    // views would otherwise keep it reachable after unbind.
    tvTemView.setOnClickListener(null);
    tvTemView = null;
    tvCelsiusUnitView.setOnClickListener(null);
    tvCelsiusUnitView = null;
    tvFahrenheitUnitView.setOnClickListener(null);
    tvFahrenheitUnitView = null;
    hdd1StatusView.setOnClickListener(null);
    hdd1StatusView = null;
    hdd2StatusView.setOnClickListener(null);
    hdd2StatusView = null;
  }
}
