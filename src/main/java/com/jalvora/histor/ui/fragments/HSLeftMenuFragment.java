/*
 * Drives the app's side menu: it binds the menu rows, shows or hides the device-specific rows
 * according to the current device type, and opens the matching settings, help, feedback, survey
 * and tool screens on click. It also tracks running backup and import jobs in backUpList and shows
 * them in a grid with round progress bars, in place of the logo, while any job is unfinished.
 * Progress reaches the grid along one path: a listener callback packs the bean into a handler
 * message, handlerMessage adds or removes it in backUpList, and the adapter is refreshed. A
 * broadcast receiver and EventBus subscriptions feed in connection state, battery text, disk
 * removal, device changes and the survey badge. The lifecycle order matters: onCreate registers
 * EventBus, onCreateView binds views and registers the receiver, onResume creates backUpList and
 * registers the listeners, and onDestroy undoes the registrations.
 */
package com.jalvora.histor.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSAdBean;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.w100.HSEventBean;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.feedback.HSFeedbackActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
import com.jalvora.histor.h100.newVideo.helper.VideoRecordHelper;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.backup.HSPhotoBackupManager;
import com.jalvora.histor.ui.activities.HSAboutActivity;
import com.jalvora.histor.ui.activities.HSAboutUsActivity;
import com.jalvora.histor.ui.activities.HSBackupSettingActivity;
import com.jalvora.histor.ui.activities.HSHelpActivity;
import com.jalvora.histor.ui.activities.HSTaskManagerActivity;
import com.jalvora.histor.ui.activities.HSWebViewActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;
import com.jalvora.histor.ui.activities.w100.HSNewWDeviceSettingActivity;
import com.jalvora.histor.ui.activities.w100.HSWDeviceSettingActivity;
import com.jalvora.histor.ui.finger.FingerUtil;
import com.jalvora.histor.ui.finger.HSAppLockActivity;
import com.jalvora.histor.ui.view.RoundProgressBar;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.RegionUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.HSEventManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Acts as its own click listener, as the import and backup progress listener for three sources,
 * and as the receiver of mHandler's messages, so all of that work ends up in this one instance.
 */
public class HSLeftMenuFragment extends Fragment implements View.OnClickListener
        , HSEventManager.ImportListener, HSBackupUtil.BackUpListener, HSPhotoBackupManager.BackUpListener,
        HandlerUtils.OnReceiveMessageListener {
    private LinearLayout mAbout;
    private Context mContext;
    private TextView mAppVersion;
    private LinearLayout mHelp;
    private LinearLayout mFeedback;
    private LinearLayout mAppLock;
    private LinearLayout mSurvey;
    private LinearLayout mTransfer;
    private LinearLayout mTaskManager;
    private View mImportProgressLayout;
    private View mLogoLayout;
    private LinearLayout mUpdate;
    private LinearLayout mW100Device;
    private View mW100Divline;
    private LinearLayout llH100Device;
    private View h100line;
    private TextView mFirmwareVersion;
    private LinearLayout mClearCache;
    private LinearLayout mCommonSetting;
    private LinearLayout mFileFinder;
    private TextView mHideVersion;
    private TextView tvClick;
    private TextView mBackupText;
    /**
     * Holds the brief text of the latest heartbeat broadcast, and it is passed to the device
     * settings screen as "battery"; it stays empty until the first heartbeat arrives.
     */
    private String battery = "";
    private String firmwareVersion;
    private String identity;
    private TextView tvBackup;
    private ImageView ivBackup;
    private GridView mBackUpView;
    private static final String TAG = "HSLeftMenuFragment";
    private ImageView ivIcon;
    private ImageView ivH100;
    private TextView tvAppName;
    private String saveGateway;
    private RelativeLayout mRoot;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    private BackUpAdapter mBackUpAdapter;
    /**
     * Message code telling handlerMessage to merge one job's progress into backUpList.
     */
    private static final int REFRESH_PROGRESS = 11;
    /**
     * Message code that only refreshes the grid and, when no jobs remain, restores the logo.
     */
    private static final int REFRESH_VIEW = 22;
    private String w100AccessToken;
    private String h100AccessToken;
    /**
     * Timestamps of the last three clicks on the hidden-version label or tvClick, oldest first;
     * both click handlers shift into this same array.
     */
    long[] mHits = new long[3];
    private List<HSBackUpBean> backUpBeans = new LinkedList<HSBackUpBean>();
    private HashMap<String, String> hashMap = new HashMap();
    private Badge badge;
    private TextView tvUserSurvey;
    /**
     * Routes messages to handlerMessage, so the listener callbacks never touch views directly.
     */
    private HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void handlerMessage(Message msg) {
        // Both cases read and change backUpList, which is only created in onResume, so messages
        // must not arrive before the fragment has resumed once.
        switch (msg.what) {
            case REFRESH_PROGRESS:
                HSBackUpBean backUpBean = (HSBackUpBean) msg.getData().getSerializable("backUpBean");
                addBackUpItem(backUpBean);
                Log.d("jwfbackuplist", "handleMessage:REFRESH_PROGRESS " + backUpList.size() + " BackUpOperate: " + backUpBean.getBackUpOperate());

                // A job below 100 percent switches the header from the logo to the progress area;
                // at exactly 100 it is dropped, and the logo comes back only when no other job is
                // still listed.
                if (backUpBean.getProgress() < 100) {
                    mImportProgressLayout.setVisibility(View.VISIBLE);
                    mBackupText.setVisibility(View.VISIBLE);
                    mLogoLayout.setVisibility(View.GONE);
                } else if (backUpBean.getProgress() == 100) {
                    removeBackUpItem(backUpBean);

                    if (backUpList.size() == 0) {
                        mImportProgressLayout.setVisibility(View.GONE);
                        mBackupText.setVisibility(View.GONE);
                        mLogoLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Creates the adapter on the first progress message and only notifies it
                // afterwards; it reads backUpList directly, so it needs no copy of the data.
                if (mBackUpAdapter == null) {
                    mBackUpAdapter = new BackUpAdapter();
                    mBackUpView.setAdapter(mBackUpAdapter);
                } else {
                    mBackUpAdapter.notifyDataSetChanged();
                }

                break;
            case REFRESH_VIEW:
                // Sent after a disk removal has already pruned backUpList in the receiver, so this
                // only has to redraw and reset the header.
                if (mBackUpAdapter != null) {
                    mBackUpAdapter.notifyDataSetChanged();
                }
                if (backUpList.size() == 0) {
                    mImportProgressLayout.setVisibility(View.GONE);
                    mBackupText.setVisibility(View.GONE);
                    mLogoLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Keeps at most one entry per BackUpOperate, so repeated progress updates for a running job do
     * not add rows. With an empty list the bean is added at once. Otherwise the loop returns on
     * the first match and appends only when it reaches the last index without one. The appended
     * item then becomes the next index, matches, and ends the loop. The first bean seen for an
     * operate stays in the list, and later updates do not replace it.
     */
    private void addBackUpItem(HSBackUpBean backUpBean) {

        if (backUpList.size() > 0) {
            for (int i = 0; i < backUpList.size(); i++) {
                HSBackUpBean.BackUpOperate backUpOperate = backUpList.get(i).getBackUpOperate();
                if (backUpOperate.equals(backUpBean.getBackUpOperate())) {
                    return;
                }

                if (i == backUpList.size() - 1 && !backUpOperate.equals(backUpBean.getBackUpOperate())) {
                    backUpList.add(backUpBean);
                }
            }
        } else {
            backUpList.add(backUpBean);
        }
    }

    /**
     * Only acts when some entry has the same operate, and it then passes the incoming bean to
     * List.remove, which deletes the first element equal to it by equals. Whether that element is
     * the stored one depends on how HSBackUpBean defines equality.
     */
    public void removeBackUpItem(HSBackUpBean backUpBean) {
        if (backUpList.size() > 0) {
            for (int i = 0; i < backUpList.size(); i++) {
                HSBackUpBean.BackUpOperate backUpOperate = backUpList.get(i).getBackUpOperate();
                if (backUpOperate.equals(backUpBean.getBackUpOperate())) {
                    backUpList.remove(backUpBean);
                }

                // Leaves the loop once the last index has been checked without a match.
                if (i == backUpList.size() - 1 && !backUpOperate.equals(backUpBean.getBackUpOperate())) {
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the hosting activity as the context for receivers, dialogs and intents; views and
        // the receiver depend on it being set before onCreateView.
        mContext = getActivity();
        // Paired with the unregister in onDestroy, so the two onEventMainThread subscribers only
        // receive events for this fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Declared here but used like the fields above: view is the inflated root, deviceTip shows the
     * current device name, and backUpList holds one entry per running backup or import operation.
     */
    View view;
    private TextView deviceTip;
    private List<HSBackUpBean> backUpList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_left_menu, container, false);
        mRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        mAbout = view.findViewById(R.id.about_us);
        mHelp = view.findViewById(R.id.help);
        mFeedback = view.findViewById(R.id.feedback);
        mAppLock = view.findViewById(R.id.app_lock);
        mSurvey = view.findViewById(R.id.survey);
        // The survey row is only offered when RegionUtil reports mainland China.
        boolean cn = RegionUtil.isChineseMainLand();
        if (cn)
            mSurvey.setVisibility(View.VISIBLE);
        else
            mSurvey.setVisibility(View.GONE);
        mClearCache = view.findViewById(R.id.clear_cache);
        mCommonSetting = view.findViewById(R.id.backup_setting);
        mW100Device = view.findViewById(R.id.W100_device);
        mW100Divline = view.findViewById(R.id.W100_divline);
        llH100Device = view.findViewById(R.id.llH100);
        h100line = view.findViewById(R.id.h100line);
        mUpdate = view.findViewById(R.id.update);
        mTransfer = view.findViewById(R.id.transfer);
        mTaskManager = view.findViewById(R.id.task);
        mFileFinder = view.findViewById(R.id.file_finder);
        mLogoLayout = view.findViewById(R.id.logo_layout);
        mHideVersion = view.findViewById(R.id.tv_hide_version);
        tvClick = view.findViewById(R.id.tvClick);
        mBackupText = view.findViewById(R.id.backup_text);
        mFirmwareVersion = view.findViewById(R.id.firmware_version);
        mAppVersion = view.findViewById(R.id.app_version);
        tvBackup = view.findViewById(R.id.tv_backup);
        ivBackup = view.findViewById(R.id.iv_backup);
        mImportProgressLayout = view.findViewById(R.id.import_progress_layout);
        mBackUpView = view.findViewById(R.id.gv_content);
        ivIcon = view.findViewById(R.id.icon);
        ivH100 = view.findViewById(R.id.iv_h100);
        tvAppName = view.findViewById(R.id.tv_app_name);
        deviceTip = view.findViewById(R.id.tv_device_tip);
        tvUserSurvey = view.findViewById(R.id.tv_user_survey);
        deviceTip.setText("");
        // The app lock row appears only on hardware that FingerUtil reports as having fingerprint
        // support.
        if (FingerUtil.isSupportByHard()) {
            mAppLock.setVisibility(View.VISIBLE);
        } else {
            mAppLock.setVisibility(View.GONE);
        }
        // Each row uses the fragment as its listener, and onClick tells them apart by view id; a
        // new row needs both a listener here and a case there.
        mAbout.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mSurvey.setOnClickListener(this);
        mAppLock.setOnClickListener(this);
        mW100Device.setOnClickListener(this);
        llH100Device.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        mTransfer.setOnClickListener(this);
        mTaskManager.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mCommonSetting.setOnClickListener(this);
        mHideVersion.setOnClickListener(this);
        tvClick.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        mFileFinder.setOnClickListener(this);

       // Picks the app-name image by locale: only language "zh" with country "CN" gets the first
       // image, and every other locale, including other Chinese regions, gets the second one.
       Locale locale = getResources().getConfiguration().locale;

        String language = locale.getLanguage();
        if (language.equals("zh")){

            if (locale.getCountry().equals("CN")) {
                tvAppName.setBackgroundResource(R.mipmap.app_name_left_menu);

            }else {
                tvAppName.setBackgroundResource(R.mipmap.e_app_name_left_menu);
            }

        }else {
            tvAppName.setBackgroundResource(R.mipmap.e_app_name_left_menu);
        }

        // Listens for the three event-notice actions handled in HSEventNoticeReceiver; it is
        // registered on mContext, so onDestroy must unregister it on the same context.
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        intentFilter.addAction("com.histor.eventNoticeConnection.heartBeat");
        intentFilter.addAction("com.histor.eventNoticeConnection.diskUnmounted");
        mContext.registerReceiver(mEventNoticeReceiver, intentFilter);
        PackageInfo packageInfo = FileUtil.getPackageInfo(getActivity());
        // Assumes FileUtil.getPackageInfo returns a non-null PackageInfo for this app.
        mAppVersion.setText(getString(R.string.app_version) + " " + packageInfo.versionName);
        w100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        h100AccessToken = ToolUtils.getH100Token();
        // The H-series row depends on the device type, while its divider below depends only on
        // whether an H100 token is stored, so the two can disagree.
        llH100Device.setVisibility(HSDeviceManager.getInstance().isCurrentDeviceType("H101") || HSDeviceManager.getInstance().isCurrentDeviceType("H100") || HSDeviceManager.getInstance().isCurrentDeviceType("H90") ? View.VISIBLE : View.GONE);
        mTaskManager.setVisibility(HSDeviceManager.getInstance().isCurrentDeviceType("W100") ? View.VISIBLE : View.GONE);
        // The icon is chosen with StringDeviceUitl here, while refreshView chooses it with the
        // HSDeviceManager type checks.
        if (StringDeviceUitl.isH90Device()) {


            ivH100.setImageResource(R.mipmap.h90_left_menu);
        } else if (StringDeviceUitl.isH101Device()) {
            ivH100.setImageResource(R.mipmap.h101);
        } else {
            ivH100.setImageResource(R.mipmap.h100_left_menu);
        }
        h100line.setVisibility(ToolUtils.isEmpty(h100AccessToken) ? View.GONE : View.VISIBLE);
        saveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");

        // The W100 row and its firmware line are set again in onResume, refreshView and the
        // long-connection broadcast, so all four places must stay consistent.
        if (HSDeviceManager.getInstance().isCurrentDeviceType("W100")) {
            showW100();
            showW100Version();
        } else {
            hideW100();
        }
        return view;
    }

    /**
     * Reads the cached firmware version and identity from preferences, so the label shows whatever
     * was stored last, or an empty version if nothing was.
     */
    private void showW100Version() {

        firmwareVersion = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "firmwareVersion", "");
        identity = (String) SharedPreferencesUtil.getParam(mContext, "identity", "");

        mFirmwareVersion.setText(getString(R.string.firmware_Version) + " " + firmwareVersion);

    }


    /**
     * Showing also enables the row, and hideW100 disables it, so a hidden row cannot be clicked.
     */
    private void showW100() {
        mW100Divline.setVisibility(View.VISIBLE);
        mW100Device.setVisibility(View.VISIBLE);
        mW100Device.setEnabled(true);

    }

    private void hideW100() {
        mW100Divline.setVisibility(View.GONE);
        mW100Device.setVisibility(View.GONE);
        mW100Device.setEnabled(false);
    }

    /**
     * Enables the backup settings row only when MainActivity lists more than one device. In the
     * special case of exactly two entries that include the W100 string id, the long connection
     * must also be built and the stored identity must equal "0". Every other case greys out the
     * text and icon and turns off clicks. It runs in onResume, after setOnClickListener has made
     * the row clickable, so this later call decides the final state.
     */
    private void ClickBackup() {
        if (MainActivity.mDeiviceList.size() > 1) {

            boolean isEnable = true;
            if (MainActivity.mDeiviceList.size() == 2 && MainActivity.mDeiviceList.contains(R.string.w100)) {

                boolean isLongConnectionBuild = (boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
                identity = (String) SharedPreferencesUtil.getParam(mContext, "identity", "");

                isEnable = isLongConnectionBuild&&(identity.equals("0"));
            }

            if (isEnable) {
                mCommonSetting.setClickable(true);
                tvBackup.setTextColor(getResources().getColor(R.color.black));
                ivBackup.setImageResource(R.mipmap.setting);
            } else {
                mCommonSetting.setClickable(false);
                tvBackup.setTextColor(getResources().getColor(R.color.dis_text));
                ivBackup.setImageResource(R.mipmap.setting_dis);
            }

        } else {

            mCommonSetting.setClickable(false);
            tvBackup.setTextColor(getResources().getColor(R.color.dis_text));
            ivBackup.setImageResource(R.mipmap.setting_dis);
        }
    }

    /**
     * Binds one grid cell to the backUpList entry at its position; each getView call re-reads the
     * list, so the cell reflects the current contents.
     */
    class ViewHolder {

        private RoundProgressBar mRoundProgress;
        private TextView mBackUpDevice;
        private int position;

        public ViewHolder(View view) {

            mRoundProgress = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            mBackUpDevice = (TextView) view.findViewById(R.id.backup_device);
        }

        public void refresh(int position) {
            this.position = position;
            refresh();
        }


        /**
         * Maps each operation to the name of its target or source: W100, the cloud, SD import,
         * U-disk A or B import, or U-disk. Operations with no case leave the label set to null.
         */
        private void refresh() {
            mRoundProgress.setProgress(backUpList.get(position).getProgress());
            String backUpDevice = null;
            HSBackUpBean.BackUpOperate backUpOperate = backUpList.get(position).getBackUpOperate();
            switch (backUpOperate) {
                case CONTACTS_TO_W100:
                    backUpDevice = getString(R.string.w100);
                    break;
                case CONTACTS_TO_EZCLOUD:
                    backUpDevice = getString(R.string.ezcloud);
                    break;
                case PHOTO_TO_W100:
                    backUpDevice = getString(R.string.w100);
                    break;
                case PHOTO_TO_EZCLOUD:
                    backUpDevice = getString(R.string.ezcloud);
                    break;
                case SD_TO_W100:
                    backUpDevice = getString(R.string.sd_import);
                    break;
                case UDISK_A_TO_W100:
                    backUpDevice = getString(R.string.udiskA_import);
                    break;
                case UDISK_B_TO_W100:
                    backUpDevice = getString(R.string.udiskB_import);
                    break;
                case PHOTO_TO_UDISK:
                    backUpDevice = getString(R.string.udisk);
                    break;
                case CONTACTS_TO_UDISK:
                    backUpDevice = getString(R.string.udisk);
                    break;
            }
            mBackUpDevice.setText(backUpDevice);

        }
    }

    /**
     * Sizes itself from backUpList on each call, so notifyDataSetChanged is enough after any
     * change to that list.
     */
    class BackUpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return backUpList.size();
        }

        @Override
        public Object getItem(int position) {
            return backUpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // Inflates a cell only when there is no recycled view, and otherwise reuses the holder
            // stored in its tag.
            if (convertView == null) {
                v = View.inflate(mContext, R.layout.backup_grid_item, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.refresh(position);
            return v;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the backup row state on each return to the fragment, because connection and
        // device state may have changed while it was in the background.
        ClickBackup();
        // Registers this fragment with all three progress sources on each resume; from then on
        // their callbacks reach handlerMessage through mHandler.
        HSEventManager.getInstance().setOnImportListener(this);
        new HSBackupUtil().setOnBackUpListener(this);
        HSPhotoBackupManager.getInstance().setOnBackUpListener(this);
        // The list is created only once and then kept across resumes, so jobs listed before a
        // pause stay in the grid.
        if (backUpList == null) {
            backUpList = new ArrayList<>();
        }

        if (HSDeviceManager.getInstance().isCurrentDeviceType("W100")) {
            showW100();
            showW100Version();

        } else {
            hideW100();

        }
        // Re-reads the H100 token and row visibility, but not the divider, which only onCreateView
        // and onActivityResult update.
        h100AccessToken = ToolUtils.getH100Token();
        llH100Device.setVisibility(HSDeviceManager.getInstance().isCurrentDeviceType("H101") ||
                HSDeviceManager.getInstance().isCurrentDeviceType("H100") ||
                HSDeviceManager.getInstance().isCurrentDeviceType("H90") ? View.VISIBLE : View.GONE);

    }

    /**
     * Public entry point for reapplying the device-type-dependent rows after a device switch;
     * unlike onResume it also toggles the task manager row and updates the device tip and icon.
     */
    public void refreshView() {
        if (HSDeviceManager.getInstance().isCurrentDeviceType("W100")) {
            showW100();
            showW100Version();
            mTaskManager.setVisibility(View.VISIBLE);
        } else {
            hideW100();
            mTaskManager.setVisibility(View.GONE);
        }

        llH100Device.setVisibility(HSDeviceManager.getInstance().isCurrentDeviceType("H101") ||
                HSDeviceManager.getInstance().isCurrentDeviceType("H100") ||
                HSDeviceManager.getInstance().isCurrentDeviceType("H90") ? View.VISIBLE : View.GONE);
        // Only the H100, H90 and H101 types refresh the tip and icon, so for other types the
        // previous tip text stays.
        if (HSDeviceManager.getInstance().isCurrentDeviceType("H100")) {
            showDeviceTip();
            ivH100.setImageResource(R.mipmap.h100_left_menu);
        } else if (HSDeviceManager.getInstance().isCurrentDeviceType("H90")) {
            showDeviceTip();
            ivH100.setImageResource(R.mipmap.h90_left_menu);
        } else if (HSDeviceManager.getInstance().isCurrentDeviceType("H101")) {
            showDeviceTip();
            ivH100.setImageResource(R.mipmap.h101);
        }
    }

    /**
     * With no current device it shows a generic device string; otherwise it uses the name of the
     * device that matches CURRENT_SN and falls back to the serial number itself when that name is
     * null or empty.
     */
    private void showDeviceTip() {
        if (HSDeviceInfo.getCurrentDevice() == null) {
            deviceTip.setText(StringDeviceUitl.getStringByDevice(R.string.h100_device, -1));
        } else {

            String deviceName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getDeviceName();
            if (deviceName != null && !"".equals(deviceName)) {

                deviceTip.setText(DeviceNameUtils.getSpecialStyleString(deviceName));
            } else {
                deviceTip.setText(HSDeviceInfo.CURRENT_SN);
            }
        }
    }


    /**
     * Handles the event-notice broadcasts registered in onCreateView; every branch runs on the
     * receiver's delivery thread.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                // Updates the W100 rows first, then re-evaluates the backup row only when a W100
                // access token is stored; with an empty or null token it returns early.
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    String accessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
                    if (HSDeviceManager.getInstance().isCurrentDeviceType("W100")) {
                        showW100();
                        showW100Version();
                    } else {
                        hideW100();
                    }
                    if (accessToken == null || accessToken.length() == 0) {
                        return;
                    }
                    ClickBackup();
                    break;
                case "com.histor.eventNoticeConnection.heartBeat":
                    // Assumes the heartbeat extras hold an HSEventBean under "eventBean"; its
                    // brief becomes the battery text passed to the device settings screen.
                    HSEventBean heartBeatBean = (HSEventBean) bundle.get("eventBean");
                    battery = heartBeatBean.getBrief();
                    break;
                case "com.histor.eventNoticeConnection.diskUnmounted":
                    HSEventBean eventBean = (HSEventBean) bundle.get("eventBean");
                    // The brief is a path: sd_a, udisk_a and udisk_b map to the matching import
                    // operation. Any other path leaves backUpOperate null, and since equals(null)
                    // is false, nothing is removed.
                    String operate = eventBean.getBrief();
                    HSBackUpBean.BackUpOperate backUpOperate = null;
                    if (operate.contains("/drives/sd_a")) {
                        backUpOperate = HSBackUpBean.BackUpOperate.SD_TO_W100;
                    } else if (operate.contains("/drives/udisk_a")) {
                        backUpOperate = HSBackUpBean.BackUpOperate.UDISK_A_TO_W100;
                    } else if (operate.contains("/drives/udisk_b")) {
                        backUpOperate = HSBackUpBean.BackUpOperate.UDISK_B_TO_W100;
                    }

                    // Removes by index while looping, so after a removal the next element moves
                    // into the same index, and that index is not checked again in this pass.
                    if (backUpList.size() > 0) {
                        for (int i = 0; i < backUpList.size(); i++) {
                            HSBackUpBean.BackUpOperate backUpOperate1 = backUpList.get(i).getBackUpOperate();
                            if (backUpOperate1.equals(backUpOperate)) {
                                backUpList.remove(i);
                            }

                            if (i == backUpList.size() - 1 && !backUpOperate1.equals(backUpOperate)) {
                                break;
                            }
                        }
                    }

                    // The list has already changed here, so the message only asks handlerMessage
                    // to redraw and possibly restore the logo.
                    Message message = new Message();
                    message.what = REFRESH_VIEW;
                    mHandler.sendMessage(message);

                    break;
            }
        }
    }

    /**
     * Backup progress is packed under "backUpBean", the same key handlerMessage reads, and posted
     * instead of being applied directly.
     */
    @Override
    public void sendBackUpMsg(HSBackUpBean backUpBean) {
        Message message = mHandler.obtainMessage();
        message.what = REFRESH_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putSerializable("backUpBean", backUpBean);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Import progress follows the same path and message code as backup progress, so both kinds
     * share one list and grid.
     */
    @Override
    public void sendImportMsg(HSBackUpBean backUpBean) {
        Message message = mHandler.obtainMessage();
        message.what = REFRESH_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putSerializable("backUpBean", backUpBean);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.about_us:
                startActivity(new Intent(getActivity(), HSAboutUsActivity.class));
                break;
            case R.id.app_lock:
                startActivity(new Intent(mContext, HSAppLockActivity.class));
                break;
            case R.id.W100_device:
                // The result of the V1.0.5 check decides the screen: true opens
                // HSNewWDeviceSettingActivity and false opens HSWDeviceSettingActivity.
                Boolean oldVersion = HSW100Util.isNewW100Version(getActivity(), "V1.0.5");
                Intent intent;
                if (oldVersion) {
                    intent = new Intent(mContext, HSNewWDeviceSettingActivity.class);
                } else {
                    intent = new Intent(mContext, HSWDeviceSettingActivity.class);
                }
                intent.putExtra("battery", battery);
                startActivity(intent);
                break;
            case R.id.llH100:
                // Request code 3001 is matched in onActivityResult, which refreshes the H-series
                // row and divider when the settings screen returns RESULT_OK.
                startActivityForResult(new Intent(mContext, HSH100SettingActivity.class), 3001);
                break;
            case R.id.help:
                MobclickAgent.onEvent(HSApplication.mContext, "help");
                startActivity(new Intent(getActivity(), HSHelpActivity.class));
                break;
            case R.id.survey:
                Intent intentWebView = new Intent(getActivity(), HSWebViewActivity.class);
                intentWebView.putExtra("url", HSWebViewActivity.Companion.getUSER_SURVEY());
                intentWebView.putExtra("title", getString(R.string.user_survey));
                // Stores the current survey version when it is positive and clears the badge, so
                // the red dot disappears once the survey has been opened.
                if (Constants.OPEN_USER_VERSION > 0) {
                    SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_user_suery", Constants.OPEN_USER_VERSION);
                }
                if (badge != null) {
                    badge.setBadgeNumber(0);
                }
                startActivity(intentWebView);
                break;
            case R.id.feedback:
                startActivity(new Intent(getActivity(), HSFeedbackActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(getActivity(), HSAboutActivity.class));
                break;

            case R.id.update:
                Toast.makeText(mContext, "暂无系统更新功能！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.transfer:
                // Only shows a message when the user is neither logged in to the cloud nor
                // connected over the long connection; otherwise the click does nothing.
                boolean isEZLogin = (boolean) JalvoraSharedPreference.getParam(getActivity(), "isEZLogin", false);
                boolean isLongConnectionBuild = (boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
                if (!isEZLogin && !isLongConnectionBuild) {
                    Toast.makeText(mContext, getString(R.string.no_cloud_transport_task), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.task:
                startActivity(new Intent(mContext, HSTaskManagerActivity.class));
                break;

            case R.id.clear_cache:
                MobclickAgent.onEvent(HSApplication.mContext, "clear_cache");
                // The row stays unclickable from onPreExecute to onPostExecute, so a second tap
                // cannot start an overlapping task. Each run gets a new cached thread pool.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mClearCache.setClickable(false);
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // Video records are deleted here, before the dialog, and only the size is
                        // reported; the image cache and cache policy table are cleared only after
                        // the user confirms.
                        File file = new File(FileConstants.CACHE_PATH);
                        VideoRecordHelper.deleteAll(getActivity());
                        return ToolUtils.getCacheSize(getActivity(), file);
                    }

                    @Override
                    protected void onPostExecute(String cacheSize) {
                        super.onPostExecute(cacheSize);
                        mClearCache.setClickable(true);
                        DialogUtil.confirmMessage(getActivity(), 0, String.format(mContext.getString(R.string.ensure_clear_cahe), cacheSize), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToolUtils.clearImageAllCache(getActivity(), FileConstants.CACHE_PATH);
                                HSCachePolicyDao.getInstance().deleteAll();
                                ToastUtil.showShortToast(mContext.getString(R.string.clear_cache_success));
                                dialog.dismiss();
                            }
                        });
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());
                break;
            case R.id.backup_setting:
                // From API 23, writing contacts needs a runtime grant; request code 1 leads to
                // onRequestPermissionsResult, which opens the same screen once the grant is given.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (PermissionUtil.hasPermission(mContext, Manifest.permission.WRITE_CONTACTS)) {
                        startActivity(new Intent(mContext, HSBackupSettingActivity.class));
                    } else {

                        this.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
                    }
                } else {
                    startActivity(new Intent(mContext, HSBackupSettingActivity.class));
                }
                break;

            case R.id.file_finder:
                Intent duplicateFileFinderIntent = new Intent(mContext, HSDuplicateFileFinderActivity.class);
                // REORDER_TO_FRONT brings an existing finder activity forward instead of stacking
                // a second one.
                duplicateFileFinderIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(duplicateFileFinderIntent);
                break;

            case R.id.tv_hide_version:
                // Shows the app version after three clicks within 500 ms
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] > (mHits[mHits.length - 1] - 500)) {
                    PackageInfo packageInfo = FileUtil.getPackageInfo(getActivity());
                    mHideVersion.setText(getString(R.string.app_version) + " " + packageInfo.versionName);
                }

                break;
            case R.id.tvClick:
                // Records its click in the same mHits window as the hidden-version label, so taps
                // on either view count toward the triple click.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                break;
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none.
     */
    public int getNetType() {
        Context context = mContext.getApplicationContext();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.getType();
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver on the context it was registered with and clears the field, so
        // a second call does nothing.
        if (mEventNoticeReceiver != null) {
            mContext.unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
        if (mHandler != null) {
            // Dropping pending messages stops handlerMessage from touching views after the
            // fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    public RelativeLayout getRoot() {
        return mRoot;
    }

    /**
     * Does not check the request code: any grant result with every permission granted opens the
     * backup settings, and any denial shows the missing-permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            PermissionUtil.showMissingPermissionDialog(mContext);
        } else {
            startActivity(new Intent(mContext, HSBackupSettingActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the H-series row and divider only when the settings screen reports RESULT_OK,
        // since the token or device may have changed there.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            h100AccessToken = ToolUtils.getH100Token();
            llH100Device.setVisibility(HSDeviceManager.getInstance().isCurrentDeviceType("H101") || HSDeviceManager.getInstance().isCurrentDeviceType("H100") || HSDeviceManager.getInstance().isCurrentDeviceType("H90") ? View.VISIBLE : View.GONE);
            h100line.setVisibility(ToolUtils.isEmpty(h100AccessToken) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Any posted HSDeviceBean only triggers a tip refresh; the bean's fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSDeviceBean deviceBean) {
        showDeviceTip();
    }

    /**
     * Each ad list event builds a new badge on the survey label; the number -1 shows a plain dot
     * with no count, and the survey click sets it to 0 to hide it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<HSAdBean.DataBean.AdvertListBean> bean) {
        badge = new QBadgeView(mContext).bindTarget(tvUserSurvey)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setBadgePadding(4, true)
                .setBadgeTextColor(R.color.Cfe5753)
                .setGravityOffset(0, 0, true)
                .setShowShadow(false);
        badge.setBadgeNumber(-1);
    }

}
