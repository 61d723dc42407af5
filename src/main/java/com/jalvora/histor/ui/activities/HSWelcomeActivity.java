/*
 * Runs the app's launch screen. It drops a duplicate launcher start and asks for phone-state and
 * storage permission, then initData reads backup switches from preferences, drops stored devices
 * that have no model, listens for the long-connection broadcast and shows either a 3-second ad or
 * nothing. The first successful long-connection broadcast starts disk imports and W100 backups.
 * Two seconds after initData, H100 contact backups start. For CN locale, a worker thread queries
 * the cloud service and the handler starts cloud backups on Wi-Fi. Every route onward passes
 * through goToMainActivity.
 */
package com.jalvora.histor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.bean.HSAdBean;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.contacts.manager.ContactsManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.backup.HSPhotoBackupManager;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.utils.AdUtil;
import com.jalvora.histor.utils.HSApiUtil;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.w100.HSEventManager;
import com.jalvora.histor.w100.HSImportManager;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面，
 * 处理联系人同步和自动导入
 */

public class HSWelcomeActivity extends Activity {
    /**
     * Marks the cloud-info result Message for the handler. A failed request in IsOpenEZCloud sends
     * a Message whose default what is also 0, but its null obj makes the handler skip it.
     */
    private static final int GET_CLOUD_INFO = 0;
    String TAG = this.getClass().getSimpleName();
    private SharedPreferences.Editor editor;

    private final int SPLASH_DISPLAY_LENGHT = 1000;
    private SharedPreferences preferences;

    // 开关
    private boolean isSdImportChecked;
    private boolean isUdiskImportChecked;
    private boolean isImportChecked;
    private boolean isStart; //只在第一次长连接建立时处理自动导入和备份
    private boolean isLoginEZCloud = false; //判断是否登录中国克络云

    private boolean isOpenEZCloud = false; //判断是否开通克络云服务

    /**
     * Read from the "identity" preference when the long connection first comes up; only the value
     * "0" lets imports and W100 backups run.
     */
    private String identity;


    // 联系人备份开关
    private boolean isW100ContactBackupChecked;
    private boolean isH100ContactBackupChecked;
    private boolean isEZCloudContactBackupChecked;


    private boolean isW100PhotoBackupChecked;
    private boolean isH100PhotoBackupChecked;
    private boolean isEZCloudPhotoBackupChecked;

    //H100联系人自动备份
    private String h100ContactAutoBackupPeriod;
    /**
     * Epoch milliseconds as a decimal string; initContactAutoBack rewrites it each time it starts
     * a sync.
     */
    private String h100ContactLastBackupTime;

    /**
     * Set to null once unregistered, so onDestroy does not unregister the same receiver a second
     * time.
     */
    private HSEventNoticeReceiver mEventNoticeReceiver;

    private ImageView img;


    private CountTask mCountTask;
    private Locale mLocale;

    private ImageView imgAd;
    private TextView tvSkip;
    private RelativeLayout rlAd;
    /**
     * Seconds left on the skip button: showImage sets it to 3, and CountTask lowers it on the UI
     * thread.
     */
    private int CountDown = 0;
    private Timer mTimer;
    /**
     * Set by stopTimerTask; when it is true, the next onResume goes on to MainActivity instead of
     * leaving the user on this screen.
     */
    private boolean isClickAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 解决Android Activity重复启动的问题
         */
        if (!this.isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // A launcher MAIN intent reaching an activity that is not task root means the app's
            // task already exists; finishing here brings that task forward instead of stacking a
            // second launch screen on it.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        HSDeviceManager.getInstance().clearSaveGateway();
        ConnectDevice.getInstance().startConnect(true);//每次进来都先连一把设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_PHONE_STATE is checked. If it is granted, nothing is requested and the SDK
            // init and initData run at once; if not, both wait for onRequestPermissionsResult with
            // request code 1.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // On API 28 exactly, location and Wi-Fi state permissions are requested as well.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE}, 1);
            }else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

            } else {
                // 初始化萤石云SDK
                EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
                initData();
            }
        } else {
            // 初始化萤石云SDK
            EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Covers a return after the ad was opened or the screen was stopped: the countdown is no
        // longer running, so the screen moves on here.
        if (isClickAd) {
            goToMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Stopping the countdown keeps it from opening MainActivity while the task is in the
        // background, and the isClickAd flag this sets makes the next onResume open it instead.
        stopTimerTask();
        try {
            // With false, the task moves back only when this activity is its root, which the
            // isTaskRoot check in onCreate makes the normal case.
            moveTaskToBack(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopTimerTask also sets isClickAd, so coming back after any stop opens MainActivity from
        // onResume.
        stopTimerTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {
        img = findViewById(R.id.img);
        rlAd = findViewById(R.id.rl_ad);
        imgAd = findViewById(R.id.img_ad);
        tvSkip = findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before navigating so a second tap cannot start MainActivity twice.
                tvSkip.setEnabled(false);
                if (mTimer != null) {
                    mTimer.cancel();
                }
                if (mCountTask != null) {
                    mCountTask.cancel();
                }
                goToMainActivity();
            }
        });


        mLocale = getResources().getConfiguration().locale;
        KLog.i("language--------", mLocale.getLanguage() + "------" + mLocale.getCountry());
        preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
        // True until the receiver has handled its first successful connection broadcast.
        isStart = true;
        // The backup switches are read once here, from three different stores. The receiver and
        // the handler use these copies, so a change to the preferences later in this launch has no
        // effect.
        isW100PhotoBackupChecked = (boolean) SharedPreferencesUtil.getParam(HSWelcomeActivity.this, "isW100PhotoBackupChecked", false);
        isEZCloudPhotoBackupChecked = (boolean) JalvoraSharedPreference.getParam(HSWelcomeActivity.this, "isEZCloudPhotoBackupChecked", false);
        isW100ContactBackupChecked = (boolean) JalvoraSharedPreference.getParam(HSWelcomeActivity.this, "isW100ContactBackupChecked", false);
        isH100ContactBackupChecked = (boolean) SharedPreferencesUtil.getH100Param(HSWelcomeActivity.this, "isH100ContactsChecked", false);
        isEZCloudContactBackupChecked = (boolean) JalvoraSharedPreference.getParam(HSWelcomeActivity.this, "isEZCloudContactBackupChecked", false);
        // initContactAutoBack reads this key again from the H100 contact store and overwrites this
        // value before using it.
        h100ContactAutoBackupPeriod = (String) JalvoraSharedPreference.getParam(HSWelcomeActivity.this, "contact_autobackup_period", "");
        //删除保存过的没有型号的旧数据
        List<HSDeviceBean> list = HSDeviceInfo.getDevicesList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getModel() == null) {
                    HSDeviceInfo.deleteDevice(list.get(i).getSn());
                    // After a removal, i-- makes the loop check the element that slid into slot i.
                    // Example: for [A(null model), B(null model), C], A is deleted, then B at
                    // index 0 is deleted again, and C stays.
                    list.remove(i);
                    i--;
                }
            }
        }
        // Hands the pruned list over, or null when getDevicesList returned null.
        HSDeviceManager.getInstance().addDeviceList(list);

        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered before buildLongConnection is called, so a success broadcast
        // sent during that call can still reach it. It is registered on the application context,
        // so it outlives this screen, which usually finishes before the connection is up; it is
        // unregistered once it has handled the first success, or in onDestroy when not finishing.
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        getApplicationContext().registerReceiver(mEventNoticeReceiver, intentFilter);
        HSEventManager.getInstance().buildLongConnection();
        // showImage either starts the ad countdown or calls finish at once; finish does not return
        // from this method, so the ad query, delayed backups and cloud check below still run.
        showImage();
        try {
            // Any exception from the ad query is only logged, so the rest of the start still runs.
            AdUtil.queryAdInfo(HSApplication.getContext(), 1, AdUtil.isPad(HSApplication.getContext()) ? 1 : 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Contact auto backup starts 2000 ms after initData, on the looper of the thread that runs
        // initData. The H-device contacts backup waits with it: the device found again by
        // ConnectDevice (started in onCreate) gives it its address and Wi-Fi state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //联系人自动备份
                initContactAutoBack();
                InitBackup();
            }
        }, 2000);

        // IsLoginEZCloud does work only when the locale country is CN.
        WechatBackupDataManager.getInstance().init();
        IsLoginEZCloud();
    }

    private void showImage() {
        // The ad is stored as JSON text under "LocalAdListBean"; an empty string means there is no
        // ad.
        String adInfo = (String) SharedPreferencesUtil.getParam(this, "LocalAdListBean", "");
        // The ad is shown only when the device locale country is CN; every other case goes
        // straight to MainActivity.
        if (!TextUtils.isEmpty(adInfo) && getResources().getConfiguration().locale.getCountry().equals("CN")) {
            try {
                // Parsing into JSONObject first checks the text; malformed JSON throws
                // JSONException, and the catch below opens MainActivity.
                JSONObject jsonObject = new JSONObject(adInfo);
                KLog.e("cym7", adInfo + "\n" + jsonObject.toString());
                Gson gson = new Gson();
                HSAdBean.DataBean.AdvertListBean advertListBean = gson.fromJson(jsonObject.toString(), HSAdBean.DataBean.AdvertListBean.class);
                if (advertListBean != null) {
                    img.setVisibility(View.GONE);
                    // The default image is hidden, and the ad image is loaded from the bean's
                    // local path.
                    Glide.with(HSWelcomeActivity.this).load(advertListBean.getLocalPath()).dontAnimate().into(imgAd);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 展示广告
                            try {
                                //1.指定action和data启动意图
                                Uri uri = Uri.parse(advertListBean.getTargetAppUrl());
                                // The app deep link is tried first. If no activity can take it,
                                // startActivity throws, and the catch opens the web URL in a
                                // browser instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // The target is started in a new task of its own.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                //2.启动广告应用
                                HSWelcomeActivity.this.startActivity(intent);
                                // A launch that succeeded stops the countdown and sets isClickAd,
                                // so returning here opens MainActivity through onResume.
                                stopTimerTask();
                            } catch (Exception e) {
                                e.printStackTrace();
                                KLog.e("找不到打开广告的应用");
                                //3.指定action和data启动意图
                                try {
                                    Uri uri2 = Uri.parse(advertListBean.getTargetUrl());
                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                                    //4.启动浏览器
                                    HSWelcomeActivity.this.startActivity(intent2);
                                    stopTimerTask();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    KLog.e("找不到打开广告的浏览器");
                                }
                            }
                        }
                    });
                    // Trace: the label shows "3s"; the first tick comes at 1000 ms and shows 2,
                    // the next at 2000 ms shows 1, and the tick at 3000 ms reaches 0 and
                    // navigates.
                    CountDown = 3;
                    tvSkip.setText(getString(R.string.operation_jump) + " " + CountDown + "s");
                    tvSkip.setVisibility(View.VISIBLE);
                    rlAd.setVisibility(View.VISIBLE);
                    // Any earlier timer is cancelled so that only one countdown is running.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    if (mCountTask != null) {
                        mCountTask.cancel();
                    }
                    // A cancelled Timer cannot schedule again, so a new Timer and a new task are
                    // made each time.
                    mTimer = new Timer();
                    mCountTask = new CountTask();
                    mTimer.schedule(mCountTask, 1000, 1000);
                } else {
                    goToMainActivity();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                goToMainActivity();
            }

        } else {
            goToMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventNoticeReceiver != null && !isFinishing()) {
            getApplicationContext().unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
        // Stops the countdown so that its queued UI-thread runnable does not call goToMainActivity
        // after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    /**
     * 开始联系人自动备份
     */
    private void initContactAutoBack() {
        // Both values come from the H100 contact store; the period read in initData is replaced
        // here.
        h100ContactAutoBackupPeriod = (String) SharedPreferencesUtil.getH100ContactParam(HSWelcomeActivity.this, "contact_autobackup_period", "");
        h100ContactLastBackupTime = (String) SharedPreferencesUtil.getH100ContactParam(HSWelcomeActivity.this, "contact_autobackup_lasttime", "");
        //判断是否开启自动备份、 有没有设置备份周期
        if (h100ContactAutoBackupPeriod == null || "".equals(h100ContactAutoBackupPeriod)) {
            return;
        }
        //判断是否有设置上次执行时间，上次执行时间点+间隔时间小于当前时间时重新执行
        if (h100ContactLastBackupTime == null || "".equals(h100ContactLastBackupTime)) {
            return;
        }
        // 先判断是否有备份权限
        if (System.currentTimeMillis() - Long.valueOf(h100ContactLastBackupTime) > Long.valueOf(h100ContactAutoBackupPeriod) * 24 * 60 * 60 * 1000
                && PermissionUtil.hasPermission(HSWelcomeActivity.this, Manifest.permission.WRITE_CONTACTS)) {
            ContactsManager.startContacSync(HSWelcomeActivity.this, ContactsManager.MODE_SYNC, (String) SharedPreferencesUtil.getH100ContactParam(HSWelcomeActivity.this, "contact_current_id", ""));
            // The last time is stored right after the sync starts, so the next run waits a full
            // period counted from now.
            SharedPreferencesUtil.setH100ContactParam(HSWelcomeActivity.this, "contact_autobackup_lasttime", System.currentTimeMillis() + "");
        }
    }

    /**
     * 初始化自动备份功能
     */
    private void InitBackup() {
        // Uses the switch value read in initData.
        if (isH100ContactBackupChecked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 先判断是否有备份权限
                if (PermissionUtil.hasPermission(HSWelcomeActivity.this, Manifest.permission.WRITE_CONTACTS)) {
                    HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                            , FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                } else {
                    // No backup starts now; the result arrives in onRequestPermissionsResult with
                    // code 2.
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 2);
                }
            } else {
                HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                        , FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
            }

        }
    }

    /**
     * 长连接建立成功的广播
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    //长连接建立成功，开始自动导入和备份
                    boolean isLongConnectionBuild = false;
                    // A missing extras bundle counts as a connection that was not built.
                    if (bundle != null) {
                        isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    }
                    if (isLongConnectionBuild) {
                        if (isStart) {
                            // Clearing isStart and unregistering at once means only the first
                            // successful broadcast starts imports and backups.
                            isStart = false;
                            getApplicationContext().unregisterReceiver(this);
                            mEventNoticeReceiver = null;
                            // 自动导入
                            identity = (String) SharedPreferencesUtil.getParam(HSWelcomeActivity.this, "identity", "");
                            // Any identity other than "0", including the empty default, leaves out
                            // all imports and backups below.
                            if (identity != null && identity.equals("0")) {
                                //储存设备检测和SD卡自动导入
                                isSdImportChecked = (boolean) SharedPreferencesUtil.getParam(HSWelcomeActivity.this, "isSdImportChecked", false);
                                isUdiskImportChecked = (boolean) SharedPreferencesUtil.getParam(HSWelcomeActivity.this, "isUdiskImportChecked", false);
                                isImportChecked = (boolean) SharedPreferencesUtil.getParam(HSWelcomeActivity.this, "isImportChecked", false);
                                // Each import needs the general switch plus its own medium switch;
                                // the sd and udisk imports are independent, so both can run.
                                if (isImportChecked && isSdImportChecked) {
                                    //sd卡导入
                                    HSImportManager.loadDiskData(HSWelcomeActivity.this, "sd");
                                }
                                if (isImportChecked && isUdiskImportChecked) {

                                    //U盘导入
                                    HSImportManager.loadDiskData(HSWelcomeActivity.this, "udisk");

                                }


                                if (isW100PhotoBackupChecked) {
                                    //照片自动备份到W100
                                    HSPhotoBackupManager.getInstance().PhotoBackUp(HSWelcomeActivity.this
                                            , FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                    // After the W100 photo backup starts, the static application
                                    // flag records that it is switched on.
                                    HSApplication.bBackupPhoto2W100SwitchOn = true;
                                }


                                if (isW100ContactBackupChecked) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // 先判断是否有备份权限
                                        if (PermissionUtil.hasPermission(HSWelcomeActivity.this, Manifest.permission.WRITE_CONTACTS)) {
                                            //联系人备份到W100
                                            HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                                                    , FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                        } else {
                                            //如果没有就去申请一下
                                            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 3);
                                        }
                                    } else {
                                        //联系人备份到W100
                                        HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                                                , FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                    }

                                }

                            }

                        }
                    }
                    break;
            }

        }
    }

    /**
     * Takes the POST result from IsOpenEZCloud's worker thread. Code "200" means the service is
     * open and may start backups, "20401" means it is not open, and any other code is logged.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(msg -> {
            KLog.i("Cloud msg——", msg.toString());
            switch (msg.what) {
                case GET_CLOUD_INFO:
                    if (msg.obj != null) {
                        try {
                            // obj is the response body text. A body that is not JSON, or one
                            // missing the code or msg key, throws JSONException, which is only
                            // logged.
                            JSONObject object = new JSONObject(msg.obj.toString());
                            String code = object.getString("code");
                            String msgs = object.getString("msg");
                            switch (code) {
                                case "200":
                                    //开通了克络云服务,执行图片联系人同步
                                    isOpenEZCloud = true;
                                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                    // Backups run only when the active network is Wi-Fi; no active
                                    // network or any other type skips them.
                                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                        // isOpenEZCloud was set true just above, so this test
                                        // depends on isLoginEZCloud, which IsLoginEZCloud set
                                        // before sending the request.
                                        if (isLoginEZCloud && isOpenEZCloud) {
                                            //WIFI状态且登录中国克络云 且开通克络云 且开通同步功能
                                            if (isEZCloudPhotoBackupChecked) {//照片自动备份到EZCloud
                                                HSBackupUtil.PhotoBackUp(HSWelcomeActivity.this
                                                        , FileConstants.DeviceName.EZCLOUD, HSBackUpBean.BackUpOperate.PHOTO_TO_EZCLOUD);
                                            }
                                            if (isEZCloudContactBackupChecked) {//联系人备份到EZCloud
                                                HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                                                        , FileConstants.DeviceName.EZCLOUD, HSBackUpBean.BackUpOperate.CONTACTS_TO_EZCLOUD);
                                            }
                                        }

                                    }
                                    break;
                                case "20401":
                                    //没开通
                                    isOpenEZCloud = false;
                                    break;
                                default:
                                    //错误信息
                                    KLog.e("获取云空间错误信息: ", code + msgs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
    });

    public void IsLoginEZCloud() {
        // 支持中国克络云同步
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            //登录过克络云
            if ((boolean) JalvoraSharedPreference.getParam(HSWelcomeActivity.this, "isEZLogin", false) && !HSApplication.isEZOpenSDKUseAbroad) {
                isLoginEZCloud = true;
                IsOpenEZCloud();
            } else {
                isLoginEZCloud = false;
            }
        }
    }

    public void IsOpenEZCloud() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String result = null;
                    // The POST blocks, so it runs off the UI thread. If it fails or the token is
                    // missing, the empty Message (what 0, obj null) is sent in the catch, and the
                    // handler ignores it.
                    result = HSApiUtil.Post((HSApplication.Cloud + "info?"), "accessToken=" + EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
                    msg.obj = result;
                    msg.what = GET_CLOUD_INFO;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 跳转到主页
     */
    private void goToMainActivity() {
        // Disabling skip here stops a tap from racing the countdown into a second navigation.
        if (tvSkip != null) {
            tvSkip.setEnabled(false);
        }
        redirectToMainActivity();
    }

    private void redirectToMainActivity() {
        int versionCode = getVersionCode(HSWelcomeActivity.this);
        // The stored default is 0, so the first run after install clears the data. Example: stored
        // 41 and current 42 clears the transfer tables and records; equal codes keep them.
        if (versionCode > (int) SharedPreferencesUtil.getH100Param(HSWelcomeActivity.this, "versionCode", 0)) {
            //清数据库
            HSTransferTaskDao.getInstance().deleteAll();
            HSInternalTaskDao.getInstance().deleteAll();
            HSTransferFolderItemTaskDao.getInstance().deleteAll();
            //清录像
            getSharedPreferences("video_record", Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Written on every launch, so the clearing happens once per upgrade.
        SharedPreferencesUtil.setH100Param(HSWelcomeActivity.this, "versionCode", versionCode);
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity receives isLauncher set to true.
        intent.putExtra("isLauncher", true);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        // Finishing keeps back in MainActivity from returning to this screen.
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the start's own request: a full grant runs SDK init and initData. Codes 2
        // (InitBackup, in the delayed contacts backup) and 3 (the W100 contacts backup) ask for
        // WRITE_CONTACTS after initData ran, so a grant runs only that backup again; a cancelled
        // request (empty results) runs nothing.
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            PermissionUtil.showMissingPermissionDialog(HSWelcomeActivity.this);
        } else if (requestCode == 2 && grantResults.length > 0) {
            initContactAutoBack();
            InitBackup();
        } else if (requestCode == 3 && grantResults.length > 0) {
            HSBackupUtil.ContactBackUp(HSWelcomeActivity.this
                    , FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
        } else if (requestCode == 1) {
            // 初始化萤石云SDK
            EZOpenSDK.initLib(getApplication(), "YOUR_EZVIZ_APP_KEY");
            initData();
        }
    }

    /**
     * Returns 0 when the package lookup fails. redirectToMainActivity then compares 0 with the
     * stored code, so nothing is cleared.
     */
    public static int getVersionCode(Context context)//获取版本号(内部识别号)
    {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on the Timer thread. Each tick is posted to the UI thread, so CountDown and tvSkip are
     * only touched there.
     */
    private class CountTask extends TimerTask {


        @Override
        public void run() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count never goes below zero; reaching zero stops the timer and opens
                        // MainActivity.
                        if (CountDown > 0)
                            --CountDown;
                        if (CountDown == 0) {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            if (mCountTask != null) {
                                mCountTask.cancel();
                            }
                            goToMainActivity();
                        } else {
                            tvSkip.setText(getString(R.string.operation_jump) + " " + CountDown + "s");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopTimerTask() {
        // Every caller sets the flag, including onStop and back, so each of them leads to
        // MainActivity on the next onResume.
        isClickAd = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to onBackPressed, so the default handling does not
        // finish the activity; the task is moved to the background instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
