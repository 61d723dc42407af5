/*
 * Base activity for casting: it binds the UPnP service, gathers DLNA renderers and an HDMI entry
 * into one list, shows that list in a bottom sheet (portrait) or side panel (landscape), and
 * routes the user's pick to a DLNA or HDMI player activity for image, video or audio. init() binds
 * the service and registers the network receiver, the transport-state receiver and the registry
 * listener; destroy() undoes them and tears down the shared manager singletons. While the picker
 * is open, a timer repeats every ten seconds, rebuilding the list from the global device list and
 * re-querying HDMI status. Playback commands go through one static ClingPlayControl. Their results
 * and the transport broadcasts post message codes to a static handler, which records the current
 * state on that control.
 */
package com.jalvora.histor.dlna.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.jalvora.histor.R;
import com.jalvora.histor.dlna.control.ClingPlayControl;
import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.control.callback.ControlReceiveCallback;
import com.jalvora.histor.dlna.entity.ClingDevice;
import com.jalvora.histor.dlna.entity.ClingDeviceList;
import com.jalvora.histor.dlna.entity.IDevice;
import com.jalvora.histor.dlna.entity.IResponse;
import com.jalvora.histor.dlna.listener.BrowseRegistryListener;
import com.jalvora.histor.dlna.listener.DeviceListChangedListener;
import com.jalvora.histor.dlna.service.ClingUpnpService;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.service.manager.DeviceManager;
import com.jalvora.histor.dlna.ui.adapter.DevicesAdapter;
import com.jalvora.histor.dlna.util.Utils;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.IHdmiChange;
import com.jalvora.histor.ui.activities.HSScreencastHdmiAudioActivity;
import com.jalvora.histor.ui.activities.HSScreencastHdmiVideoActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.fourthline.cling.model.meta.Device;

public abstract class HSCastScreenListActivity extends BaseActivity {

    ///////////////////////////////////////////////////////////////////////////
    // 变量定义
    ///////////////////////////////////////////////////////////////////////////
    final String TAG = getClass().getSimpleName();

    /**
     * These bindings are re-pointed by findViewById at the inflated dialog layout in
     * showCastScreenDevices, so after that call they refer to the picker's views; the landscape
     * branch does not assign blankview.
     */
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.imgRefreshDevice)
    TextView imgRefreshDevice;
    @BindView(R.id.imgRefresh)
    ImageView imgRefresh;
    @BindView(R.id.tvHelp)
    TextView tvHelp;
    @BindView(R.id.lav)
    LottieAnimationView lav;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.blank_view)
    View blankview;

    /**
     * Current picker dialog. The click handlers and netchange treat a null or hidden dialog as "no
     * picker open", and hideDialog nulls it after dismissing.
     */
    private Dialog dialog;
    /**
     * Repeating search task; searchDevicesTimeTask replaces it and stopTimeTask cancels it.
     */
    private Timer timer;
    /**
     * Static, so it is shared by all instances; showStopSearchView stops whichever frame animation
     * startAnimation last assigned.
     */
    private static AnimationDrawable refreshAnimation;
    /**
     * Stops registerNetWorkReceiver from registering a second receiver; unregisterNetWorkReceiver
     * reads it but does not reset it.
     */
    private boolean isNetworkRegisted;
    /**
     * Type string of the most recent picker; requestHdmiStatus returns early when it is "image".
     */
    private String castScreenType;

    /**
     * Search timer period in milliseconds: 10 * 1000 = 10000, so the list is rebuilt every ten
     * seconds.
     */
    private final int QUERY_TIME = 10 * 1000;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that first
     * initialises this class. The static play methods and every instance post state codes to it.
     */
    protected static Handler mHandler = new InnerHandler();

    /**
     * One playback controller shared by all instances and the static methods; within this class
     * its state is written only by InnerHandler.
     */
    protected static ClingPlayControl mClingPlayControl = new ClingPlayControl();

    protected ClingManager clingUpnpServiceManager = ClingManager.getInstance();

    /**
     * Backing list of the adapter below. The adapter is built over this same list, so the code
     * here mutates the list and then calls notifyDataSetChanged.
     */
    protected List<ClingDevice> devices = new ArrayList<>();
    protected DevicesAdapter adapter = new DevicesAdapter(this, devices);

    /**
     * Null unless a subclass sets it. When it is set, back shows the exit dialog and the volume
     * keys drive the renderer. maxVolume must then be non-zero, because onKeyDown divides by it.
     */
    protected AudioManager audioMgr;
    protected int maxVolume;

    protected NetworkConnectChangedReceiver mReceiver;
    /**
     * Its callback is set in initListeners, it is attached to the registry in onServiceConnected,
     * and destroy detaches and nulls it.
     */
    protected BrowseRegistryListener mBrowseRegistryListener = new BrowseRegistryListener();
    protected BroadcastReceiver mTransportStateBroadcastReceiver;

    /**
     * Result of bindService; destroy unbinds only when this is true and then resets it.
     */
    private boolean isConnected = false;

    ///////////////////////////////////////////////////////////////////////////
    // 初始化代码段
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 初始化代码
     */
    protected void init() {
        // Binding is asynchronous. Discovered devices start arriving only after onServiceConnected
        // attaches mBrowseRegistryListener to the registry and starts a search.
        bindServices();
        registerNetWorkReceiver();
        registerReceivers();
        initListeners();
    }

    /**
     * Hides the static refresh icon while its frame animation is restarted, and shows the Lottie
     * view instead; showStopSearchView reverses both.
     */
    private void startAnimation() {
        if (imgRefresh != null) {
            imgRefresh.setVisibility(View.GONE);
            // Clearing the image leaves only the background drawable, which is the one cast to
            // AnimationDrawable below.
            imgRefresh.setImageResource(0);
            imgRefresh.setBackgroundResource(R.drawable.refresh_loading);
            refreshAnimation = (AnimationDrawable) imgRefresh.getBackground();
            // Stopping a running animation before start makes it restart from its first frame
            // instead of ignoring the start call.
            if (refreshAnimation.isRunning()) {
                refreshAnimation.stop();
            }
            refreshAnimation.start();
        }
        // lav is used without a null check, so this needs showCastScreenDevices to have bound the
        // picker's views first.
        lav.playAnimation();
        lav.setVisibility(View.VISIBLE);

    }

    /**
     * 显示设备列表dialog
     *
     * @param context
     */
    protected void showCastScreenDevices(Context context, String type, Bundle bundle, HdmiCastUtil.onCastListClickListener onCastListClickListener) {
        if (dialog != null) {
            dialog = null;
        }

        // A fresh dialog is built on every call, so the views, listeners and window parameters
        // below are set up again each time.
        dialog = new Dialog(context, R.style.Dialog);
        Window window = dialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();

        // Portrait gives a full-width sheet at the bottom with height set by its content;
        // landscape gives a full-height panel two thirds of the screen wide against the right
        // edge.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            View view = getLayoutInflater().inflate(R.layout.include_cast_screen_device_portrait, null);

            ButterKnife.bind(view);
            // Re-pointing the fields here makes the search indicator, the status text and the
            // adapter act on the picker rather than the activity layout.
            recyclerView = view.findViewById(R.id.recycler_view);
            imgRefreshDevice = view.findViewById(R.id.imgRefreshDevice);
            tvCancel = view.findViewById(R.id.tvCancel);
            ivLine = view.findViewById(R.id.iv_line);
            blankview = view.findViewById(R.id.blank_view);
            imgRefresh = view.findViewById(R.id.imgRefresh);
            tvHelp = view.findViewById(R.id.tvHelp);
            lav = view.findViewById(R.id.lav);
            lav.setOnClickListener(onClickListener);
            imgRefresh.setOnClickListener(onClickListener);
            tvCancel.setOnClickListener(onClickListener);
            imgRefreshDevice.setOnClickListener(onClickListener);
            // The help link opens the cast guide screen from either orientation.
            tvHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, HSCastScreenGuideActivity.class));
                }
            });

            // type must be non-null here because equals is called on it. Video gets the C_90181818
            // background and loses the cancel button and divider line; the blank view is shown
            // only in this portrait branch.
            if (type.equals("video")) {
                view.setBackgroundColor(getResources().getColor(R.color.C_90181818));
                recyclerView.setBackgroundColor(getResources().getColor(R.color.C_90181818));
                tvCancel.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
                blankview.setVisibility(View.VISIBLE);
            }

            window.setWindowAnimations(R.style.main_menu_animstyle);//设置包含动画的主题
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置内容视图
            params.x = 0;//设置x坐标
            // An offset as large as the display height pushes the sheet down to the bottom edge of
            // the screen.
            params.y = getWindowManager().getDefaultDisplay().getHeight();//设置y坐标
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            View view = getLayoutInflater().inflate(R.layout.include_cast_screen_device, null);

            ButterKnife.bind(view);
            recyclerView = view.findViewById(R.id.recycler_view);
            imgRefreshDevice = view.findViewById(R.id.imgRefreshDevice);
            tvCancel = view.findViewById(R.id.tvCancel);
            ivLine = view.findViewById(R.id.iv_line);
            imgRefresh = view.findViewById(R.id.imgRefresh);
            tvHelp = view.findViewById(R.id.tvHelp);
            lav = view.findViewById(R.id.lav);
            lav.setOnClickListener(onClickListener);
            imgRefresh.setOnClickListener(onClickListener);
            tvCancel.setOnClickListener(onClickListener);
            imgRefreshDevice.setOnClickListener(onClickListener);
            tvHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, HSCastScreenGuideActivity.class));
                }
            });

            if (type.equals("video")) {
                view.setBackgroundColor(getResources().getColor(R.color.C_90181818));
                recyclerView.setBackgroundColor(getResources().getColor(R.color.C_90181818));
                tvCancel.setVisibility(View.GONE);
                ivLine.setVisibility(View.GONE);
            }

            window.setWindowAnimations(R.style.main_menu_animstyle_landscape);//设置包含动画的主题
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//设置内容视图
            // An x offset of the full screen width pushes the panel to the right edge. Width
            // example: on a 1920-pixel-wide screen, 1920 * 2 / 3 = 1280 pixels.
            params.x = HSApplication.screenWidth;//设置x坐标
            params.y = 0;//设置y坐标
            params.width = HSApplication.screenWidth * 2 / 3;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // For video, the window is unfocusable while it is first shown, and focus is cleared back
        // only after hideBottomUIMenu has applied the immersive flags. This keeps showing the
        // dialog from bringing the system bars back over full-screen playback.
        if ("video".equals(type)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if ("video".equals(type)) {
            hideBottomUIMenu(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // Stored before the search starts, so that the requestHdmiStatus calls it triggers see the
        // current type.
        castScreenType = type;

        // The timer fires at once with delay 0, but its work is posted to the UI thread. When this
        // method runs on the UI thread, the adapter wiring below is finished before the first
        // rebuild.
        searchDevicesTimeTask();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_black_1_dp));
        // Without a network connection the items are disabled and the header shows the no-Wi-Fi
        // text instead of the prompt to pick a device.
        if (!HSWIFIUtil.isConnectNetwork(context)) {
            imgRefreshDevice.setText(getString(R.string.current_no_wifi));
            adapter.setEnable(false);
        } else {
            imgRefreshDevice.setText(getString(R.string.selec_cast_screen_device));
            adapter.setEnable(true);
        }
        adapter.setOnClickListener(new DevicesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The picker closes before any decision, so a click on a position that has since
                // gone out of range only dismisses it.
                hideDialog();

                if (position >= devices.size()) {
                    return;
                }

                ClingDevice clingDevice = devices.get(position);
                if (Utils.isNull(clingDevice)) {
                    return;
                }

                // Decision table. With nothing selected, cast to the clicked device. If the
                // selected wrapper has an underlying device, a different cast type or identity
                // stops the old cast and switches, and the same device just closes. If it has no
                // underlying device, clicking cast type 1 closes, and clicking cast type 0 clears
                // the selection, casts and finishes this activity.
                IDevice selectedDevice = ClingManager.getInstance().getSelectedDevice();
                KLog.e("wh", "selectedDevice = " + selectedDevice);
                int castType = ClingManager.getInstance().getCastType();

                if (!Utils.isNull(selectedDevice)) {

                    Device device = (Device) selectedDevice.getDevice();

                    if (!Utils.isNull(device)) {
                        //如果投屏类型不同，断开之前的投屏，重新投屏
                        boolean isCastTypeChanged = castType != clingDevice.getCastType();
                        if (isCastTypeChanged) {
                            stopDlnaAndNewCastScreen(clingDevice, type, context, bundle, onCastListClickListener);
                        } else {
                            //投屏类型没有改变，比较id是否相同，如果不相同，断开之前的投屏，重新投屏
                            if (device.getIdentity() != clingDevice.getDevice().getIdentity()) {
                                stopDlnaAndNewCastScreen(clingDevice, type, context, bundle, onCastListClickListener);
                            } else {
                                KLog.e("cym7", "一致");
                                hideDialog();
                            }
                        }
                    } else if (clingDevice.getCastType() == 1) {
                        hideDialog();
                    } else if (clingDevice.getCastType() == 0) {
                        ClingManager.getInstance().cleanSelectedDevice();
                        selectDeviceCastScreen(clingDevice, type, context, bundle, onCastListClickListener);
                        finish();
                    }
                } else {
                    selectDeviceCastScreen(clingDevice, type, context, bundle, onCastListClickListener);
                }
            }
        });
    }

    protected void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 19) { // lower api
            window.getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * 断开之前的投屏，重新投屏
     *
     * @param clingDevice
     * @param dlnaActivity
     * @param context
     * @param bundle
     * @param onCastListClickListener
     */
    private void stopDlnaAndNewCastScreen(ClingDevice clingDevice, String dlnaActivity, Context context, Bundle bundle, HdmiCastUtil.onCastListClickListener onCastListClickListener) {

        // The stop request is not awaited. The new device is selected right after it, and stop's
        // success handler then leaves that newer selection alone, because it differs from the
        // device captured when stop was called.
        stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("cym7", "stop dlna success");
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("cym7", "stop dlna fail");
            }
        });

        ClingManager.getInstance().cleanSelectedDevice();

        selectDeviceCastScreen(clingDevice, dlnaActivity, context, bundle, onCastListClickListener);
        // This activity closes once the new cast has been started.
        finish();
    }

    /**
     * 选择具体的投屏设备
     *
     * @param clingDevice
     */
    private void selectDeviceCastScreen(final ClingDevice clingDevice, final String type, final Context context, final Bundle bundle, final HdmiCastUtil.onCastListClickListener onCastListClickListener) {
        KLog.e("wh", "selectDeviceCastScreen");
        // Cast type 1 is selected only after a successful HDMI status query, while cast type 0 is
        // selected and launched at once; any other cast type does nothing.
        if (clingDevice.getCastType() == 1) {
            // requestHdmiStatus returns without calling back when the current device constant is
            // not device_h90 or the picker type is "image", so in those cases no selection is
            // made.
            requestHdmiStatus(new IHdmiStatus() {
                @Override
                public void iHdmiStatusSuc() {
                    ClingManager.getInstance().setSelectedDevice(clingDevice);
                    ClingManager.getInstance().setCastType(clingDevice.getCastType());
                    Intent intent = null;
                    switch (type) {
                        // Image casting over HDMI starts no activity and hands control to the
                        // caller's listener, which must then be non-null.
                        case "image":
                            onCastListClickListener.onCastListClick();
                            break;
                        case "video":
                            intent = new Intent(context, HSScreencastHdmiVideoActivity.class);
                            break;
                        case "audio":
                            // Local music is paused before audio is cast, so it does not keep
                            // playing on the phone alongside the cast.
                            if (HSApplication.getmService().isPlaying()) {
                                HSApplication.getmService().pause();
                            }
                            intent = new Intent(context, HSScreencastHdmiAudioActivity.class);
                            break;
                    }
                    // intent stays null for "image" over HDMI and for unknown types. Otherwise the
                    // caller's bundle travels as extras, so bundle must be non-null.
                    if (intent != null) {
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void iHdmiStatusFail() {
                    // The toast is posted to the UI thread whatever thread delivers the failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(R.string.no_hdmi_device);
                        }
                    });
                }
            });
        } else if (clingDevice.getCastType() == 0) {
            Intent intent = null;
            ClingManager.getInstance().setSelectedDevice(clingDevice);
            ClingManager.getInstance().setCastType(clingDevice.getCastType());
            // Type 0 entries must carry a UPnP device, since its details are read here.
            KLog.d(TAG, clingDevice.getDevice().getDetails().getFriendlyName());
            switch (type) {
                case "image":
                    intent = new Intent(context, HSDlnaImageActivity.class);
                    break;
                case "video":
                    intent = new Intent(context, HSDlnaVideoActivity.class);
                    break;
                case "audio":
                    if (HSApplication.getmService().isPlaying()) {
                        HSApplication.getmService().pause();
                    }
                    intent = new Intent(context, HSDlnaAudioActivity.class);
                    break;
            }
            if (intent != null) {
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 隐藏弹出框
     */
    protected void hideDialog() {
        // Only a showing dialog is dismissed and nulled; a dialog that is not showing keeps its
        // reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 刷新设备列表
     */
    private void refreshDeviceList() {
        // Rebuilds the list from the global ClingDeviceList but keeps entries of cast type 1,
        // which requestHdmiStatus manages, then starts a new UPnP search whose results come back
        // through the registry listener. Example: [HDMI, TV-A, TV-B] with a global set {TV-B,
        // TV-C} becomes [HDMI, TV-B, TV-C].
        Collection<ClingDevice> clingDevices = ClingDeviceList.getInstance().getClingDeviceList();

        clearDevicesExcuteHdmi();

        for (ClingDevice clingDevice : clingDevices) {
            devices.add(clingDevice);
        }

        adapter.notifyDataSetChanged();
        clingUpnpServiceManager.searchDevices();
    }

    //清空除hdmi之外的设备列表
    private void clearDevicesExcuteHdmi() {
        // Removing through the iterator avoids a ConcurrentModificationException while filtering
        // the list in place.
        Iterator<ClingDevice> it = devices.iterator();
        while (it.hasNext()) {
            int castType = it.next().getCastType();
            if (castType != 1) {
                it.remove();
            }
        }
    }

    protected void bindServices() {
        // Bind UPnP service
        Intent upnpServiceIntent = new Intent(this, ClingUpnpService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the returned flag decides
        // whether destroy unbinds.
        isConnected = bindService(upnpServiceIntent, mUpnpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void registerReceivers() {
        // The four transport actions are turned into handler codes 161 to 164 by
        // TransportStateBroadcastReceiver.
        mTransportStateBroadcastReceiver = new TransportStateBroadcastReceiver();
        IntentFilter transportStateIntentFilter = new IntentFilter();
        // Playback event
        transportStateIntentFilter.addAction("com.jalvora.historaction.playing");
        transportStateIntentFilter.addAction("com.jalvora.historaction.paused_playback");
        transportStateIntentFilter.addAction("com.jalvora.historaction.stopped");
        transportStateIntentFilter.addAction("com.jalvora.historaction.transitioning");
        registerReceiver(mTransportStateBroadcastReceiver, transportStateIntentFilter);
    }

    protected void initListeners() {
        // List and adapter changes are posted to the UI thread, because the adapter may only be
        // touched there and these callbacks come from the registry.
        mBrowseRegistryListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {

            @Override
            public void onDeviceAdded(final IDevice device) {
                KLog.e("DLNA", "发现设备：" + ((ClingDevice) device).getDevice().getDetails().getFriendlyName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Duplicates, as judged by the list's contains, are skipped; adding a new
                        // device also ends the searching indicator.
                        if (!devices.contains(device)) {
                            devices.add((ClingDevice) device);
                            showStopSearchView();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDeviceRemoved(final IDevice device) {
                KLog.e("DLNA", "移除设备：" + ((ClingDevice) device).getDevice().getDetails().getFriendlyName());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        devices.remove((ClingDevice) device);
                        adapter.remove((ClingDevice) device);
                    }
                });
            }

        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Service Connection
    ///////////////////////////////////////////////////////////////////////////

    protected ServiceConnection mUpnpServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            KLog.e("DLNA", "mUpnpServiceConnection onServiceConnected");
            // The binder is cast to the service's local binder, so the service must run in this
            // process.
            ClingUpnpService.LocalBinder binder = (ClingUpnpService.LocalBinder) service;
            ClingUpnpService upnpService = binder.getService();

            clingUpnpServiceManager.setUpnpService(upnpService);
            clingUpnpServiceManager.setDeviceManager(new DeviceManager());

            // If the registry is null, the listener is not attached and device additions and
            // removals are not reported to this screen.
            if (clingUpnpServiceManager.getRegistry() != null) {
                clingUpnpServiceManager.getRegistry().addListener(mBrowseRegistryListener);
            }

            //Search on service created.
            clingUpnpServiceManager.searchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            KLog.e("DLNA", "mUpnpServiceConnection onServiceDisconnected");
            // Clearing the manager's service reference stops its later calls from using a
            // disconnected service.
            ClingManager.getInstance().setUpnpService(null);
        }

    };


    ///////////////////////////////////////////////////////////////////////////
    // Click Listeners
    ///////////////////////////////////////////////////////////////////////////

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The refresh icon, the Lottie view and the header text restart the search timer,
            // which also runs one search at once, but only while the picker is showing; cancel
            // just closes the picker.
            switch (v.getId()) {
                case R.id.imgRefresh:
                case R.id.lav:
                    if (dialog != null && dialog.isShowing()) {
                        searchDevicesTimeTask();
                    }
                    break;
                case R.id.imgRefreshDevice:
                    if (dialog != null && dialog.isShowing()) {
                        searchDevicesTimeTask();
                    }
                    break;
                case R.id.tvCancel:
                    hideDialog();
                    break;
            }
        }
    };


    ///////////////////////////////////////////////////////////////////////////
    // 控制代码段
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 停止播放
     */
    protected void stop(final ControlCallback callback) {
        // On success, unless another device has been selected meanwhile, the selection is cleared
        // and the shared state becomes stopped (message 163 sets state 3).
        final IDevice stoppedDevice = ClingManager.getInstance().getSelectedDevice();
        mClingPlayControl.stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA", "stop success");
                IDevice selectedDevice = ClingManager.getInstance().getSelectedDevice();
                // Example: stop is called while A is selected, and before it completes the user
                // picks B. B is non-null and is not A, so the selection and the state stay as they
                // are. If nothing is selected or A is still selected, the selection is cleared and
                // the stopped state is posted.
                boolean otherDevice = selectedDevice != null && selectedDevice != stoppedDevice;
                if (!otherDevice) {
                    ClingManager.getInstance().cleanSelectedDevice();
                }
                callback.success(response);
                if (!otherDevice) {
                    mHandler.sendEmptyMessage(163);
                }
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA", "stop fail");
                callback.fail(response);
            }
        });
    }

    /**
     * 暂停播放
     */
    protected void pause(final ControlCallback controlCallback) {
        // On success, 162 is posted, which InnerHandler records as state 2; a failure is reported
        // to the caller and shown as a toast.
        mClingPlayControl.pause(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA", "pause success");
                controlCallback.success(response);
                mHandler.sendEmptyMessage(162);
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA", "pause fail");
                controlCallback.fail(response);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    /**
     * 获取播放的信息（进度、长度等）
     */
    protected void getPositionInfo(final ControlReceiveCallback controlCallback) {
        // Forwards all three callbacks unchanged, adding no logging and no state change.
        mClingPlayControl.getPositionInfo(new ControlReceiveCallback() {
            @Override
            public void receive(IResponse response) {
                controlCallback.receive(response);
            }

            @Override
            public void success(IResponse response) {
                controlCallback.success(response);
            }

            @Override
            public void fail(IResponse response) {
                controlCallback.fail(response);
            }
        });
    }

    /**
     * 开始播放
     */
    public static void play(String mHttpUrl, final ControlCallback callback) {
        // 3：已停止，需重新投放地址
        if (mClingPlayControl.getCurrentState() == 3) {
            // In state 3, the URL is sent anew with playNew, and on success the transport and
            // rendering events are registered again. In every other state the renderer is only
            // resumed and mHttpUrl is ignored. Example: after a stop, play sends the URL; after a
            // pause, it resumes.
            mClingPlayControl.playNew(mHttpUrl, new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    KLog.e("DLNA", "play success");
                    callback.success(response);
                    // 161 becomes state 1 in InnerHandler; the failure code 166 becomes state 5.
                    mHandler.sendEmptyMessage(161);
                    //注册播放状态监听
                    ClingManager.getInstance().registerAVTransport(HSApplication.getInstance());
                    ClingManager.getInstance().registerRenderingControl(HSApplication.getInstance());
                }

                @Override
                public void fail(IResponse response) {
                    KLog.e("DLNA", "play fail");
                    callback.fail(response);
                    mHandler.sendEmptyMessage(166);
                }
            });
        } else {
            mClingPlayControl.play(new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    KLog.e("DLNA", "play success");
                    callback.success(response);
                    mHandler.sendEmptyMessage(161);
                }

                @Override
                public void fail(IResponse response) {
                    KLog.e("DLNA", "play fail");
                    callback.fail(response);
                    mHandler.sendEmptyMessage(166);
                }
            });
        }
    }

    /**
     * 投屏播放文件
     */
    public static void playFile(String mHttpUrl, final ControlCallback controlCallback) {
        // Sends the URL whatever the current state is, and on success registers for transport and
        // rendering events the same way playNew does.
        mClingPlayControl.playFile(mHttpUrl, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA", "play success");
                controlCallback.success(response);
                mHandler.sendEmptyMessage(161);
                //注册播放状态监听
                ClingManager.getInstance().registerAVTransport(HSApplication.getInstance());
                ClingManager.getInstance().registerRenderingControl(HSApplication.getInstance());
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA", "play fail");
                mHandler.sendEmptyMessage(166);
                controlCallback.fail(response);
            }
        });
    }

    /**
     * 精确跳至某处
     */
    public static void setProgress(int currentProgress, final ControlCallback controlCallback) {
        // Failures reach both the caller and a toast; success changes no stored state.
        mClingPlayControl.seek(currentProgress, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA", "setProgress  success");
                controlCallback.success(response);
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA", "setProgress fail");
                controlCallback.fail(response);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    /**
     * 调节音量
     */
    public static void setVolume(int volume, final ControlCallback controlCallback) {
        // onKeyDown passes a value already scaled to 0–100 from the local music volume.
        mClingPlayControl.setVolume(volume, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA", "setVolume success");
                controlCallback.success(response);
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA", "setVolume fail");
                controlCallback.fail(response);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    /**
     * 获取播放状态
     */
    protected int getDlnaState() {
        return mClingPlayControl.getCurrentState();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 销毁代码段
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 销毁代码段
     */
    @Override
    public void destroy() {
        // The handler is static, so this also drops pending state messages posted by other
        // instances and by the static play methods.
        mHandler.removeCallbacksAndMessages(null);
        // This will stop the UPnP service if nobody else is bound to it
        if (isConnected) {
            unbindService(mUpnpServiceConnection);
            isConnected = false;
        }

        // Unregister the broadcast receivers
        if (mTransportStateBroadcastReceiver != null) {
            unregisterReceiver(mTransportStateBroadcastReceiver);
            mTransportStateBroadcastReceiver = null;
        }

        // The listener is detached from the registry before it is nulled, so the registry no
        // longer calls into this activity.
        if (mBrowseRegistryListener != null) {
            if (clingUpnpServiceManager.getRegistry() != null) {
                clingUpnpServiceManager.getRegistry().removeListener(mBrowseRegistryListener);
            }
            mBrowseRegistryListener.setOnDeviceListChangedListener(null);
            mBrowseRegistryListener = null;
        }
        unregisterNetWorkReceiver();
        // These are process-wide singletons, so any other screen using them loses the service, the
        // selection and the device list as well.
        ClingManager.getInstance().destroy();
        ClingDeviceList.getInstance().destroy();
        // Cancelling the timer prevents further list rebuilds against views that are being torn
        // down.
        stopTimeTask();
    }


    @Override
    public void onBackPressed() {
        // A set audioMgr marks an active cast control screen, where back asks for confirmation
        // before leaving.
        if (audioMgr != null) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 弹出退出提示
     */
    protected void showExitDialog() {
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //停止投屏
                mClingPlayControl.stop(new ControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        KLog.e("DLNA", "stop success");
                    }

                    @Override
                    public void fail(IResponse response) {
                        KLog.e("DLNA", "stop fail");
                    }
                });
                dialog.dismiss();
                ClingManager.getInstance().cleanSelectedDevice();
                finish();
            }
        });
    }

    /**
     * 路由器连接状态变化
     * true:连接
     * false:断开
     */
    private void netchange(boolean status) {
        // Reacts only while the picker is showing, and only a lost Wi-Fi connection opens the
        // error dialog; regaining it changes nothing here.
        if (dialog != null && dialog.isShowing()) {
            KLog.e("DLNA", "wh", "====netchange=====" + status);
            if (!status) {
                HdmiCastUtil.showNetworkErrorDialog(this);
            }
        }
    }

    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 获取网络连接管理的对象
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                    } else {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                    }
                }
            }
        }
    }

    protected class TransportStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each renderer broadcast to the same codes that the control callbacks use, so
            // changes made on the renderer side update the shared state. Example: paused_playback
            // posts 162, which sets state 2.
            String action = intent.getAction();
            KLog.e("DLNA", "Receive playback intent:" + action);
            if ("com.jalvora.historaction.playing".equals(action)) {
                mHandler.sendEmptyMessage(161);
            } else if ("com.jalvora.historaction.paused_playback".equals(action)) {
                mHandler.sendEmptyMessage(162);
            } else if ("com.jalvora.historaction.stopped".equals(action)) {
                mHandler.sendEmptyMessage(163);
            } else if ("com.jalvora.historaction.transitioning".equals(action)) {
                mHandler.sendEmptyMessage(164);
            }
        }
    }

    protected static final class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes map to controller states, as the log lines name them: 161 play → 1, 162 pause
            // → 2, 163 stop → 3, 164 transitioning → 4, 166 error → 5; any other code is ignored.
            switch (msg.what) {
                case 161:
                    KLog.e("DLNA", "Execute PLAY_ACTION");
                    mClingPlayControl.setCurrentState(1);
                    break;
                case 162:
                    KLog.e("DLNA", "Execute PAUSE_ACTION");
                    mClingPlayControl.setCurrentState(2);
                    break;
                case 163:
                    KLog.e("DLNA", "Execute STOP_ACTION");
                    mClingPlayControl.setCurrentState(3);
                    break;
                case 164:
                    KLog.e("DLNA", "Execute TRANSITIONING_ACTION");
                    mClingPlayControl.setCurrentState(4);
                    break;
                case 166:
                    KLog.e("DLNA", "Execute ERROR_ACTION");
                    mClingPlayControl.setCurrentState(5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 注册网络变化的广播
     */
    private void registerNetWorkReceiver() {
        // The flag makes repeated init calls register just one connectivity receiver.
        if (!isNetworkRegisted) {
            isNetworkRegisted = true;
            mReceiver = new NetworkConnectChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 注销网络变化的广播
     */
    private void unregisterNetWorkReceiver() {
        // Unregisters only when the flag is set; the flag is left set afterwards.
        if (isNetworkRegisted) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 查询hdmi状态
     */
    private void requestHdmiStatus(final IHdmiStatus iHdmiStatus) {
        // With a callback (a device click) it reports whether HDMI is usable. With null (the
        // timer) it adds, updates or removes the HDMI entry in the list and refreshes the adapter.
        if (HSApplication.CURRENT_DEVICE != R.string.device_h90) {
            // 只有h90才查询hdmi状态
            return;
        }

        if ("image".equals(castScreenType)) {
            return;
        }
        showStartSearchView();

        HdmiCastUtil.getHdmiStatus(new IHdmiChange() {
            @Override
            public void hdmiStatusSucc(int status) {
                showStopSearchView();

                // getHdmiDeviceIndex returns devices.size() when there is no HDMI entry, so index
                // == size means absent. Example: [TV-A, TV-B] gives 2, and status 0 inserts HDMI
                // at the front to make [HDMI, TV-A, TV-B].
                int index = getHdmiDeviceIndex(devices);
                // Status 0 is treated as available and 1 as unavailable; any other status only
                // refreshes the adapter.
                switch (status) {
                    case 0:
                        if (iHdmiStatus != null) {
                            iHdmiStatus.iHdmiStatusSuc();
                            return;
                        } else {
                            if (index == devices.size()) {
                                devices.add(0, createDevice(1, "HDMI", status));
                            } else if (index < devices.size()) {
                                ClingDevice device = devices.get(index);
                                device.setIsOnline(status);
                            }
                        }
                        break;
                    case 1:
                        if (iHdmiStatus != null) {
                            iHdmiStatus.iHdmiStatusFail();
                            return;
                        } else {
                            if (index < devices.size()) {
                                clearHdmiDevice(devices);
                            }
                        }
                        break;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void hdmiStatusFail(int e) {
                showStopSearchView();

                // A failed query counts as unavailable: a click callback gets the failure, and a
                // timer run removes any HDMI entry.
                if (iHdmiStatus != null) {
                    iHdmiStatus.iHdmiStatusFail();
                } else {
                    int index = getHdmiDeviceIndex(devices);
                    if (index < devices.size()) {
                        clearHdmiDevice(devices);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //清空hdmi
    private void clearHdmiDevice(List<ClingDevice> devices) {
        // Removes every entry of cast type 1, not just the first one.
        Iterator<ClingDevice> iterator = devices.iterator();
        while (iterator.hasNext()) {
            ClingDevice next = iterator.next();
            if (next.getCastType() == 1) {
                iterator.remove();
            }
        }
    }

    //获取hdmi的index
    private int getHdmiDeviceIndex(List<ClingDevice> devices) {
        // Linear scan for the first entry of cast type 1; it stops at the list size when none is
        // found.
        int index = 0;
        while (index < devices.size()) {
            ClingDevice device = devices.get(index);
            if (device.getCastType() == 1) {
                break;
            }
            index++;
        }
        return index;
    }

    //创建hdmi设备
    private ClingDevice createDevice(int type, String name, int online) {
        // The entry carries no UPnP device, only the cast type, a display name and the online flag
        // taken from the HDMI status.
        ClingDevice device = new ClingDevice();
        device.setCastType(type);
        device.setDeviceName(name);
        device.setIsOnline(online);

        return device;
    }

    /**
     * One-shot result of an HDMI status query that selectDeviceCastScreen waits on before
     * selecting an HDMI target.
     */
    private interface IHdmiStatus {
        void iHdmiStatusSuc();

        void iHdmiStatusFail();
    }

    private void searchDevicesTimeTask() {
        // Cancelling first keeps a single timer alive when the picker is reopened or refreshed.
        stopTimeTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the UI work once the activity is finishing, since the posted runnable
                // would touch views being torn down.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The HDMI query and the list rebuild run in the same pass.
                        // refreshDeviceList keeps cast type 1 entries, so the rebuild does not
                        // wipe the entry that the HDMI query manages.
                        showStartSearchView();
                        requestHdmiStatus(null);
                        refreshDeviceList();
                    }
                });
            }
        }, 0, QUERY_TIME);
    }

    private void stopTimeTask() {
        if (timer != null) {
            // Timer.cancel discards scheduled runs; a run already in progress is allowed to
            // finish.
            timer.cancel();
            timer = null;
        }
    }


    private void showStartSearchView() {
        startAnimation();
        imgRefreshDevice.setText(getString(R.string.searching_device1));
    }

    private void showStopSearchView() {
        // Restores the static refresh icon and the header prompt; the null checks cover calls made
        // before the picker views exist, but lav is used unchecked.
        if (refreshAnimation != null && refreshAnimation.isRunning()) {
            refreshAnimation.stop();
        }
        if (imgRefresh != null) {
            imgRefresh.setBackgroundResource(0);
            imgRefresh.setImageResource(R.mipmap.device_list_refresh);
            imgRefresh.setVisibility(View.VISIBLE);
        }
        if (imgRefreshDevice != null) {
            imgRefreshDevice.setText(getString(R.string.selec_cast_screen_device));
        }
        lav.cancelAnimation();
        lav.setVisibility(View.GONE);
    }

    /**
     * Music stream index units added or removed per volume key press.
     */
    protected int stepVolume = 1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Changes the local music volume by one step, then sends it scaled to 0–100. Example:
            // maxVolume 15 at 8, volume down gives 7, sent as 7 * 100 / 15 = 46 by integer
            // division. Returning true consumes the key, so the default handling does not change
            // the volume a second time.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioMgr != null) {
                    KLog.e("DLNA", "cym7 KEYCODE_VOLUME_DOWN", "getMediaVolume():" + getMediaVolume());
                    cutMediaVolume(getMediaVolume());
                    setVolume(getMediaVolume() * 100 / maxVolume, new ControlCallback() {
                        @Override
                        public void success(IResponse response) {
                            KLog.e("DLNA", "cym7", "set volume success");
                        }

                        @Override
                        public void fail(IResponse response) {
                            KLog.e("DLNA", "cym7", "set volume fail");
                        }
                    });
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audioMgr != null) {
                    KLog.e("DLNA", "cym7 KEYCODE_VOLUME_UP", "getMediaVolume():" + getMediaVolume());
                    addMediaVolume(getMediaVolume());
                    setVolume(getMediaVolume() * 100 / maxVolume, new ControlCallback() {
                        @Override
                        public void success(IResponse response) {
                            KLog.e("DLNA", "cym7", "set volume success");
                        }

                        @Override
                        public void fail(IResponse response) {
                            KLog.e("DLNA", "cym7", "set volume fail");
                        }
                    });
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取媒体音量
     *
     * @return 媒体音量
     */
    protected int getMediaVolume() {
        // audioMgr must be non-null; onKeyDown calls this only after checking it.
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 增加音量
     */
    protected void addMediaVolume(int volume) {
        // Clamped at the top: with maxVolume 15, a volume of 15 plus a step of 1 gives 16, which
        // is set as 15.
        volume += stepVolume;
        setMediaVolume(volume >= maxVolume ? maxVolume : volume);
    }

    /**
     * 减少音量
     */
    protected void cutMediaVolume(int volume) {
        // Clamped at zero: 0 minus a step of 1 gives -1, which is set as 0.
        volume -= stepVolume;
        setMediaVolume(volume <= 0 ? 0 : volume);
    }

    /**
     * 设置媒体音量
     *
     * @param volume 音量值
     */
    protected void setMediaVolume(int volume) {
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 5);    //参数5,声音改变时显示音量滑块
    }
}
