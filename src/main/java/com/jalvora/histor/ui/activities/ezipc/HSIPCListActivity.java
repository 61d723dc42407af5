/*
 * Shows the IPC cameras bound to the current H100 in a two-column grid and refreshes the list from
 * the H100's HTTP gateway every ten seconds while the grid is not in edit mode. On each resume it
 * reloads the H100 settings. If the user is logged in to the camera cloud SDK, it checks whether
 * the H100 is registered to that account and registers it when needed. It also starts any batch
 * bind passed in the intent. The SDK calls use EZOpenSDK or EZGlobalSDK depending on
 * HSApplication.isEZOpenSDKUseAbroad. Worker threads report back only through `handler`, which
 * also receives the HSIPCUtil calls. Two shared flags govern refreshes: `load` gates restarting
 * the timer, and `isEdit` stops periodic refreshes while editing.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.adapters.ezipc.IPCListAdapter;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.GridSpacingItemDecoration;
import com.jalvora.histor.ui.view.HSUninstallDialog;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAreaInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the IViewChange listener handed to IPCListAdapter, so the adapter can report selection
 * counts through SendMessageSelectCount; the other IViewChange overrides here have empty bodies.
 */
public class HSIPCListActivity extends Activity implements IViewChange {

    /**
     * Message.what codes handled by `handler`; they are public, so code outside this class can
     * refer to them.
     */
    public static final int UNBINDH100 = 1;
    public static final int GETEZINFO = 2;
    public static final int EDITIPCNAME = 3;


    /**
     * BIND and UNBIND are what codes for the outcome of the account check; QUERYH100INEZ and
     * BINDH100TOEZ travel in arg1 of an UNBIND message to say which step produced it, and are also
     * the retry type given to showErrorDialog.
     */
    private final static int BIND = 11;
    private final static int UNBIND = 22;
    private final static int QUERYH100INEZ = 33;
    private final static int BINDH100TOEZ = 44;


    private TextView back;
    private ImageView more;
    private TextView finish;
    private TextView title;
    private TextView create;
    private TextView cancel;
    private TextView selectAll;

    private RelativeLayout rlEditHeader;
    private RelativeLayout rlTitleHeader;

    private IPCListAdapter mAdapter;
    /**
     * True while the grid is in edit mode; the timer skips refreshes while it is set, and onResume
     * and onBack leave edit mode first when it is set.
     */
    private boolean isEdit = false;
    private boolean isSelectAll = false;
    private RecyclerView recyclerView;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;

    private RelativeLayout errorLayout;
    private ImageView errorImg;
    private TextView errorMessage;
    private TextView errorReload;

    /**
     * Polling timer created by TimeTask and cancelled by stopTimeTask; `load` is true from any
     * loadStart variant until loadFinish, and TimeTask only (re)starts polling when it is false.
     */
    private Timer timer;
    private boolean load;

    /**
     * Filled on a worker thread by getEZDevInfo, which replaces the reference with the SDK's list;
     * changeIPCname renames entries in place.
     */
    private List<EZDeviceInfo> EZDeviceInfolist = new ArrayList<>();

    /**
     * Total item count pushed through EventBus by getTotalCount; SendMessageSelectCount compares
     * the selection size against it to label the select-all button.
     */
    private int totalCount;

    private int currentId;
    /**
     * Makes only the first loadStart() call hide the grid behind the spinner, so the ten-second
     * polls refresh the list without flashing the loading view.
     */
    private Boolean isFirst = false;

    private String h100rn;
    private String h100sn;
    /**
     * Device list read from the launching intent in onCreate and also stored in
     * HSApplication.mDeiviceList.
     */
    public static ArrayList<Integer> mDeiviceList;

    /**
     * Last BaseException caught by the SDK worker threads in queryH100inEZ or bindH100toEZ.
     */
    private BaseException error;

    /**
     * Mirrors the checkbox in the unbind dialog; reset to false each time the dialog opens.
     */
    private boolean mClearData = false;
    /**
     * Pending single-camera bind requests; message 112 compares its counters with this list's size
     * to decide when to reload.
     */
    private List<SadpInfoBean> selectinfoList = new ArrayList<>();

    /**
     * Bind flag string passed to HSIPCUtil.batchRelateIPC.
     */
    private String IPCBIND = "0";
    /**
     * Counters advanced by message 112: countOperate for every result, countSuc only for results
     * with arg1 0.
     */
    private int countSuc = 0;
    private int countOperate = 0;
    private String IPCBindList;
    /**
     * Maximum number of cameras the H100 may have bound, read from the H100 preferences with a
     * default of 4; the add menu entry refuses once the bound list reaches it.
     */
    private int ipcCap;
    /**
     * Set true by the BIND message and false by UNBIND; the account menu entry opens the unbind
     * dialog only when this is true and the SDK login is active, otherwise it starts a login.
     */
    private boolean isEZBindH100 = false;

    /**
     * Gateway URL and H100 token refreshed at the start of every loadData call.
     */
    private String mSaveGateway;
    String mH100AccessToken;

    private TextView tvAccount;

    /**
     * One-time hint bubble shown over the first grid cell and auto-dismissed by a delayed handler
     * message.
     */
    private View popupView;
    private PopupWindow popupWindow;

    /**
     * Drop-down "more" menu under the title bar with the add, edit, video-state and account
     * entries.
     */
    private PopupWindow moreOperatePop;
    private View moreOperateView;

    /**
     * Builds the hint bubble as non-focusable so it does not steal input from the grid; outside
     * touches may close it, and it is given a background drawable alongside that setting.
     */
    private void initIPCPopupWindow(LayoutInflater inflater) {
        popupView = inflater.inflate(R.layout.click_ipc_popup, null, false);
        popupWindow = new PopupWindow(HSIPCListActivity.this);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
    }

    /**
     * Shows the bubble below the anchor, shifted right by a third of the anchor's width. Its width
     * is capped at a third of the screen when three 140 dp bubbles would not fit. For example, if
     * 140 dp converts to 420 px on a 1080 px screen, 1080 ≤ 1260, so the width becomes 360 px; on
     * a 1440 px screen it stays 420 px. The isShowing guard keeps repeat calls from queueing extra
     * dismiss messages.
     */
    private void showIPCPopupWindow(View v) {
        if (!popupWindow.isShowing()) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            int width = wm.getDefaultDisplay().getWidth();
            int widthCommon = width / 6;
            int px = DensityUtil.dip2px(HSIPCListActivity.this, widthCommon);

            int heightCommon = 0;
            int py = DensityUtil.dip2px(HSIPCListActivity.this, heightCommon);
            int popupWidthCommon = 140;
            int popupWidth = DensityUtil.dip2px(HSIPCListActivity.this, popupWidthCommon);

            int finalPopupWidth = (width <= popupWidth * 3 ? width / 3 : popupWidth);
            popupWindow.setWidth(finalPopupWidth);
            int offX = v.getWidth() / 3;
            int offY = -py;
            popupWindow.showAsDropDown(v, offX, offY);
            // Schedules CLICK_MESSAGE_DISMISS so the bubble hides itself after
            // CLICK_MESSAGE_SHOWING_LENGTH milliseconds.
            handler.sendEmptyMessageDelayed(CLICK_MESSAGE_DISMISS, CLICK_MESSAGE_SHOWING_LENGTH);
        }
    }

    /**
     * Guarded so a delayed dismiss message arriving after the user already closed the bubble does
     * nothing.
     */
    private void hideIPCPopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registers for EventBus events, which onDestroy unregisters, and keeps the intent's device
     * list; the data is not loaded here but in onResume, which runs after this on every start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_list);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList=intent.getIntegerArrayListExtra("mDeiviceList");
        HSApplication.mDeiviceList=mDeiviceList;
        initView();
    }

    /**
     * Looks up the header, grid, loading and error views, builds the "more" menu and its handlers,
     * and prepares the hint bubble; nothing is fetched here.
     */
    private void initView() {
        rlEditHeader = findViewById(R.id.edit_header);
        rlTitleHeader = findViewById(R.id.view_title);
        back = findViewById(R.id.back);
        more = findViewById(R.id.more);
        finish = findViewById(R.id.finish);
        title = findViewById(R.id.title);
        create = findViewById(R.id.create);
        cancel = findViewById(R.id.cancel);
        selectAll = findViewById(R.id.select_all);

        moreOperateView = getLayoutInflater().inflate(R.layout.layout_pop_ipc_more, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        moreOperateView.findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is null until the first successful list load, so before then the add
                // entry always opens the search screen; after that it shows the limit dialog once
                // the bound count reaches ipcCap.
                if(mAdapter!=null&&mAdapter.getBindData().size()>=ipcCap){
                    new CustomDialog.Builder(HSIPCListActivity.this)
                            .setMessage(getString(R.string.bind_ipc_max_error))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }else {
                    addIPC();
                }
                // The menu is dismissed after either branch.
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editIPC();
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_video_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoState();
                moreOperatePop.dismiss();
            }
        });
        moreOperateView.findViewById(R.id.ll_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding needs both an active SDK login and a confirmed registration; otherwise
                // the entry acts as a login button and sets HSApplication.isIPCLogin before
                // starting the login.
                if (HSEZCloudUtil.isLoginEZ() && isEZBindH100) {
                    showPluginUninstallView();
                } else {
                    HSApplication.isIPCLogin = true;
                    HSEZCloudUtil.loginEZ();
                }
                moreOperatePop.dismiss();
            }
        });
        // The menu is focusable and closes on outside taps; the transparent ColorDrawable gives
        // the window a background.
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));

        tvAccount = moreOperateView.findViewById(R.id.unbind);
        // The account entry starts with the login text; a BIND message later switches it to the
        // unbind text, and UNBIND switches it back.
        tvAccount.setText(getString(R.string.login_ez));

        back.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        finish.setOnClickListener(onClickListener);
        create.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
        recyclerView = findViewById(R.id.recyclerview);
        mLoadLayout = findViewById(R.id.load_layout);
        mLoadTv = findViewById(R.id.load_tv);
        mLoadImg = findViewById(R.id.mImageLoading);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = findViewById(R.id.mRelativeError);
        errorImg = findViewById(R.id.tip_img);
        errorMessage = findViewById(R.id.tip_message);
        errorReload = findViewById(R.id.tip_btn_reload);
        // The error layout's button opens the camera search; loadNoIPC relabels it as "add IPC",
        // and loadNoData hides it.
        errorReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addIPC();
            }
        });
        errorLayout.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initIPCPopupWindow(inflater);
    }

    /**
     * Runs on every resume and reloads the H100 serial, registration code and camera cap. It
     * starts the account check only when logged in. The batch bind runs whether or not the user is
     * logged in.
     */
    private void initData() {
        h100sn = HSDeviceInfo.CURRENT_SN;
        // The registration code defaults to an empty string when none is stored.
        h100rn = (String) SharedPreferencesUtil.getH100Param(HSIPCListActivity.this, "h100rn", "");
        ipcCap = (int) SharedPreferencesUtil.getH100Param(HSIPCListActivity.this, "ipc_cap", 4);
        KLog.e("H100绑定IPC最大个数：" + ipcCap);
        if (HSEZCloudUtil.isLoginEZ()) {
            queryH100inEZ();
        } else {
            tvAccount.setText(getString(R.string.login_ez));
        }
        batchRelateIPC();
    }

    /**
     * Reads the serial list from this activity's intent and, when it is non-empty, shows the
     * spinner and starts the batch bind with `handler` as the callback target. Message 120 later
     * removes the extra, so later resumes do not start the same bind again.
     */
    private void batchRelateIPC() {
        IPCBindList = getIntent().getStringExtra("IPCBindList");
        if (!TextUtils.isEmpty(IPCBindList)) {
            loadStart(getString(R.string.ipc_batch_relate));
            KLog.e("IPC 批量绑定列表：" + IPCBindList);
            HSIPCUtil.batchRelateIPC(this, IPCBindList, IPCBIND, handler);
        }
    }

    /**
     * 查询该H100是否绑定在指定的萤石账户上
     *
     */
    public void queryH100inEZ() {
        // Shows the spinner and probes the H100 serial on a worker thread, then posts the outcome
        // to `handler`. If there is no exception, it posts UNBIND with arg1 BINDH100TOEZ and arg2
        // 0, which makes the handler call bindH100toEZ. Errors 120020 or 120029 post BIND. Any
        // other error posts UNBIND with arg1 QUERYH100INEZ, the error code in arg2 and the message
        // in obj.
        loadStart(getString(R.string.do_confrim_account));
        new Thread(new Runnable() {
            @Override
            public void run() {
                KLog.e("查询H100设备在萤石账号上的信息状态");
                EZProbeDeviceInfoResult mEZProbeDeviceInfo = null;
                if (HSApplication.isEZOpenSDKUseAbroad) {
                    mEZProbeDeviceInfo = EZGlobalSDK.getInstance().probeDeviceInfo(h100sn, "");
                    // 海外域名
                } else {
                    mEZProbeDeviceInfo = EZOpenSDK.getInstance().probeDeviceInfo(h100sn, "");
                    // 国内域名
                }
                KLog.e("设备检测信息 mEZProbeDeviceInfo:" + mEZProbeDeviceInfo.toString());
                BaseException baseException = mEZProbeDeviceInfo.getBaseException();
                if (baseException == null) {
                    handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, 0, ""));
                    return;
                } else {
                    KLog.e("查询H100设备信息异常：" + baseException.getErrorCode() + " " + baseException.getMessage() + " " + baseException.toString());
                    error = baseException;
                    if (baseException.getErrorCode() == 120020 || baseException.getErrorCode() == 120029) {
                        handler.sendEmptyMessage(BIND);
                    } else {
                        handler.sendMessage(handler.obtainMessage(UNBIND, QUERYH100INEZ, baseException.getErrorCode(), baseException.getMessage()));
                    }
                }
            }
        }).start();

    }

    /**
     * 绑定H100设备到当前萤石账号上
     */
    public void bindH100toEZ() {
        // Registers the H100 with the logged-in account on a worker thread using the serial and
        // the stored registration code. True posts BIND. False or a BaseException posts UNBIND
        // with arg1 BINDH100TOEZ and arg2 -1. Because arg2 is -1 rather than 0, the handler shows
        // a retry dialog instead of calling this method again straight away.
        loadStart(getString(R.string.do_confrim_account));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KLog.e("即将调用萤石sdk绑定H100设备");
                    Boolean added = false;
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        // 海外域名
                        added = EZGlobalSDK.getInstance().addDevice(h100sn, h100rn);
                    } else {
                        // 国内域名
                        added = EZOpenSDK.getInstance().addDevice(h100sn, h100rn);
                    }
                    KLog.e("萤石绑定H100结果  flag: " + added);
                    if (added) {
                        handler.sendEmptyMessage(BIND);
                    } else {
                        handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, -1, getString(R.string.operation_fail)));
                    }
                } catch (BaseException e) {
                    KLog.e("调用萤石sdk绑定H100设备异常：" + e.getErrorCode() + " " + e.getMessage() + " " + e.toString());
                    error = e;
                    handler.sendMessage(handler.obtainMessage(UNBIND, BINDH100TOEZ, -1, error.getMessage()));
                    return;
                }
            }
        }).start();
    }

    /**
     * H100设备绑定当前萤石账号确认失败，重新登录
     */
    private void ConfirmFail() {
        // Offers a fresh login when the account check fails; the positive button runs reloginEZ.
        DialogUtil.AlertDialog(this, 0, getString(R.string.account_confrim_fail), R.string.re_login, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloginEZ();
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the stored login flag and the SDK access token, then opens the SDK login page with
     * isIPCLogin set. The overseas path first fetches the area list on a worker thread and logs in
     * to the first area it returns; the domestic path opens the page directly. A BaseException
     * from the area lookup is only printed.
     */
    private void reloginEZ() {
        JalvoraSharedPreference.setParam(HSIPCListActivity.this, "isEZLogin", false);
        if (HSApplication.isEZOpenSDKUseAbroad) {
            // 海外域名
            EZGlobalSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<EZAreaInfo> zoneList = EZGlobalSDK.getInstance().getAreaList();
                        int id = zoneList.get(0).getId();
                        EZGlobalSDK.getInstance().openLoginPage(id);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // 国内域名
            EZOpenSDK.getInstance().setAccessToken("");
            HSApplication.isIPCLogin = true;
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    /**
     * 拉起萤石APP，未安装时提示下载
     */
    private void openEzvizApp() {
        // Clears isOpenEzvizApp so a later BIND message does not trigger this again, then checks
        // whether the companion app for the current region is installed. If it is, a confirm
        // dialog launches it; if the package lookup throws NameNotFoundException, a dialog offers
        // the store page instead.
        HSApplication.isOpenEzvizApp = false;
        loadStart(getString(R.string.open_ezviz_app_tip));
        loadFinish();
        KLog.e("打开萤石APP");
        try {
            //检查是否安装云视频APP
            if (HSApplication.isEZOpenSDKUseAbroad) {
                // 海外域名
                getPackageManager().getPackageInfo("com.ezviz", 0);
            } else {
                // 国内域名
                getPackageManager().getPackageInfo("com.videogo", 0);
            }
            KLog.e("cym7", "安装了萤石云视频APP");
            //已安装云视频APP
            DialogUtil.AlertDialog(this, 0, getString(R.string.confirm_to_open_ez_app), R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any exception while resolving or starting the launch intent falls back to
                    // opening the store page.
                    try {
                        PackageManager pm = getPackageManager();
                        Intent launchIntent = new Intent();
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            // 海外域名
                            launchIntent = pm.getLaunchIntentForPackage("com.ezviz");

                        } else {
                            // 国内域名
                            launchIntent = pm.getLaunchIntentForPackage("com.videogo");
                        }
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //如果没有打开跳转到应用市场下载萤石
                        Intent storeIntent = new Intent();
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            // 海外域名
                            storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz"));
                        } else {
                            // 国内域名
                            storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));
                        }
                        startActivity(storeIntent);
                    }
                    dialog.dismiss();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            KLog.e("cym7", "没有安装萤石云视频APP");
            DialogUtil.AlertDialog(this, 0, getString(R.string.no_ez_app_to_download), R.string.download_now, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent storeIntent = new Intent();
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        // 海外域名
                        storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ezviz"));
                    } else {
                        // 国内域名
                        storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.qq.com/#id=detail&appid=1101161955"));
                    }
                    startActivity(storeIntent);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows an error with retry and cancel buttons. Retry reruns the step named by `type`, either
     * the probe or the registration, and any other type just closes the dialog. Cancel clears
     * isOpenEzvizApp so a later successful bind does not open the companion app.
     */
    private void showErrorDialog(String errorMsg, final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(errorMsg).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case QUERYH100INEZ:
                        queryH100inEZ();
                        break;
                    case BINDH100TOEZ:
                        bindH100toEZ();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HSApplication.isOpenEzvizApp = false;
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * isDestroyed needs API 17, which is why this method is annotated with TargetApi; the guard
     * avoids starting the search screen from an activity that is going away.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addIPC() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(HSIPCListActivity.this, HSIPCSearchActivity.class);
        startActivity(intent);
    }

    /**
     * What code for the bubble's auto-dismiss, and its display time in milliseconds.
     */
    private final static int CLICK_MESSAGE_DISMISS = 17;
    private final static int CLICK_MESSAGE_SHOWING_LENGTH = 3000;

    /**
     * Sets isEdit even when mAdapter is still null; in that case setEdit returns without changing
     * the views.
     */
    private void editIPC() {
        if (!isEdit) {
            isEdit = true;
        }
        setEdit(isEdit);
    }

    private void videoState() {
        getH100space();
    }

    /**
     * Checks the H100 disks before opening the video-state screen. It uses its own local gateway
     * and token, and sends nothing when the gateway is empty. The request is a GET with action
     * get_space on /rest/1.0/quota.
     */
    private void getH100space() {
        String url = null;
        String mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String mH100AccessToken = ToolUtils.getH100Token();

        if (mSaveGateway != null && mSaveGateway.length() > 0) {
            url = mSaveGateway + "/rest/1.0/quota";
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_space");

            HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<HSH100DiskList>() {
                // Both callbacks check isFinishing and isDestroyed because the response can arrive
                // after the user has left the screen.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onSuccess(int statusCode, HSH100DiskList response) {
                    KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // Looks for the first disk of type disk_a, disk_b or sd whose status equals
                    // Constants.DISK_STATUS_MOUNTED. For example, with an unmounted disk_a and a
                    // mounted sd, the loop stops at sd and opens HSIPCVideoStateActivity. An empty
                    // list, or one with no mounted disk of those types, only shows the no-disk
                    // toast.
                    if (response.getDisk_list().size() > 0) {
                        boolean isDiskMounted = false;
                        for (int i = 0; i < response.getDisk_list().size(); i++) {
                            if (response.getDisk_list().get(i).getDisk_type().equals("disk_a") || response.getDisk_list().get(i).getDisk_type().equals("disk_b")
                                    || response.getDisk_list().get(i).getDisk_type().equals("sd")) {
                                if (response.getDisk_list().get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                    isDiskMounted = true;
                                    break;
                                }
                            }
                        }
                        if (isDiskMounted) {
                            startActivity(new Intent(HSIPCListActivity.this, HSIPCVideoStateActivity.class));
                        } else {
                            ToastUtil.showShortToast(getString(R.string.no_available_disk));
                        }
                    } else {
                        ToastUtil.showShortToast(getString(R.string.no_available_disk));
                    }
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onFailure(int statusCode, String error) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    KLog.e("查询H100磁盘列表信息异常：" + statusCode + " " + error);
                    ToastUtil.showShortToast(getString(R.string.operation_fail));
                }
            });
        }
    }

    /**
     * Asks for confirmation before unbinding. The positive button calls unbindH100, the checkbox
     * only updates mClearData, and the key listener returns false so key events keep their default
     * handling.
     */
    public void showPluginUninstallView() {
        mClearData = false;
        String message = getString(R.string.unbind_ipc_confirm);
        HSUninstallDialog.Builder builder = new HSUninstallDialog.Builder(this).setTitle(message).setMessage(null).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.unbind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindH100();
                dialog.dismiss();
            }
        }).setCheckBox(null, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mClearData = isChecked;
            }
        }).setKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        builder.create().show();
    }

    /**
     * 解绑H100设备在萤石底层账号上
     */
    private void unbindH100() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Boolean deleted = false;
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        // 海外域名
                        deleted = EZGlobalSDK.getInstance().deleteDevice(h100sn);
                    } else {
                        // 国内域名
                        deleted = EZOpenSDK.getInstance().deleteDevice(h100sn);
                    }
                    KLog.e("萤石解绑H100结果  flag: " + deleted);
                    handler.sendMessage(handler.obtainMessage(UNBINDH100, deleted));
                } catch (BaseException e) {
                    e.printStackTrace();
                    KLog.e("调用萤石sdk解绑H100设备异常：" + e.getErrorCode() + " " + e.toString());
                    handler.sendMessage(handler.obtainMessage(UNBINDH100, false));
                }
            }
        }).start();
    }

    /**
     * Opens the "more" menu anchored below the title bar's more icon.
     */
    private void showPopupWindow() {
        moreOperatePop.showAsDropDown(more);
    }

    /**
     * Shows the empty state when no cameras are listed. The picture depends on
     * HSApplication.CURRENT_DEVICE, which is compared with string resource ids, and the H90
     * picture covers any other device. Clearing the foreground image leaves only the background
     * picture. The reload button becomes the add-IPC action, and edit mode is left and disabled.
     */
    public void loadNoIPC() {
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(0);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
            errorImg.setBackgroundResource(R.mipmap.m_de_h100_ipc);
        } else if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            errorImg.setImageResource(0);
            errorImg.setBackgroundResource(R.mipmap.m_de_h101_ipc);
        } else {
            errorImg.setBackgroundResource(R.mipmap.m_de_h90_ipc);
        }
        errorMessage.setText("");
        errorReload.setTextColor(getResources().getColor(R.color.bule_51a3ff));
        errorReload.setBackgroundResource(R.drawable.h100_button_tip);
        errorReload.setText(getString(R.string.add_ipc));
        errorReload.setVisibility(View.VISIBLE);
        editIPCEnabled(false);
        showCancelView();
    }

    /**
     * Leaves edit mode by restoring the title header and turning off dragging; unlike cancel, it
     * does not call setEdit on the adapter.
     */
    private void showCancelView() {
        isEdit = false;
        changeHeaderViewToNormal();
        if (mAdapter != null) {
            mAdapter.setCanDrag(false);
        }
    }

    /**
     * Shows the failed-request state: generic no-data picture and text, no reload button, and edit
     * mode left and disabled.
     */
    public void loadNoData() {
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImg.setImageResource(0);
        errorImg.setBackgroundResource(R.mipmap.load_no_data);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
        editIPCEnabled(false);
        showCancelView();
    }

    /**
     * Enables or disables the menu's edit entry and swaps its text colour and icon to match.
     */
    private void editIPCEnabled(Boolean enable) {
        if (enable) {
            ((LinearLayout) moreOperateView.findViewById(R.id.ll_edit)).setEnabled(true);
            ((TextView) moreOperateView.findViewById(R.id.edit)).setTextColor(getResources().getColor(R.color.C444444));
            ((ImageView) moreOperateView.findViewById(R.id.img_edit)).setImageResource(R.mipmap.i_manage_def);
        } else {
            ((LinearLayout) moreOperateView.findViewById(R.id.ll_edit)).setEnabled(false);
            ((TextView) moreOperateView.findViewById(R.id.edit)).setTextColor(getResources().getColor(R.color.grey_999999));
            ((ImageView) moreOperateView.findViewById(R.id.img_edit)).setImageResource(R.mipmap.i_manage_pre);
        }
    }


    /**
     * Fetches the bound-camera list with a GET of action get_ipc_binlist on /rest/1.1/plug. The
     * timer, the handler result cases and resume all call it. When the gateway is empty it only
     * ends the loading state.
     */
    public void loadData() {
        loadStart();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();

        if (TextUtils.isEmpty(mSaveGateway)) {
            loadFinish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_ipc_binlist");
        String url = mSaveGateway + "/rest/1.1/plug";

        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym7 get_ipc_list", response.toString());
                // The JSON response is converted to text and parsed with Gson; a null bean or a
                // null list falls through to the empty state.
                Type listBeanType = new TypeToken<IPCInfoListBean>() {
                }.getType();
                final IPCInfoListBean IPCInfoListBean = new Gson().fromJson(response.toString(), listBeanType);

                if (IPCInfoListBean != null && IPCInfoListBean.getList() != null) {
                    editIPCEnabled(true);
                    // The adapter, grid and decoration are set up once and later polls only call
                    // setData. Adding the spacing decoration on every poll would stack the spacing
                    // each time.
                    if (mAdapter == null) {
                        mAdapter = new IPCListAdapter(HSIPCListActivity.this, IPCInfoListBean.getList(), R.string.h100, HSIPCListActivity.this);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(HSIPCListActivity.this, 2);
                        // Items whose view type is 1 take both columns and all others take one, so
                        // a full-width row sits among two-per-row cells.
                        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return mAdapter.getItemViewType(position) == 1 ? 2 : 1;
                            }
                        };
                        spanSizeLookup.setSpanIndexCacheEnabled(true);
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(HSIPCListActivity.this,2, 18f, 18f, 18f, 19f));
                        recyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setData(IPCInfoListBean.getList());
                    }

                    //弹出IPC绑定箭头提示
                    if (mAdapter != null && mAdapter.getBindData().size() > 0 && !(boolean) SharedPreferencesUtil.getH100Param(HSIPCListActivity.this, "show_ipc_popwindow", false)) {
                        View view = recyclerView.getLayoutManager().findViewByPosition(0);
                        if (view != null) {
                            showIPCPopupWindow(view);
                            SharedPreferencesUtil.setH100Param(HSIPCListActivity.this, "show_ipc_popwindow", true);
                        }
                    }
                    loadFinish();
                } else {
                    loadFinish();
                    loadNoIPC();
                }
            }

            // A failure is reported to the analytics helper with its status code and message
            // before the no-data state is shown.
            @Override
            public void onFailure(int statusCode, String error) {
                KLog.e("cym7 get_ipc_list", error);
                UmAppUtil.onEventH100Api("get_ipc_binlist", statusCode, error);
                loadFinish();
                loadNoData();
            }
        });
    }

    /**
     * Always shows the spinner with a message over the current grid; the grid's visibility is left
     * as it is.
     */
    public void loadStart(String text) {
        load = true;
        mLoadTv.setText(text);
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Marks loading, but only the first call in the activity's life hides the grid and error views
     * and shows the spinner; later polls keep the grid on screen.
     */
    public void loadStart() {
        load = true;
        mLoadTv.setText("");
        if (!isFirst) {
            isFirst = true;
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        }
    }

    /**
     * Always hides the grid behind the spinner; used before the rename and detect-option requests.
     */
    public void loadStartWithRecyclerView() {
        load = true;
        mLoadTv.setText("");
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Ends loading. When an adapter exists with no items, it switches to the empty state.
     * Otherwise it clears the GIF and shows the grid, which is still empty before the first
     * adapter exists.
     */
    public void loadFinish() {
        load = false;
        if (mAdapter != null && mAdapter.getTotalData().size() == 0) {
            loadNoIPC();
        } else {
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the adapter exists. Entering edit mode scrolls the unbind header to the
     * top of the grid and shows the edit header. Leaving only tells the adapter, and the caller
     * restores the title header.
     */
    public void setEdit(boolean edit) {
        if (mAdapter == null) {
            return;
        }
        if (edit) {
            mAdapter.showEdit();
            GridLayoutManager layoutManage = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManage.scrollToPositionWithOffset(mAdapter.getUnbindHeaderPosition(), 0);
            rlTitleHeader.setVisibility(View.GONE);
            rlEditHeader.setVisibility(View.VISIBLE);
        } else {
            mAdapter.showEditDone();
        }
    }

    /**
     * Leaves edit mode on return, then restarts polling and reruns initData, so the account check
     * and any pending batch bind run on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (isEdit) {
            cancel();
        }

        TimeTask();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 开启轮询定时器
     */
    private void TimeTask() {
        if (!load) {
            stopTimeTask();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    // The Timer thread keeps running until it is cancelled, so a tick that fires
                    // while the activity is finishing returns without posting UI work.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isEdit) {
                                loadData();
                            }
                        }
                    });
                }
            }, 1000, 10000);
            loadData();
        }
    }

    /**
     * 停止轮询定时器
     */
    private void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Fetches the first HSApplication.IPCLISTCOUNT devices from page 0 on a worker thread and then
     * posts GETEZINFO, which reloads the grid. A BaseException is only logged and triggers no
     * reload.
     */
    public void getEZDevInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EZDeviceInfolist.size() > 0) {
                        EZDeviceInfolist.clear();
                    }
                    if (HSApplication.isEZOpenSDKUseAbroad) {
                        // 海外域名
                        EZDeviceInfolist = EZGlobalSDK.getInstance().getDeviceList(0, HSApplication.IPCLISTCOUNT);
                    } else {
                        // 国内域名
                        EZDeviceInfolist = EZOpenSDK.getInstance().getDeviceList(0, HSApplication.IPCLISTCOUNT);
                    }
                    KLog.e("萤石获取设备列表：" + EZDeviceInfolist.toString());
                    handler.sendMessage(handler.obtainMessage(GETEZINFO));
                } catch (BaseException e) {
                    KLog.e("萤石获取设备列表异常：" + e.getErrorCode() + " " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 更新IPC名称
     *
     * @param ipcSerialNumber IPC的序列号
     * @param ipcname         需要更新的IPC名称
     */
    public void editIPCName(String ipcSerialNumber, String ipcname) {
        loadStartWithRecyclerView();
        HSIPCUtil.setIPCName(this, ipcSerialNumber, ipcname, handler);
    }

    /**
     * 修改名称成功之后，更新EZDeviceInfolist 列表中对应设备的名称
     */
    private void changeIPCname(String serialNumber, String name) {
        for (int i = 0; i < EZDeviceInfolist.size(); i++) {
            if (EZDeviceInfolist.get(i).getDeviceSerial().equals(serialNumber)) {
                EZDeviceInfolist.get(i).setDeviceName(name);
            }
        }
    }

    /**
     * 设置IPC视频流检测功能
     *
     * @param ipcSerialNumber IPC的序列号
     * @param dectValue       检测功能的设置值
     */
    public void setDetectOpts(String ipcSerialNumber, String dectValue) {
        loadStartWithRecyclerView();
        HSIPCUtil.setDetectOpts(this, ipcSerialNumber, dectValue, handler);
    }

    /**
     * Created as a field on the main thread, so every message, including those posted from worker
     * threads, is handled on the UI thread. The first check drops results that arrive after the
     * activity has started finishing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing() || isDestroyed()) {
                return;
            }

            switch (msg.what) {
                case UNBINDH100://解绑 H100
                    // obj is the Boolean posted by unbindH100, and it is false when the SDK threw.
                    if ((Boolean) msg.obj) {
                        ToastUtil.showShortToast(R.string.unbind_success);

                        // Logout runs on a worker thread because it is a network call. The token
                        // and login preference are cleared at once without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (HSApplication.isEZOpenSDKUseAbroad) {
                                        // 海外域名
                                        EZGlobalSDK.getInstance().logout();
                                    } else {
                                        // 国内域名
                                        EZOpenSDK.getInstance().logout();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        if (HSApplication.isEZOpenSDKUseAbroad) {
                            // 海外域名
                            EZGlobalSDK.getInstance().setAccessToken("");
                        } else {
                            // 国内域名
                            EZOpenSDK.getInstance().setAccessToken("");
                        }
                        JalvoraSharedPreference.setParam(HSIPCListActivity.this, "isEZLogin", false);
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // CLEAR_TOP with SINGLE_TOP brings back the MainActivity instance already
                        // on the task stack instead of stacking a new one, and this screen then
                        // finishes.
                        startActivity(new Intent(HSIPCListActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        finish();
                    } else {
                        ToastUtil.showShortToast(R.string.unbind_fail);
                    }
                    break;
                case GETEZINFO://获取萤石设备列表后刷新
                    loadData();
                    break;
                case EDITIPCNAME://设置名称
                    if ((Boolean) msg.obj) {
                        ToastUtil.showShortToast(R.string.rename_success);
                        loadData();
                    } else {
                        ToastUtil.showShortToast(R.string.rename_fail);
                    }
                    break;
                // The registration is confirmed, so the account entry switches to unbind. If
                // isOpenEzvizApp was set, the companion app prompt is shown.
                case BIND:
                    loadFinish();
                    isEZBindH100 = true;
                    tvAccount.setText(getString(R.string.unbind_account));
                    if (HSApplication.isOpenEzvizApp) {
                        openEzvizApp();
                    }
                    break;
                case 111://插件卸载结果
                    // Plugin uninstall result: arg1 0 goes on to unbind the H100 from the account,
                    // -2153 shows the not-installed message, and any other code shows the
                    // uninstall failure.
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    if (msg.arg1 == 0) {
                        unbindH100();
                    } else {
                        if (msg.arg1 == -2153) {
                            ToastUtil.showShortToast(R.string.ipc_is_not_intsalled_yet);
                        } else {
                            ToastUtil.showShortToast(R.string.uninstall_plugin_fail);
                        }
                    }
                    break;
                case UNBIND:
                    // Every UNBIND resets the registration state and the menu's login text before
                    // arg1 selects how to continue.
                    loadFinish();
                    isEZBindH100 = false;
                    tvAccount.setText(getString(R.string.login_ez));
                    switch (msg.arg1) {
                        case QUERYH100INEZ:
                            HSApplication.isOpenEzvizApp = false;
                            // Probe error codes in arg2 choose the reaction: 120022 or 120024
                            // offer a re-login dialog, 120002 or 120023 show a network toast,
                            // 110018, 10002 or 400902 open the login page at once, and anything
                            // else shows the retry dialog.
                            if (msg.arg2 == 120022 || msg.arg2 == 120024) {
                                ConfirmFail();
                            } else if (msg.arg2 == 120002 || msg.arg2 == 120023) {
                                ToastUtil.showShortToast(getString(R.string.h100_net_error));
                            } else if (msg.arg2 == 110018 || msg.arg2 == 10002 || msg.arg2 == 400902) {
                                reloginEZ();
                            } else {
                                showErrorDialog(getString(R.string.ez_ipc_error), QUERYH100INEZ);
                            }
                            break;
                        case BINDH100TOEZ:
                            loadFinish();
                            // arg2 0 comes only from a probe that reported no exception, which
                            // leads on to registering the H100. The -1 posted by bindH100toEZ
                            // shows the retry dialog instead, which avoids an endless retry loop.
                            if (msg.arg2 == 0) {
                                bindH100toEZ();
                            } else {
                                showErrorDialog(getString(R.string.ez_ipc_error), BINDH100TOEZ);
                            }
                            break;
                    }
                    break;
                case CLICK_MESSAGE_DISMISS:
                    hideIPCPopupWindow();
                    break;
                case 112://单个IPC绑定结果
                    // One result per selected camera. For example, with three selected and results
                    // 0, -2402, 0, countSuc ends at 2, but on the third result countOperate
                    // reaches 3. That equals the list size, so the list is cleared and the grid
                    // reloads. With three successes, the countSuc check reloads first.
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    countOperate++;
                    if (msg.arg1 == 0) {
                        countSuc++;
                        if (countSuc == selectinfoList.size()) {
                            selectinfoList.clear();
                            loadFinish();
                            loadData();
                        }
                    } else if (msg.arg1 == -2402) {
                        ToastUtil.showShortToast(R.string.bind_ipc_max_error);
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    if (countOperate == selectinfoList.size()) {
                        selectinfoList.clear();
                        loadFinish();
                        loadData();
                    }
                    break;
                case 120://H100批量绑定结果
                    // Batch bind finished: polling restarts, the intent extra and the field are
                    // cleared so later resumes do not bind again, and the list reloads only on
                    // arg1 0.
                    loadFinish();
                    TimeTask();
                    getIntent().removeExtra("IPCBindList");
                    IPCBindList = "";
                    if (msg.arg1 == 0) {
                        loadData();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                case 119://修改名称
                    loadFinish();
                    // Rename result: 0 reloads the list, -2406 shows the name-format message, and
                    // any other code shows a generic failure.
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(R.string.rename_success);
                        loadData();
                    } else if (msg.arg1 == -2406) {
                        ToastUtil.showShortToast(getString(R.string.ipc_name_format_error));
                    } else {
                        ToastUtil.showShortToast(R.string.rename_fail);
                    }
                    break;
                case 121:      //视频状态
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(R.string.operation_success);
                        loadData();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unregisters from EventBus and stops the Timer, so its thread no longer fires refresh ticks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopTimeTask();
    }

    /**
     * The adapter reports the selection size here. Any report switches to the edit header and sets
     * isEdit, so polling pauses. For example, with totalCount 5, a selection of 3 shows "select
     * all" and a selection of 5 shows "clear all".
     */
    @Override
    public void SendMessageSelectCount(int selectList) {
        isEdit = true;
        rlTitleHeader.setVisibility(View.GONE);
        rlEditHeader.setVisibility(View.VISIBLE);
        if (selectList < totalCount) {
            selectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
        } else {
            selectAll.setText(getString(R.string.clear_all));
            isSelectAll = true;
        }
    }

    @Override
    public void shouldHideView(boolean isShowCategory) {
    }

    @Override
    public void sendCloudPath(long mShowPathSize) {
    }

    @Override
    public void sendFilePath(HSFileItem mCloudBean) {
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * EventBus delivers events by class, so any posted Map event arrives here on the main thread;
     * only the "totalCount" entry is read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalCount(Map<String, Integer> countMap) {
        totalCount = countMap.get("totalCount");
    }

    /**
     * Receives every posted String event; only "DELETE_SUCCESS" leaves edit mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitCancel(String message) {
        if (message.equals("DELETE_SUCCESS")) {
            cancel();
        }
    }

    @Override
    public void editDisable(boolean isDisable) {
    }

    @Override
    public void quitEdit() {

    }

    @Override
    public void setFileCount(int size) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isDataLoad) {
    }

    /**
     * Shared by the header buttons registered in initView; it dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBack();
                    break;
                case R.id.more:
                    showPopupWindow();
                    break;
                case R.id.edit:
                    changeHeaderViewToEdit();
                    break;
                case R.id.finish:
                    cancel();
                    break;
                case R.id.create:
                    addIPC();
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
                case R.id.play_audio:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSIPCListActivity.this);
                    break;
            }
        }
    };


    private void changeHeaderViewToEdit() {
        editIPC();
    }

    private void changeHeaderViewToNormal() {
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlEditHeader.setVisibility(View.GONE);
    }

    /**
     * Back is routed to onBack instead of the default behaviour; other keys keep the usual
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * In edit mode, back only leaves edit mode. Otherwise it also returns to the existing
     * MainActivity with CLEAR_TOP and SINGLE_TOP and finishes this screen.
     */
    private void onBack() {
        if (isEdit) {
            cancel();
        } else {
            cancel();

            startActivity(new Intent(HSIPCListActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

    /**
     * Clears isEdit first so setEdit tells the adapter to finish editing, then restores the title
     * header.
     */
    private void cancel() {
        isEdit = false;
        setEdit(isEdit);
        changeHeaderViewToNormal();
    }

    /**
     * Only flips the button label based on isSelectAll; the flag itself is updated by
     * SendMessageSelectCount.
     */
    private void selectAll() {
        if (!isSelectAll) {
            selectAll.setText(getString(R.string.clear_all));
        } else {
            selectAll.setText(getString(R.string.select_all));
        }
    }

    private void doFinish() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reruns the batch bind. It reads IPCBindList from this activity's own
        // intent, not from the returned `data`.
        if(requestCode == 1){
            batchRelateIPC();
        }
    }
}
