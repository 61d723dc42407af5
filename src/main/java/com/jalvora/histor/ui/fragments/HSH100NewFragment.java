/*
 * Runs the home screen for the currently selected storage device. It shows capacity, shortcut
 * tiles, a plugin grid, a recent-activity feed and popups for newly inserted external devices.
 * Lifecycle callbacks and EventBus string events call refreshData, initData and refreshView. These
 * send HTTP requests to the saved gateway with the device token, then write the replies into
 * views, SharedPreferences and the stored device record. IPC, firmware and disk-list results come
 * back as messages to mHandler and into handlerMessage, which often starts the next request.
 * Static fields such as used, storageSpace and isGetH100Info, and flags on HSApplication, carry
 * state between calls and fragment instances.
 */
package com.jalvora.histor.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.HSTestActivity;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.bean.HSRepairFirmwareBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.HSHardDiskManagementBeanList;
import com.jalvora.histor.bean.h100.RecentNewsListBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.babyAlbum.main.BabyAlbumMainActivity;
import com.jalvora.histor.h100.contacts.ui.ContactBackupActivity;
import com.jalvora.histor.h100.event.LatestNewsMessage;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
import com.jalvora.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.jalvora.histor.h100.firwareupgrade.update.InstallPackageManager;
import com.jalvora.histor.h100.newVideo.videolist.VideoActivity;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.jalvora.histor.interfaces.HSToggleDeviceListenerManager;
import com.jalvora.histor.interfaces.IToggleDeviceListener;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.presenter.HSH100Contract;
import com.jalvora.histor.presenter.HSH100Presenter;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.transferlist.internalcopy.HSH100InternalCopyManager;
import com.jalvora.histor.transferlist.internalcopy.HSH100TaskManager;
import com.jalvora.histor.transferlist.internalcopy.HSInternalCopyManager;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSBdpanActivity;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.HSNetErrorHelpActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadTaskListActivity;
import com.jalvora.histor.ui.activities.HSOfflineSpaceActivity;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.HSTaskManagerActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.cloudmove.HSCloudMoveActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCListActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetDefPwdActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetQuotaActivity;
import com.jalvora.histor.ui.activities.h100.HSH100DeviceStatusActivity;
import com.jalvora.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.jalvora.histor.ui.activities.iqiyi.HSIQiYiWebActivity;
import com.jalvora.histor.ui.adapters.h100.HSH100SmartLifeAdapter;
import com.jalvora.histor.ui.adapters.h100.LatestNewsRecyclerViewAdapter;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.ui.thirdshare.ThirdShareManager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.H100ForceUpdateDialog;
import com.jalvora.histor.ui.view.H100ManualUpdateDialog;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.H100EventSharedPreferencesUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View side of HSH100Contract. It also receives device switches through IToggleDeviceListener and
 * gets the messages posted to its HandlerUtils holder through handlerMessage.
 */
public class HSH100NewFragment extends Fragment implements HSH100Contract.View, IToggleDeviceListener, HandlerUtils.OnReceiveMessageListener {

    @BindView(R.id.ll_doc)
    LinearLayout doc;
    @BindView(R.id.ll_video)
    LinearLayout video;
    @BindView(R.id.ll_pic)
    LinearLayout pic;
    @BindView(R.id.ll_music)
    LinearLayout music;
    @BindView(R.id.ll_all)
    RelativeLayout all;
    @BindView(R.id.ll_backup)
    LinearLayout backup;
    @BindView(R.id.ll_disk)
    LinearLayout diskManger;
    @BindView(R.id.ll_offline_space)
    LinearLayout offlineSpace;
    @BindView(R.id.ll_recheck)
    LinearLayout reCheck;
    @BindView(R.id.ll_task_manager)
    LinearLayout taskManager;
    @BindView(R.id.connect_mode)
    TextView tvMode;
    @BindView(R.id.online_view)
    View onlineView;
    @BindView(R.id.tvNumber)
    TextView tvNumber;
    @BindView(R.id.scrollview)
    ScrollView scrollView;

    /**
     * Runtime simple class name, used as the log tag by getDiskStatus and the plugin disk query.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Set while the id-7 plugin's disk query is running. A second tap returns at once until
     * onSuccess, onFailure or an early exit clears it, so only one request of that kind runs at a
     * time.
     */
    Boolean isProcessing = false;

    @BindView(R.id.tvCapacityInfor)
    TextView tvCapacityInfo;
    @BindView(R.id.pb_percent)
    ProgressBar pbPercent;
    private RecyclerView latestNewsRecyclerView;
    private LatestNewsRecyclerViewAdapter latestNewsRecyclerViewAdapter;

    @BindView(R.id.latest_news_title)
    TextView latestNewsTitleTextView;

    @BindView(R.id.latest_news_nodata)
    RelativeLayout latestNewsNodataLayout;

    @BindView(R.id.iv_device)
    ImageView ivDevice;

    private PopupWindow popupWindow;
    private View popupView;

    private Unbinder unbinder;

    private View view;
    private Context mContext;
    private HSDeviceBean deviceBean;
    private Activity activity;
    /**
     * Static, so the last values survive when a new fragment instance is created. setBackground
     * fills both from the stored device record. getH100Status compares its freshly summed used
     * space with used to decide whether to rewrite the record and redraw.
     */
    private static float storageSpace, used;
    private HSH100Contract.Presenter mH100Presenter;
    /**
     * Reset to false in onResume. The next showPlugins call then asks the presenter for
     * refreshPlugins once and sets it to true, so each resume triggers one remote refresh however
     * often plugins are delivered.
     */
    private boolean mDataRefresh;
    /**
     * True when the phone itself has no network. It is passed to HSNetErrorHelpActivity as the
     * isPhoneError extra, so that screen can tell a phone-side problem from a device-side one.
     */
    private boolean isPhoneError = false;
    private Handler mHandler;
    /**
     * Request code for every file browser this fragment opens with startActivityForResult.
     */
    public static final int REQUEST_CODE_FILE = 0x2;
    /**
     * Message id for the disk list that getH100space posts back to mHandler.
     */
    private static final int GETH100SPACE = 0x37;
    private static final int CLICK_MESSAGE_DISMISS = 0x11;
    /**
     * Milliseconds before the first-scan popup and the external-device popup close by themselves.
     * Used by both the handler message and the Timer countdown.
     */
    private int CLICK_MESSAGE_SHOWING_LENGTH = 3 * 1000;
    /**
     * Static guard that is true while an IPC disk, quota or password query is running. The id-2
     * plugin tap starts a new query only when it is false. Each matching branch in handlerMessage
     * clears it, as do the failure paths of getH100space.
     */
    private static Boolean isGetH100Info = false;
    private CountTask mCountTask;
    private Timer mTimer;
    private int currentItem = 0;
    /**
     * Public static device id list. It is reloaded from SharedPreferences in onCreate and on every
     * tile click, and passed to launched activities as the mDeiviceList extra.
     */
    public static ArrayList<Integer> mDeiviceList;
    private boolean isLauncher = false;
    private boolean isFromLogin = false;
    private boolean isChangeDevice = false;
    /**
     * Set by getDiskStatus when any HDD reports a smart status of error. While it is true, message
     * 11 still records that a firmware update exists but does not open the manual update dialog.
     */
    private boolean smartError = false;

    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_net_error_tip)
    LinearLayout llNetErrorTip;

    @BindView(R.id.rl_external_device)
    RelativeLayout rl_external_device;
    @BindView(R.id.tv_external_device)
    TextView tv_external_device;
    private TextView tvExternalDeviceConnected;
    @BindView(R.id.ivExternalDeviceConnectedArrow)
    ImageView ivExternalDeviceConnectedArrow;

    private View ExternalDeviceConnectedPopupView;
    private PopupWindow ExternalDeviceConnectedPopupWindow;
    private View ArrowPopupView;
    private PopupWindow ArrowPopupWindow;
    private static final int EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_DISMISS = 0x12;
    private static final int EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_SHOW = 0x13;

    /**
     * Newest external-device log entry accepted by ExternalDevice. Its attribute name becomes the
     * PATH extra when the external-device tile or popup is tapped. toggleDevice sets it to null so
     * an entry from the previous device cannot be opened.
     */
    private RecentNewsListBean.RecentNewsBean externalDeviceBean;

    /**
     * Delay in milliseconds between accepting an external-device entry and showing its popup.
     */
    private int DELAY_SHOWING_LENGTH = 1000;

    private Gson gson = new Gson();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The activity is captured once as both context and activity. Later code, such as
        // restartH100Dialog, casts mContext back to Activity, so both fields must point to the
        // hosting activity.
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        activity = getActivity();
        mDeiviceList = SharedPreferencesUtil.getDeviceList(HSApplication.mContext, "deviceList");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field. A recreated view hierarchy therefore reuses the
        // same views, handler, ButterKnife bindings and popup windows instead of inflating new
        // ones.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_h100_new, container, false);
            mHandler = new HandlerUtils.HandlerHolder(this);
            unbinder = ButterKnife.bind(this, view);
            initPopupWindow(inflater);
            initExternalDeviceConnectedPopupWindow(inflater);
            initArrowPopupWindow(inflater);
        }

        // The cached view may still be attached to the container used last time. Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached here first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // A new presenter is built on every call with the application context. The instance is not
        // kept here; mH100Presenter is only assigned in setPresenter.
        new HSH100Presenter(mContext.getApplicationContext(), this);
        return view;
    }

    /**
     * Picks the device image and capacity-bar drawable by model. H90 and H101 have their own
     * images but share pb_h90_percent; every other model gets h100_online and pb_percent.
     */
    private void initTopBlueView() {
        if (StringDeviceUitl.isH90Device()) {
            ivDevice.setImageResource(R.mipmap.device_h90_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_h90_percent));
        } else if (StringDeviceUitl.isH101Device()) {
            ivDevice.setImageResource(R.mipmap.h101_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_h90_percent));
        } else {
            ivDevice.setImageResource(R.mipmap.h100_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_percent));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached view means onViewCreated can run more than once for one instance. The check
        // avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        KLog.d("fragmentLog", "onViewCreated");

        // The role comes from the stored device record. A missing record gives an empty role,
        // which this class treats the same as admin everywhere it checks role.
        deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        HSApplication.getInstance().isNeedRefreshToken = true;
        if (deviceBean == null) {
            role = "";
        } else {
            role = deviceBean.getUserName();
        }

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isLauncher = intent.getBooleanExtra("isLauncher", false);
            isFromLogin = intent.getBooleanExtra("is_from_login", false);
        }

        // Only admin or an empty role sees the plugin area at this point. For other roles,
        // showPlugins can make it visible again later if plugin 4 is in the list.
        if (!"admin".equals(role) && !"".equals(role)) {
            smartLife.setVisibility(View.GONE);
        } else {
            smartLife.setVisibility(View.VISIBLE);
        }

        // English environments get a one-column list and others a two-column grid. Both layout
        // managers refuse vertical scrolling, so the outer ScrollView handles all scrolling of the
        // page.
        if (RegionUtil.isEnglishEnvironment()) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            smartLifeView.setLayoutManager(linearLayoutManager);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mSmartLifeAdapter.getItemViewType(position);
                    // view type 1 takes the whole row
                    if (viewType == 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            };

            // Span index caching is only valid while getSpanSize depends on nothing but each
            // position's view type, as it does here.
            spanSizeLookup.setSpanIndexCacheEnabled(true);
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            smartLifeView.setLayoutManager(gridLayoutManager);
        }

        smartLifeView.setItemAnimator(new DefaultItemAnimator());
        smartLifeView.setNestedScrollingEnabled(false);
        mSmartLifeAdapter = new HSH100SmartLifeAdapter(mContext);

        smartLifeView.setAdapter(mSmartLifeAdapter);

        // The header and footer rows are added before any plugins arrive. showPlugins later
        // removes the footer or adds one again depending on the list and the role.
        setHeader(smartLifeView);
        setFooter(smartLifeView);

        // Posted so the scroll to the top runs after the first layout pass, when the content
        // height of the nested lists is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);//将滑动条定位至最上方
                }
            }
        });

        // View type 3 opens the plugin store and type 2 is a plugin tile; taps on any other type
        // do nothing.
        mSmartLifeAdapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = smartLifeView.getChildAdapterPosition(v);
                int viewType = mSmartLifeAdapter.getItemViewType(position);

                switch (viewType) {
                    case 3:
                        Intent intent = new Intent(getActivity(), HSPluginsActivity.class);
                        startActivity(intent);
                        break;
                    case 2: {
                        List<HSPluginBean> mPlugins = mSmartLifeAdapter.getmPlugins();
                        // The tapped adapter position counts the header row, so the plugin index
                        // is position minus one. Positions past the list size, an empty list, and
                        // position 0 all return early. Example: with three plugins, position 1
                        // selects plugin index 0 and position 3 selects index 2.
                        if (mPlugins == null || position > mPlugins.size()) {
                            return;
                        }
                        if (mPlugins.size() <= 0) {
                            return;
                        }
                        int pluginPosition = position - 1;
                        if (pluginPosition < 0) {
                            return;
                        }

                        HSPluginBean bean = null;
                        try {
                            bean = mPlugins.get(pluginPosition);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            return;
                        }

                        // getBelongDoneList equal to 1 means the tile opens its feature, chosen by
                        // plugin id. Any other value sends the bean to the presenter with action
                        // install. Opening a plugin also clears its success-tip flag.
                        if (bean.getBelongDoneList() == 1) {
                            bean.setShowSuccessTip(false);
                            if (1 == bean.getId()) {
                                UmAppUtil.onEventMainViewClick("iqiyi");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_iqiyi");
                                UmAppUtil.onEventPlugOpen("iqiyi");
                                Intent intent1 = new Intent(getActivity(), HSIQiYiWebActivity.class);
                                startActivity(intent1);
                            } else if (3 == bean.getId()) {
                                UmAppUtil.onEventMainViewClick("offline_download");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_offline_download");
                                UmAppUtil.onEventPlugOpen("offline_download");
                                Intent intent1 = new Intent(getActivity(), HSOfflineDownloadTaskListActivity.class);
                                startActivity(intent1);
                            } else if (5 == bean.getId()) {
                                UmAppUtil.onEventMainViewClick("cloudmoving");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_cloud_move");
                                UmAppUtil.onEventPlugOpen("cloudmoving");
                                Intent intent1 = new Intent(getActivity(), HSCloudMoveActivity.class);
                                startActivity(intent1);
                            } else if (2 == bean.getId()) {
                                UmAppUtil.onEventMainViewClick("ipc");
                                UmAppUtil.onEventPlugOpen("ipc");
                                // Id 2 starts the disk query only when the stored isOnline flag is
                                // true and no query is running. The result continues in
                                // handlerMessage through GETH100SPACE, then message 113, and for
                                // newer firmware message 117.
                                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false);
                                if (isH100Online) {
                                    if (!isGetH100Info) {
                                        getH100space();
                                    }
                                } else {
                                    ToastUtil.showShortToast(getString(R.string.device_offline));
                                }
                            } else if (4 == bean.getId()) {
                                UmAppUtil.onEventMainViewClick("baby_album");
                                UmAppUtil.onEventPlugOpen("baby_album");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baby_album");
                                Intent intent1 = new Intent(getActivity(), BabyAlbumMainActivity.class);
                                startActivity(intent1);
                            } else if (7 == bean.getId()) {
                                // Tap debounce for id 7. The flag is cleared on every exit of this
                                // path, including the missing-gateway return and the offline
                                // toast.
                                if (isProcessing) {
                                    return;
                                } else {
                                    isProcessing = true;
                                }
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_open");
                                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false);
                                KLog.e(TAG, "isH100Online:" + isH100Online);
                                if (isH100Online) {
                                    String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                    String h100Token = ToolUtils.getH100Token();
                                    if (saveGateWay == null || saveGateWay.length() <= 0) {
                                        isProcessing = false;
                                        return;
                                    }
                                    // The quota endpoint with action get_space returns the disk
                                    // list. An empty list shows a toast instead of opening
                                    // HSBdpanActivity.
                                    final String url = saveGateWay + "/rest/1.0/quota";
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", h100Token);
                                    params.put("action", "get_space");
                                    HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
                                        @Override
                                        public void onSuccess(int statusCode, HSH100DiskList response) {
                                            KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                                            if (response.getDisk_list().size() == 0) {
                                                ToastUtil.showShortToast(R.string.no_available_disk);
                                            } else {
                                                Intent intent = new Intent(getActivity(), HSBdpanActivity.class);
                                                startActivity(intent);
                                            }
                                            isProcessing = false;
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String errorMsg) {
                                            KLog.e(TAG, "查询H100磁盘列表信息异常：" + statusCode + " " + errorMsg);
                                            isProcessing = false;
                                            ToastUtil.showShortToast(R.string.network_anomaly);
                                        }
                                    });
                                } else {
                                    isProcessing = false;
                                    ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error, -1));
                                }
                            }

                        } else {
                            UmAppUtil.onEventMainViewClick("plugin_add");
                            MobclickAgent.onEvent(HSApplication.mContext, "plugin_more");
                            mH100Presenter.setPluginState(getActivity().getApplicationContext(), bean, "install", false);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        // The feed adapter must exist before refreshData, because doLatestNewsRequest and
        // loadLocalLatestNews both write into latestNewsRecyclerViewAdapter.
        initLatestNews(view);
        refreshData();
        // The disk health check runs here only when the screen was reached from login or the
        // launcher; after a device switch it runs from refreshView instead.
        if (isFromLogin || isLauncher) {
            showDiskError();
        }
    }


    private void setHeader(RecyclerView view) {
        // Inflated with the RecyclerView as parent but not attached, so the row gets layout params
        // from the RecyclerView; the adapter owns where it is placed.
        View header = LayoutInflater.from(mContext).inflate(R.layout.smart_life_header, view, false);
        mSmartLifeAdapter.addHeaderView(header);
    }

    private void setFooter(RecyclerView view) {
        View footer = LayoutInflater.from(mContext).inflate(R.layout.smart_life_footer, view, false);
        mSmartLifeAdapter.addFooterView(footer);
    }

    @OnClick({R.id.connect_mode, R.id.iv_device, R.id.ll_all, R.id.ll_backup, R.id.ll_disk, R.id.ll_doc, R.id.ll_music,
            R.id.ll_net_error_tip, R.id.ll_offline_space, R.id.ll_pic, R.id.ll_recheck, R.id.ll_task_manager,
            R.id.ll_video, R.id.rl_external_device, R.id.tv_add, R.id.tv_reLogin})
    public void onClick(View view) {
        // One handler serves every bound tile. Each click reloads the device list first, so
        // launched activities receive the current list.
        mDeiviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
        switch (view.getId()) {
            case R.id.ll_all:
                UmAppUtil.onEventMainViewClick("all_file");
                HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                // Compat.getCurrentAll supplies the all-files activity class. CLEAR_TOP with
                // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
                // The index extra differs by tile: 0 here, 3 for music, 2 for video and 4 for
                // documents.
                Intent intentOther1 = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentOther1.putExtra("index", 0);
                intentOther1.putExtra("currentItem", R.string.h100);
                intentOther1.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOther1, REQUEST_CODE_FILE);
                break;
            case R.id.ll_music:
                UmAppUtil.onEventMainViewClick("music");
                Intent intentOtherInfo2 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentOtherInfo2.putExtra("index", 3);
                intentOtherInfo2.putExtra("currentItem", R.string.h100);
                intentOtherInfo2.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOtherInfo2, REQUEST_CODE_FILE);
                break;
            case R.id.ll_video:
                HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);
                UmAppUtil.onEventMainViewClick("video");
                // result stays -1 when there is no device record or compareVersion throws, and -1
                // opens HSFileActivity. H90 and H101 skip the check by setting 1. Example: a
                // result of 0 or more against V1.6.0 opens VideoActivity, while a negative result
                // keeps the older file list.
                int result = -1;
                if (!StringDeviceUitl.isH90Device() && !StringDeviceUitl.isH101Device()) {
                    HSDeviceBean dev = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (dev != null) {
                        String hVersion = dev.getFirmwareVersion();
                        KLog.i("zyqfirm", "firmwareVersion1 : " + hVersion);
                        try {
                            result = HSH100Util.compareVersion(hVersion, "V1.6.0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    result = 1;
                }
                Intent intentOtherInfo3 = null;
                if (result >= 0) {
                    intentOtherInfo3 = new Intent(getActivity(), VideoActivity.class);
                } else {
                    intentOtherInfo3 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                intentOtherInfo3.putExtra("index", 2);
                intentOtherInfo3.putExtra("currentItem", R.string.h100);
                intentOtherInfo3.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOtherInfo3, REQUEST_CODE_FILE);
                break;
            case R.id.ll_pic:
                // Only the picture tile is protected against fast double taps. It passes
                // currentItem, which is 0, where the other tiles pass R.string.h100.
                if (!ToolUtils.isFastDoubleClick()) {
                    HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);
                    UmAppUtil.onEventMainViewClick("album");
                    Intent intentOtherInfo4 = new Intent(getActivity(), HSImageCategoryActivity.class);
                    intentOtherInfo4.putExtra("index", 0);
                    intentOtherInfo4.putExtra("currentItem", currentItem);
                    intentOtherInfo4.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                    startActivityForResult(intentOtherInfo4, REQUEST_CODE_FILE);
                }
                break;
            case R.id.ll_doc:
                UmAppUtil.onEventMainViewClick("doc");
                Intent intentOtherInfo5 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentOtherInfo5.putExtra("index", 4);
                intentOtherInfo5.putExtra("currentItem", R.string.h100);
                intentOtherInfo5.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOtherInfo5, REQUEST_CODE_FILE);
                break;
            case R.id.ll_backup:
                UmAppUtil.onEventMainViewClick("backup");
                startToStorage();
                break;
            case R.id.ll_disk:
                UmAppUtil.onEventMainViewClick("contactsSync");
                // Contact sync needs firmware at least V1.5.3_Build_180521. Below that, a dialog
                // offers a background update; accepting it marks the app as updating this SN and
                // changes the tile text. The method returns without opening contacts.
                if (!HSH100Util.isH100NewVersion(mContext, "V1.5.3_Build_180521")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage(StringDeviceUitl.getStringByDevice(R.string.version_too_low_tip, -1));
                    builder.setNegativeButton(
                            mContext.getString(R.string.later_tip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(
                            mContext.getString(R.string.background_update),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtil.showShortToast(mContext.getString(R.string.h100) + " " + mContext.getString(R.string.start_background_update));
                                    HSApplication.isH100DoingUpdate = true;
                                    HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
                                    UpdateUtil.startH100Update(HSApplication.getInstance(), null);
                                    tvContact.setText(getString(R.string.contact_uploading));
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return;
                }
                // Request code 0 here is matched in onRequestPermissionsResult. That method opens
                // ContactBackupActivity only if every requested permission was granted.
                if (Build.VERSION.SDK_INT >= 23) { // android6.0以上
                    // 判断是否有读写通讯录权限
                    if (PermissionUtil.hasPermission(mContext, Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS)) {
                        startActivity(new Intent(mContext, ContactBackupActivity.class));
                    } else {
                        // 申请读写通讯录权限
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS}, 0);
                    }
                } else { // android6.0以下
                    // 判断能否读取通讯录
                    ContentResolver cr = mContext.getContentResolver();
                    // Before API 23 there is no runtime prompt, so a null cursor from the contacts
                    // query is taken as missing access. A non-null cursor is closed before leaving
                    // the screen.
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                            null, null, null);
                    if (cur == null) {
                        PermissionUtil.showMissingPermissionDialog(mContext);
                    } else {
                        cur.close();
                        startActivity(new Intent(mContext, ContactBackupActivity.class));
                    }
                }
                break;
            case R.id.ll_offline_space:
                UmAppUtil.onEventMainViewClick("offline_space");
                // The local cache manager's data is cleared before the offline space screen opens.
                CacheDataManager.getLocalIns().clearData();
                Intent intentOffline = new Intent(getActivity(), HSOfflineSpaceActivity.class);
                intentOffline.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                intentOffline.putExtra("currentItem", R.string.local);
                intentOffline.putExtra("index", 0);
                startActivity(intentOffline);
                break;
            case R.id.ll_recheck:
                UmAppUtil.onEventMainViewClick("recheck");
                Intent intent0 = new Intent(mContext, HSDuplicateFileFinderActivity.class);
                intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent0);
                break;
            case R.id.ll_task_manager:
                UmAppUtil.onEventTaskManager("main");
                UmAppUtil.onEventMainViewClick("task_manager");
                Intent intent1 = new Intent(mContext, HSTaskManagerActivity.class);
                startActivity(intent1);
                break;
            case R.id.connect_mode:
                Intent mIntent = new Intent(getActivity(), HSTestActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_net_error_tip:
                startActivity(new Intent(getActivity(), HSNetErrorHelpActivity.class).putExtra("isPhoneError", isPhoneError));
                break;
            case R.id.tv_add:
                if (!"admin".equals(role) && !"".equals(role)) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HSPluginsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_reLogin:
                Intent intent2 = new Intent(getActivity(), HSLoginV3Activity.class);
                intent2.putExtra("from", "expired");
                intent2.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                // The current device is stored as ADDING_DEVICE before the login screen opens with
                // from set to expired and the INPUT_PASSWORD state.
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                startActivity(intent2);
                break;
            case R.id.iv_device:
                UmAppUtil.onEventMainViewClick("deviceIcon");
                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false);
                // The icon is disabled on the first tap, so repeated taps cannot open the status
                // screen twice. onResume makes it clickable again.
                if (isH100Online && ivDevice.isClickable()) {
                    ivDevice.setClickable(false);
                    Intent intentStatus = new Intent(getActivity(), HSH100DeviceStatusActivity.class);
                    startActivity(intentStatus);
                }
                break;
            case R.id.rl_external_device:
                // Same launch as the all-files tile, with a PATH extra taken from the recorded
                // external-device entry. Without a recorded entry the tap does nothing.
                if (externalDeviceBean == null) {
                    return;
                }
                HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                Intent intentOther = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentOther.putExtra("index", 0);
                intentOther.putExtra("currentItem", R.string.h100);
                intentOther.putExtra("PATH", externalDeviceBean.getAttrName());
                intentOther.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOther, REQUEST_CODE_FILE);
                break;
            default:
                break;
        }
    }

    /**
     * Copies in 1444-byte chunks. A missing source returns silently, and any IO exception is
     * printed rather than thrown, so callers get no signal of success or failure. The running byte
     * count is only printed.
     */
    public void copyFile(String oldPath$Name, String newPath$Name) {
        try {
            File oldFile = new File(oldPath$Name);
            if (!oldFile.exists()) {
                return;
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath$Name);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath$Name);
            byte[] buffer = new byte[1444];
            int byteSum = 0;
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                byteSum += byteRead;
                System.out.println(byteSum);
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.close();

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Recursive copy. It creates the target directories, copies each file with a 5 KB buffer and
     * recurses into subdirectories. If oldPath is not a readable directory, File.list returns null
     * and the resulting exception lands in the catch block; one failure stops the rest of the
     * copy.
     */
    public void copyFolder(String oldPath, String newPath) {
        try {
            new File(newPath).mkdirs(); //如果文件夹不存在则建立新文件夹
            String[] files = new File(oldPath).list();
            for (int i = 0; i < files.length; i++) {
                File temp = null;
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + files[i]);
                } else {
                    temp = new File(oldPath + File.separator + files[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" +
                            (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {
                    copyFolder(oldPath + "/" + files[i], newPath + "/" + files[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. An empty results array means the prompt was cancelled,
        // and any denied permission leaves the user on this screen with no message.
        switch (requestCode) {
            case 0:
                // 如果请求被取消，结果数组为空
                if (grantResults.length > 0) {
                    boolean isAllGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            isAllGranted = false;
                            break;
                        }
                    }
                    if (isAllGranted) {
                        startActivity(new Intent(mContext, ContactBackupActivity.class));
                    }
                }
                break;

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        KLog.d("fragmentLog", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Nothing is started when MainActivity was opened from login. Otherwise the online layout
        // is shown and the relogin button hidden. A launcher start with a connection already up
        // refreshes at once; every other case starts ConnectDevice.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null || mainActivity.isFromLogin) {
            return;
        }
        onlineShow();
        tv_relogin.setVisibility(View.GONE);
        if (!isLauncher) {
            ConnectDevice.getInstance().startConnect();
        } else {
            if (ConnectDevice.getInstance().isConnected) {
                refreshView();
            }
        }
    }

    //刷新各控件状态
    private void refreshData() {
        // Redraws the header and capacity from stored values first. It then requests the feed from
        // the network while the cached feed is shown, and finally reloads status and version
        // through initData. The network feed replaces the cached one when its reply arrives.
        initTopBlueView();
        setBackground();
        DeviceNameUtils.refreshDeviceName(mContext);
        doLatestNewsRequest();
        loadLocalLatestNews();
        HSH100Util.H100UseEZOpenSDK();
        initData();
    }

    /**
     * Restores the capacity views and hides the network tip. It does not touch the relogin button.
     */
    private void onlineShow() {
        initTopBlueView();
        tvCapacityInfo.setVisibility(View.VISIBLE);
        pbPercent.setVisibility(View.VISIBLE);
        llNetErrorTip.setVisibility(View.GONE);
    }

    /**
     * Shows the error tip and hides capacity. An exception in showErrorTip skips hiding the
     * capacity views, since both sit in the same try.
     */
    private void offlineShow() {
        try {
            showErrorTip();
            tvCapacityInfo.setVisibility(View.GONE);
            pbPercent.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Registers for device switches here and unregisters in onStop, then reloads status and
        // version on every return to the screen.
        super.onResume();
        HSToggleDeviceListenerManager.getInstance().registerListener(this);
        ivDevice.setClickable(true);
        DeviceNameUtils.refreshDeviceName(mContext);
        MobclickAgent.onPageStart("H100NewFragment");
        initData();

        // The first-scan popup is shown once, and the flag is cleared right away so it does not
        // appear again.
        if (SharedPreferencesUtil.getIFH100FirstScanedAndLogin(mContext)) {
            showPopupWindow(ivDevice);
            SharedPreferencesUtil.setIFH100FirstScanedAndLogin(mContext, false);
        }
        // Clearing mDataRefresh before mH100Presenter.start lets the next showPlugins request
        // exactly one plugin refresh.
        mDataRefresh = false;
        mH100Presenter.start();

        HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
        HSIPCUtil.getIPCCap(getActivity(), mHandler);
        APPCheckUpdate(this);
        // The phone-network tip is only ever shown here, never hidden; onlineShow and the
        // h100_online event hide it.
        isPhoneError = !HSWIFIUtil.isConnectNetwork(mContext);
        if (isPhoneError) {
            tvError.setText(mContext.getString(R.string.check_help_network_phone));
            llNetErrorTip.setVisibility(View.VISIBLE);
        }
    }

    private void getConncetMode() {
        tvMode.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H100NewFragment");
    }

    private void initLatestNews(View view) {
        // Nested scrolling is disabled so the feed scrolls with the outer ScrollView; the divider
        // uses the latest_news_divider drawable instead of the default.
        latestNewsRecyclerView = (RecyclerView) view.findViewById(R.id.latest_news_recyclerView);
        latestNewsRecyclerViewAdapter = new LatestNewsRecyclerViewAdapter(getActivity());
        latestNewsRecyclerView.setAdapter(latestNewsRecyclerViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestNewsRecyclerView.setLayoutManager(linearLayoutManager);
        latestNewsRecyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                latestNewsRecyclerView.getContext(),
                linearLayoutManager.getOrientation()
        );
        dividerItemDecoration.setDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.latest_news_divider, null));
        latestNewsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void latestNewsNodata() {
        latestNewsRecyclerView.setVisibility(View.GONE);
        latestNewsNodataLayout.setVisibility(View.VISIBLE);
    }

    private void latestNewsHasData() {
        latestNewsRecyclerView.setVisibility(View.VISIBLE);
        latestNewsNodataLayout.setVisibility(View.GONE);
    }

    //加载本地缓存数据
    private void loadLocalLatestNews() {
        // Does nothing until initLatestNews has created the adapter. A null cached list and an
        // empty one both show the no-data layout.
        if (latestNewsRecyclerViewAdapter != null) {
            List<RecentNewsListBean.RecentNewsBean> latestnews = H100EventSharedPreferencesUtil.getLatestnews(getActivity());
            if (latestnews != null) {
                KLog.i("zyq", "从本地缓存中读取" + latestnews.size() + "条");
                latestNewsRecyclerViewAdapter.addAllLatestNewsBean(latestnews);
                if (latestnews.size() == 0) {
                    latestNewsNodata();
                } else {
                    latestNewsHasData();
                }
            } else {
                latestNewsNodata();
            }
        }
    }

    //从网络请求数据
    private void doLatestNewsRequest() {
        // Returns when there is no token. A missing gateway builds the parameters but sends
        // nothing. Only admin or an empty role update the cache and the visible list, but the
        // external-device check runs on the returned log for every role. Parse errors, including a
        // missing log list, are printed and ignored, and a failed request is ignored.
        if (ToolUtils.isEmpty(ToolUtils.getH100Token())) return;
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_user_log");
        JsonResponseHandler jsonResponse = new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The role is read again when the reply arrives, because deviceBean may have
                // changed since the request was sent.
                String role = "";
                if (deviceBean != null) {
                    role = deviceBean.getUserName();
                }
                String recentNews = response.toString();
                try {
                    RecentNewsListBean recentNewsListBean = gson.fromJson(recentNews, RecentNewsListBean.class);
                    List<RecentNewsListBean.RecentNewsBean> logList = recentNewsListBean.getLogList();
                    if ("admin".equals(role) || "".equals(role)) {
                        //缓存到本地数据库
                        H100EventSharedPreferencesUtil.setLatestNews(getActivity(), logList);
                        KLog.i("zyq", "网络请求成功,缓存到本地数据库,共" + logList.size() + "条");
                        latestNewsRecyclerViewAdapter.addAllLatestNewsBean(logList);
                        if (logList.size() == 0) {
                            latestNewsNodata();
                        } else {
                            latestNewsHasData();
                        }
                    }
                    judgeExternalDeviceInserted(logList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }
        };

        if (saveGateWay != null && saveGateWay.length() > 0) {
            KLog.i("zyq", "主动请求首页动态10条列表消息");
            HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.1/config", params, jsonResponse);
        }
    }

    //接收新日志消息
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void receiveLatestNewsMessage(LatestNewsMessage newsMessage) {
        String role = "";
        if (deviceBean != null) {
            role = deviceBean.getUserName();
        }
        if ("admin".equals(role) || "".equals(role)) {
            if (latestNewsRecyclerViewAdapter != null) {
                // code -10000 asks for a reload from the device
                if (newsMessage.getCode() == -10000) {
                    doLatestNewsRequest();
                } else {
                    latestNewsHasData();
                    latestNewsRecyclerViewAdapter.addLatestNewsBean(newsMessage);
                    H100EventSharedPreferencesUtil.setLatestNews(getActivity(), latestNewsRecyclerViewAdapter.getNewsList());
                }
            }
        }
        List<RecentNewsListBean.RecentNewsBean> list = new ArrayList<RecentNewsListBean.RecentNewsBean>();
        list.add(new RecentNewsListBean.RecentNewsBean(newsMessage));
        judgeExternalDeviceInserted(list);
    }

    /**
     * Role of the current device user. "admin" or an empty string unlocks the full plugin area,
     * the feed and the add-plugin text.
     */
    private String role;
    /**
     * Gateway and token cached by initData and getDiskStatus. The version, module and storage
     * requests read these fields rather than fetching them again.
     */
    private String saveGateway;
    private String h100AccessToken;

    public void initData() {
        // Gateway and token are refreshed first because getH100Status and getH100Version read
        // them.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        getH100Status(saveGateway, h100AccessToken);
        getH100Version();
    }

    /**
     * 获取存储状态
     */
    private void getH100Status(String saveGateway, String access_token) {
        // Capacity query. A successful reply marks the device online, rebuilds the internal disk
        // list and the totals, updates the stored record and may start a once-a-day firmware
        // repair query. Failure code -1004 shows the relogin button and the offline view.
        getConncetMode();
        if (ToolUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.0/quota";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "get_space");
        // The mode parameter is sent only to firmware that supports V1.10.0.
        if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
            params.put("mode", "1");
        }
        HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                tv_relogin.setVisibility(View.GONE);
                KLog.e("Intercept", "隐藏重新登录按钮");
                Log.d("jwf", "onSuccess: " + response.toString());
                tvContact.setText(getString(R.string.contact_sync));
                // In sadp mode, a successful reply resumes a suspended heartbeat scheduler, or
                // schedules the heartbeat job if none exists.
                if ("sadp".equals(HSApplication.CONNECT_MODE)) {
                    if (HSApplication.getJobSchesuler() != null) {
                        if (HSApplication.getJobSchesuler().suspendFlag) {
                            HSApplication.getJobSchesuler().resume();
                        }
                    } else {
                        HeartBeatJob.scheduleJob();
                    }
                }

                float TotalSpace = 0;
                float UsedSpace = 0;
                int diskCount = 0;
                boolean spaceIsZero = true;
                List<HSH100DiskList.DiskListBean> disk_list = response.getDisk_list();
                // With a null disk list, the device is not marked online and the totals stay 0.
                // spaceIsZero stays true unless at least one disk reports the status mounted.
                if (disk_list != null) {
                    onlineShow();
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                    if (disk_list.size() > 0) {
                        List<HSH100DiskList.DiskListBean> mountedDiskList = new ArrayList<>();
                        for (int i = 0; i < disk_list.size(); i++) {
                            HSH100DiskList.DiskListBean diskListBean = disk_list.get(i);
                            if ("mounted".equals(diskListBean.getStatus())) {
                                mountedDiskList.add(diskListBean);
                            }
                        }

                        // 初始化磁盘根目录
                        StringUtil.initRootPath(disk_list);
                        diskCount = mountedDiskList.size();

                        // Example: three disks with statuses mounted, umount and mounted give
                        // diskCount 2 and spaceIsZero false, and 2 is stored as
                        // h100MountedDiskNum.
                        spaceIsZero = diskCount > 0 ? false : true;
                        SharedPreferencesUtil.setH100Param(mContext, "h100MountedDiskNum", diskCount);

                        mInternalMountediskList = new ArrayList<>();
                        boolean first = true;
                        for (int i = 0; i < disk_list.size(); i++) {
                            // Nicknames are cached under the SN joined with the disk type. Empty
                            // nicknames and disks with status umount are skipped.
                            if (!ToolUtils.isEmpty(disk_list.get(i).getDisk_nickname()) && !"umount".equals(disk_list.get(i).getStatus())) {
                                String diskId = HSDeviceInfo.CURRENT_SN + disk_list.get(i).getDisk_type();
                                HSApplication.diskNickMap.put(diskId, disk_list.get(i).getDisk_nickname());
                            }
                            String diskStatus = disk_list.get(i).getStatus();
                            KLog.i("jwzUpdate", "diskInfo:" + disk_list.get(i).getStatus());
                            HSH100DiskList.DiskListBean disk = disk_list.get(i);
                            // Disks with external_disk 0 form the internal list. The first one's
                            // path becomes the app-wide major disk path, which the firmware repair
                            // thread later passes to InstallPackageManager.
                            if (disk.getExternal_disk() == 0) {
                                mInternalMountediskList.add(disk_list.get(i));

                                if (first) {
                                    KLog.i("jwzUpdate", "根目录：" + disk_list.get(i).getDisk_path());
                                    HSApplication.H100_MajorDisk_Path = disk_list.get(i).getDisk_path();
                                    first = false;
                                }
                            }
                        }

                        if (mInternalMountediskList.size() > 0) {
                            for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                HSH100DiskList.DiskListBean diskInfo = mInternalMountediskList.get(i);
                                // Totals include internal disks except those with status "7" or a
                                // total of 0. Example: internal disks with used 20 of 100 and used
                                // 5 of 0 sum to used 20 and total 100.
                                if (!"7".equals(mInternalMountediskList.get(i).getStatus()) && !(diskInfo.getTotal_space() == 0)) {
                                    UsedSpace = UsedSpace + diskInfo.getUsed();
                                    TotalSpace = TotalSpace + diskInfo.getTotal_space();
                                }
                            }
                        }
                    }
                }

                deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                if (deviceBean == null) {
                    return;
                }
                // Compared with the static used value from the last setBackground. Only a change
                // in used space rewrites the stored record and redraws, so a change in total alone
                // is not written.
                if (UsedSpace != used) {
                    deviceBean.setUsedStorage(UsedSpace + "");
                    deviceBean.setTotalStorage(TotalSpace + "");
                    HSDeviceInfo.updateDevice(deviceBean);
                    setBackground();
                }
                HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
                if ("admin".equals(deviceBean.getUserName()) && !spaceIsZero) {
                    long sysTime = System.currentTimeMillis();
                    long recordTime = (Long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", 0L);
                    // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int. The repair
                    // query runs for admin with a mounted disk once a day has passed since the
                    // time saved by restartH100Dialog. The default of 0 means it runs the first
                    // time.
                    if (sysTime > recordTime + 24 * 3600 * 1000) {
                        HSFirwareUpgradeUtil.queryFirmwareVersionRepair(getActivity(), mHandler);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                try {
                    // -1004 shows the relogin button and the offline state. Any other failure only
                    // hides the button, and the capacity is redrawn from stored values either way.
                    if (statusCode == -1004) {
                        tv_relogin.setVisibility(View.VISIBLE);
                        KLog.e("Intercept", "显示重新登录按钮");
                        offlineShow();
                    } else {
                        tv_relogin.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setBackground();
                KLog.d("jwfgetspace", "onFailure:h100fragment statusCode " + statusCode + "  response  " + errorMsg.toString());
            }
        });
    }

    /**
     * Runs at most once a day from the device's stored check time, which must parse as a long; 0
     * makes it due at once. A missing firmware version triggers getH100FirmareVersion. Otherwise
     * it either forces an update or runs the normal check, which reports to mHandler.
     */
    private void checkUpdateOld() {
        HSDeviceBean mDeviceBeam = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (mDeviceBeam == null) return;
        String lastTime = mDeviceBeam.getCheckUpdateTime();
        long nowTime = System.currentTimeMillis();
        if (nowTime > (Long.parseLong(lastTime) + 24 * 3600 * 1000)) {
            String firmwareVersion = mDeviceBeam.getFirmwareVersion();
            KLog.i("jwzUpdate", "firmwareVersion:" + firmwareVersion);
            if (TextUtils.isEmpty(firmwareVersion)) {
                getH100FirmareVersion();
            } else {
                if (UpdateUtil.isNeedForceUpdate(firmwareVersion)) {
                    // A forced update needs at least one internal disk whose status is not "7".
                    // The loop stops at the first match, so count is 0 or 1. The check time is
                    // reset to 0 so the next call checks again, and the app-wide flag stops a
                    // second dialog from opening.
                    if (mInternalMountediskList.size() <= 0) return;
                    int count = 0;
                    for (int i = 0; i < mInternalMountediskList.size(); i++) {
                        if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                            count++;
                            break;
                        }
                    }
                    if (count > 0) {
                        mDeviceBeam.setCheckUpdateTime(String.valueOf(0));
                        HSDeviceInfo.updateDevice(mDeviceBeam);
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", 0L);
                        if (!HSApplication.isUpdateDialogShow) {
                            HSApplication.isUpdateDialogShow = true;
                            showForceUpdateDialog(null);
                        }
                    }
                } else {
                    UpdateUtil.checkH100NeedUpdate(getActivity(), mHandler);
                }
            }
        }
    }

    private void getH100Version() {
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.0/config";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym onSuccess: ", response.toString());
                int mem_size = 0;
                try {
                    // getString throws when version or versionID is missing, and that is caught.
                    // version_code stays null and mem_size stays 0 when absent. Because versionID
                    // is read last, the device record is already updated when it is missing.
                    String ver = response.getString("version");
                    String versionCode = null;
                    if (response.has("version_code")) {
                        versionCode = response.getString("version_code");
                    }
                    if (response.has("mem_size")) {
                        mem_size = response.getInt("mem_size");
                    }
                    HSDeviceBean deviceBeam = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (deviceBeam != null) {
                        deviceBeam.setFirmwareVersion(ver);
                        deviceBeam.setVersionCode(versionCode);
                        deviceBeam.setMemSize(mem_size);
                        HSDeviceInfo.updateDevice(deviceBeam);
                        ToolUtils.isSupportMqtt = HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212");
                    }

                    String versionID = response.getString("versionID");
                    if (versionID != null) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                // Failures are handed to responseFailureProc with the status code; nothing is
                // stored.
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    private void getH100FirmareVersion() {
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.0/config";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym onSuccess: ", response.toString());
                try {
                    int mem_size = 0;
                    String ver = response.getString("version");
                    String versionCode = null;
                    if (response.has("version_code")) {
                        versionCode = response.getString("version_code");
                    }

                    if (response.has("mem_size")) {
                        mem_size = response.getInt("mem_size");
                    }
                    // Only version strings containing "_" are evaluated. A forced version shows
                    // the dialog under the same disk rule as checkUpdateOld. Any other version
                    // updates the device record and then runs the normal update check. A null
                    // record returns before versionID is saved.
                    if (ver.contains("_")) {
                        if (UpdateUtil.isNeedForceUpdate(ver)) {
                            if (mInternalMountediskList.size() > 0) {
                                boolean needUpdate = false;
                                for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                    if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                                        needUpdate = true;
                                        break;
                                    }
                                }

                                if (needUpdate && !HSApplication.isUpdateDialogShow) {
                                    HSApplication.isUpdateDialogShow = true;
                                    showForceUpdateDialog(null);
                                }
                            }
                        } else {
                            HSDeviceBean mDeviceBeam = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            if (mDeviceBeam == null) return;
                            mDeviceBeam.setFirmwareVersion(ver);
                            mDeviceBeam.setVersionCode(versionCode);
                            mDeviceBeam.setMemSize(mem_size);
                            HSDeviceInfo.updateDevice(mDeviceBeam);
                            UpdateUtil.checkH100NeedUpdate(getActivity(), mHandler);
                        }
                    }

                    String versionID = response.getString("versionID");
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    public void showForceUpdateDialog(HSDeviceUpdateBean bean) {
        // A null bean uses the dialog constructor without update details, as the forced-update
        // paths in this class do.
        if (bean != null) {
            H100ForceUpdateDialog updateDialog = new H100ForceUpdateDialog(getActivity(), bean);
            updateDialog.show();
        } else {
            H100ForceUpdateDialog updateDialog = new H100ForceUpdateDialog(getActivity());
            updateDialog.show();
        }
    }

    private void showPopupWindow(final View archor) {
        // Width is 140 dp, or a third of the screen when the screen is no wider than three times
        // that. Example at density 3: 140 dp is 420 px, so a 1080 px screen gives 360 px and a
        // 1440 px screen gives 420 px.
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        final int dx = DensityUtil.dip2px(mContext, 100);
        final int dy = DensityUtil.dip2px(mContext, 85);
        int defaultWidth = DensityUtil.dip2px(mContext, 140);
        int realWidth = screenWidth > defaultWidth * 3 ? defaultWidth : screenWidth / 3;
        popupWindow.setWidth(realWidth);
        // Shown after layout via post, 100 dp right of and 85 dp above the anchor's bottom edge.
        // CLICK_MESSAGE_DISMISS closes it 3000 ms later through handlerMessage.
        view.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(archor, dx, -dy);
            }
        });
        mHandler.sendEmptyMessageDelayed(CLICK_MESSAGE_DISMISS, CLICK_MESSAGE_SHOWING_LENGTH);
    }

    private void hidePopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initPopupWindow(LayoutInflater inflater) {
        // Not focusable, so taps still reach the page. Outside touch is on, and PopupWindow needs
        // a background drawable before outside touches can dismiss it on older Android versions.
        popupView = inflater.inflate(R.layout.click_message_popup, null, false);
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
    }

    /**
     * 检查APP版本
     */
    public void checkAppVersion() {
        // Uses the cached module version when one is stored; otherwise it fetches one. Both paths
        // end in compareAppAndTutk.
        String tutkVersion = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "tutkVersion", "");
        if (!TextUtils.isEmpty(tutkVersion)) {
            compareAppAndTutk(tutkVersion);
        } else {
            getH100ModuleVersion();
        }
    }

    public void compareAppAndTutk(String tutkVersion) {
        // String.compareTo compares character by character, not numerically. Example: "1.2"
        // against "1.10" compares '2' with '1' and is positive. Any positive result opens the app
        // update dialog.
        int result = tutkVersion.compareTo(HSApplication.APP_TUTK);
        KLog.e("compareAppAndTutk:" + result + " " + tutkVersion + " " + HSApplication.APP_TUTK);
        if (result > 0) {
            showAppUpdate();
        }
    }

    private void showAppUpdate() {
        // Informational dialog with one confirm button; it starts no update itself.
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setTitle(getActivity().getString(R.string.update_title));
        builder.setMessage(getActivity().getString(R.string.app_update_tip));
        builder.setPositiveButton(getActivity().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 发现新版本，弹出手动升级弹窗
     */
    private void showUpdateDialog(HSDeviceUpdateBean bean) {
        // Guarded by the app-wide flag so only one update dialog is open. The check time is saved
        // in both the device record and the preferences, which makes checkUpdateOld wait another
        // day.
        if (!HSApplication.isUpdateDialogShow) {
            HSApplication.isUpdateDialogShow = true;
            H100ManualUpdateDialog dialog = new H100ManualUpdateDialog(getActivity(), bean);
            dialog.show();
            long sysTime = System.currentTimeMillis();
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            device.setCheckUpdateTime(String.valueOf(sysTime));
            HSDeviceInfo.updateDevice(device);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", sysTime);
        }
    }

    /**
     * 获取设备上的模块版本号
     */
    public void getH100ModuleVersion() {
        // A failed request stores "1.0", so later checks compare with that and do not fetch again.
        // A reply with a non-zero code stores nothing. A missing tut_ver key makes getString
        // throw, which skips the code check.
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.1/config";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_cap_info");
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym getH100ModuleVersion: ", response.toString());
                try {
                    int code = response.getInt("code");
                    String tutkVersion = response.getString("tutk_ver");
                    if (code == 0) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", tutkVersion);
                        compareAppAndTutk(tutkVersion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", "1.0");
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here pairs with mH100Presenter.start in onResume; unregistering the toggle
        // listener pairs with the registration there.
        mH100Presenter.detachView();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and runnables, including delayed popup shows and dismissals, so
        // none of them runs against unbound views. The Timer is cancelled as well.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (unbinder != null)
            unbinder.unbind();
        EventBus.getDefault().unregister(this);

        stopTimerTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 去掉Fragment状态的保存
    }

    /**
     * Worker for the firmware repair check. It stays non-null while running, so another message
     * 101 does not start a second worker.
     */
    private Thread firmwareThread;
    /**
     * Created on the first repair prompt and reused for later ones.
     */
    private H100ManualUpdateDialog firmwareDialog;

    /**
     * handle event
     *
     * @param s
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String s) {
        // sadp and zenvivio/tutk success also resume sharing and the presenter; baseone success only
        // refreshes data.
        if ("sadp_success".equals(s) || "zenvivio_tutk_success".equals(s)) {
            refreshData();
            refreshView();
        } else if ("baseone_success".equals(s)) {
            refreshData();
        } else if ("zenvivio_tutk_fail".equals(s)) {
            onThirdShareConnectFail();
        } else if ("changesuccess".equals(s)) {
            initData();
        } else if ("h100_online".equals(s)) {
            llNetErrorTip.setVisibility(View.GONE);
        } else if ("h100_offline".equals(s)) {
            if (HSApplication.getJobSchesuler() != null) {
                HSApplication.getJobSchesuler().suspend();
            }
            tv_relogin.setVisibility(View.GONE);
            if (llNetErrorTip != null && llNetErrorTip.getVisibility() == View.GONE) {
                showErrorTip();
            }
        } else if ("token_invalid".equals(s)) {
            if (HSApplication.getJobSchesuler() != null) {
                HSApplication.getJobSchesuler().suspend();
            }
            tv_relogin.setVisibility(View.VISIBLE);
            KLog.e("Intercept", "收到广播，显示重新登录按钮");
            offlineShow();
        }
    }

    private void refreshView() {
        // Resumes pending third-party share tasks and restarts the presenter. For login, launcher
        // or device-switch arrivals it checks disk health; the document check runs only for login
        // or launcher.
        onThirdShareConnectSuc();
        mH100Presenter.start();

        if (isFromLogin || isLauncher || isChangeDevice) {
            showDiskError();
            if (!isChangeDevice) {
                HSFileCacheManager.getInstance().initDocCheck(activity);
            }
        }
    }

    private void showErrorTip() {
        // The phone network is checked first. With a network, the tip stays hidden when the stored
        // record says the device is not logged in (0). This path reads the device record without a
        // null check.
        isPhoneError = !HSWIFIUtil.isConnectNetwork(mContext);
        if (isPhoneError) {
            tvError.setText(mContext.getString(R.string.check_help_network_phone));
            llNetErrorTip.setVisibility(View.VISIBLE);
        } else {
            tvError.setText(mContext.getString(R.string.check_help_unconnect_device));
            deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (deviceBean.getIsLogin() == 0) { // 尚未登录
                llNetErrorTip.setVisibility(View.GONE);
            } else {
                llNetErrorTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * third share
     */
    private void onThirdShareConnectFail() {
        // Acts only when share items are waiting. It posts LOAd_FINISH, shows a dialog and drops
        // the items, so the share is not retried automatically.
        if (ThirdShareManager.getInstance().getFileItems().size() > 0) {
            EventBus.getDefault().post("LOAd_FINISH");
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.connect_and_try_again));
            builder.setPositiveButton(activity.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
            builder.create().show();
            ThirdShareManager.getInstance().clearFileItem();
        }
    }

    private void onThirdShareConnectSuc() {
        ThirdShareManager thirdShareManager = ThirdShareManager.getInstance();
        // Continues a waiting share only when both items and a task exist, targeting this device
        // and then checking its disk state.
        if (thirdShareManager.getFileItems().size() > 0 && thirdShareManager.isHaveTask()) {
            thirdShareManager.setDevice(R.string.h100);
            thirdShareManager.getDiskState(activity);
        }
    }

    /**
     * 显示H100存储空间
     */
    public void setBackground() {
        // A missing record or unparsable values set both to 0. Example: used 30 of 100 gives
        // percent 0.7, pc 70, progress 30 and pc 70 passed to turnPercent. With total 0, (0 - 0) /
        // 0 is NaN, Math.round gives 0, so pc is 0 and the bar shows 100.
        try {
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            used = Float.parseFloat(device.getUsedStorage());
            storageSpace = Float.parseFloat(device.getTotalStorage());
        } catch (Exception e) {
            used = 0f;
            storageSpace = 0f;
        }

        float percent = (storageSpace - used) / storageSpace;
        int pc = Math.round(percent * 100);
        //可能存在used > totalSpace情况，避免为负增加校正
        if (pc < 0) {
            pc = 0;
        } else if (pc > 100) {
            pc = 100;
        }

        if (tvNumber != null && tvCapacityInfo != null) {
            try {
                pbPercent.setProgress(100 - pc);
                tvNumber.setText(ToolUtils.turnPercent(pc), TextView.BufferType.NORMAL);
                tvCapacityInfo.setText(getActivity().getString(R.string.available) + " " + ToolUtils.formatSize(getActivity(), (storageSpace - used)) + " / " + getActivity().getString(R.string.total) + " " + ToolUtils.formatSize(getActivity(), storageSpace));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (onlineView != null) {
            onlineView.setVisibility(View.VISIBLE);
            onlineView.setBackgroundResource(R.drawable.background_color);
        }

    }

    @BindView(R.id.smart_life)
    RecyclerView smartLifeView;
    @BindView(R.id.rl_smart_life)
    RelativeLayout smartLife;

    private HSH100SmartLifeAdapter mSmartLifeAdapter;

    @BindView(R.id.tv_reLogin)
    TextView tv_relogin;

    private void startToStorage() {
        // The backup tile cannot be clicked while the request runs. It is clickable again after
        // success, failure or a missing gateway. A disk of type disk_a or disk_b opens storage
        // management; otherwise a no-disk toast is shown.
        backup.setClickable(false);
        if (saveGateway == null || saveGateway.length() <= 0) {
            backup.setClickable(true);
            return;
        }
        final String url = saveGateway + "/rest/1.0/quota";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                backup.setClickable(true);
                mDisks = response.getDisk_list();
                if (mDisks != null && mDisks.size() > 0) {
                    boolean isEnternalDisk = false;
                    for (HSH100DiskList.DiskListBean disk : mDisks) {
                        if (disk.getDisk_type().equals("disk_a") || disk.getDisk_type().equals("disk_b")) {
                            isEnternalDisk = true;
                            break;
                        }
                    }
                    if (isEnternalDisk) {
                        startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.storage_management));
                    } else {
                        ToastUtil.showShortToast(R.string.no_available_disk);
                    }
                }else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (backup != null) {
                    backup.setClickable(true);
                }
                // Only -1004 goes to responseFailureProc; every other failure code shows the
                // network error toast.
                if (statusCode != -1004) {
                    ToastUtil.showShortToast(R.string.network_error);
                    return;
                }
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    private void startToHardDiskManage() {
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken)) return;
        final String url = saveGateway + "/rest/1.0/quota";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                KLog.e("wzy6 get_space: ", response.getDisk_list());
                if (getActivity().isFinishing()) {
                    return;
                }
                List<HSH100DiskList.DiskListBean> disk_list = response.getDisk_list();
                if (disk_list != null) {
                    boolean isEnternalDisk = false;
                    for (HSH100DiskList.DiskListBean disk : disk_list) {
                        if (disk.getDisk_type().equals("disk_a") || disk.getDisk_type().equals("disk_b")) {
                            isEnternalDisk = true;
                            break;
                        }
                    }
                    if (isEnternalDisk) {
                        Intent intent = new Intent(mContext, HSHardDiskManagementActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(R.string.no_available_disk);
                    }
                }else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (getActivity().isFinishing()) return;
                if (statusCode != -1004) {
                    ToastUtil.showShortToast(R.string.network_error);
                    return;
                }
                HSH100Util.responseFailureProc(mContext, statusCode);
            }
        });
    }

    @Override
    public void setPresenter(HSH100Contract.Presenter presenter) {
        // The only place mH100Presenter is assigned. Lifecycle calls such as start and detachView
        // assume it has run.
        mH100Presenter = presenter;
    }

    @Override
    public void showPlugins(List<HSPluginBean> mPlugins) {
        try {
            // An empty list shows the add text and drops the footer. The list is cleared before
            // being handed to the adapter.
            if (mPlugins.isEmpty()) {
                tvAdd.setVisibility(View.VISIBLE);
                mPlugins.clear();
                mSmartLifeAdapter.setPlugins(mPlugins);
                mSmartLifeAdapter.removeFooterView();
                mSmartLifeAdapter.notifyDataSetChanged();
            } else {
                setFooter(smartLifeView);
                // When isChineseMainLand is false, ids 1, 5 and 7 are removed, one match each.
                // Breaking right after remove stops the for-each iterator before it can throw
                // ConcurrentModificationException.
                if (!RegionUtil.isChineseMainLand()) {
                    for (HSPluginBean bean : mPlugins) {
                        if (1 == bean.getId()) {
                            mPlugins.remove(bean);
                            break;
                        }
                    }
                    for (HSPluginBean bean : mPlugins) {
                        if (5 == bean.getId()) {
                            mPlugins.remove(bean);
                            break;
                        }
                    }
                    for (HSPluginBean bean : mPlugins) {
                        if (7 == bean.getId()) {
                            mPlugins.remove(bean);
                            break;
                        }
                    }
                }

                // For any other role, the list is cut to plugin 4 alone when present; otherwise
                // the area is hidden. The footer is removed either way.
                if (!"admin".equals(role) && !"".equals(role)) {
                    Boolean pluginKept = false;
                    for (HSPluginBean bean : mPlugins) {
                        if (4 == bean.getId()) {
                            mPlugins.clear();
                            pluginKept = true;
                            mPlugins.add(bean);
                            break;
                        }
                    }
                    if (pluginKept) {
                        smartLife.setVisibility(View.VISIBLE);
                    } else {
                        smartLife.setVisibility(View.GONE);
                    }
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                } else {
                    smartLife.setVisibility(View.VISIBLE);
                }

                mSmartLifeAdapter.setPlugins(mPlugins);

                tvAdd.setVisibility(View.GONE);
                // Filtering can empty a list that started non-empty, so the empty-list handling is
                // repeated here.
                if (mPlugins.isEmpty()) {
                    tvAdd.setVisibility(View.VISIBLE);
                    mPlugins.clear();
                    mSmartLifeAdapter.setPlugins(mPlugins);
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                }
            }

            // Any exception above is printed and also skips this one-time refresh for the current
            // resume.
            if (!mDataRefresh) {
                mH100Presenter.refreshPlugins();
                mDataRefresh = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPluginsState(HSPluginBean plugin) {
        // The adapter updates the one changed plugin, then the whole list is redrawn.
        mSmartLifeAdapter.refreshCurrentPlugin(plugin);
        mSmartLifeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAddPluginError(HSPluginBean item, int code) {
        // Codes not listed leave an empty string, and an empty toast is still shown.
        // Device-specific texts come from getStringByDevice with -1.
        String result = "";
        switch (code) {
            case -2157:
                result = StringDeviceUitl.getStringByDevice(R.string.h100_no_available_disk, -1);
                break;
            case -2156:
                result = HSApplication.mContext.getString(R.string.update_plugin_failed);
                break;
            case -2155:
                result = HSApplication.mContext.getString(R.string.install_plugin_failed);
                break;
            case -2100:
            case -2101:
            case -1111100:
                result = StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1);
                break;
            case -2104:
                result = HSApplication.mContext.getString(R.string.disk_space_exception);
                break;
            default:
                break;
        }
        Toast toast = Toast.makeText(HSApplication.getInstance(), result, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void showDeviceUpdateView() {
        // getString and getActivity need an attached fragment, so nothing is shown once it is
        // detached.
        if (!isAdded()) {
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setTitle(StringDeviceUitl.getStringByDevice(R.string.update_plugin_need_update_device, -1));
        builder.setNegativeButton(getString(R.string.later_tip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.background_update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdateUtil.startH100Update(getActivity().getApplicationContext(), null);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void toggleDevice(HSDeviceBean bean) {
        // Order matters. State is reset and every running transfer, backup and request is
        // cancelled before the gateway is cleared. Then the device is marked offline, and role,
        // connect mode and heartbeat are reset. The header is redrawn from the new record before
        // ConnectDevice starts again.
        this.isChangeDevice = true;
        externalDeviceBean = null;
        // Plugin data goes back to defaults before mH100Presenter.start, so plugins from the
        // previous device are not shown for the new one.
        HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(this.getContext().getApplicationContext()), HSPluginsLocalDataSource.getInstance());
        pluginsRepository.recoverDefault();
        mH100Presenter.start();

        HSFileFinderManager.getInstance().recoverDefault();
        HSInternalCopyManager.getInstance().cancelRequest();
        HSH100InternalCopyManager.getInstance().cancelRequest();
        HSH100TaskManager.getInstance().cancelUpdate();
        HSH100BackupOKHttp.getInstance().cancel();
        WechatBackupDataManager.getInstance().cancelTaskThreadWait();
        AlbumBackupIntentService.stopBackupService();
        HSDeviceManager.getInstance().clearSaveGateway();
        HSApplication.getInstance().isNeedRefreshToken = true;
        ToolUtils.isSupportMqtt = HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212");

        HSApplication.isChangeDevice = true;
        HSOkHttp.getInstance().cancel();
        H100AllEventDetector.disconnect();
        DecompressManager.getInstance().cancelZipConnect();

        SharedPreferencesUtil.setH100Param(mContext, "isOnline", false);// switch device toggled
        KLog.d("|HSH100Fragment", "CURRENT_SN: " + HSDeviceInfo.CURRENT_SN);
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean != null) {
            role = deviceBean.getUserName();
        }

        HSApplication.CONNECT_MODE = null;
        tvMode.setVisibility(View.GONE);

        SadpConnect.getInstance().stopSadp();
        if (HSApplication.getJobSchesuler() != null) {
            HSApplication.getJobSchesuler().suspend();
        }
        initTopBlueView();
        setBackground();

        ConnectDevice.getInstance().startConnect();
        if (deviceBean != null) {
            ZenvivioConnect.uid = deviceBean.getUuid();
        }
        // Shows the new device's cached feed at once; the network feed follows after a connection.
        loadLocalLatestNews();
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages can arrive after the fragment has left its activity, and every branch touches
        // views or the activity.
        if (isDetached() || !isAdded()) {
            return;
        }
        switch (msg.what) {
            case CLICK_MESSAGE_DISMISS: {
                hidePopupWindow();
            }
            break;
            case EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_DISMISS: {
                hideExternalDeviceConnectedPopupWindow();
            }
            break;
            case EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_SHOW: {
                showExternalDeviceConnectedPopupWindow(all);
            }
            break;
            case 117: // IPC default password query result
                // The flag is cleared first. arg1 0 opens the device list, -2407 opens the
                // default-password screen, and any other code shows a failure toast.
                isGetH100Info = false;
                if (msg.arg1 == 0) {
                    HSIPCUtil.goToDeviceListManageActivity(activity);
                } else if (msg.arg1 == -2407) {
                    Intent mIntent = new Intent(activity, HSIPCSetDefPwdActivity.class);
                    activity.startActivity(mIntent);
                } else {
                    ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                }
                break;
            case 11: // device version check result
                // Only arg1 200 with a code field in the JSON is handled. version_code is
                // preferred over version when deciding whether an update exists, and the outcome
                // is stored as isH100HasUpdate. With no update, the app version check runs.
                if (msg.arg1 == 200) {
                    JSONObject result = (JSONObject) msg.obj;
                    if (result.has("code")) {
                        try {
                            int code = (int) result.get("code");
                            String msgResult = (String) result.get("msg");
                            if (code == 0) {
                                Gson gson = new Gson();
                                HSDeviceUpdateBean bean = gson.fromJson(result.toString(),
                                        HSDeviceUpdateBean.class);

                                boolean isUpdate = false;
                                if (bean.getVersion_code() != null) {
                                    isUpdate = UpdateUtil.isH100hasNewVersion(activity, bean.getVersion_code());
                                } else {
                                    isUpdate = UpdateUtil.isH100hasNewVersion(activity, bean.getVersion());
                                }
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", isUpdate);
                                if (isUpdate) {
                                    if (!smartError) {
                                        showUpdateDialog(bean);
                                    }
                                } else {
                                    APPCheckUpdate(this);
                                }
                            } else {
                                KLog.e("cym7 checkNeedUpdate: ", code + " " + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 113: // IPC quota query result
                isGetH100Info = false;
                KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                // arg1 0 on firmware that supports the second IPC version continues with queryPwd,
                // whose reply is message 117. Older firmware opens the IPC list directly, and
                // -2401 opens quota setup.
                if (msg.arg1 == 0) {
                    if (HSH100Util.isH100NewVersion(activity, FileConstants.VERSION_H100_Second_IPC)) {
                        queryPwd();
                    } else {
                        Intent mIntent = new Intent(activity, HSIPCListActivity.class);
                        activity.startActivity(mIntent);
                    }
                } else if (msg.arg1 == -2401) {
                    Intent mIntent = new Intent(activity, HSIPCSetQuotaActivity.class);
                    activity.startActivity(mIntent);
                } else {
                    ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                }
                break;
            case 101: // firmware repair query result
                // arg1 1 means repair data is present in msg.obj. With at least one internal disk
                // whose status is not "7", a background thread looks for the package. arg1 0 falls
                // back to checkUpdateOld.
                if (msg.arg1 == 1) {
                    String sn = HSDeviceInfo.CURRENT_SN;
                    final HSRepairFirmwareBean.DataBean dataBean = (HSRepairFirmwareBean.DataBean) msg.obj;
                    boolean isChanged = false;
                    if (mInternalMountediskList.size() <= 0) return;
                    for (int i = 0; i < mInternalMountediskList.size(); i++) {
                        if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                            isChanged = true;
                            break;
                        }
                    }

                    if (isChanged && firmwareThread == null) {
                        firmwareThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isFindPack = false;
                                // Only the first partitions of disk_a and disk_b are searched. A
                                // file at that URL-encoded path whose uploaded size equals the
                                // repair size counts as already present.
                                for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                    HSH100DiskList.DiskListBean diskInfo = mInternalMountediskList.get(i);
                                    if (diskInfo.getDisk_path().equals("/drives/disk_a1") || diskInfo.getDisk_path().equals("/drives/disk_b1")) {
                                        String internalPath = diskInfo.getDisk_path() + "/" + HSFirwareUpgradeUtil.UpgradePackageName;
                                        try {
                                            String encodePath = URLEncoder.encode(internalPath, "UTF-8");
                                            if (HSOkHttp.getInstance().getUploadedFileSize(encodePath) == dataBean.getRepairFirmwareSize()) {
                                                isFindPack = true;
                                                break;
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Without a found package, InstallPackageManager.main gets the
                                // major disk path and must return true before the prompt is shown.
                                if (isFindPack) {
                                    restartH100Dialog(sn, dataBean, mHandler);
                                } else if (InstallPackageManager.main(HSApplication.H100_MajorDisk_Path, dataBean)) {
                                    restartH100Dialog(sn, dataBean, mHandler);
                                }

                                // Clearing the field lets a later message 101 start a new check.
                                // Interrupting the current thread only sets its flag as it
                                // finishes.
                                if (firmwareThread != null) {
                                    firmwareThread.interrupt();
                                    firmwareThread = null;
                                }
                            }
                        });

                        firmwareThread.start();
                    }
                } else if (msg.arg1 == 0) {
                    checkUpdateOld();
                }
                break;
            case GETH100SPACE:
                isGetH100Info = false;
                if (msg.obj != null) {
                    KLog.e("zyq",
                            "code: " + msg.arg1
                                    + " \nmsg: " + msg.obj.toString());
                }
                // A disk of type disk_a, disk_b or sd with mounted status is required. queryQuota
                // then runs, and its reply comes back as message 113.
                if (msg.arg1 == 0) {
                    List<HSH100DiskList.DiskListBean> data = (List<HSH100DiskList.DiskListBean>) msg.obj;
                    boolean isAvailableDisk = false;
                    if (data != null && data.size() > 0) {
                        for (int j = 0; j < data.size(); j++) {
                            if (data.get(j).getDisk_type().equals("disk_a") || data.get(j).getDisk_type().equals("disk_b") || data.get(j).getDisk_type().equals("sd")) {
                                if (data.get(j).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                    isAvailableDisk = true;
                                    break;
                                }
                            }
                        }
                        if (isAvailableDisk) {
                            queryQuota();
                        } else {
                            ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                        }
                    } else {
                        ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                    }
                } else {
                    ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                }
                break;
            default:
                break;
        }
    }

    private void APPCheckUpdate(HSH100NewFragment hsh100NewFragment) {
        // Daily gate on APPCheckUpdateTime, read through getParam with 0 as default, so the check
        // runs the first time.
        long sysTime = System.currentTimeMillis();
        long AppLastUpdateTime = (long) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "APPCheckUpdateTime", 0L);
        if (sysTime > AppLastUpdateTime + 24 * 3600 * 1000) {
            hsh100NewFragment.checkAppVersion();
        }
    }

    private void restartH100Dialog(final String sn, final HSRepairFirmwareBean.DataBean dataBean, final Handler handler) {
        // Called from the repair thread. The prompt is dropped when the device changed after the
        // message arrived. The dialog is built on the UI thread and only while the activity is
        // neither finishing nor destroyed.
        if (sn.equals(HSDeviceInfo.CURRENT_SN)) {
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                        if (firmwareDialog == null) {
                            firmwareDialog = new H100ManualUpdateDialog(mContext, dataBean, handler);

                        }

                        if (!HSApplication.isUpdateDialogShow && !firmwareDialog.isShowing()) {
                            HSApplication.isUpdateDialogShow = true;
                            firmwareDialog.show();
                            long sysTime = System.currentTimeMillis();
                            // Saving the query time restarts the one-day wait in getH100Status.
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", sysTime);
                        }
                    }
                }
            });
        }

    }

    private void showDiskError() {
        // Runs only for admin users on firmware supporting V1.7.5.
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean != null) {
            if ("admin".equals(deviceBean.getUserName()) && HSH100Util.isSupportVersion(getActivity(), "V1.7.5")) {
                getDiskStatus();
            }
        }
    }

    /**
     * Last disk list returned to startToStorage.
     */
    List<HSH100DiskList.DiskListBean> mDisks;

    /**
     * Internal disks from the latest getH100Status reply with a non-empty list. Read by the update
     * checks and the repair thread.
     */
    private ArrayList<HSH100DiskList.DiskListBean> mInternalMountediskList;
    private HSHardDiskManagementBeanList list;

    public void getDiskStatus() {
        // Gateway and token are reloaded because this can run from onViewCreated before initData.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken)) {
            return;
        }
        String url = saveGateway + "/rest/1.1/config";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "disk_manage");
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                Log.e(TAG, "getDiskStatus--->onSuccess: " + result.toString());
                // smartError is reset on each reply. If parsing throws, list keeps its previous
                // value. The one-button dialog is skipped when DialogUtil.dialog is already
                // showing, and a failed request changes nothing.
                smartError = false;
                Type type = new TypeToken<HSHardDiskManagementBeanList>() {
                }.getType();
                try {
                    list = new Gson().fromJson(result.toString(), type);
                } catch (JsonSyntaxException e) {
                    KLog.e(e.toString());
                }
                if (list != null) {
                    if (list.getDisk_list() != null) {
                        for (int i = 0; i < list.getDisk_list().size(); i++) {
                            HSHardDiskManagementBeanList.HSHardDiskManagementBean diskInfo = list.getDisk_list().get(i);
                            if ("HDD".equals(diskInfo.getDiskForm())) {
                                if ("error".equals(diskInfo.getSmartStatus())) {
                                    smartError = true;
                                }
                            }
                        }
                        if (smartError) {
                            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                return;
                            }
                            DialogUtil.showOneButtonDialog(getActivity(),
                                    getString(R.string.disk_error),
                                    getString(R.string.disk_error_message),
                                    getString(R.string.konwn),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (DialogUtil.dialog != null) {
                                                DialogUtil.dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }
        });
    }

    private void queryQuota() {
        // Marks a query as running; the result comes back to mHandler as message 113.
        isGetH100Info = true;
        HSIPCUtil.quotaIPC(activity, "", "", "0", "1", mHandler);
    }

    private void queryPwd() {
        // Marks a query as running; the result comes back to mHandler as message 117.
        isGetH100Info = true;
        HSIPCUtil.hadIPCDefPwd(activity, mHandler);
    }

    private void showErrorDialog(String message, final int fun) {
        new CustomDialog.Builder(activity).setMessage(message)
                .setPositiveButton(activity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (fun) {
                            case GETH100SPACE:
                                getH100space();
                                break;
                            case 113:
                                queryQuota();
                                break;
                            case 117:
                                queryPwd();
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void getH100space() {
        // The guard is cleared when there is no gateway. The reply is posted as GETH100SPACE with
        // arg1 0 and the disk list on success, or arg1 -1 with no object on failure.
        isGetH100Info = true;
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100Token = ToolUtils.getH100Token();
        if (saveGateWay == null || saveGateWay.length() <= 0) {
            isGetH100Info = false;
            return;
        }
        final String url = saveGateWay + "/rest/1.0/quota";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                isGetH100Info = false;
                KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, 0, 0, response.getDisk_list()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                isGetH100Info = false;
                KLog.e("zyq", "查询H100磁盘列表信息异常：" + statusCode + " " + errorMsg);
                mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, -1, -1));
            }
        });

    }

    /**
     * Timer tasks run on the Timer's own thread, so the popup dismissal is moved to the UI thread.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            try {
                ToolUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideExternalDeviceConnectedPopupWindow();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initExternalDeviceConnectedPopupWindow(LayoutInflater inflater) {
        ExternalDeviceConnectedPopupView = inflater.inflate(R.layout.external_device_connected_popup, null, false);
        tvExternalDeviceConnected = (TextView) ExternalDeviceConnectedPopupView.findViewById(R.id.tvExternalDeviceConnected);
        ExternalDeviceConnectedPopupWindow = new PopupWindow(mContext);
        ExternalDeviceConnectedPopupWindow.setContentView(ExternalDeviceConnectedPopupView);
        ExternalDeviceConnectedPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        ExternalDeviceConnectedPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ExternalDeviceConnectedPopupWindow.setFocusable(false);
        // Outside touches do not close this popup; the countdown or an explicit hide does. A tap
        // opens all files at the entry's path and sets IS_FORM_EXTERNAL_DEVICE. Closing it also
        // closes the arrow popup.
        ExternalDeviceConnectedPopupWindow.setOutsideTouchable(false);
        ExternalDeviceConnectedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ExternalDeviceConnectedPopupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
        ExternalDeviceConnectedPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == externalDeviceBean) {
                    return;
                }
                HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                HSApplication.IS_FORM_EXTERNAL_DEVICE = true;
                Intent intentOther = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentOther.putExtra("index", 0);
                intentOther.putExtra("currentItem", R.string.h100);
                intentOther.putExtra("PATH", externalDeviceBean.getAttrName());
                intentOther.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                startActivityForResult(intentOther, REQUEST_CODE_FILE);
            }
        });
        ExternalDeviceConnectedPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ArrowPopupWindow.isShowing()) {
                    ArrowPopupWindow.dismiss();
                }
            }
        });
    }

    private void showExternalDeviceConnectedPopupWindow(final View archor) {

        // Upload disk info is refreshed first. If the popup is already showing, only the 3000 ms
        // countdown restarts and the window updates. Otherwise it appears 3 dp right of and 118 dp
        // above the anchor's bottom edge.
        HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);
        if (ExternalDeviceConnectedPopupWindow != null && !ExternalDeviceConnectedPopupWindow.isShowing()) {
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            final int dx = DensityUtil.dip2px(mContext, 3f);
            final int dy = DensityUtil.dip2px(mContext, 118f);
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, because toggleDevice may clear the entry
                    // between scheduling and showing.
                    if (null == externalDeviceBean) {
                        return;
                    }
                    ExternalDeviceConnectedPopupWindow.showAsDropDown(archor, dx, -dy);
                }
            });
            startTimerTask();
        } else {
            startTimerTask();
            ExternalDeviceConnectedPopupWindow.update();
        }

    }

    private void initArrowPopupWindow(LayoutInflater inflater) {
        // Same setup as the click popup: not focusable, closes on outside touch, with a background
        // set so that outside touch works.
        ArrowPopupView = inflater.inflate(R.layout.external_device_arrow_popup, null, false);
        ArrowPopupWindow = new PopupWindow(mContext);
        ArrowPopupWindow.setContentView(ArrowPopupView);
        ArrowPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrowPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrowPopupWindow.setFocusable(false);
        ArrowPopupWindow.setOutsideTouchable(true);
        ArrowPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ArrowPopupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
    }

    private void hideExternalDeviceConnectedPopupWindow() {
        // The arrow popup is closed only while the main popup is showing.
        if (ExternalDeviceConnectedPopupWindow.isShowing()) {
            ExternalDeviceConnectedPopupWindow.dismiss();
            if (ArrowPopupWindow.isShowing()) {
                ArrowPopupWindow.dismiss();
            }
        }
    }

    private void judgeExternalDeviceInserted(List<RecentNewsListBean.RecentNewsBean> logList) {
        // Each matching entry is passed in list order; ExternalDevice keeps only entries newer
        // than what it already holds.
        for (int i = 0; i < logList.size(); i++) {
            RecentNewsListBean.RecentNewsBean newsBean = logList.get(i);
            int logCode = logList.get(i).getLogCode();
            // log codes 2101-2103 report an inserted external device
            switch (logCode) {
                case 2101:
                case 2102:
                case 2103:
                    ExternalDevice(newsBean);
                    break;
                default:
                    break;
            }
        }
    }

    public void ExternalDevice(RecentNewsListBean.RecentNewsBean ExternalDeviceBean) {

        // Accepts an entry only if its time is later than the time saved for this SN and later
        // than the entry already held. Example: saved 1000, held 1200, new 1100 is ignored because
        // 1200 is not earlier than 1100; new 1300 replaces it and 1300 is saved.
        long deviceInsertedLastDate = (Long) SharedPreferencesUtil.getH100Param(mContext, HSDeviceInfo.CURRENT_SN + "ExternalDeviceInserted", 0L);
        if (Long.valueOf(ExternalDeviceBean.getLogTime()) > deviceInsertedLastDate) {
            if ((null != externalDeviceBean && Long.valueOf(externalDeviceBean.getLogTime()) >= Long.valueOf(ExternalDeviceBean.getLogTime()))) {
                return;
            }
            externalDeviceBean = ExternalDeviceBean;
            KLog.e("cym7", externalDeviceBean.toString());
            int logCode = externalDeviceBean.getLogCode();
            String externalDevice = "";
            switch (logCode) {
                case 2101:
                    // Formatting with "" fills the string's placeholder with empty text.
                    externalDevice = String.format(this.mContext.getString(R.string.inserted_code_2101), "");
                    break;
                case 2102:
                    externalDevice = String.format(this.mContext.getString(R.string.inserted_code_2102), "");
                    break;
                case 2103:
                    externalDevice = String.format(this.mContext.getString(R.string.inserted_code_2103), "");
                    break;
                default:
                    break;
            }
            tvExternalDeviceConnected.setText(externalDevice);
            try {
                if (null != externalDeviceBean) {
                    SharedPreferencesUtil.setH100Param(this.mContext, HSDeviceInfo.CURRENT_SN + "ExternalDeviceInserted", Long.valueOf(externalDeviceBean.getLogTime()));
                    KLog.e("cym7", Long.valueOf(externalDeviceBean.getLogTime()));
                }
            } catch (Exception e) {
                KLog.e("cym7", e.toString());
            }
            // Posted through mHandler after DELAY_SHOWING_LENGTH, so onDestroy's
            // removeCallbacksAndMessages drops it if the fragment goes away.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExternalDeviceConnectedPopupWindow(all);
                }
            }, DELAY_SHOWING_LENGTH);
        }
    }

    private void startTimerTask() {
        // Each Timer owns a thread. The old timer and task are cancelled so only the latest 3000
        // ms countdown closes the popup.
        if (mTimer != null)
            mTimer.cancel();
        if (mCountTask != null)
            mCountTask.cancel();
        mTimer = new Timer();
        mCountTask = new CountTask();
        mTimer.schedule(mCountTask, CLICK_MESSAGE_SHOWING_LENGTH);
    }

    private void stopTimerTask() {
        // Cancelling both stops the Timer thread; a cancelled Timer cannot be reused, which is why
        // startTimerTask makes a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

}
