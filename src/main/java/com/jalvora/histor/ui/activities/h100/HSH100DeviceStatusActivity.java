/*
 * Shows a device's live hardware status (CPU, memory, upload and download speed, temperature, fan
 * level and disk health) from a long-lived HTTP connection. initData builds a request from the
 * saved gateway and token, and each buffer passed to onProgress is parsed into an HSDeviceInfo and
 * posted to MyHandler. The first result is posted at once and hides the loading view; later ones
 * go through a Timer with a 3 second delay. MyHandler updates every view from that object, and the
 * isFirst, isCelsius and deviceInfo fields are shared between the callback, the handler and the
 * click handlers. A "changesuccess" EventBus event restarts the stream, and onDestroy cancels the
 * connection, the timer and pending messages.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSDeviceInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100.HSDeviceInfoParseJsonManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.progress.CircleProgress;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSH100DeviceStatusActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.progress_cpu)
    CircleProgress progressCpu;
    @BindView(R.id.progress_memory)
    CircleProgress progressMemory;
    @BindView(R.id.device_status_hdd1)
    View hdd1;
    @BindView(R.id.hdd1_name)
    TextView hdd1Name;
    @BindView(R.id.hdd1_status)
    TextView hdd1Status;
    @BindView(R.id.device_status_hdd2)
    View hdd2;
    @BindView(R.id.hdd2_name)
    TextView hdd2Name;
    @BindView(R.id.hdd2_status)
    TextView hdd2Status;
    @BindView(R.id.device_status)
    TextView totalDeviceStatus;
    @BindView(R.id.device_status_tips)
    TextView totalDeviceStatusTips;
    @BindView(R.id.total_status_view)
    View totalStatusView;
    @BindView(R.id.device_status_hdd_status)
    View totalHddStatus;

    @BindView(R.id.tvUpload_speed)
    TextView tvUploadSpeed;
    @BindView(R.id.tvDownload_speed)
    TextView tvDownloadSpeed;
    @BindView(R.id.fl)
    View loadFrame;

    @BindView(R.id.load_img)
    ImageView mLoadImg;
    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.load_tv)
    TextView mLoadTv;

    @BindView(R.id.tvTemperatureAbnormal)
    TextView tvTemperatureAbnormal;
    @BindView(R.id.tvFanAbnormal)
    TextView tvFanAbnormal;
    @BindView(R.id.ll_temperature)
    LinearLayout llTemperature;
    @BindView(R.id.tvTem)
    TextView tvTem;
    @BindView(R.id.llWind)
    LinearLayout llWind;
    @BindView(R.id.tvCelsiusUnit)
    TextView tvCelsiusUnit;
    @BindView(R.id.tvFahrenheitUnit)
    TextView tvFahrenheitUnit;
    @BindView(R.id.rlTemperature)
    View rlTemperature;
    @BindView(R.id.rlWind)
    View rlWind;
    /**
     * Set to true by loadStart and to false by loadFinish, so it is true while the loading
     * animation is showing.
     */
    public boolean load;


    /**
     * Created in onCreate, one Timer thread runs every delayed delivery of a parsed result and is
     * cancelled in onDestroy.
     */
    private Timer mTimer;

    private static final String TAG = HSH100DeviceStatusActivity.class.getClass().getSimpleName();
    /**
     * Latest object delivered by MyHandler; it stays null until the first message arrives, so
     * readers such as setTemperature and the temperature click must check it.
     */
    private HSDeviceInfo deviceInfo;
    /**
     * True until MyHandler processes its first result; onProgress reads it to choose immediate
     * posting over the 3 second timer, and onEventAccept sets it back to true on restart.
     */
    private boolean isFirst = true;
    private boolean isCelsius = true;
    /**
     * Readings above this value get the warning icon and colour, allow the warning dialog on tap
     * and hide the overall status text.
     */
    private static int ErrorTemp = 65;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and all
     * view updates from timer and network threads are funnelled through it.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive; messages arriving after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        final WeakReference<HSH100DeviceStatusActivity> mActivityReference;

        public MyHandler(HSH100DeviceStatusActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            final HSH100DeviceStatusActivity activity = mActivityReference.get();

            if (activity == null) {
                return;
            }
            // Only what == 1 is handled; onProgress and the timer task both send that code with an
            // HSDeviceInfo in obj.
            if (msg.what == 1) {
                activity.deviceInfo = (HSDeviceInfo) msg.obj;

                if (activity.deviceInfo == null) {
                    return;
                }
                // The first non-null result swaps the loading layout for the status view; later
                // results skip this.
                if (activity.isFirst) {
                    activity.isFirst = false;
                    activity.loadFinish();
                }
                KLog.e(TAG+activity.isFirst+"    "+activity.deviceInfo.toString());
                // Any exception during the update is printed and stops the remaining view updates
                // for this message, leaving the views from the previous update in place.
                try {

                    int cpu = activity.deviceInfo.getCpu();
                    int memory = activity.deviceInfo.getMemory();
                    double upload = activity.deviceInfo.getUpload();
                    double download = activity.deviceInfo.getDownload();
                    int temperatuer = activity.deviceInfo.getTemperature();
                    int fanspeed = activity.deviceInfo.getFanspeed();


                    // A value of -1 leaves the matching view unchanged, so a reading that is
                    // missing keeps the last value shown.
                    if (cpu != -1) {
                        activity.progressCpu.setValue(cpu);
                    }
                    if (memory != -1) {
                        activity.progressMemory.setValue(memory);
                    }
                    if (upload != -1) {
                        activity.tvUploadSpeed.setText(activity.formatFromSize(upload), TextView.BufferType.SPANNABLE);
                    }
                    if (download != -1) {
                        activity.tvDownloadSpeed.setText(activity.formatFromSize(download), TextView.BufferType.SPANNABLE);

                    }

                    // -2018 matches neither branch and leaves the temperature views untouched;
                    // every other value is shown.
                    if (temperatuer == -2017) {//没有温度信息
                        activity.llTemperature.setVisibility(View.GONE);
                        activity.tvTemperatureAbnormal.setVisibility(View.VISIBLE);
                    } else if (temperatuer != -2018) {
                        activity.llTemperature.setVisibility(View.VISIBLE);
                        activity.tvTemperatureAbnormal.setVisibility(View.GONE);
                        if (activity.isCelsius) {
                            activity.tvTem.setText(String.valueOf(activity.deviceInfo.getTemperature()));
                            activity.tvCelsiusUnit.setTextColor(ContextCompat.getColor(activity, R.color.C444444));
                            activity.tvFahrenheitUnit.setTextColor(ContextCompat.getColor(activity, R.color.Cbababa));
                        } else {
                            // Fahrenheit is computed from the Celsius reading with one decimal
                            // place, for example 40 gives 40 × 1.8 + 32 = 104.0.
                            activity.tvTem.setText(String.valueOf(new DecimalFormat("0.0").format(temperatuer * 1.8f + 32f)));
                            activity.tvFahrenheitUnit.setTextColor(ContextCompat.getColor(activity, R.color.C444444));
                            activity.tvCelsiusUnit.setTextColor(ContextCompat.getColor(activity, R.color.Cbababa));
                        }
                        // The comparison always uses the Celsius reading, even when Fahrenheit is
                        // shown; for example 70 gets the 13dp warning icon on the left and the
                        // orange colour.
                        if (temperatuer > ErrorTemp) {
                            Drawable drawableRight = activity.getResources().getDrawable(R.mipmap.temperature_warning);
                            drawableRight.setBounds(0, 0, DensityUtil.dip2px(activity, 13), DensityUtil.dip2px(activity, 13));
                            activity.tvTem.setCompoundDrawables(drawableRight, null, null, null);
                            activity.tvTem.setCompoundDrawablePadding(DensityUtil.dip2px(activity, 9));
                            activity.tvTem.setTextColor(activity.getResources().getColor(R.color.C_FF8F44));
                        } else {
                            activity.tvTem.setTextColor(activity.getResources().getColor(R.color.C666666));
                            activity.tvTem.setCompoundDrawables(null, null, null, null);
                        }


                    }
                    // -2 leaves the fan views unchanged; any other value, including other
                    // negatives, goes to setFanspeed.
                    if (fanspeed != -2) {
                        activity.setFanspeed(fanspeed);
                    }
                    // The disk section is hidden when there is no disk list, or when
                    // HSH100Util.isSupportCDNVersion returns false.
                    if(activity.deviceInfo.getDisk_manage()==null||activity.deviceInfo.getDisk_manage().size()==0||!HSH100Util.isSupportCDNVersion()){
                        activity.totalHddStatus.setVisibility(View.GONE);
                    }else {
                        // With a single entry, that entry is always drawn in the first slot,
                        // whatever its disk_type.
                        if(activity.deviceInfo.getDisk_manage().size()==1){
                            activity.totalHddStatus.setVisibility(View.VISIBLE);
                            activity.hdd2.setVisibility(View.GONE);
                            activity.refreshDiskA(activity.deviceInfo.getDisk_manage().get(0));
                        }else {
                            activity.totalHddStatus.setVisibility(View.VISIBLE);
                            activity.hdd2.setVisibility(View.VISIBLE);
                            // With two or more entries only the first two are used; the one whose
                            // disk_type is "disk_a" goes to the first slot, otherwise their order
                            // is swapped.
                            if("disk_a".equals(activity.deviceInfo.getDisk_manage().get(0).getDisk_type())){
                            activity.refreshDiskA(activity.deviceInfo.getDisk_manage().get(0));
                            activity.refreshDiskB(activity.deviceInfo.getDisk_manage().get(1));
                            }else {
                                activity.refreshDiskB(activity.deviceInfo.getDisk_manage().get(0));
                                activity.refreshDiskA(activity.deviceInfo.getDisk_manage().get(1));
                            }

                        }
                    }
                    // The overall status text shows only when no disk_status is "error", the
                    // temperature is at most ErrorTemp and the CDN check passes; the -2017 and
                    // -2018 values are below the limit, so they do not hide it.
                    if (!activity.isDiskError() && temperatuer <= ErrorTemp && HSH100Util.isSupportCDNVersion() ) {
                        activity.totalDeviceStatus.setVisibility(View.VISIBLE);
                        activity.totalDeviceStatusTips.setVisibility(View.VISIBLE);
                    } else {
                        activity.totalDeviceStatus.setVisibility(View.GONE);
                        activity.totalDeviceStatusTips.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_device_status);
        // Views must be bound before anything below touches them, and initData runs last because
        // its callbacks use the configured views.
        ButterKnife.bind(this);
        initBaseActivity();
        setCenterTitle(StringDeviceUitl.getStringByDevice(R.string.device_status, -1));
        mTimer = new Timer();
        isFirst = true;
        EventBus.getDefault().register(this);

        // The unit choice is read from the stored preferences and defaults to Celsius; the unit
        // click handlers write it back.
        isCelsius = (boolean) SharedPreferencesUtil.getH100Param(this, "isCelsius", true);

        // The temperature and fan rows are hidden for the h90 and h101 devices; the handler still
        // fills them, but they stay invisible.
        if(HSApplication.CURRENT_DEVICE ==R.string.device_h90 ||HSApplication.CURRENT_DEVICE ==R.string.device_h101){
            //隐藏温度 风力
            rlTemperature.setVisibility(View.GONE);
            rlWind.setVisibility(View.GONE);
        }else {
            rlTemperature.setVisibility(View.VISIBLE);
            rlWind.setVisibility(View.VISIBLE);
        }
        // Both speed fields start as formatFromSize(0), shown as "000.0 KB/s" with its leading
        // zeros styled by speed_style1.
        tvUploadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        tvDownloadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        // The unit that is active is disabled, so only the other unit can be clicked.
        tvCelsiusUnit.setEnabled(!isCelsius);
        tvFahrenheitUnit.setEnabled(isCelsius);

        if (isCelsius) {
            tvCelsiusUnit.setTextColor(ContextCompat.getColor(this, R.color.C444444));
            tvFahrenheitUnit.setTextColor(ContextCompat.getColor(this, R.color.Cbababa));
        } else {
            tvFahrenheitUnit.setTextColor(ContextCompat.getColor(this, R.color.C444444));
            tvCelsiusUnit.setTextColor(ContextCompat.getColor(this, R.color.Cbababa));
        }
        initData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume and pause to the Umeng analytics SDK.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Shows the animated loading GIF through Glide and hides the status view until loadFinish
     * runs.
     */
    public void loadStart() {

        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        loadFrame.setBackground(null);
        totalStatusView.setVisibility(View.GONE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    /**
     * Clears the GIF by setting resource 0 before hiding the loading layout, then shows the status
     * view; it is called on the first result, on failure and when no gateway or token is saved.
     */
    public void loadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        totalStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Labels the first disk slot as disk1, adding the nickname in parentheses when one is set, and
     * picks its state from smart_status.
     */
    private void refreshDiskA(HSDeviceInfo.DiskManager disk) {
        hdd1Name.setText(TextUtils.isEmpty(disk.getDisk_nickname()) ? getString(R.string.disk1) : getString(R.string.disk1) + "(" + disk.getDisk_nickname() + ")");

        // "error" gives the abnormal state, a null or empty status gives the "- -" state, and any
        // other value counts as normal.
        if ("error".equals(disk.getSmart_status())) {
            setErrorState(hdd1Status);
        } else if (TextUtils.isEmpty(disk.getSmart_status())) {
            setNullState(hdd1Status);
        } else {
            setNormalState(hdd1Status);
        }
    }

    /**
     * Same as refreshDiskA, but for the second slot and the disk2 label.
     */
    private void refreshDiskB(HSDeviceInfo.DiskManager disk) {
        hdd2Name.setText(TextUtils.isEmpty(disk.getDisk_nickname()) ? getString(R.string.disk2) : getString(R.string.disk2) + "(" + disk.getDisk_nickname() + ")");

        if ("error".equals(disk.getSmart_status())) {
            setErrorState(hdd2Status);
        } else if (TextUtils.isEmpty(disk.getSmart_status())) {
            setNullState(hdd2Status);
        } else {
            setNormalState(hdd2Status);
        }
    }

    /**
     * 硬盘异常
     */
    private void setErrorState(TextView textView) {
        // The abnormal string set here is also what onClick compares against to decide whether
        // tapping the status opens disk management.
        textView.setText(getResources().getString(R.string.abnormal));
        textView.setTextColor(getResources().getColor(R.color.C_FF8F44));
        Drawable drawableRight = getResources().getDrawable(R.mipmap.error_status_back);
        drawableRight.setBounds(0, 0, DensityUtil.dip2px(this, 14), DensityUtil.dip2px(this, 14));
        textView.setCompoundDrawables(null, null, drawableRight, null);
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 1));
    }

    /**
     * 硬盘状态未知
     */
    private void setNullState(TextView textView) {
        // Only the text and colour change; the compound drawable is not cleared here.
        textView.setTextColor(getResources().getColor(R.color.C666666));
        textView.setText("- -");
    }

    /**
     * 硬盘正常
     */
    private void setNormalState(TextView textView) {
        // Clears any error icon that setErrorState added.
        textView.setText(getResources().getString(R.string.normal));
        textView.setTextColor(getResources().getColor(R.color.C666666));
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 硬盘是否出错
     */
    private boolean isDiskError() {
        // Checks disk_status, a field other than the smart_status that the slot labels use; it
        // returns true as soon as any entry has "error" and false for a null or empty list.
        if (deviceInfo.getDisk_manage() != null && deviceInfo.getDisk_manage().size() > 0) {
            for (HSDeviceInfo.DiskManager disk : deviceInfo.getDisk_manage()) {
                if ("error".equals(disk.getDisk_status())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 格式化网速
     */
    private SpannableString formatFromSize(double Size) {
        // Scales a speed in KB by 1024 each time it reaches 1000, up to three times, changing the
        // unit suffix each time; for example 1500 becomes 1.4648 MB.
        DecimalFormat df = new DecimalFormat();
        String style = " KB";
        if (Size >= 1000) {
            style = " MB";
            Size = Size / 1024;
        }
        if (Size >= 1000) {
            style = " GB";
            Size = Size / 1024;
        }
        if (Size >= 1000) {
            style = " TB";
            Size = Size / 1024;
        }
        // The pattern pads the integer part to three digits, so 1.4648 is formatted as "001.5" and
        // the text becomes "001.5 MB/s".
        df.applyPattern("000.0");// 保留一位小数
        StringBuilder sb = new StringBuilder();
        sb.append(df.format(Size)).append(style).append("/s");

        // endIndex points just past the single decimal digit; for "001.5 MB/s" the dot is at index
        // 3, so endIndex is 5.
        int endIndex = sb.toString().lastIndexOf('.') + 2;
        DecimalFormat dfN = new DecimalFormat("0");
        // numberLength is the count of real integer digits; 1.4648 rounds to "1", so the value is
        // 1.
        int numberLength = dfN.format(Size).length();

        KLog.e(TAG,"formatFromSize  size: "+Size+"numberLength:  "+numberLength+"    "+sb.toString());


        SpannableString spannableString = new SpannableString(sb.toString());
        if (String.valueOf(numberLength).length() <= 0 ||String.valueOf(numberLength).length() > 3) {
            return spannableString;
        }else {
            // Three spans follow. For "001.5 MB/s", speed_style1 covers the padding "00" in [0,2),
            // speed_style2 covers "1.5" in [2,5) and speed_style3 covers " MB/s" in [5,10).
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.speed_style1), 0,3-numberLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if((3-numberLength)<=endIndex){
                spannableString.setSpan(new TextAppearanceSpan(this, R.style.speed_style2), 3-numberLength, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if( endIndex<=sb.toString().length()){
                spannableString.setSpan(new TextAppearanceSpan(this, R.style.speed_style3), endIndex, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * A value of 0 or less hides the level icons and shows the fan-abnormal text instead.
     */
    private void setFanspeed(int fanspeed) {
        KLog.e(TAG, "setFanspeed:  " + fanspeed);
        if (fanspeed <= 0) {
            llWind.setVisibility(View.GONE);
            tvFanAbnormal.setVisibility(View.VISIBLE);
            return;
        }
        // Three child icons of llWind are used: the first fanspeed − 1 are filled and the rest are
        // empty. For example, 3 fills children 0 and 1 and leaves child 2 empty, and 1 leaves all
        // three empty.
        int windSpeed = fanspeed - 1;
        int windSpeedEnpty = 3 - windSpeed;
        tvFanAbnormal.setVisibility(View.GONE);
        llWind.setVisibility(View.VISIBLE);
        //已达到的档位
        for (int i = 0; i < windSpeed; i++) {
            llWind.getChildAt(i).setVisibility(View.VISIBLE);
            ((ImageView) llWind.getChildAt(i)).setImageResource(R.mipmap.wind_power_1);
        }
        //未达到的档位
        if (windSpeedEnpty > 0) {
            for (int i = windSpeed; i < 3; i++) {
                llWind.getChildAt(i).setVisibility(View.VISIBLE);
                ((ImageView) llWind.getChildAt(i)).setImageResource(R.mipmap.wind_ower_clo_1);
            }
        }
    }

    /**
     * The loading view is shown before the checks. Without a gateway or token, no request is made and the loading view is taken down.
     */
    private void initData() {
        loadStart();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(token)) {
            loadFinish();
            return;
        }
        // The hardware resource request is built as the REST config endpoint with the token and
        // action=get_hw_resource_info as query parameters.
        String url = gateway + "/rest/1.1/config?access_token=" + token + "&action=get_hw_resource_info";
        // The activity is passed as the request owner, and onDestroy and onEventAccept cancel the
        // request by that same key.
        HSLongConnectOKHttp.getInstance().load(this, url, new ResponseHandler() {
            @Override
            public void onFinish() { }

            @Override
            public void onFailure(String error) {

                loadFinish();//加载失败显示空数据的view
            }

            @Override
            public synchronized void onProgress(Buffer buffer) {
                KLog.e(TAG, "onProgress: buffer= " + buffer);
                // An empty or null buffer is ignored, and the connection stays open for later
                // buffers.
                if (buffer == null || buffer.size() <= 0) {
                    return;
                }
                // The bytes are read as ISO-8859-1 and passed to a new
                // HSDeviceInfoParseJsonManager; a null result means no complete info object is
                // ready, so nothing is dispatched.
                String jsonStr = buffer.readString(Charset.forName("iso-8859-1"));
                final HSDeviceInfo deviceInfo = new HSDeviceInfoParseJsonManager().appendString(jsonStr);
                if (deviceInfo == null) {
                    return;
                }

                // isFirst is read on this callback's thread but cleared only when the handler
                // runs, so several results that arrive before then can all be posted without
                // delay.
                if (isFirst) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = deviceInfo;
                    mHandler.sendMessage(message);
                } else {
                    try {
                        // Later results are delivered 3000 ms after they arrive, through the timer
                        // thread. Timer.schedule throws IllegalStateException once the timer has
                        // been cancelled, which the catch absorbs after onDestroy.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = deviceInfo;
                                mHandler.sendMessage(message);
                            }
                        }, 3000);//3秒后执行TimeTask的run方法
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }


    /**
     * Redraws only the temperature value and unit colours from the stored deviceInfo after a unit
     * change; the warning icon and text colour keep what the handler last set.
     */
    private void setTemperature() {

        if (deviceInfo != null) {
            // Here only -2017 counts as missing; any other value, including -2018, is shown as a
            // number.
            if (deviceInfo.getTemperature() != -2017) {
                llTemperature.setVisibility(View.VISIBLE);
                tvTemperatureAbnormal.setVisibility(View.GONE);
                if (isCelsius) {

                    tvTem.setText(String.valueOf(deviceInfo.getTemperature()));
                    tvCelsiusUnit.setTextColor(ContextCompat.getColor(this, R.color.C444444));
                    tvFahrenheitUnit.setTextColor(ContextCompat.getColor(this, R.color.Cbababa));
                } else {
                    // Fahrenheit uses the same × 1.8 + 32 conversion with one decimal place as the
                    // handler.
                    tvTem.setText(String.valueOf(new DecimalFormat("0.0").format((double) deviceInfo.getTemperature() * 1.8f + 32)));
                    tvFahrenheitUnit.setTextColor(ContextCompat.getColor(this, R.color.C444444));
                    tvCelsiusUnit.setTextColor(ContextCompat.getColor(this, R.color.Cbababa));
                }
            } else {
                llTemperature.setVisibility(View.GONE);
                tvTemperatureAbnormal.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops every source of updates: the EventBus subscription, the open connection,
        // the timer's delayed tasks and any queued handler messages, so nothing updates views
        // after destroy.
        EventBus.getDefault().unregister(this);
        HSLongConnectOKHttp.getInstance().cancel(this);
        if (mTimer != null) {
            mTimer.cancel();//退出定时器
        }
        //清除所有消息
        mHandler.removeCallbacksAndMessages(null);

    }


    @OnClick({R.id.hdd1_status, R.id.hdd2_status, R.id.tvCelsiusUnit, R.id.tvFahrenheitUnit, R.id.tvTem})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hdd1_status:

                        // A disk status opens disk management only while it shows the abnormal
                        // text set by setErrorState; the extra "disk_a" or "disk_b" names the
                        // slot.
                        if (hdd1Status != null && getString(R.string.abnormal).equals(hdd1Status.getText().toString())) {
                            Intent intent = new Intent();
                            intent.setClass(this, HSHardDiskManagementActivity.class);
                            intent.putExtra("showDetail", "disk_a");
                            startActivity(intent);
                        }

                break;
            case R.id.hdd2_status:

                    if (hdd2Status != null && getString(R.string.abnormal).equals(hdd2Status.getText().toString())) {
                        Intent intent = new Intent();
                        intent.setClass(this, HSHardDiskManagementActivity.class);
                        intent.putExtra("showDetail", "disk_b");
                        startActivity(intent);
                    }
                break;

            case R.id.tvCelsiusUnit://摄氏度
                // The choice is saved, the views' enabled states are swapped so only the other
                // unit can be clicked, and the current reading is redrawn without waiting for new
                // data.
                isCelsius = true;
                SharedPreferencesUtil.setH100Param(this, "isCelsius", isCelsius);
                tvCelsiusUnit.setEnabled(!isCelsius);
                tvFahrenheitUnit.setEnabled(isCelsius);
                setTemperature();
                break;
            case R.id.tvFahrenheitUnit:
                isCelsius = false;
                SharedPreferencesUtil.setH100Param(this, "isCelsius", isCelsius);
                tvCelsiusUnit.setEnabled(!isCelsius);
                tvFahrenheitUnit.setEnabled(isCelsius);
                setTemperature();
                break;
            case R.id.tvTem:
                if (deviceInfo != null) {
                    // The warning dialog opens only when the last reading is above ErrorTemp,
                    // which is the same case in which the warning icon is shown.
                    if (deviceInfo.getTemperature() > ErrorTemp) {

                        showErrorTemperature();
                    }
                }
                break;
        }
    }

    private void showErrorTemperature() {
        // The layout is inflated without a parent and handed to DialogUtil to show as a bottom
        // dialog.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_error_temperature, null);
        DialogUtil.showBottomDialog(this, contentView);
    }


    /**
     * Runs on the main thread for String events; only "changesuccess" is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccept(String accept) {
        if ("changesuccess".equals(accept)) {
            KLog.e(TAG, "onEventAccept");
            // Marks the device online in the stored preferences and cancels the current connection
            // before a new one is opened.
            SharedPreferencesUtil.setH100Param(this,"isOnline",true);
            HSLongConnectOKHttp.getInstance().cancel(this);
            // Resetting isFirst makes the restarted stream show its first result at once and hide
            // the loading view that initData shows again.
            isFirst = true;
            initData();
        }
    }
}
