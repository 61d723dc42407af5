/*
 * Shows a W100 storage device's state: an online or offline layout, a free-space gauge, and a
 * six-entry file-category grid. On resume it may ask the device for its Wi-Fi name, restarts a
 * device search if a third-share transfer is waiting, and calls initData. initData picks a status
 * path by firmware version, then queries the quota endpoint and draws disk usage from the reply.
 * Reconnecting goes through SadpConnect: a search is started with mHandler and a timeout message
 * 1257 three seconds later, and the isSearchSadp flag decides which of the found message 1256 or
 * the timeout takes effect. Connection state is shared through SharedPreferences keys such as
 * saveGateway, w100AccessToken, identity, isOnline and isLongConnectionBuild, and through EventBus
 * strings that other screens receive.
 */
package com.jalvora.histor.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.interfaces.HSToggleDeviceListenerManager;
import com.jalvora.histor.interfaces.IToggleDeviceListener;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.w100.HSW100ConnectActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.jalvora.histor.ui.adapters.HSGridViewAdapter;
import com.jalvora.histor.ui.thirdshare.ThirdShareManager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.W100ManualUpdateDialog;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UpdateUtil;
import com.jalvora.histor.w100.HSEventManager;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSWDeviceFragment extends Fragment implements IToggleDeviceListener {
    /**
     * Grid icons, index-aligned with localIconName built in onCreate; both hold six entries, and
     * index 5 is the "coming soon" slot that launchActivity ignores.
     */
    private int[] localIcon = {R.drawable.btn_all_seletor, R.drawable.btn_pic_seletor, R.drawable.btn_vid_seletor, R.drawable.btn_mus_seletor,
            R.drawable.btn_doc_seletor, R.mipmap.exp_def};
    private String[] localIconName;
    private TextView tvNumber;
    private TextView tvCapacityInfo;
    private ImageView ivDevice;
    private Context mContext;
    private GridView mGridView;
    private HSGridViewAdapter mLocalOnlineGridViewAdapter;
    private HSGridViewAdapter mLocalOfflineGridViewAdapter;
    /**
     * Free-space percentage from the last quota reply, clamped to 0..100. It keeps its previous
     * value when a reply has no mounted internal disk, and that branch displays it unchanged.
     */
    private int percent = 0;
    /**
     * Message codes for mHandler; each one posts the matching bottom-view string on EventBus and
     * swaps the device image.
     */
    private static final int REFRESH_WONLINE_VIEW = 40000;
    private static final int REFRESH_WOFFLINE_VIEW = 30000;
    /**
     * EventBus payloads telling subscribers to show the online or offline bottom view.
     */
    public static final String ONLINE_WBOTTOM_VIEW = "online_wbottom_view";
    public static final String OFFLINE_WBOTTOM_VIEW = "offline_wbottom_view";
    private ProgressBar pbPercent;
    private Boolean isNewVersion;
    /**
     * True while a SADP search is pending. It blocks a second search from a click, and it lets
     * only the first of message 1256 or 1257 act, because each handler clears it before doing
     * anything else.
     */
    private boolean isSearchSadp = false;
    /**
     * Disks from the last quota reply that are mounted and internal (external_disk == 0). It is
     * rebuilt on every reply with at least one disk.
     */
    private ArrayList<HSDiskList.DiskListBean> mInternalMountediskList;
    /**
     * The Wi-Fi hint dialog's builder. It is non-null only while that dialog is open, so
     * showConnectHomeWifiDialog cannot stack a second copy.
     */
    private CustomDialog.Builder builder;

    /**
     * Runs on the thread that created the fragment, so SADP search results, the delayed timeout
     * and update-check results are all applied to views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Offline: notifies the bottom view, and sets the offline image only if
                // onViewCreated has already found ivDevice.
                case REFRESH_WOFFLINE_VIEW:
                    //离线
                    EventBus.getDefault().post(OFFLINE_WBOTTOM_VIEW);
                    if (ivDevice != null)
                        ivDevice.setImageResource(R.mipmap.w100_offline);
                    break;
                case REFRESH_WONLINE_VIEW://在线
                    EventBus.getDefault().post(ONLINE_WBOTTOM_VIEW);
                    if (ivDevice != null)
                        ivDevice.setImageResource(R.mipmap.w100_online);
                    break;
                // Update-check result: arg1 carries the HTTP status and obj carries the JSON
                // header. The body is read only for status 200 and a header that has a "code"
                // field.
                case 11:
                    if (msg.arg1 == 200) {
                        JSONObject header = (JSONObject) msg.obj;
                        if (header.has("code")) {
                            try {
                                int code = (int) header.get("code");
                                String msgerr = (String) header.get("msg");
                                // code 0 means a valid reply. The check time is saved so that the
                                // 24-hour gate in the quota reply skips further checks until a day
                                // has passed.
                                if (code == 0) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "W100CheckUpdateTime", currentTimeMillis);
                                    String version = (String) header.get("version");
                                    int size = (int) header.get("size");
                                    // The reported version is compared with the installed
                                    // firmware; the result is stored as isW100HasUpdate, and the
                                    // manual-update dialog opens only when it is newer.
                                    Boolean isHasNew = UpdateUtil.isW100hasNewVersion(getActivity(), version);
                                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", isHasNew);
                                    HSDeviceUpdateBean mlinkUpdateBean = new Gson().fromJson(header.toString(), HSDeviceUpdateBean.class);
                                    if (isHasNew) {
                                        showUpdateDialog(mlinkUpdateBean);
                                    }
                                } else {
                                    Log.e("checkW100NeedUpdate: ", code + " " + msg);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("checkW100NeedUpdate: ", msg.toString());
                    }

                    break;
                // Timeout posted three seconds after a search starts. If 1256 arrived first,
                // isSearchSadp is already false and this does nothing.
                case 1257://扫描sadp设备超时，未找到设备
                    if (isSearchSadp) {
                        isSearchSadp = false;
                        // Restores the reconnect button, cancels any pending share, stops the
                        // search and marks the device as neither online nor logged in.
                        if (getActivity() != null) {
                            tv_reconnect.setEnabled(true);
                            tv_reconnect.setVisibility(View.VISIBLE);
                            tv_relogin.setVisibility(View.GONE);
                            tv_reconnect.setText(getActivity().getString(R.string.reconnect));
                            //设备断连，传输取消
                            onThirdShareConnectFail();
                            SadpConnect.stopW100Sadp();

                            SharedPreferencesUtil.setParam(getActivity(), "isOnline", false);
                            SharedPreferencesUtil.setParam(getActivity(), "isLogin", false);

                        }
                    }

                    break;
                // Device found by SADP. Clearing isSearchSadp first makes the pending 1257 timeout
                // a no-op.
                case 1256://扫描到sadp设备
                    if (isSearchSadp) {
                        isSearchSadp = false;
                        tv_reconnect.setEnabled(true);
                        // A waiting third-share task is handed to the device before the long
                        // connection is rebuilt.
                        onThirdShareConnectSuc();
                        //隐藏登陆按钮，主动联网提数据，msg通知

                        SadpConnect.stopW100Sadp();
                        // Stops the long connection, then builds a new one only when
                        // isW100NewLongConnectOnline is false, setting that flag so a later
                        // discovery does not build it again. The connection notice is sent only
                        // for identity "0".
                        if (getActivity() != null) {
                            HSEventManager.getInstance().stopLongConnection();
                            if (!HSApplication.isW100NewLongConnectOnline) {
                                HSEventManager.getInstance().buildLongConnection();
                                tv_reconnect.setVisibility(View.GONE);
                                HSApplication.isW100NewLongConnectOnline = true;
                                if (((String) SharedPreferencesUtil.getParam(getActivity(), "identity", "")).equals("0")) {
                                    HSEventManager.getInstance().eventNoticeConnection();
                                }
                            }
                            // With online and login flags stored, initData and initWifiTip redraw
                            // status and disk space for the reconnected device.
                            SharedPreferencesUtil.setParam(getActivity(), "isOnline", true);
                            SharedPreferencesUtil.setParam(getActivity(), "isLogin", true);
                            initData();
                            initWifiTip();
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Shared by the reconnect and relogin buttons; the action depends only on stored preferences,
     * never on which button was pressed.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean isW100Add = (Boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isW100Add", false);
            String access_token = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
            String identity = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
            // No device added: open the connect screen. Added but no access token: open login as
            // "admin" when identity is "0", otherwise as "guest". Added with a token: start a SADP
            // search unless one is already pending.
            if (isW100Add) {
                if (TextUtils.isEmpty(access_token)) {
                    Intent w100UserLogin = new Intent(getActivity(), HSWDeviceUserLoginActivity.class);
                    if (identity.equals("0")) {
                        w100UserLogin.putExtra("user", "admin");
                    } else {
                        w100UserLogin.putExtra("user", "guest");
                    }
                    startActivity(w100UserLogin);
                } else {
                    // The button is disabled and isSearchSadp set before searching, so repeated
                    // taps cannot start overlapping searches. The 1257 message three seconds later
                    // ends the search if nothing is found.
                    if (!isSearchSadp) {
                        tv_reconnect.setEnabled(false);
                        tv_reconnect.setText(getActivity().getString(R.string.h100_reconnecting));
                        isSearchSadp = true;
                        SadpConnect.searchW100DeviceBySadp(getActivity(), mHandler);
                        //扫不到sadp
                        mHandler.sendEmptyMessageDelayed(1257, 3000);
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), HSW100ConnectActivity.class);
                startActivity(intent);
            }
        }
    };

    private View contentView;
    private View offlineView;
    private View onlineView;
    private TextView tv_reconnect;
    private TextView tv_relogin;
    private View view;

    public static final int PERMISSION_GRID = 2;
    /**
     * Never assigned in this class, so it stays 0 and the log in launchActivity always reads the
     * first entry of MainActivity.mDeiviceList.
     */
    private int currentItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Labels are resolved here, in the same order as localIcon, because the adapter in
        // onViewCreated needs both arrays.
        localIconName = new String[]{
                mContext.getString(R.string.all),
                mContext.getString(R.string.img),
                mContext.getString(R.string.video),
                mContext.getString(R.string.music),
                mContext.getString(R.string.doc),
                mContext.getString(R.string.coming_soon),
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation. It is detached from any old parent
        // first, because a View that still has a parent cannot be added to a new container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_wdevice, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, before initData uses them; until then setBackground and the
        // quota callback return early on null views.
        contentView = view.findViewById(R.id.ll_fragment);
        tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        tvCapacityInfo = (TextView) view.findViewById(R.id.tvCapacityInfor);
        onlineView = view.findViewById(R.id.online_view);
        offlineView = view.findViewById(R.id.offline_view);
        tv_reconnect = (TextView) view.findViewById(R.id.tv_reconnect);
        tv_relogin = (TextView) view.findViewById(R.id.tv_relogin);
        mGridView = (GridView) view.findViewById(R.id.gv_content);
        tv_reconnect.setOnClickListener(onClickListener);
        tv_relogin.setOnClickListener(onClickListener);
        pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);
        ivDevice = (ImageView) view.findViewById(R.id.iv_device);
        // Starts with the online image; initData and the handler switch it to offline once the
        // state is known.
        ivDevice.setImageResource(R.mipmap.w100_online);
        mLocalOnlineGridViewAdapter = new HSGridViewAdapter(mContext, localIcon, localIconName);
        mGridView.setAdapter(mLocalOnlineGridViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WDeviceFragment");
        // Registered here and unregistered in onStop.
        HSToggleDeviceListenerManager.getInstance().registerListener(this);
        // The Wi-Fi hint is skipped during a SADP search, because a successful search calls
        // initWifiTip itself from message 1256.
        if (!isSearchSadp) {
            initWifiTip();
        }
        // A pending third-share task forces a fresh device search on every resume. The transfer
        // continues from message 1256 or from the quota reply, and message 1257 cancels it.
        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
        if (thirdShareManager.getFileItems().size() > 0) {
            if (thirdShareManager.isHaveTask()) {
                isSearchSadp = true;
                SadpConnect.searchW100DeviceBySadp(getActivity(), mHandler);
                //扫不到sadp
                mHandler.sendEmptyMessageDelayed(1257, 3000);
            }
        }
        // Runs even while a search is pending, so status and disk space are drawn from the stored
        // state at once.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WDeviceFragment");
    }

    /**
     * @Description:显示wifi连接提示
     */
    public void initWifiTip() {
        // Only firmware that HSW100Util.isNewW100Version accepts for "V1.0.5" gets the hint. Once
        // either dialog button sets isTipedHomeWifi, loadCurrentWlan is never called again.
        boolean isTipedHomeWifi = (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isTipedHomeWifi", false);
        String identity = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
        //新版本固件才提示连到路由器
        isNewVersion = HSW100Util.isNewW100Version(mContext, "V1.0.5");
        if (isNewVersion) {
            if (!isTipedHomeWifi) {
                loadCurrentWlan();
            }
        }
    }

    /**
     * @Description:刷新设备在线状态和磁盘空间
     */
    public void initData() {
        // Both values default to empty strings. The quota request at the end needs both to be
        // non-empty.
        String saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String access_token = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        // The firmware check chooses the status path: newShowView for new firmware, or a gateway
        // reachability probe for older firmware that has a token. Older firmware without a token
        // skips both and only wires the grid.
        isNewVersion = HSW100Util.isNewW100Version(HSApplication.mContext, "V1.0.5");
        if (isNewVersion) {
            // A call that comes while the fragment is not attached stops here, before newShowView
            // touches views and resources.
            if (!(isAdded() && !isDetached())) {
                return;
            }
            // For new firmware, listeners and the quota request are set up only when newShowView
            // reports the device online.
            boolean b = newShowView();
            if (!b) {
                return;
            }
        } else if (access_token != null && access_token.length() != 0) {
            // Older firmware: with a token but no stored gateway the device is shown offline and
            // nothing else runs.
            if (saveGateway == null || saveGateway.length() <= 0) {
                setBackground(-1);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null)
                    ivDevice.setImageResource(R.mipmap.w100_offline);
                return;
            } else {
                // showView changes the UI only when the probe fails; if the device answers, the
                // layout is left as it is until the quota reply arrives.
                showView(saveGateway);
            }
        }
        // mGridView is null until onViewCreated has run.
        if (mGridView == null) {
            return;
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // From API 23 on, storage permission is requested at runtime first, under request
                // code PERMISSION_GRID; the tapped position is not kept, so the grid is not opened
                // after the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasStoragePermission = PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!hasStoragePermission) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_GRID);
                    } else {
                        launchActivity(position);
                    }
                } else {
                    launchActivity(position);
                }
            }

        });
        // Consuming ACTION_MOVE keeps the GridView from scrolling while taps still go through.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true;
                }
                return false;
            }
        });
        // Example request: a gateway G sends GET G/rest/1.0/quota with access_token and
        // action=get_space.
        if (saveGateway.length() > 0 && access_token.length() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", access_token);
            params.put("action", "get_space");
            //获取磁盘空间
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {


                // Views are read inside this callback because the reply may arrive after they are
                // gone; the guard on the next line drops it in that case.
                @Override
                public void onSuccess(int statusCode, HSDiskList list) {
                    // The response can arrive after the views have gone, so it is dropped unless
                    // the fragment is attached and every view it touches is still present.
                    if (!isAdded() || offlineView == null || onlineView == null || pbPercent == null || tvNumber == null || tvCapacityInfo == null || ivDevice == null) {
                        return;
                    }
                    KLog.d("jwf", "onSuccess: " + list.toString());
                    List<HSDiskList.DiskListBean> diskList = list.getDisk_list();
                    // A null disk list means the device is treated as offline. A list that is
                    // present but empty still counts as online, with zero capacity.
                    if (diskList != null) {
                        // A usable quota reply is taken as proof that the long connection works.
                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", true);
                        if (diskList.size() > 0) {
                            mInternalMountediskList = new ArrayList<>();
                            // Keeps disks whose status equals "mounted" and whose external_disk is
                            // 0. Status is compared with equals on the bean's value, so the string
                            // must match exactly, case included.
                            for (int i = 0; i < diskList.size(); i++) {//找出挂载状态的且为内置盘的数据
                                if (diskList.get(i).getStatus().equals("mounted") && diskList.get(i).getExternal_disk() == 0) {
                                    mInternalMountediskList.add(diskList.get(i));
                                }
                            }
                            if (mInternalMountediskList.size() > 0) {
                                // Sums totals and used bytes, skipping disks that report a total
                                // of 0.
                                float used = 0;
                                float totalSpace = 0;
                                for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                    HSDiskList.DiskListBean diskListBean = mInternalMountediskList.get(i);
                                    long internalSpace = diskListBean.getTotal_space();
                                    long internalUsed = diskListBean.getUsed();
                                    if (internalSpace != 0) {
                                        used += (float) internalUsed;
                                        totalSpace += (float) internalSpace;
                                    }

                                }
                                // res is free space. Example: total 1000 and used 250 give res
                                // 750, percent round(75.0) = 75 and progress 25, so the bar shows
                                // the used share while the text shows the free share.
                                float res = totalSpace - used;
                                percent = Math.round(((res) / totalSpace) * 100);
                                // Clamping covers replies where used exceeds total. If every disk
                                // was skipped, 0/0 is NaN and Math.round turns it into 0.
                                if (percent < 0) {
                                    percent = 0;
                                } else if (percent > 100) {
                                    percent = 100;
                                }
                                pbPercent.setProgress(100 - percent);
                                // Free and total space are stored as floats for other screens to
                                // read.
                                SharedPreferencesUtil.setParam(getActivity(), "w100Used", res);
                                SharedPreferencesUtil.setParam(getActivity(), "w100StorageSpace", totalSpace);
                                tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
                                tvCapacityInfo.setText(getString(R.string.available) + " " + ToolUtils.formatSize(getActivity(), res) + " / " + getString(R.string.total) + " " + ToolUtils.formatSize(getActivity(), totalSpace));
                                setBackground(percent);
                                ivDevice.setImageResource(R.mipmap.w100_online);
                                mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                                // The first mounted internal disk becomes the default diskPath.
                                JalvoraSharedPreference.setParam(HSApplication.getInstance(), "diskPath", mInternalMountediskList.get(0).getDisk_path());
                            } else {
                                // Mounted disks exist but none is internal: the previous percent
                                // value is shown with 0 / 0 capacity.
                                pbPercent.setProgress(100 - percent);
                                tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
                                tvCapacityInfo.setText(getString(R.string.available) + "0" + " / " + getString(R.string.total) + "0");
                                setBackground(0);
                                ivDevice.setImageResource(R.mipmap.w100_online);
                                mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                            }
                        } else {
                            // Empty disk list: gauge, number and capacity all show zero, but the
                            // device stays marked online.
                            pbPercent.setProgress(0);
                            tvNumber.setText(String.valueOf(0));
                            tvCapacityInfo.setText(getString(R.string.available) + "0" + " / " + getString(R.string.total) + "0");
                            setBackground(0);
                            ivDevice.setImageResource(R.mipmap.w100_online);
                            mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                        }
                        // A waiting third-share task starts once disk space has been read.
                        // "LOAd_FINISH" tells subscribers to drop their loading view.
                        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
                        if (thirdShareManager.getFileItems().size() > 0) {
                            if (thirdShareManager.isHaveTask()) {
                                //设备连接成功，开始传输,取消loading
                                EventBus.getDefault().post("LOAd_FINISH");
                                thirdShareManager.setDevice(R.string.w100);
                                thirdShareManager.getDiskState(getActivity());
                            }
                        }

                        // 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, so an update check runs at most
                        // once a day, counted from the last successful check saved in handler case
                        // 11.
                        if (System.currentTimeMillis() > (long) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "W100CheckUpdateTime", 0l) + 1 * 24 * 60 * 60 * 1000) {

                            String identity = (String) SharedPreferencesUtil.getParam(getActivity(), "identity", "");
                            //管理员登陆且路由器固件版本支持时检查更新
                            if (identity != null && identity.equals("0")) {
                                // Only identity "0" checks, only when firmware passes the
                                // VERSION_W100_HAS_CHECKUPDATE test and UpdateUtil says the device
                                // is a W100 router. Firmware passing the "V1.0.6_Build_171106"
                                // test uses the newer check routine. mHandler is passed in, and
                                // its case 11 parses a header with status 200.
                                if (HSW100Util.isCheckNewVersion(getActivity(), HSApplication.VERSION_W100_HAS_CHECKUPDATE)) {
                                    if (UpdateUtil.isW100Router()) {
                                        if(HSW100Util.isCheckNewVersion(getActivity(), "V1.0.6_Build_171106"))
                                            UpdateUtil.checkNewW100NeedUpdate(getActivity(), mHandler);
                                        else
                                            UpdateUtil.checkW100NeedUpdate(getActivity(), mHandler);
                                    }

                                }
                            }
                        }
                    } else {
                        // A reply without a disk list shows the plain offline layout (-1).
                        setBackground(-1);
                        mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                        if (ivDevice != null)
                            ivDevice.setImageResource(R.mipmap.w100_offline);
                    }

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.d("jwfgetspace", "onFailure:wdevicefragment statusCode " + statusCode + "  response  " + response.toString());
                    // A waiting share task is cancelled outright: the loading view is dropped, a
                    // retry dialog opens, and the items and task flag are cleared.
                    ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
                    if (thirdShareManager.getFileItems().size() > 0) {
                        if (thirdShareManager.isHaveTask()) {
                            EventBus.getDefault().post("LOAd_FINISH");
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setTitle(getActivity().getString(R.string.connect_and_try_again));
                            builder.setPositiveButton(getActivity().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                            builder.create().show();
                            //设备连接失败，取消传输
                            thirdShareManager.clearFileItem();
                            thirdShareManager.setHaveTask(false);
                        }
                    }
                    // After the shared failure handling, the gateway is probed, so a failed
                    // request only turns the UI offline when the device is also unreachable.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,response);
                    //自行检测设备是否在线，以提示用户
                    String saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
                    if (saveGateway != null && saveGateway.length() > 0) {
                        showView(saveGateway);
                    }
                }
            });
        }
    }

    /**
     * Runs on SADP timeout. It cancels any pending share items, whether or not a task flag is set,
     * and it leaves that flag as it is.
     */
    private void onThirdShareConnectFail() {
        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
        if (thirdShareManager.getFileItems().size() > 0) {
            EventBus.getDefault().post("LOAd_FINISH");
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.connect_and_try_again));
            builder.setPositiveButton(getActivity().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            builder.create().show();
            //设备连接失败，取消传输
            ThirdShareManager.getInstance().clearFileItem();
        }
    }

    /**
     * Runs when SADP finds the device; it starts a pending transfer only when both items and the
     * task flag are present.
     */
    private void onThirdShareConnectSuc() {
        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
        if (thirdShareManager.getFileItems().size() > 0) {
            if (thirdShareManager.isHaveTask()) {
                //设备连接成功，开始传输
                thirdShareManager.setDevice(R.string.w100);
                thirdShareManager.getDiskState(getActivity());
            }
        }
    }

    /**
     * @param response
     * @Description:检测下是否在线，以确定更改UI
     */
    private void showView(String response) {
        // Drops the first seven and the last three characters of the stored gateway, so a
        // 20-character string yields characters 7 to 16. A string shorter than 10 characters makes
        // substring throw.
        String ip = response.substring(7, response.length() - 3);
        KLog.e("jwf", "wdevice ip: " + ip);
        // Probes the address with a 500 ms limit. Only a failed probe changes anything; it shows
        // the plain offline layout and clears isLongConnectionBuild.
        boolean connected = HSW100Util.isIpReachable(ip, 500);
        if (!connected) {
            setBackground(-1);
            mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
            if (ivDevice != null)
                ivDevice.setImageResource(R.mipmap.w100_offline);
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", false);
        }
    }

    private void launchActivity(int position) {

        // Position 5 is the "coming soon" entry and opens nothing.
        if (position != 5) {
            // Upload disk info is prepared before HSFileActivity opens. The index selects the
            // category tab, and the device list plus R.string.w100 identify the device.
            HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HSFileActivity on the task instead of
            // stacking a new one.
            Intent intent = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("index", position);
            intent.putExtra("currentItem",R.string.w100);
            intent.putIntegerArrayListExtra("mDeiviceList",MainActivity.mDeiviceList);
            Log.d("jwfcurrentitem","currentItem: "+currentItem+"==="+String.valueOf(MainActivity.mDeiviceList.get(currentItem)));
            // The result comes back under PERMISSION_GRID, the same code used for the permission
            // request.
            startActivityForResult(intent, PERMISSION_GRID);
        }
    }


    //true-在线，false-离线
    private boolean newShowView() {
        // Returns true only with a token, a stored gateway and isW100NewLongConnectOnline set;
        // every other path returns false, and only some paths change the UI.
        String saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String access_token = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        Boolean isW100Add = (Boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isW100Add", false);
        boolean isOnline = false;
        if (access_token == null || access_token.length() == 0) {
            // No token and a device added: offline layout with relogin (-2). No token and no
            // device added: the UI is not touched.
            if (isW100Add) {
                setBackground(-2);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null)
                    ivDevice.setImageResource(R.mipmap.w100_offline);
            }
        } else {
            // Token but no gateway: plain offline layout (-1).
            if (saveGateway == null || saveGateway.length() <= 0) {
                setBackground(-1);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null)
                    ivDevice.setImageResource(R.mipmap.w100_offline);
            } else {
                // Same trimming as in showView; the resulting ip is passed to the probe on the
                // online path only.
                String ip = saveGateway.substring(7, saveGateway.length() - 3);
                // Online is decided by the long-connection flag alone; the probe result is not
                // used. The reconnect button is hidden.
                if (HSApplication.isW100NewLongConnectOnline) {
                    boolean connected = HSW100Util.isIpReachable(ip);
                    tv_reconnect.setVisibility(View.GONE);
                    isOnline = true;
                } else {
                    // Token and gateway but no long connection: offline layout with reconnect
                    // (-3), which message 1256 can later recover.
                    setBackground(-3);
                    mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                    if (ivDevice != null)
                        ivDevice.setImageResource(R.mipmap.w100_offline);
                }
            }
        }
        // isLongConnectionBuild always mirrors the returned value.
        if (isOnline) {
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", true);
        } else {
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", false);
        }
        return isOnline;
    }

    /**
     * Takes a free-space percentage or a status code: -1 offline, -2 offline with relogin, -3
     * offline with reconnect, and 0..100 online. The online branches above 20 and from 0 to 20
     * currently look the same.
     */
    public void setBackground(int w100Percent) {

        KLog.d("jwfhahahha", "setBackground: 5");
        // Returns early until onViewCreated has found the views, so early calls from initData do
        // nothing.
        if (offlineView == null || onlineView == null || contentView == null) {
            return;
        }
        KLog.d("jwfhahahha", "setBackground: 6");
        if (w100Percent > 20) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
            ivDevice.setImageResource(R.mipmap.w100_online);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (w100Percent == -1) {
            KLog.d("jwfhahahha", "setBackground: 7");
            offlineView.setVisibility(View.VISIBLE);
            tv_relogin.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (w100Percent == -3) {
            KLog.d("jwfhahahha", "setBackground: 7");
            offlineView.setVisibility(View.VISIBLE);
            tv_reconnect.setVisibility(View.VISIBLE);
            tv_reconnect.setText(getString(R.string.reconnect));
            tv_relogin.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (w100Percent == -2) {
            offlineView.setVisibility(View.VISIBLE);
            tv_relogin.setVisibility(View.VISIBLE);
            tv_reconnect.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (w100Percent <= 20 && w100Percent >= 0) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
            ivDevice.setImageResource(R.mipmap.w100_online);
            contentView.setBackgroundResource(R.drawable.background_color);
        }

    }

    /**
     * Writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
    }

    /**
     * The fragment is registered with the toggle manager, but device toggles do nothing here.
     */
    @Override
    public void toggleDevice(HSDeviceBean mCurrentDevice) {

    }


    /**
     * @return:void
     * @Description:检测wifi是否连接了家里的路由器
     */
    private void loadCurrentWlan() {
        // Runs only when a gateway is stored; an empty token is still sent.
        final String saveGateway = (String) SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        String access_token = (String) SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("access_token", access_token);
            params.put("action", "get_current_wifi");
            // Example request: a gateway G sends GET G/rest/1.0/config with
            // action=get_current_wifi; the reply's "ssid" is the router's Wi-Fi name.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // isAdded guards getActivity, which returns null after detach.
                    if (response.has("ssid") && isAdded()) {
                        String currentWifiName = "";
                        try {
                            currentWifiName = response.getString("ssid");
                            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo winfo = wifiManager.getConnectionInfo();
                            // Android reports the phone's SSID wrapped in quotes when it can be
                            // read as text, so contains matches the router name inside them. A
                            // phone already on that network sees no dialog.
                            if (!winfo.getSSID().contains(currentWifiName)) {
                                //当前路由器名称和连接的wifi名称不一致，提示用户可以连接家里wifi
                                showConnectHomeWifiDialog(currentWifiName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            });
        }
    }


    /**
     * @param bean
     * @return:void
     * @Description:手动更新弹窗
     */
    private void showUpdateDialog(HSDeviceUpdateBean bean) {
        // The dialog gets the update bean parsed from the full check header.
        W100ManualUpdateDialog mlinkManualUpdateDialog = new W100ManualUpdateDialog(getActivity(), bean);
        mlinkManualUpdateDialog.show();
    }

    /**
     * @param currentWifiName
     * @return:void
     * @Description:弹出连接家里wifi对话框
     */
    private void showConnectHomeWifiDialog(String currentWifiName) {
        // A non-null builder means the dialog is already showing, so repeated checks don't open
        // another copy.
        if (builder == null) {
            builder = new CustomDialog.Builder(getActivity());
            // The router's Wi-Fi name fills both placeholders in the message.
            builder.setMessage(String.format(getString(R.string.w100_wifi_need_change_message), currentWifiName, currentWifiName));
            builder.setPositiveButton(getString(R.string.to_connect),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button sets isTipedHomeWifi, which stops initWifiTip from
                            // checking again, and clears builder so a later call can build a fresh
                            // dialog.
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isTipedHomeWifi", true);
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                            builder = null;
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isTipedHomeWifi", true);
                            dialog.dismiss();
                            builder = null;
                        }
                    });
            // Dismissing the dialog without a button, if CustomDialog allows it, leaves builder
            // set, and no further hint is shown while this fragment instance lives.
            builder.create().show();
        }

    }
}
