/*
 * Lets the user queue offline download tasks on a remote device, either from download URLs typed
 * or pasted into the text box or from a seed file picked locally or on the device. onCreate reads
 * the device list, the token and the gateway addresses, then askSetting asks the gateway for the
 * current download directory and checks with get_info that it is writeable; only then can
 * checkFinishState enable the download button. The destination can be changed through
 * HSUploadChoosePathActivity, whose result is sent back with set_bt_dir. The chosen seed file and
 * its haveContent flag live in the shared BTAddFileManager singleton; onResume shows that file and
 * locks the text box. On submit, each URL gets its own request and the results are counted, a
 * local file is Base64-encoded and posted, and a device file is first downloaded to the cache and
 * then posted as a local file. The static fields and the HSApplication flags signal this screen's
 * state to other screens, and onDestroy resets them.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bt.BTAddFileBean;
import com.jalvora.histor.bt.BTAddFileManager;
import com.jalvora.histor.bt.BTAddUrlBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载界面
 */
public class HSOfflineDownloadActivity extends BaseActivity {

    private static final String TAG = "HSOfflineDownload";
    /**
     * Extra that holds the simple class name of the launching activity; doFinish compares it with
     * HSOfflineDownloadTaskListActivity to decide whether to open the task list before closing.
     */
    public static final String EXTRA_PARENT_ACTIVITY = "EXTRA_PARENT_ACTIVITY";
    /**
     * Key under which the path picker returns the chosen destination; onActivityResult reads it.
     */
    public static final String EXTRA_SELECT_DOWNLOAD_DEST = "EXTRA_SELECT_DOWNLOAD_DEST";
    /**
     * Request code used when the destination picker is started from ll_path, and checked in
     * onActivityResult.
     */
    public static final int OPERATE_SELECT_DOWNLOAD_DEST = 0;
    /**
     * Key read in tvSelectClick through SP.deviceGet; its value is the folder the seed picker
     * opens at, if that folder still exists.
     */
    public static final String BT_PATH = "BT_PATH";
    /**
     * chooseADisk sets this to "TARGET_HOME" when the gateway's download directory can't be used;
     * it is reset to "" once a writeable path is confirmed and again in onDestroy. Public static
     * so that other screens can read it.
     */
    public static String TARGET_HOME = "";
    /**
     * jumpSelectBt sets this to "BT_HOME" just before it opens a picker; onResume and onDestroy
     * clear it.
     */
    public static String BT_HOME = "";
    /**
     * When more than this many URLs are parsed, the input counts as invalid. For example, 21 lines
     * of valid URLs show url_too_much and keep the download button disabled.
     */
    public static final int URLS_NUM_LIMIT = 20;

    @BindView(R.id.content)
    View mContent;
    @BindView(R.id.offline_download)
    LinearLayout mOfflineDownload;
    @BindView(R.id.tv_choose_path)
    TextView mTvPath;
    @BindView(R.id.et_url)
    EditText mEtUrl;
    @BindView(R.id.tv_x)
    TextView mTvX;
    @BindView(R.id.tv_select)
    TextView mTvSelect;
    @BindView(R.id.btn_upload)
    Button mBtnFinish;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.rl_setting)
    RelativeLayout mRlSetting;
    @BindView(R.id.tv_url_invalid)
    TextView mTvUrlInvalid;
    @BindView(R.id.base_act_right_btn)
    LinearLayout mRightBtn;
    @BindView(R.id.ll_path)
    LinearLayout llPath;
    @BindView(R.id.tv_choose_tip)
    TextView tvChooseTip;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.iv_load)
    ImageView mLoadImg;
    @BindView(R.id.rl_data_tips_load)
    RelativeLayout mLoadLayout;
    @BindView(R.id.rl_data_tips_load_data_tips)
    RelativeLayout mLoadDataTipsLayout;
    @BindView(R.id.tv_reload)
    TextView mTvReload;

    /**
     * Shared singleton that holds the chosen seed file and the haveContent flag. While the flag is
     * set, the text box shows that file's path, and the text watcher doesn't parse it as URLs.
     */
    private BTAddFileManager btAddFileManager;

    /**
     * Clipboard service used by prepareUrl to pick up copied download URLs.
     */
    private ClipboardManager cm;
    /**
     * Device directory that downloads go to. It is sent in every task request body and is also the
     * picker's starting path; chooseADisk sets it to "/drives" when no usable directory is known.
     */
    private String targetPath = "";
    /**
     * Mirrors the text box content; onTextChanged updates it, and prepareUrl appends clipboard
     * URLs to it.
     */
    private String targetUrl = "";

    /**
     * 目标路径是否可写，只有目标路径可写，才能添加任务
     */
    private boolean targetPathIsWriteable = false;

    /**
     * 解析后的url 集合
     */
    private ArrayList<String> urlList;
    /**
     * 判断输入的是不是合法的url
     */
    private boolean urlValid;

    /**
     * 要添加的url个数
     */
    private int urlTaskNum;
    /**
     * 已添加成功的url个数
     */
    private int sucNum;
    /**
     * 已添加失败的url个数
     */
    private int failNum;
    /**
     * 添加失败的url列表
     */
    private ArrayList<String> failUrlList;

    /**
     * 是否已经启动了本界面, 只能自动跳转一次
     */
    public static boolean isLaunch = false;

    /**
     * The two type strings sent in a seed-file request body. The file item's extra name decides
     * between them: "metalink" gives FROM_OTHER_APP, and any other name gives FROM_H100.
     */
    private interface TaskType {
        String FROM_H100 = "torrent";
        String FROM_OTHER_APP = "metalink";
    }

    /**
     * HTTP gateway base URL. Most request methods return early when it is empty, so without it no
     * request is sent.
     */
    private String saveGateway;
    /**
     * Appended to every gateway URL as the access_token query parameter.
     */
    private String h100AccessToken;
    private String bTSaveGateWay;
    /**
     * Device entries from preferences, passed to the pickers; jumpSelectBt narrows them to the
     * R.string.h100 entry.
     */
    private ArrayList<Integer> deviceList;

    /**
     * Simple class name of the launching activity, read from EXTRA_PARENT_ACTIVITY in onCreate.
     */
    private String parentActivity;


    /**
     * Opens this screen from any activity when the clipboard holds download URLs that haven't been
     * handled yet. All of these must hold: API level below 29, the "isOnline" preference set, a
     * primary clip present, ismBtInstalled true, text in the first clip item, every split piece a
     * download URL, text different from the stored BT_URL, and isLaunch false. This method doesn't
     * write BT_URL; prepareUrl in the opened screen does, so the same clipboard text won't trigger
     * a second launch.
     */
    public static void jumpToBtByClipboard(Activity activity) {
        /**
         * 下载地址自动识别
         * 判断粘贴板中的值，当粘贴板中的值是下载地址时，自动跳转到离线下载界面；否则不跳转
         * 只有用户有H100时，才会执行自动识别下载地址功能。
         */


        /**
         * 在Android10及以上系统，不执行自动识别下载地址的功能
         */
        if (Build.VERSION.SDK_INT >= 29) {
            return;
        }
        /**
         * 用户有H100时，判断粘贴板中的值，是否为下载地址
         */
        if ((boolean) SharedPreferencesUtil.getH100Param(activity, "isOnline", false)) {
            // Uses the application context, because the calling activity is only needed to start
            // the intent.
            ClipboardManager cm = (ClipboardManager) HSApplication.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            boolean flag = false;
            if (cm != null && cm.hasPrimaryClip()) {
                if (HSPluginsRepository.ismBtInstalled) {
                    ClipData clip = cm.getPrimaryClip();
                    String urlHistory;
                    CharSequence text = null;
                    if (clip != null) {
                        text = clip.getItemAt(0).getText();
                        if (text != null) {
                            ArrayList<String> urlList;
                            /** 这是新粘贴板中的值 */
                            String urlNew = text.toString();
                            // Last clipboard text that prepareUrl handled. The default is "", so
                            // any non-empty new text counts as new.
                            urlHistory = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "BT_URL", "");
                            /** 判断这个值是不是下载地址 */
                            urlList = RegexUtil.splitDownloadUrl(urlNew);
                            // All split pieces must be download URLs; a single non-URL piece means
                            // no launch.
                            if (RegexUtil.isAllDownloadUrl(urlList)) {

                                /** 这个值不是之前曾粘贴过的 */
                                if (urlHistory != null && !urlHistory.equals(urlNew)) {

                                    /** 本界面未启动过时才跳转，只能启动一次 */
                                    if (!isLaunch) {
                                        // Set before starting, and reset only in onDestroy, so
                                        // repeated calls while this screen is alive don't stack
                                        // another copy.
                                        isLaunch = true;
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                    if (flag) {
                        Intent mIntent = new Intent(activity, HSOfflineDownloadActivity.class);
                        // Records the caller so that doFinish knows whether to open the task list.
                        mIntent.putExtra(EXTRA_PARENT_ACTIVITY, activity.getClass().getSimpleName());
                        activity.startActivity(mIntent);
                    }
                }
            }
        }

    }

    /**
     * 点击下载按钮跳转到离线下载界面
     */
    public static void jumpToBtByClick(Activity activity) {
        // Same launch as the clipboard path, but with no checks and without touching isLaunch.
        Intent mIntent = new Intent(activity, HSOfflineDownloadActivity.class);
        mIntent.putExtra(EXTRA_PARENT_ACTIVITY, activity.getClass().getSimpleName());
        activity.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);

        ButterKnife.bind(this);

        // Device list that the path pickers are given.
        deviceList = SharedPreferencesUtil.getDeviceList(this, "deviceList");
        h100AccessToken = ToolUtils.getH100Token();
        /** 保存下 Gateway */
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // BT gateway address, fetched alongside the HTTP one.
        bTSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.BT);

        // Must run after the gateway and token are read, because askSetting inside it builds URLs
        // from them and returns early when saveGateway is empty.
        initView();

        /** 剪贴板 */
        cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        /** 下载文件管理 */
        btAddFileManager = BTAddFileManager.getInstance();

        // Read here and used only by doFinish.
        parentActivity = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY);
        HSApplication.UPLOAD_CLICK_FROM = 1;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initBaseActivity();
        setCenterTitle(R.string.add_bt_task);
        /** 询问下载设置 */
        askSetting();

        // One listener serves all four clickable views and dispatches on the view id.
        ClickListener clickListener = new ClickListener();

        mBtnFinish.setText(R.string.download);
        tvChooseTip.setText(R.string.default_download_to);

        /** 路径 */
        llPath.setOnClickListener(clickListener);
        /** 离线下载面板点击确定 */
        mBtnFinish.setOnClickListener(clickListener);
        /** 选择 h100、本地的离线下载文件 */
        mTvSelect.setOnClickListener(clickListener);
        /** 删除 url */
        mTvX.setOnClickListener(clickListener);

        // The watcher also fires for programmatic setText calls from prepareUrl, parseTorrent,
        // tv_x and the partial-failure path, so each of those re-runs this validation.
        mEtUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                targetUrl = s.toString();
                // The clear button is shown only while the box has text.
                if (targetUrl.length() > 0) {
                    mTvX.setVisibility(View.VISIBLE);
                } else {
                    mTvX.setVisibility(View.INVISIBLE);
                }
                // When a seed file is selected, the text is its display path rather than URLs, so
                // parsing is skipped and any URL error is hidden.
                if (!btAddFileManager.isHaveContent()) {
                    targetUrl = s.toString();
                    /**
                     * urlList 赋值
                     * 解析出 url 列表
                     */
                    urlList = RegexUtil.splitDownloadUrl(targetUrl);
                    // The count is checked before validity. For example, 25 valid URLs are still
                    // rejected as too many.
                    if (urlList.size() > URLS_NUM_LIMIT) {
                        mTvUrlInvalid.setText(getString(R.string.url_too_much, URLS_NUM_LIMIT));
                        mTvUrlInvalid.setVisibility(View.VISIBLE);
                        urlValid = false;
                    } else if (RegexUtil.isAllDownloadUrl(urlList)) {
                        urlValid = true;
                        mTvUrlInvalid.setVisibility(View.INVISIBLE);
                    } else if (urlList == null || urlList.size() == 0) {
                        urlValid = false;
                        mTvUrlInvalid.setVisibility(View.INVISIBLE);
                    } else {
                        urlValid = false;
                        mTvUrlInvalid.setText(R.string.url_invalid);
                        mTvUrlInvalid.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvUrlInvalid.setVisibility(View.INVISIBLE);
                }
                // Re-evaluates the download button after every change.
                checkFinishState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {

                // Raises the HSApplication flag so the picker knows it serves this screen, and
                // opens the picker at the current targetPath on the R.string.h100 tab; the result
                // arrives in onActivityResult.
                case R.id.ll_path: {
                    HSApplication.isSelectDestFromOfflineDownload = true;
                    Intent mIntent = new Intent(HSOfflineDownloadActivity.this, HSUploadChoosePathActivity.class);
                    bundle.putString("choosePath", targetPath);
                    /** 默认只能是 H100 */
                    bundle.putInt("currentItem", R.string.h100);
                    bundle.putIntegerArrayList("mDeiviceList", deviceList);
                    bundle.putSerializable("type", HSFileManager.FileOperationType.NOP);

                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, OPERATE_SELECT_DOWNLOAD_DEST);
                    break;
                }
                // Clears the text and the seed selection so that URLs can be typed again; the
                // button stays disabled until new input validates.
                case R.id.tv_x:
                    /** 清空 EditText */
                    mEtUrl.setText("");
                    /** 清除标志 btAddFileManager.isHaveContent，方便后续可以添加 url */
                    btAddFileManager.setHaveContent(false);
                    /** 设置确定按钮不可点 */
                    mBtnFinish.setEnabled(false);

                    /** 还原之前保存的 KeyListener，恢复输入 */
                    if (mEtUrl.getTag() != null) {
                        // Restores the KeyListener that parseTorrent stored in the tag when it
                        // locked the box, and drops the tag so the next lock stores a fresh one.
                        mEtUrl.setKeyListener((KeyListener) mEtUrl.getTag());
                        mEtUrl.setTag(null);
                    }
                    break;
                /** 选择种子文件 */
                case R.id.tv_select:
                    tvSelectClick();
                    break;
                // Priority order: valid typed URLs first, then a seed file under the local SD
                // root, then a seed file under the device's "/drives" root. Any other state does
                // nothing.
                case R.id.btn_upload:
                    if (urlValid) {
                        addTaskByUrl(mEtUrl.getText().toString());
                    } else if (btAddFileManager.isHaveContent() && btAddFileManager.getBtFileItem().getFilePath().startsWith(HSApplication.SD)) {
                        // "metalink" files are sent as FROM_OTHER_APP, and all other seed files as
                        // FROM_H100.
                        addTaskByLocalPath(btAddFileManager.getBtFileItem().getFilePath(), !btAddFileManager.getBtFileItem().getExtraName().equals("metalink") ? TaskType.FROM_H100 : TaskType.FROM_OTHER_APP);
                    } else if (btAddFileManager.isHaveContent() && btAddFileManager.getBtFileItem().getFilePath().startsWith("/drives")) {
                        // Without a gateway the click does nothing, and the button stays as it
                        // was.
                        if (ToolUtils.isEmpty(saveGateway)) {
                            return;
                        }
                        // Gateway download link for the device file; addTaskByH100Path fetches it
                        // into the local cache first.
                        String file = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + btAddFileManager.getBtFileItem().getFilePath();
                        addTaskByH100Path(file, btAddFileManager.getBtFileItem());
                    }
                    break;
            }
        }
    }

    /**
     * 根据情况 设置完成按钮是否可以按
     */
    private void checkFinishState() {
        // Needs both content (valid URLs or a selected seed file) and a confirmed writeable
        // target. For example, valid URLs with an unwritable target leave the button disabled.
        if ((urlValid || btAddFileManager.isHaveContent()) && targetPathIsWriteable) {
            mBtnFinish.setEnabled(true);
        } else {
            mBtnFinish.setEnabled(false);
        }
    }

    /**
     * 询问下载设置
     */
    private void askSetting() {
        // Without a gateway the loading views are left untouched and no request is made.
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        // Hides the form and shows the loading GIF while two chained requests run: get_bt_dir,
        // then get_info on its result.
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        // The gateway answers with the current download directory in a "path" field.
        String urlGetDir = saveGateway + "/rest/1.1/plug?access_token=" + h100AccessToken + "&action=get_bt_dir";
        HSH100OKHttp.getInstance().get(this, urlGetDir, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());

                try {
                    String path = (String) response.get("path");

                    // replace removes every newline, not only a trailing one, so "/drives/a\n"
                    // becomes "/drives/a".
                    if (path.endsWith("\n")) {
                        path = path.replace("\n", "");
                    }

                    // Checked again because this runs in a callback after the first request.
                    if (ToolUtils.isEmpty(saveGateway)) {
                        return;
                    }

                    // Asks whether the returned directory is writeable before it is accepted as
                    // the target.
                    String infoUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=get_info&path=" + path;
                    // Effectively final copy so the inner callback can read it.
                    String finalPath = path;
                    HSH100OKHttp.getInstance().get(HSOfflineDownloadActivity.this, infoUrl, null, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            KLog.e(TAG, response.toString());
                            if (response.has("writeable")) {
                                try {
                                    // Only writeable == 1 is accepted. Any other value, a missing
                                    // field or a parse error falls to chooseADisk.
                                    if (response.getInt("writeable") == 1) {
                                        targetPath = finalPath;
                                        String name = StringUtil.getFileNamePath(HSOfflineDownloadActivity.this, targetPath);
                                        // Clears the marker that chooseADisk would have set.
                                        TARGET_HOME = "";
                                        /** 去除路径首个 / */
                                        if (name.startsWith("/")) {
                                            name = name.substring(1);
                                        }
                                        mTvPath.setText(name);
                                        targetPathIsWriteable = true;
                                        checkFinishState();
                                        loadSuc();
                                    } else {
                                        /** 目标路径不可写，让用户重新选择路径 */
                                        targetPathIsWriteable = false;
                                        // Shows the form with a prompt to pick a path, instead of
                                        // an error screen.
                                        chooseADisk();
                                    }
                                } catch (JSONException e) {
                                    KLog.e(TAG, "解析存储目的可写性失败");
                                    /** 目标路径不可写，让用户重新选择路径 */
                                    targetPathIsWriteable = false;
                                    chooseADisk();
                                }

                            } else {
                                /** 目标路径不可写，让用户重新选择路径 */
                                targetPathIsWriteable = false;
                                chooseADisk();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String error_msg) {
                            // A network failure on the second request shows the reload screen.
                            KLog.e(TAG, error_msg);
                            targetPathIsWriteable = false;
                            loadFail();
                        }
                    });
                } catch (JSONException e) {
                    KLog.e(TAG, e.toString());
                    loadFail();
                }

            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                KLog.e(TAG, error_msg);
                // A failure on the first request also shows the reload screen; its reload button
                // calls askSetting again.
                loadFail();
            }
        });
    }


    /**
     * Fallback when no usable target is known: it disables submission, shows the select-path
     * prompt, starts the picker at the device root "/drives", sets the TARGET_HOME marker and
     * reveals the form.
     */
    private void chooseADisk() {
        mBtnFinish.setEnabled(false);
        mTvPath.setText(R.string.select_target_path);
        targetPath = "/drives";
        TARGET_HOME = "TARGET_HOME";
        loadSuc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
        HSApplication.isSelectBtFromOfflineDownload = false;
        HSApplication.isSelectDestFromOfflineDownload = false;
        BT_HOME = "";
        /**
         * 如果允许，将剪贴板中的下载链接设置到输入框中
         */
        prepareUrl();
        parseTorrent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 下载目的地数据获取
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the destination picker is started for a result; the seed picker uses startActivity
        // and reports through BTAddFileManager instead.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPERATE_SELECT_DOWNLOAD_DEST) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra(EXTRA_SELECT_DOWNLOAD_DEST);
                if (!ToolUtils.isEmpty(path)) {
                    // Drops one trailing slash, so "/drives/sda1/Download/" becomes
                    // "/drives/sda1/Download".
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                    }
                    /** 新路径设置完成前禁止添加任务 */
                    mBtnFinish.setEnabled(false);
                    targetPathIsWriteable = false;
                    // true means success or failure is reported by toast, keeping the form on
                    // screen instead of switching to the loading or reload views.
                    changeTargetPath(path, true);
                }
            }
        }
    }

    /**
     * 更改存储目的路径
     */
    private void changeTargetPath(final String path, final boolean isToast) {
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        // Asks the gateway to store the new download directory.
        String setUrl = saveGateway + "/rest/1.1/plug?access_token=" + h100AccessToken + "&action=set_bt_dir&bt_dir=" + path;

        HSH100OKHttp.getInstance().get(this, setUrl, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
                try {
                    // Only code 0 counts as success; targetPath is updated only then.
                    if (response.getInt("code") == 0) {
                        String name = StringUtil.getFileNamePath(HSOfflineDownloadActivity.this, path);
                        /** 去除路径首个 / */
                        if (name.startsWith("/")) {
                            name = name.substring(1);
                        }
                        mTvPath.setText(name);
                        targetPathIsWriteable = true;
                        targetPath = path;
                        TARGET_HOME = "";
                        checkFinishState();
                        // With isToast the form stays visible; otherwise loadSuc replaces the
                        // loading view.
                        if (isToast) {
                            ToastUtil.showShortToast(R.string.change_download_path_suc);
                        } else {
                            loadSuc();
                        }
                    } else {
                        /** 目标路径不可写，让用户重新选择路径 */
                        targetPathIsWriteable = false;
                        // On any failure the target falls back to "/drives" and submission is
                        // disabled until a new path succeeds.
                        chooseADisk();
                        if (isToast) {
                            ToastUtil.showShortToast(R.string.change_download_path_fail);
                        } else {
                            loadFail();
                        }

                    }
                } catch (JSONException e) {
                    KLog.e(TAG, e.toString());
                    /** 目标路径不可写，让用户重新选择路径 */
                    targetPathIsWriteable = false;
                    chooseADisk();
                    if (isToast) {
                        ToastUtil.showShortToast(R.string.change_download_path_fail);
                    } else {
                        loadFail();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                KLog.e(TAG, error_msg + "  更改存储路径失败");
                /** 目标路径不可写，让用户重新选择路径 */
                targetPathIsWriteable = false;
                chooseADisk();
                if (isToast) {
                    ToastUtil.showShortToast(R.string.change_download_path_fail);
                } else {
                    loadFail();
                }
            }
        });
    }

    /**
     * Shows the form, hides both the loading and error views, and clears the GIF from the loading
     * image.
     */
    private void loadSuc() {
        mOfflineDownload.setBackgroundColor(getResources().getColor(R.color.C_f3f7ff));
        mContent.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mLoadImg.setImageResource(0);
    }

    /**
     * Shows the error view, whose reload button repeats askSetting from the start.
     */
    private void loadFail() {
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSetting();
            }
        });
        mLoadImg.setImageResource(0);
        setRightBtn(0, 0);
    }

    /**
     * 如果允许，将剪贴板中的下载链接设置到输入框中
     */
    private void prepareUrl() {
        // Same API gate as jumpToBtByClipboard, so the clipboard is never read on Android 10 and
        // above.
        if (Build.VERSION.SDK_INT >= 29) {
            /**
             * 在Android10及以上系统，不执行自动识别下载地址的功能
             */
            return;
        }
        if (cm != null && cm.hasPrimaryClip()) {
            ClipData clip = cm.getPrimaryClip();
            CharSequence text = null;
            if (clip != null) {
                text = clip.getItemAt(0).getText();
                if (text != null) {
                    /** 这是新粘贴板中的值 */
                    String urlNew = text.toString();
                    /** 判断这个值是不是下载地址 */
                    ArrayList<String> urlList = RegexUtil.splitDownloadUrl(urlNew);
                    if (RegexUtil.isAllDownloadUrl(urlList)) {
                        // Same history key as jumpToBtByClipboard, so both skip text that has
                        // already been handled.
                        String urlHistory = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "BT_URL", "");
                        /** 这个值不是之前曾粘贴过的 */
                        if (urlHistory != null && !urlHistory.equals(urlNew)) {
                            /** 记录已处理过的粘贴板值 */
                            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "BT_URL", urlNew);
                            // Appends to URLs the user already typed. For example, a box holding
                            // URL A plus new clipboard URL B becomes "A\nB". A selected seed file
                            // is replaced instead.
                            if (!ToolUtils.isEmpty(targetUrl) && !btAddFileManager.isHaveContent()) {
                                targetUrl = targetUrl + "\n" + urlNew;
                            } else {
                                targetUrl = urlNew;
                            }

                            /** 粘贴板中有下载地址，直接用粘贴板中的值 */
                            btAddFileManager.setHaveContent(false);

                            /**
                             * 设置值后手动使 mEtUrl 失去焦点
                             */
                            mEtUrl.setText(targetUrl);
                            // Puts the caret at the end of the inserted text before focus is
                            // dropped.
                            mEtUrl.setSelection(targetUrl.length());
                            mEtUrl.clearFocus();

                            // Runs after setText so the button reflects the newly parsed list.
                            checkFinishState();
                        }
                    }
                }
            }
        }
    }

    /**
     * 去除粘贴板中的 url
     */
    private void clearClipboard() {
        cm.setPrimaryClip(new ClipData(null, new String[]{"text/plain"}, new ClipData.Item("")));
    }

    /**
     * 选择种子文件
     */
    private void tvSelectClick() {
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }

        // Last seed folder, checked below; the picker opens there only if it is still a directory.
        String btPath = SP.deviceGet(BT_PATH, "");
        // With no stored folder, the device list opens at the root.
        if (TextUtils.isEmpty(btPath)) {
            /** 没有缓存的离线下载路径，打开设备列表 */
            jumpSelectBt(null);
            return;
        }
        // A path outside "/drives" is treated as local and checked on the filesystem directly.
        if (!btPath.startsWith("/drives")) {
            File file = new File(btPath);
            if (file.exists() && file.isDirectory()) {
                jumpSelectBt(btPath);
            } else {
                jumpSelectBt(null);
            }
            return;
        }

        // A device path is checked with get_info, and only isdir == 1 opens it.
        String url = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=get_info&path=" + btPath;

        HSH100OKHttp.getInstance().get(this, url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int isDir = response.getInt("isdir");
                    if (isDir == 1) {
                        jumpSelectBt(btPath);
                    } else {
                        jumpSelectBt(null);
                    }
                } catch (JSONException e) {
                    jumpSelectBt(null);
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                // A network failure only shows a toast; no picker opens.
                ToastUtil.showShortToast(R.string.network_anomaly);
            }
        });

    }

    /**
     * Called both directly and from network callbacks, so it first checks that the activity is
     * still alive.
     */
    private void jumpSelectBt(String path) {
        if (isFinishing() || isDestroyed())
            return;
        // These flags tell the picker that it serves seed selection for this screen; onResume and
        // parseTorrent lower the HSApplication flag again.
        HSApplication.isSelectBtFromOfflineDownload = true;
        BT_HOME = "BT_HOME";
        Bundle bundle = new Bundle();
        ArrayList<Integer> list = new ArrayList<>();
        // Passes only the R.string.h100 entry, and only if the stored list contains it.
        if (deviceList.contains(R.string.h100)) {
            list.add(R.string.h100);
        }
        bundle.putIntegerArrayList("mDeiviceList", list);
        bundle.putSerializable("type", HSFileManager.FileOperationType.NOP);
        Intent intent;
        // With a known folder, the path picker opens there; the tab is R.string.local when the
        // path exists on the local filesystem, and R.string.h100 otherwise.
        if (path != null) {
            intent = new Intent(this, HSUploadChoosePathActivity.class);
            bundle.putString("choosePath", path);
            bundle.putBoolean("isRefresh", false);
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                bundle.putInt("currentItem", R.string.local);
            } else {
                bundle.putInt("currentItem", R.string.h100);
            }
        } else {
            // Without a folder, the device list opens at "/drives".
            intent = new Intent(this, HSDeviceListActivity.class);
            bundle.putString("choosePath", "/drives");
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 解析下载链接
     */
    private void parseTorrent() {
        // Reset here as well, because this runs on every resume, including the return from the
        // seed picker.
        HSApplication.isSelectBtFromOfflineDownload = false;
        HSFileItem fi = btAddFileManager.getBtFileItem();
        // A chosen file is shown only while the flag is still set; prepareUrl or tv_x may have
        // cleared it.
        if (fi != null
                && btAddFileManager.isHaveContent()) {
            mBtnFinish.setEnabled(true);
            String path = fi.getFilePath();
            String promptText;
            // A local path shows its SD root replaced by "/" plus the local label. For example, SD
            // + "/seeds/x.torrent" becomes "/<local label>/seeds/x.torrent".
            if (path.startsWith(HSApplication.SD)) {
                promptText = path.replace(HSApplication.SD, "/" + getString(R.string.local));
            } else {
                // A device path is converted for display and given a leading slash if it lacks
                // one.
                promptText = StringUtil.covertPath(this, path);
                if (!promptText.startsWith("/")) {
                    promptText = "/" + promptText;
                }
            }
            // The watcher fires here, but with the flag set it skips URL parsing and hides the
            // error.
            mEtUrl.setText(promptText);
            checkFinishState();
            /** 显示种子文件路径时禁止输入，保存 KeyListener 以便之后还原 */
            if (mEtUrl.getKeyListener() != null) {
                mEtUrl.setTag(mEtUrl.getKeyListener());
                mEtUrl.setKeyListener(null);
            }
        }
    }

    /**
     * 添加本地下载任务
     */
    private void addTaskByLocalPath(String filePath, String type) {
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        // Locks the controls and shows the spinner before the file is read.
        disableAll();
        File file = new File(filePath);
        if (!file.exists())
            return;
        // The buffer is sized to the whole file so that its content can be sent in a single
        // request.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            in.read(buffer);
        } catch (IOException e) {
            mEtUrl.setText("");
            btAddFileManager.setHaveContent(false);
            KLog.e(TAG, "种子文件未找到");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 编码
        byte[] data = Base64.encode(buffer, Base64.NO_WRAP);
        String body = BTAddFileBean.newBTAddFileJson(new String(data), type, targetPath);
        // Same downloadreq endpoint that URL tasks use; only the body differs.
        String url = saveGateway + "/rest/1.1/config?access_token=" + h100AccessToken + "&action=downloadreq";
        String jsonRpcUrl = bTSaveGateWay + "/jsonrpc";
        HSH100OKHttp.getInstance().post(this, url, null, body, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response with an "error" key counts as a failure even though the HTTP call
                // succeeded.
                if (response.has("error")) {
                    handleAddTaskFail(response.toString());
                } else {
                    handleAddTaskSuc(response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                handleAddTaskFail(error_msg);
            }
        });
    }

    /**
     * 以 h100path 添加下载任务
     */
    private void addTaskByH100Path(String url, final HSFileItem fi) {
        // Locks the controls while the file is fetched and then posted.
        disableAll();
        // A file already in the cache under the same name is deleted first, so the download writes
        // a fresh copy.
        String destDir = HSApplication.FILE_CACHE;
        final String filename = fi.getFileName();
        File file = new File(destDir, filename);
        if (file.exists()) {
            file.delete();
        }
        // Uses the plain HTTP client with the application context to fetch the file from the
        // gateway's download link.
        HSOkHttp.getInstance().download(HSApplication.mContext, url, destDir, filename, new DownloadResponseHandler() {

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

            }

            @Override
            public void onFinish(File downloadFile) {
                // After the download, the cached copy follows the local-file path with the same
                // "metalink" type rule.
                String type = !fi.getExtraName().equals("metalink") ? TaskType.FROM_H100 : TaskType.FROM_OTHER_APP;
                addTaskByLocalPath(downloadFile.getPath(), type);
            }

            @Override
            public void onFailure(String error_msg) {
                handleAddTaskFail(error_msg);
            }
        });
    }

    /**
     * 网络url添加离线下载任务
     */
    private void addTaskByUrl(String url) {
        // The count and the items come from urlList, which the text watcher parsed, and not from
        // the url parameter.
        disableAll();
        urlTaskNum = urlList.size();
        // Counters and the failure list are reset for each submit, since handleAddSingleUrl
        // tallies against them.
        failUrlList = new ArrayList<>();
        sucNum = 0;
        failNum = 0;
        if (urlTaskNum > 0) {
            // Progress is shown only for more than one URL. For example, 3 URLs show "0 / 3" at
            // the start.
            if (urlTaskNum > 1) {
                tvProgress.setText(String.format("%s / %d", 0 + "", urlTaskNum));
                tvProgress.setVisibility(View.VISIBLE);
            }
            // All requests are sent without waiting for each other; handleAddSingleUrl detects the
            // end by counting responses.
            for (int i = 0; i < urlTaskNum; i++) {
                String item = urlList.get(i);
                addSingleUrlTask(item);
            }
        } else {
            // An empty list fails at once and re-enables the controls.
            handleAddTaskFail("链接不合法");
        }
    }

    /**
     * 添加单个 url 离线下载任务
     */
    private void addSingleUrlTask(final String url) {
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        // Each URL is sent as its own request with the current targetPath.
        String body = BTAddUrlBean.newBTAddUrlJson(url, targetPath);
        String file = saveGateway + "/rest/1.1/config?access_token=" + h100AccessToken + "&action=downloadreq";
        HSH100OKHttp.getInstance().post(this, file, null, body, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("error")) {
                    // Failed URLs are collected so they can be put back into the box for a retry.
                    failUrlList.add(url);
                    handleAddSingleUrl(false, response.toString());
                } else {
                    handleAddSingleUrl(true, response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String error_msg) {
                failUrlList.add(url);
                handleAddSingleUrl(false, error_msg);
            }
        });
    }

    /**
     * 单个 url 添加处理
     *
     * @param isSuccess 是否成功
     * @param msg       返回的消息
     */
    private void handleAddSingleUrl(boolean isSuccess, String msg) {
        KLog.e(TAG, msg);
        if (isSuccess) {
            sucNum++;
            // Updates progress only when it is shown, which is only for multi-URL submits.
            if (tvProgress.getVisibility() == View.VISIBLE) {
                tvProgress.setText(getString(R.string.adding, sucNum, urlTaskNum));
            }
        } else {
            failNum++;
        }
        // Results are judged only once every response has arrived. For example, with 3 URLs, 2
        // successes and 1 failure give the some_fail toast, and the box is left holding only the
        // failed URL.
        if ((sucNum + failNum) == urlTaskNum) {
            if (sucNum == 0) {
                handleAddTaskFail("全部失败");
            } else if (failNum == 0) {
                handleAddTaskSuc("全部成功");
            } else {
                KLog.e(TAG, "失败" + failNum + "个");
                ToastUtil.showShortToast(getString(R.string.some_fail, failNum));
                // The button is enabled here, but the setText below fires the watcher, which
                // re-parses and runs checkFinishState again.
                enableAll();
                /** 清除标志 btAddFileManager.isHaveContent，方便后续可以添加 url */
                btAddFileManager.setHaveContent(false);
                // Joins the failed URLs with newlines, the same format that the watcher splits.
                StringBuilder sb = new StringBuilder(failUrlList.get(0));
                for (int i = 1; i < failUrlList.size(); i++) {
                    sb.append("\n");
                    sb.append(failUrlList.get(i));
                }
                mEtUrl.setText(sb.toString());
            }
        }
    }

    /**
     * Logs the reason, shows a toast and unlocks the controls, keeping the current input for a
     * retry.
     */
    private void handleAddTaskFail(String msg) {
        KLog.e(TAG, "添加任务失败: " + msg);
        ToastUtil.showShortToast(R.string.add_task_fail);
        enableAll();
    }

    /**
     * Clears the seed flag and leaves the screen through doFinish.
     */
    private void handleAddTaskSuc(String msg) {
        KLog.e(TAG, "添加任务成功: " + msg);
        ToastUtil.showShortToast(R.string.add_task_tip);
        mRlSetting.setVisibility(View.GONE);
        mIvSetting.setImageResource(0);
        /** 清除标志 btAddFileManager.isHaveContent，方便后续可以添加 url */
        btAddFileManager.setHaveContent(false);
        doFinish();
    }

    /**
     * 防止重复点击
     */
    private void disableAll() {
        // Blocks every input while requests run and shows the spinner in the settings area.
        // Progress is hidden here, and addTaskByUrl shows it again afterwards.
        mRightBtn.setEnabled(false);
        llPath.setEnabled(false);
        mBtnFinish.setEnabled(false);
        mTvSelect.setEnabled(false);
        mTvX.setEnabled(false);
        mRlSetting.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvSetting);
    }

    /**
     * Unlocks every control, including the download button, without checking checkFinishState.
     */
    private void enableAll() {
        mRightBtn.setEnabled(true);
        llPath.setEnabled(true);
        mBtnFinish.setEnabled(true);
        mTvSelect.setEnabled(true);
        mTvX.setEnabled(true);
        mRlSetting.setVisibility(View.GONE);
        mIvSetting.setImageResource(0);
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    @Override
    public void onTopBarClickLeft() {
        doFinish();
    }

    /**
     * Clears the seed flag, then opens the task list unless this screen was started from it, and
     * closes.
     */
    private void doFinish() {
        btAddFileManager.setHaveContent(false);

        if (!HSOfflineDownloadTaskListActivity.class.getSimpleName().equals(parentActivity)) {
            Intent intent = new Intent(this, HSOfflineDownloadTaskListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_parent_in,
                    R.anim.activity_child_out);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Resets all static and shared flags, so the next launch starts clean and clipboard
        // auto-launch can happen again.
        TARGET_HOME = "";
        BT_HOME = "";
        isLaunch = false;
        HSApplication.isSelectBtFromOfflineDownload = false;
        HSApplication.isSelectDestFromOfflineDownload = false;
        btAddFileManager.setHaveContent(false);
        super.onDestroy();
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
}
