/*
 * The main screen holds a sliding left menu and a content area that shows one device page at a
 * time: the H page, the W page, a USB-disk page or a no-device page. A title bar above the content
 * names the current device. onCreate builds the menu and views first. isLoginH100, initW100Data
 * and the disk receiver then fill mFragmentList and the static mDeiviceList. Only after that does
 * onCreate pick a page, so the order of these calls matters. switchFragment is the one path for
 * changing pages, and EventBus string events drive the loading overlay and the upload flow, which
 * starts either from the scan button or from a share task held in ThirdShareManager.
 */
package com.jalvora.histor.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.interfaces.HSToggleDeviceListenerManager;
import com.jalvora.histor.interfaces.IToggleDeviceListener;
import com.jalvora.histor.login.HSCaptureV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.push.PushMessageManager;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.statistics.backup.HSBackupTriggerManager;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.ui.finger.FingerUtil;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.ui.fragments.HSLeftMenuFragment;
import com.jalvora.histor.ui.fragments.HSNoDeviceFragment;
import com.jalvora.histor.ui.fragments.HSUDiskFragment;
import com.jalvora.histor.ui.fragments.HSWDeviceFragment;
import com.jalvora.histor.ui.receivers.HSNetChangeReceiver;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.thirdshare.HSPreviewActivity;
import com.jalvora.histor.ui.thirdshare.ThirdShareManager;
import com.jalvora.histor.ui.view.ChooseDevicePopup;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSAppUpdateDialog;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.AdUtil;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StoreageHelper;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.TruncateStringUtil;
import com.jalvora.histor.utils.UmAppUtil;
import com.jalvora.histor.w100.HSEventManager;
import com.jalvora.histor.w100.HSEventService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IToggleDeviceListener so HSToggleDeviceListenerManager can call toggleDevice when the
 * user picks another device. The listener is registered in onCreate and unregistered in onDestroy.
 */
public class MainActivity extends SlidingActivity implements
        View.OnClickListener, IToggleDeviceListener {
    /**
     * Posted on EventBus as plain strings. onEventMainThread acts on them only in the share route,
     * that is, when HSUploadFileManager.isFromUpload is false and ThirdShareManager holds file
     * items.
     */
    public static final String LOAd_START = "LOAd_START";
    public static final String LOAd_FINISH = "LOAd_FINISH";
    /**
     * PERMISSION_GRID and REQUEST_CODE_FILE share the value 2 but arrive through different
     * callbacks (permission result versus activity result), so they are told apart by where they
     * arrive.
     */
    private static final int PERMISSION_GRID = 2;
    private static final int PERMISSION_PHONE = 3;
    private static final int BACKUP_TO_UDISK = 4;
    private static final int REQUEST_CODE_FILE = 2;
    public static final int PERMISSION_SCAN = 1;
    /**
     * Holds string resource ids (R.string.h100, R.string.w100, R.string.udisk) for the devices
     * that currently have a page. It is recreated in initView and written back through
     * SharedPreferencesUtil.setDeviceList after every change. It is also handed to search and
     * upload.
     */
    public static ArrayList<Integer> mDeiviceList;
    /**
     * Non-null from a scan tap until a disk reply or the back key arrives. A SHOW_LOADING event
     * shows the overlay only while it is still non-null, and LoadFinish cancels and clears it.
     */
    public Timer loadTimer;
    /**
     * Read from the launching intent in initW100Data and used up on the next onResume.
     */
    public boolean isFromW100Login = false;
    public boolean isFromLogin = false;

    /**
     * Starts as a bare Fragment from initView, so the first switchFragment has a non-null fragment
     * to hide. After that it is the last page passed to switchFragment.
     */
    private Fragment currentFragment;
    private FrameLayout mLoadLayout;
    private TextView mTitle;
    private ImageView mLoadImg;
    private ImageView menu, mSearch, mScan;
    private ImageView mMusic;
    private View mTitleTop;
    private View mCenterTitle;
    private HSLeftMenuFragment leftMenuFragment;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private PopMenu mPopMenu;
    /**
     * Holds -1 until isLoginH100 reads the stored "deviceType" value, which defaults to 0.
     */
    private int deviceTyep = -1;
    private CustomDialog permissionDialog;
    private HSUDiskFragment mHSUDiskFragment;
    private HSH100NewFragment mH100Fragment;
    private HSWDeviceFragment mWDeviceFragment;
    private HSNoDeviceFragment mHSNoDeviceFragment;
    /**
     * Sliding is turned off when onCreate falls back to the no-device page.
     */
    SlidingMenu slMenu;
    /**
     * Applied as bottom padding of the menu root each time the menu opens.
     */
    private int mNavigationBarHeight = 0;
    /**
     * Lets the disk backup run only on the first "connected" call after a removal. A removal
     * resets it to 0.
     */
    private int broadcastCount = 0;
    private ChooseDevicePopup chooseDevicePopup;
    /**
     * Non-null while a title-shortening pass is pending. The listener clears this field when it
     * removes itself.
     */
    private TextGlobalLayoutListener textGlobalLayoutListener;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    private HSNetChangeReceiver netChangeReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // the next line.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_main_new);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        UmAppUtil.onEventPhoneInfo(language, country);
        // The saved serial is restored before anything below looks up the current device with
        // getDeviceBySn.
        HSDeviceInfo.CURRENT_SN = (String) SharedPreferencesUtil.getPersistentData(this, "currentSN", "");
        HSH100Util.getH100ConnInterface();
        View mainTitle = findViewById(R.id.main_title);
        // Pads the title by the status bar height so its content starts below the status bar.
        mainTitle.setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        initLeftMenu();
        initView();

        // Only the sizes are compared. When they differ, the manager is cleared and refilled from
        // HSDeviceInfo.getDevicesList().
        if (HSDeviceManager.getInstance().getDeviceList().size() != HSDeviceInfo.getDevicesList().size()) {
            HSDeviceManager.getInstance().clear();
            HSDeviceManager.getInstance().addDeviceList(HSDeviceInfo.getDevicesList());
        }

        isAppNeedUpdate();
        // Both calls below create device fragments and add to mDeiviceList, which the page choice
        // further down depends on, so they must run before it.
        isLoginH100();
        initW100Data();
        // From here on the two onEventMainThread subscribers receive events on the main thread.
        // onDestroy unregisters this activity.
        EventBus.getDefault().register(this);
        HSToggleDeviceListenerManager.getInstance().registerListener(this);
        // the app lock asks for the fingerprint from this start on, and whenever the app comes back
        HSApplication.getInstance().lifeCycle.addFrontBackListener(FingerUtil.APP_LOCK);
        ThirdShareManager manager = ThirdShareManager.getInstance();

        if (mFragmentList.size() > 0 && mDeiviceList.size() > 0) {
            HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
            if (deviceBySn != null) {
            } else {
                // If the saved serial matches no known device, the first device page is shown
                // and the rest of onCreate still runs.
                FragmentTransaction fragmentTransaction = switchFragment(mFragmentList.get(0));
                fragmentTransaction.commit();
            }
            // A device whose model contains "W100" gets the W page, and any other matched device
            // gets the H page. Each switch happens only if connectToW100 or connectToH100 created
            // that fragment earlier.
            if (deviceBySn != null && deviceBySn.getModel().contains("W100")) {
                if (null != mWDeviceFragment) {
                    FragmentTransaction fragmentTransaction = switchFragment(mWDeviceFragment);
                    fragmentTransaction.commit();
                }
            } else if (deviceBySn != null) {
                if (null != mH100Fragment) {
                    FragmentTransaction fragmentTransaction = switchFragment(mH100Fragment);
                    fragmentTransaction.commit();
                }
            }
            // setStarText returns at once for null, so an unmatched serial leaves the title text
            // unchanged.
            setStarText(deviceBySn);

            // A pending share task sends LOAd_START, which shows the overlay through
            // onEventMainThread while the share route waits for a disk reply.
            if (manager.getFileItems().size() > 0 && manager.isHaveTask()) {
                EventBus.getDefault().post(LOAd_START);
            }
        } else {
            // With no device page, sliding is turned off and the title bar is hidden. If a share
            // task is pending, a dialog with the connect_first title appears, and its button only
            // dismisses it.
            mHSNoDeviceFragment = new HSNoDeviceFragment();
            FragmentTransaction fragmentTransaction = switchFragment(mHSNoDeviceFragment);
            fragmentTransaction.commit();
            slMenu.setSlidingEnabled(false);
            mTitleTop.setVisibility(View.GONE);
            if (manager.getFileItems().size() > 0 && manager.isHaveTask()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.connect_first));
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                builder.create().show();
            }
        }
        HSH100Util.getH100FirmareVersion();

        //友盟统计
        MobclickAgent.openActivityDurationTrack(false);

        // Two hidden working folders are created under the external storage root when missing.
        // mkdirs also creates the parent histor folder.
        File tempUploadFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
        if (!tempUploadFile.exists()) {
            tempUploadFile.mkdirs();
        }
        File tempBackupFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempBackupFile/");
        if (!tempBackupFile.exists()) {
            tempBackupFile.mkdirs();
        }

        // The notification dialog and push registration both run only after the page is in place.
        checkNotificationPermission();
        registerNotificationId();
        AdUtil.queryAdInfo(HSApplication.getContext(), 2, 2);

        //流量统计
        if (HSTrafficManager.hasPermissionToReadNetworkStats(this)) {
            HSTrafficManager.getInstance().trafficMonitorStart(this);
        } else {
            HSTrafficManager.requestReadNetworkStats(this);
        }
        HSTrafficManager.getInstance().judgeSendInfo(this);

        //更新流量数据
        HSTrafficManager.getInstance().judgeSendTrafficInfo(this);

        //备份到U盘统计
        HSBackupTriggerManager.getInstance().initBackupTrigger();
        HSBackupTriggerManager.getInstance().judgeSendBackupTriggerInfo(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every resume, so the stored push id is sent each time the screen returns,
        // not only at creation.
        registerNotificationId();
        MobclickAgent.onResume(this);
        //clean the adding device's info
        if (HSDeviceInfo.ADDING_DEVICE == null || !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        }

        //update background music icon
        isPlayingMusic();

        // A W login shows the W page once, if the list has the W entry. The flag is then cleared
        // so later resumes do not switch pages again.
        if (isFromW100Login) {
            if (mDeiviceList.contains(R.string.w100)) {
                FragmentTransaction fragmentTransaction = switchFragment(mWDeviceFragment);
                fragmentTransaction.commit();
                mTitle.setText(R.string.w100);
            }
            isFromW100Login = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The menu fragment goes into the framework fragment manager, while device pages use the
     * support manager in switchFragment. The two sets of fragments never share a transaction.
     */
    private void initLeftMenu() {
        setBehindContentView(R.layout.left_menu_frame);
        leftMenuFragment = new HSLeftMenuFragment();
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.left_menu, leftMenuFragment).commit();

        slMenu = getSlidingMenu();
        slMenu.setMode(SlidingMenu.LEFT);// set left menu mode
        slMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slMenu.setShadowWidthRes(R.dimen.shadow_width);

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        //菜单打开后右侧留出屏幕宽度的1/5
        slMenu.setBehindOffset(width / 5);
        slMenu.setFadeDegree(0.35f);
        slMenu.setOffsetFadeDegree(0.3f);
        // On every opening, the menu root gets the navigation bar padding and then refreshView is
        // called, so the menu shows current data each time.
        slMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                if (leftMenuFragment.getRoot() != null) {
                    leftMenuFragment.getRoot().setPadding(0, 0, 0, mNavigationBarHeight);
                }
                if (leftMenuFragment != null) {
                    leftMenuFragment.refreshView();
                }
            }
        });
    }

    private void initView() {
        mTitleTop = findViewById(R.id.title_top);
        mTitle = (TextView) findViewById(R.id.title);
        mCenterTitle = findViewById(R.id.center_title);
        menu = (ImageView) findViewById(R.id.menu);
        mSearch = (ImageView) findViewById(R.id.search);
        mScan = (ImageView) findViewById(R.id.scan);

        mMusic = (ImageView) findViewById(R.id.iv_music);
        mLoadLayout = (FrameLayout) findViewById(R.id.fl_layout);
        // Returning true consumes every touch, so content under the loading overlay cannot be
        // tapped while it is visible.
        mLoadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mLoadImg = (ImageView) findViewById(R.id.load_img);

        mCenterTitle.setOnClickListener(this);
        menu.setOnClickListener(this);
        mScan.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mMusic.setOnClickListener(this);

        // Recreated here, so initView must run before isLoginH100 and initW100Data, which add to
        // this list.
        mDeiviceList = new ArrayList<>();
        currentFragment = new Fragment();
    }

    //停止播放动画
    public void LoadFinish() {
        // Cancelling stops a pending SHOW_LOADING post. Setting the field to null lets the next
        // scan tap build a new Timer, since a cancelled Timer cannot schedule again.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        // Clearing the image stops the GIF that LoadStart loaded.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    //开始播放动画
    public void LoadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        // Loads the loading animation as a GIF into the overlay image. DiskCacheStrategy.SOURCE
        // caches the original resource data.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    //切换fragment
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        KLog.d("histor_main", "切换fragment：" + targetFragment.getClass().getName());
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fl_content, targetFragment, targetFragment.getClass()
                    .getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;

        // CURRENT_MAIN_DEVICE is what the scan tap checks to pick which disk query to send. The
        // no-device page sets it to 0 and hides scan.
        if (targetFragment instanceof HSH100NewFragment) {
            HSApplication.CURRENT_MAIN_DEVICE = R.string.h100;
            mScan.setVisibility(View.VISIBLE);
        } else if (targetFragment instanceof HSWDeviceFragment) {
            HSApplication.CURRENT_MAIN_DEVICE = R.string.w100;
            mScan.setVisibility(View.VISIBLE);
        } else if(targetFragment instanceof HSUDiskFragment){
            HSApplication.CURRENT_MAIN_DEVICE = R.string.udisk;
            mScan.setVisibility(View.GONE);
        } else {
            HSApplication.CURRENT_MAIN_DEVICE = 0;
            mScan.setVisibility(View.GONE);
        }

        // 播放音频停止
        stopPlayBackService();
        return transaction;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu://側邊欄
                UmAppUtil.onEventMainViewClick("config_menu");
                getSlidingMenu().showMenu();
                break;
            case R.id.center_title:
                UmAppUtil.onEventMainViewClick("select_device");
                // The popup is built on the first tap and only refreshed on later taps.
                if (chooseDevicePopup == null) {
                    chooseDevicePopup = new ChooseDevicePopup(this);
                } else {
                    chooseDevicePopup.refreshDeviceView();
                }
                chooseDevicePopup.showAtDropDownCenter(mTitle);
                break;
            case R.id.search:
                UmAppUtil.onEventSearch("main");
                UmAppUtil.onEventMainViewClick("search");
                // The flag is set before the search screen starts, and the screen is given the
                // current device list.
                HSApplication.serarchIsFromMainActivity = true;
                ToolUtils.startSearchActivity(MainActivity.this, mDeiviceList, null, 4);
                break;
            case R.id.scan:
                // The overlay appears only if the disk reply takes longer than 800 ms. The timer
                // posts SHOW_LOADING after 800 ms, and any reply calls LoadFinish, which cancels
                // the timer. A reply at 300 ms shows nothing; a reply at 1500 ms shows the overlay
                // from 800 ms to 1500 ms. The post comes from the timer thread and is delivered on
                // the main thread.
                StoreageHelper.getStorageData(this);
                if (loadTimer == null) {
                    loadTimer = new Timer();
                }
                loadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("SHOW_LOADING");
                    }
                }, 800);
                // isFromUpload marks the coming disk reply as part of the scan route in
                // onEventMainThread. On any other page no query is sent.
                if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
                    HSUploadFileManager.isFromUpload = true;
                    HSUploadFileManager.getInstance().getH100AvalueDisk(this);
                } else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.w100) {
                    HSUploadFileManager.isFromUpload = true;
                    HSUploadFileManager.getInstance().getW100AvalueDisk(this);
                }
                break;
            case R.id.iv_music:
                UmAppUtil.onEventMainViewClick("musicEnter");
                AudioUtils.goToPlayActivityIfAlreadyHaveService(this);
                break;
            default:
                break;
        }
    }

    private void isLoginH100() {
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        }
        // The stored device type is read and kept in deviceTyep.
        deviceTyep = (int) SharedPreferencesUtil.getH100Param(this, "deviceType", 0);
        // Only the intent extra is read; the default is false.
        isFromLogin = getIntent().getBooleanExtra("is_from_login", false);
        // An H page is created when a stored device has any of the three model strings. Otherwise
        // the H entry is taken out of the list.
        if (HSDeviceManager.getInstance().isDeviceExist("H101") || HSDeviceManager.getInstance().isDeviceExist("H90") || HSDeviceManager.getInstance().isDeviceExist("H100")) {
            connectToH100();
        } else if (mDeiviceList.contains(R.string.h100)) {
            deleteH100();
        }
    }

    private void isPlayingMusic() {
        // Shows or hides the music icon according to the background audio state.
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }

    private void isAppNeedUpdate() {
        // app 更新
        if (HSApplication.isAppHasNewVersion) {
            HSAppUpdateDialog dialog = new HSAppUpdateDialog(this);
            dialog.show();
        }
    }

    private void initW100Data() {
        //接收W100链接广播注册
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        registerReceiver(mEventNoticeReceiver, filter);

        // From API 23, READ_PHONE_STATE must be granted at run time. onRequestPermissionsResult
        // saves the UUID once it is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            int granted = ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_PHONE);
            } else {
                ToolUtils.saveUuidToSDcard(ToolUtils.getMyUUID(this));
            }
        } else {
            // On API 23 and above, the UUID is saved only once READ_PHONE_STATE is granted, here
            // or in onRequestPermissionsResult. Below 23, permissions are granted at install, so it is
            // saved right away.
            ToolUtils.saveUuidToSDcard(ToolUtils.getMyUUID(this));
        }
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        String saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        Boolean isW100Add = (Boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isW100Add", false);
        Log.d("jwfhahahha", "onCreate:saveGateway:   "+saveGateway+"isW100Add: "+isW100Add );
        // connectToW100 may be called up to twice in this method, but it acts only while
        // mWDeviceFragment is null, so a repeat call changes nothing.
        if (HSDeviceManager.getInstance().isDeviceExist("W100")) {
            connectToW100();
        }
        // With isW100Add true, a W page is made. Otherwise, a non-empty token also makes one. When
        // the saved gateway is empty, it additionally broadcasts isLongConnectionBuild=false, and
        // HSEventNoticeReceiver answers that with initData when the page exists.
        if (isW100Add) {
            connectToW100();
        } else if (w100AccessToken != null && w100AccessToken.length() != 0) {
            Log.d("jwfhahahha", "onCreate: 1");
            if (saveGateway.length() == 0) {
                connectToW100();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isLongConnectionBuild", false);
                HSW100Util.sendEventBroadcast(bundle, "com.histor.eventNoticeConnection.longConnectionBuild");
            } else {
                connectToW100();
            }
        }
        // Stored identity "0" starts the event connection, unless the W device was just added, and
        // then sets the system time.
        if (((String) SharedPreferencesUtil.getParam(this, "identity", "")).equals("0")
        ) {
            if (!isW100Add) {
                HSEventManager.getInstance().eventNoticeConnection();
            }
            HSW100Util.setSystemTime(HSApplication.getInstance());
        }
        HSW100Util.getFirmwareVersion();
        Intent intent = getIntent();
        isFromW100Login = intent.getBooleanExtra("is_from_w100_login", false);


        // A logout stops the event connection and service, takes the W entry out of both lists and
        // drops the fragment. A later connectToW100 can then build a new one.
        if (intent.getBooleanExtra("isW100Logout", false)) {
            HSEventManager.getInstance().stopLongConnection();
            HSEventService.StopEventService(this);
            deleteW100();
            if (null != mWDeviceFragment) {
                mWDeviceFragment = null;
            }
        }

        // Each of these intent extras shows a one-button dialog that only dismisses itself.
        if (intent.getBooleanExtra("FailToConnect", false)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.rootcreate_fail));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        boolean newVersion = HSW100Util.isNewW100Version(HSApplication.mContext, "V1.0.5");
        // The admin-stop flag is used once and cleared. When isNewW100Version returns true for
        // "V1.0.5", the W page only reloads its data. Otherwise the W device is torn down as on
        // logout and a notice dialog is shown.
        if (HSApplication.bAdminStopShare) {
            HSApplication.bAdminStopShare = false;
            if (newVersion) {
                if (mWDeviceFragment != null) {
                    mWDeviceFragment.initData();
                }
            } else {
                HSEventManager.getInstance().stopLongConnection();
                HSEventService.StopEventService(this);
                deleteW100();
                if (null != mWDeviceFragment) {
                    mWDeviceFragment = null;
                }
                Log.e("histor_main", "管理员停止分享");
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.w100_admin_stop_share));
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }

        if (intent.getBooleanExtra("isAdminExist", false)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.w100_admin_exist));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        if (intent.getBooleanExtra("isErrorConnect", false)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.w100_wifi_error));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        if (intent.getBooleanExtra("isUptoMaxLogin", false)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(getString(R.string.w100_user_error));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        // Write access to external storage is requested from API 23 (M) when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_GRID);
        }

        registerReceiver();
    }

    private void registerReceiver() {
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isConnected) {
                // True adds the disk page. False removes it and resets the counter, so the next
                // insertion can back up again.
                if (isConnected) {
                    Log.e("------", "changeNetStatus: 插入U盘");
                    addUDiskFragment();
                    // Two "connected" calls in a row run the backup once. A removal followed by a
                    // new insertion runs it again.
                    if (broadcastCount == 0) {
                        backupContactAndPhotoToUDisk();
                        broadcastCount++;
                    }
                } else {
                    Log.e("------", "changeNetStatus: 移除U盘");
                    removeUDiskFragment();
                    broadcastCount = 0;

                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);

        // The connectivity receiver is registered here only from API 24. onDestroy unregisters it
        // only when it is non-null.
        if (Build.VERSION.SDK_INT >= 24) {
            netChangeReceiver = new HSNetChangeReceiver();
            registerReceiver(netChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    private void backupContactAndPhotoToUDisk() {
        // Both saved switches default to false, so the photo backup runs only after both have been
        // turned on.
        boolean isUDiskPhotoBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isUDiskPhotoBackupChecked", false);
        boolean isPhotoBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isPhotoBackupChecked", false);
        // Without a saved disk tree URI, access is requested with BACKUP_TO_UDISK.
        // onActivityResult then stores the granted URI and calls this method again.
        if (JalvoraSharedPreference.getInstance().getDiskUri() != null) {
            if (isUDiskPhotoBackupChecked && isUDiskPhotoBackupChecked && isPhotoBackupChecked) {
                HSBackupUtil.PhotoBackUp(this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
            }
        } else {
            HSApplication.showRequestPermission(this, BACKUP_TO_UDISK);
        }
    }


    private void connectToH100() {
        // Runs its body only once per fragment; a second call with the page already present does
        // nothing.
        if (mH100Fragment == null) {
            mH100Fragment = new HSH100NewFragment();
            mFragmentList.add(mH100Fragment);
            HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
            if (deviceBySn != null && deviceBySn.getModel() != null) {
                // The model is tested in the order H90, H100, H101, and the first match sets
                // CURRENT_DEVICE. A model such as "H100s" contains "H100" and gets device_h100.
                if (deviceBySn.getModel().contains("H90")) {
                    HSApplication.CURRENT_DEVICE = R.string.device_h90;
                } else if (deviceBySn.getModel().contains("H100")) {
                    HSApplication.CURRENT_DEVICE = R.string.device_h100;
                } else if (deviceBySn.getModel().contains("H101")) {
                    HSApplication.CURRENT_DEVICE = R.string.device_h101;
                }
            }
            // The H entry is added only when missing, and the list is saved right away.
            if (!mDeiviceList.contains(R.string.h100)) {
                mDeiviceList.add(R.string.h100);
                SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
            }
        }
    }

    private void deleteH100() {
        if (mH100Fragment != null) {
            // Suspending the scheduler comes before the page is dropped. Any exception is only
            // printed, so removal goes on.
            if (HSApplication.getJobSchesuler() != null) {
                try {
                    HSApplication.getJobSchesuler().suspend();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mFragmentList.remove(mH100Fragment);
        }
        if (mDeiviceList.contains(R.string.h100)) {
            // The cast picks remove(Object). Without it the int id would be taken as a list index.
            mDeiviceList.remove((Object) R.string.h100);
            SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
        }
    }

    private void connectToW100() {
        // As with the H page, the body runs once per fragment; the list entry is added only when
        // missing.
        if (mWDeviceFragment == null) {
            mWDeviceFragment = new HSWDeviceFragment();
            mFragmentList.add(mWDeviceFragment);
            if (!mDeiviceList.contains(R.string.w100)) {
                mDeiviceList.add(R.string.w100);
                SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
            }
        }
    }

    private void deleteW100() {
        // Only the list entries are removed here. Callers that need a new page later set
        // mWDeviceFragment to null themselves.
        if (mWDeviceFragment != null) {
            mFragmentList.remove(mWDeviceFragment);
        }
        if (mDeiviceList.contains(R.string.w100)) {
            mDeiviceList.remove((Object) R.string.w100);
            SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
        }
    }

    private void addUDiskFragment() {
        // Guarded by the fragment, so a repeated "connected" call while the page exists adds
        // nothing.
        if (mHSUDiskFragment == null) {
            mHSUDiskFragment = new HSUDiskFragment();
            mFragmentList.add(mHSUDiskFragment);
            mDeiviceList.add(R.string.udisk);
            SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
            // listed with the devices (ChooseDevicePopup), which switch to it by its model
            HSDeviceBean uDisk = new HSDeviceBean();
            uDisk.setSn(Constants.UDISK);
            uDisk.setModel(Constants.UDISK);
            HSDeviceManager.getInstance().addDevice(uDisk);
        }
    }

    private void removeUDiskFragment() {
        // The field is cleared so a later insertion builds a new disk page.
        if (mHSUDiskFragment != null) {
            mDeiviceList.remove((Object) R.string.udisk);
            mFragmentList.remove(mHSUDiskFragment);
            SharedPreferencesUtil.setDeviceList(this, "deviceList", mDeiviceList);
            mHSUDiskFragment = null;
            // off the device list; when it was the current device, the next one is chosen as in the list
            HSDeviceBean uDisk = HSDeviceManager.getInstance().getDeviceBySn(Constants.UDISK);
            if (uDisk != null && uDisk.isSelected()) {
                HSDeviceManager.getInstance().removeDevice(uDisk);
                // The serial is read after removeDevice, so it finds whatever CURRENT_SN holds
                // then. When nothing matches, no listener is told and the page is not switched.
                HSDeviceBean next = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
                if (next != null) {
                    HSToggleDeviceListenerManager.getInstance().notigyAllObserver(next);
                }
            } else {
                HSDeviceManager.getInstance().getDeviceList().remove(uDisk);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A granted phone-state request saves the UUID, the path deferred from initW100Data on
            // API 23 and above.
            if (requestCode == PERMISSION_PHONE && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToolUtils.saveUuidToSDcard(ToolUtils.getMyUUID(this));
            }
            if (permissions.length > 0) {
                //相机权限全部授予后打开扫描页面
                if (Manifest.permission.CAMERA.equals(permissions[0])) {
                    if (grantResults.length > 0) {
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                        }
                        startActivity(new Intent(this, HSCaptureV3Activity.class));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSDeviceBean deviceBean) {
        // A device bean posted on EventBus only updates the title; pages switch through
        // toggleDevice.
        setStarText(deviceBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        // After the update dialog, the message still runs through the checks below, none of which
        // match it.
        if ("APP_NEW_VERSION".equals(message)) {
            KLog.e("jwzUpdate", "updateDialogShow");
            HSAppUpdateDialog dialog = new HSAppUpdateDialog(this);
            dialog.show();
        }
        ThirdShareManager manager = ThirdShareManager.getInstance();
        // isFromUpload is set by the scan tap, so these replies belong to that route. Any other
        // reply is treated as part of a share task from ThirdShareManager.
        if (HSUploadFileManager.isFromUpload) {//从MainActivity点击上传
            if ("VALUE_W100_DISK_EXIST".equals(message)) {
                LoadFinish();
                HSUploadFileManager.isFromUpload = false;
                // Both disk replies open the upload popup for the current device. The returned
                // popup is kept so the back key can hide it.
                mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, HSApplication.CURRENT_MAIN_DEVICE);
            } else if ("VALUE_DISK_EXIST".equals(message)) {
                LoadFinish();
                HSUploadFileManager.isFromUpload = false;
                mPopMenu = HSUploadFileManager.getInstance().startUploadFile(this, mPopMenu, mDeiviceList, HSApplication.CURRENT_MAIN_DEVICE);
            } else if ("VALUE_DISK_NOT_EXIST".equals(message)) {
                // In the scan route, no disk only ends loading; no message is shown.
                HSUploadFileManager.isFromUpload = false;
                LoadFinish();
            } else if ("SHOW_LOADING".equals(message)) {
                // Shows the overlay only while no reply has arrived, since every reply calls
                // LoadFinish, which clears loadTimer.
                if (loadTimer != null) {
                    LoadStart();
                }
            }
        } else {//从第三方分享上传
            if (manager.getFileItems().size() != 0) {
                Intent temp = new Intent(this, HSPreviewActivity.class);
                if ("VALUE_W100_DISK_EXIST".equals(message)) {
                    LoadFinish();
                    // HSPreviewActivity.isLaunch is set before starting, so a second disk reply
                    // does not open a second preview.
                    if (!HSPreviewActivity.isLaunch) {
                        HSPreviewActivity.isLaunch = true;
                        startActivity(temp);
                    }
                } else if ("VALUE_DISK_EXIST".equals(message)) {
                    LoadFinish();
                    if (!HSPreviewActivity.isLaunch) {
                        HSPreviewActivity.isLaunch = true;
                        startActivity(temp);
                    }
                } else if ("VALUE_DISK_NOT_EXIST".equals(message)) {
                    // With no usable disk, the share task is dropped: its file items are cleared
                    // and the task flag is reset.
                    LoadFinish();
                    ToastUtil.showShortToast(R.string.no_available_upload_disk);
                    manager.clearFileItem();
                    manager.setHaveTask(false);
                } else if (LOAd_START.equals(message)) {
                    LoadStart();
                } else if (LOAd_FINISH.equals(message)) {
                    LoadFinish();
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long mExitTime = 0;

    @TargetApi(21)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first cancels loading and any pending share task, and consumes the key.
            if (loadTimer != null || mLoadLayout.getVisibility() == View.VISIBLE) {
                LoadFinish();
                HSUploadFileManager.isFromUpload = false;
                ThirdShareManager manager = ThirdShareManager.getInstance();
                if (manager.getFileItems().size() > 0 && manager.isHaveTask()) {
                    manager.setHaveTask(false);
                    manager.clearFileItem();
                }
                return true;
            } else {
                // Next, an open device popup or upload popup is closed, and the key is consumed.
                if (chooseDevicePopup != null && chooseDevicePopup.isShowing()) {
                    chooseDevicePopup.stopAnimation();
                    return true;
                }
                if (null != mPopMenu && mPopMenu.isShowing()) {
                    mPopMenu.hide();
                    return true;
                }
                // Exit needs two presses within 2000 ms. A press at 10000 ms shows the hint, a
                // press at 11500 ms exits, and a press at 12500 ms would show the hint again.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    //umeng统计安全退出的次数
                    MobclickAgent.onEvent(HSApplication.mContext, "safe_withdrawing");
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this, getString(R.string.exit_app_tip), 0).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // Audio, backup and all scheduled jobs are stopped before the device
                    // connection is released and traffic is recorded. System.exit then ends the
                    // process.
                    stopPlayBackService();
                    AlbumBackupIntentService.stopBackupService();
                    if (HSApplication.getJobSchesuler() != null) {
                        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        if (null != jobScheduler) {
                            jobScheduler.cancelAll();
                        }
                    }
                    //释放和H100/H90/H100s 的连接
                    ZenvivioConnect.getInstance().releaseConnect();
                    //流量统计 记录本次使用总流量
                    if (HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)) {
                        HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
                    }
                    finish();
                    System.exit(0);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void stopPlayBackService() {
        //停止音乐播放
        if (HSApplication.getmService() != null) {
            Intent intentPlay = new Intent(this, HSAudioPlayerService.class);
            stopService(intentPlay);
        }
        if (HSApplication.getmService() != null) {
            HSApplication.getmService().stopSelf();
            HSApplication.setmService(null);
        }
        isPlayingMusic();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the saved disk URI
        // unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_FILE) {
                data.getIntExtra("currentItem", 0);
            } else if (BACKUP_TO_UDISK == requestCode) {
                // The tree URI comes from the system folder picker. takePersistableUriPermission
                // keeps the read and write grants after a restart, and the URI string is stored
                // before the backup is retried.
                Uri treeUri = data.getData();
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                JalvoraSharedPreference.getInstance().setDiskUri(treeUri.toString());
                backupContactAndPhotoToUDisk();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and initW100Data: EventBus, the receivers and
        // the toggle listener. It also clears the application file items.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mHssdCardChangeReceiver);
        HSApplication.getInstance().clearFileItem();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
        if (mEventNoticeReceiver != null) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }

        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    @Override
    public void toggleDevice(HSDeviceBean deviceBean) {
        // The model string picks the target page. A switch happens only when the current page is
        // of another type, while the title update and audio stop always run.
        if (deviceBean.getModel().contains("H100") || deviceBean.getModel().contains("H90") || deviceBean.getModel().contains("H101")) {
            if (!(currentFragment instanceof HSH100NewFragment)) {
                FragmentTransaction fragmentTransaction = switchFragment(mH100Fragment);
                fragmentTransaction.commit();
            }
            KLog.e("wh", "device switch");
        } else if (deviceBean.getModel().contains("W100")) {
            if (!(currentFragment instanceof HSWDeviceFragment)) {
                FragmentTransaction fragmentTransaction = switchFragment(mWDeviceFragment);
                fragmentTransaction.commit();
            }
        }else if(deviceBean.getModel().contains("UDISK")){
            if (!(currentFragment instanceof HSUDiskFragment)) {
                FragmentTransaction fragmentTransaction = switchFragment(mHSUDiskFragment);
                fragmentTransaction.commit();
            }
        }
        setStarText(deviceBean);
        stopPlayBackService();
    }

    private void setStarText(HSDeviceBean curHSDeviceBean) {
        if (curHSDeviceBean == null) {
            return;
        }
        // H models show the device name, or the serial when the name is empty. A layout listener
        // then shortens the title if it does not fit; a pending one is re-armed instead of added
        // twice.
        if (curHSDeviceBean.getModel().contains("H101") || curHSDeviceBean.getModel().contains("H100") || curHSDeviceBean.getModel().contains("H90")) {
            mTitle.setText(TextUtils.isEmpty(curHSDeviceBean.getDeviceName()) ? curHSDeviceBean.getSn() : curHSDeviceBean.getDeviceName());
            if (textGlobalLayoutListener == null) {
                textGlobalLayoutListener = new TextGlobalLayoutListener();
                mTitle.getViewTreeObserver().addOnGlobalLayoutListener(textGlobalLayoutListener);
            } else {
                textGlobalLayoutListener.isFirstRunning = true;
            }
        } else if (curHSDeviceBean.getModel().contains("W100")) {
            // W and disk models show fixed strings, so they need no shortening.
            mTitle.setText(R.string.w100);
        } else if (curHSDeviceBean.getModel().contains("UDISK")) {
            mTitle.setText(R.string.udisk);
        }
    }

    //注册推送id
    private void registerNotificationId() {
        // Registration happens only when a push id has been stored.
        String pushid = (String) SharedPreferencesUtil.getPersistentData(this, "pushid", "");
        if (!TextUtils.isEmpty(pushid)) {
            PushMessageManager.getInstance().sendRegisterId(this, pushid);
            PushMessageManager.getInstance().setStyleBasic(this);
        }
    }

    private void checkNotificationPermission() {
        // The dialog appears only while notifications are off and the user has not chosen "not
        // allow", which stores false so it never asks again.
        boolean isAllow = (boolean) SharedPreferencesUtil.getPersistentData(this, "allow", true);
        if (!PermissionUtil.isNotificationEnabled(this) && isAllow) {
            String title = getString(R.string.hk_send_notification);
            String message = getString(R.string.hk_send_notification_tips);
            permissionDialog = new CustomDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //引导用户到设置中去进行设置
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From API 9 this opens the system details screen for this package;
                            // older versions open the older settings activity.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                            }
                            startActivity(intent);
                            dialog.dismiss();
                            permissionDialog = null;
                        }
                    })
                    .setNegativeButton(getString(R.string.not_allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesUtil.setPersistentData(MainActivity.this, "allow", false);
                            dialog.dismiss();
                            permissionDialog = null;
                        }
                    }).create();
            // The dialog cannot be cancelled, and the key listener returns true for the first back
            // press (repeat count 0), consuming it, so only a button closes the dialog.
            if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setCancelable(false);
            permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });
        }
    }

    /**
     * Shortens the device title after layout. A title that fits gets the special style. A longer
     * one is cut to a head and a tail joined by "**", or the ellipsized part is replaced with
     * "**". The listener then removes itself.
     */
    private class TextGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        boolean isFirstRunning = true;

        @Override
        public void onGlobalLayout() {

            // setStarText sets isFirstRunning back to true to run the shortening again for a new
            // title.
            if (!isFirstRunning) {
                return;
            }
            // When there is no layout yet, the block is skipped, but the listener is still removed
            // at the end.
            Layout layout = mTitle.getLayout();
            if (mTitle != null && layout != null) {
                int lines = layout.getLineCount();

                if (lines < 1) {
                    return;
                }
                int lastline = lines - 1;
                int ellipsisCount = layout.getEllipsisCount(lastline);
                String title = mTitle.getText().toString();
                int ellipsis = layout.getEllipsisStart(lastline);
                KLog.e("jwftext", "MAIN 截取前: " + title + " ellipsisStart: " + ellipsis + " ellipsisCount: " + ellipsisCount);
                // No ellipsis means the title fits; it is styled and the listener is removed at
                // once.
                if (ellipsisCount == 0) {
                    mTitle.setText(DeviceNameUtils.getSpecialStyleString(title));
                    if (textGlobalLayoutListener != null) {
                        mTitle.getViewTreeObserver().removeOnGlobalLayoutListener(textGlobalLayoutListener);
                        textGlobalLayoutListener = null;
                    }
                    return;
                }
                int charlength = DeviceNameUtils.getCharlength(title);
                // Above 12 by getCharlength, the first and last parts are kept, each cut by
                // truncateString with 6, and joined by "**".
                if (charlength > 12) {
                    try {
                        String head = TruncateStringUtil.truncateString(title, 6);
                        StringBuilder titleReverse = new StringBuilder(title);
                        // The tail is cut from the reversed title and reversed back, so it keeps
                        // the end of the name.
                        titleReverse = titleReverse.reverse();
                        String tail = TruncateStringUtil.truncateString(titleReverse.toString(), 6);
                        StringBuilder builder = new StringBuilder(tail);
                        tail = builder.reverse().toString();
                        tail = head + "**" + tail;
                        KLog.e("jwftext", "截取后: " + tail);
                        mTitle.setText(tail);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the ellipsized range is replaced. With ellipsisStart 7 and
                    // ellipsisCount 3, characters 7 to 9 become "**", so a 12-character title
                    // becomes 11 characters.
                    StringBuilder builder = new StringBuilder(title);
                    builder.replace(ellipsis, ellipsis + ellipsisCount, "**");
                    mTitle.setText(builder.toString());
                }
                isFirstRunning = false;
            }
            // The listener is removed after one pass; setStarText builds a new one for the next H
            // title.
            if (textGlobalLayoutListener != null) {
                mTitle.getViewTreeObserver().removeOnGlobalLayoutListener(textGlobalLayoutListener);
                textGlobalLayoutListener = null;
            }
        }
    }

    /**
     * Handles the connection broadcast. It stores the flag, creates the W page when it is true,
     * and reloads an existing W page when it is false.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    Log.d("jwfw100Connected", "w100Connected:mainactivity " + isLongConnectionBuild);
                    SharedPreferencesUtil.setParam(MainActivity.this, "isLongConnectionBuild", isLongConnectionBuild);
                    if (isLongConnectionBuild) {
                        connectToW100();
                    } else {
                        if(mWDeviceFragment!=null){
                            mWDeviceFragment.initData();
                        }
                    }
                    break;
            }
        }
    }
}
