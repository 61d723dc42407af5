/*
 * Runs a maintenance screen for a connected H100 device and for the app itself. It measures upload
 * and download speed against the device gateway, exports the device log, shows disk SMART data,
 * toggles SSH and SADP, checks for a device update, and flips which server and background services
 * the app uses. Most actions read the gateway address from HSDeviceManager and the token from
 * ToolUtils, call a /rest/1.1 path on the gateway, and report the result in a toast or a view. The
 * automatic speed test is a loop: upload, read back the upload speed, run a 10 second download
 * window timed by cdt, write a log line, then wait five minutes on intervalHandler before the next
 * upload, for as long as isAutoTest stays true. The fields mSaveGateway and mH100AccessToken are
 * shared by several requests and are refreshed by most of the methods that start a flow.
 */
package com.jalvora.histor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSSmartInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.jalvora.histor.ui.activities.h100.HSH100DiagnoseActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SmartInfoActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.H100BetaForceUpdateDialog;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so one onClick switch serves every row and button
 * registered in initView. onCheckedChanged serves only the SSH switch; the debug switch gets its
 * own listener.
 */
public class HSDeveloperActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout rl_log_export;
    private RelativeLayout rl_smart_info;
    private RelativeLayout rl_update_device;
    private RelativeLayout rl_device_diagnose;
    private Button btn_upload;
    private Button btn_download;
    private Button btnAutoTest;
    private Button btnChangeServer;
    private Button btnOpenMqtt;
    private Button btnOpenBase;
    private Button btnCheckLog;
    private Button btnSadp;
    private Switch st_ssh;
    private Switch st_debug;


    private TextView tvServerName;
    private TextView tvMqttServer;
    private TextView tvBaseServer;
    private TextView tv_bulTime;
    private TextView tv_upload;
    private TextView tv_download;
    private TextView tvLogInfo;


    /**
     * Holds the gateway base URL and H100 token last read from HSDeviceManager and ToolUtils.
     * getUploadSpeed uses them without reading them again, so startUploadSpeedTest must set them
     * first.
     */
    public String mSaveGateway;
    public String mH100AccessToken;


    /**
     * Byte counts for the download window. curEndSize follows the latest bytesWritten,
     * curStartSize is the count at the window start, and the speed is their difference over 10
     * seconds.
     */
    private long curStartSize = 0;
    private long curEndSize = 0;
    /**
     * True while no measuring window is open. The first progress callback with bytes clears it and
     * cdt.onFinish sets it back, so cdt starts once per download.
     */
    private boolean download = true;
    /**
     * Pause between automatic test rounds: 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    final int delayMillis = 5 * 60 * 1000;
    /**
     * Posts view updates onto the main looper, so network callbacks can change text views whatever
     * thread they run on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the delayed message sent by onOneTurnFinish and starts the next upload, but only if
     * the automatic test is still on. A manual download run also sends this message, and the
     * isAutoTest check keeps it from starting anything.
     */
    private Handler intervalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAutoTest) {
                startUploadSpeedTest();
            }
        }
    };

    /**
     * Last results in KB/s; onOneTurnFinish treats a value of 0 as a failed measurement.
     */
    private float downloadSpeed;
    private float uploadSpeed;
    /**
     * Printed into each log line, and printed as null when unset.
     */
    private String tutkStatus;


    /**
     * Progress dialog for the log download. isCancel is set by the dialog's cancel button and
     * makes the download callbacks skip their UI work.
     */
    private HSDocDownloadDialog docDownloadDialog;
    private Boolean isCancel = false;
    /**
     * The what value of every message sent to mHandler for the download dialog.
     */
    private static final int DOWNLOADDOC = 22222;

    /**
     * Mirrors of the persisted MQTT and BaseOne flags, loaded in initView and flipped by their
     * buttons.
     */
    private boolean openMqttServer;
    private boolean openBaseServer;
    /**
     * True while the automatic speed test loop runs; only the auto test button sets and clears it.
     */
    private boolean isAutoTest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        // Binds the @OnClick crash and ANR buttons; initView wires up every other view by hand.
        ButterKnife.bind(this);
        initBaseActivity();
        setCenterTitle(getString(R.string.system_maintenance));
        initView();
    }


    @Override
    public void onTopBarClickLeft() {
        // Only closes this screen. Requests still in flight are cancelled later, in onDestroy.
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

    @Override
    protected void onResume() {
        super.onResume();
        // 统计应用启动数据
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保存日志在程序到后台时进行
        MobclickAgent.onPause(this);
    }


    /**
     * Finds the views, registers this activity as the click and SSH listener, and fills the switch
     * and status texts from stored values. tv_bulTime and btnSadp are looked up through findView
     * from BaseActivity instead of findViewById.
     */
    public void initView() {
        btn_upload = (Button) findViewById(R.id.btn_upload_test);
        btn_download = (Button) findViewById(R.id.btn_download_test);
        btnAutoTest = (Button) findViewById(R.id.btn_auto_speed_test);
        btnChangeServer = (Button) findViewById(R.id.btn_change_server);
        btnOpenMqtt = (Button) findViewById(R.id.btn_open_mqtt);
        btnOpenBase = (Button) findViewById(R.id.btn_open_base);
        tvServerName = (TextView) findViewById(R.id.tv_server_name);
        tvMqttServer = (TextView) findViewById(R.id.tv_mqtt_state);
        tvBaseServer = (TextView) findViewById(R.id.tv_base_state);
        tv_bulTime = (TextView) findView(R.id.build_time);
        btnSadp = (Button) findView(R.id.btn_sadp);
        tv_upload = (TextView) findViewById(R.id.tv_upload_test);
        tv_download = (TextView) findViewById(R.id.tv_download_test);
        rl_log_export = (RelativeLayout) findViewById(R.id.rl_log_export);
        rl_smart_info = (RelativeLayout) findViewById(R.id.rl_smart_info);
        rl_update_device = (RelativeLayout) findViewById(R.id.rl_update_device);
        st_ssh = (Switch) findViewById(R.id.st_ssh);
        st_debug = (Switch) findViewById(R.id.st_debug);
        rl_device_diagnose = (RelativeLayout) findViewById(R.id.rl_device_test);
        tvLogInfo = (TextView) findViewById(R.id.tv_log_info);
        btnCheckLog = (Button) findViewById(R.id.check_log);

        btnCheckLog.setOnClickListener(this);
        btnAutoTest.setOnClickListener(this);
        btnChangeServer.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        rl_log_export.setOnClickListener(this);
        rl_smart_info.setOnClickListener(this);
        rl_update_device.setOnClickListener(this);
        rl_device_diagnose.setOnClickListener(this);
        btnSadp.setOnClickListener(this);
        btnOpenMqtt.setOnClickListener(this);
        btnOpenBase.setOnClickListener(this);

        // The SSH switch is not restored from storage here, so each toggle only sends the request
        // that matches its new position.
        st_ssh.setOnCheckedChangeListener(this);
        // The debug switch only persists its value under check_debug. It is attached before the
        // stored value is applied below, so that setChecked call runs this listener and writes the
        // same value back.
        st_debug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setParam(HSDeveloperActivity.this, "check_debug", isChecked);
            }
        });

        // Defaults to checked when nothing is stored.
        Boolean check = (Boolean) SharedPreferencesUtil.getParam(this, "check_debug", true);
        if (check) {
            st_debug.setChecked(true);
        } else {
            st_debug.setChecked(false);
        }


        tv_bulTime.setText("APP打包时间:\nBuild_2019-10-15 15:52");

        // Reflects the static server flag, which lives on HSApplication and so outlives this
        // screen; btn_change_server flips it.
        if (HSApplication.startOfficialServer) {
            tvServerName.setText("正式服务器");
        } else {
            tvServerName.setText("测试服务器");
        }


        // MQTT defaults to off when nothing is stored.
        openMqttServer = (Boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(), "open_mqtt_server", false);
        if (openMqttServer) {
            tvMqttServer.setText("MQTT已开启");
            openMqttServer = true;
        } else {
            tvMqttServer.setText("MQTT已关闭");
            openMqttServer = false;
        }


        // BaseOne defaults to on when nothing is stored, the opposite of MQTT.
        openBaseServer = (Boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(), "open_baseone_server", true);
        if (openBaseServer) {
            tvBaseServer.setText("BaseOne已开启");
            openBaseServer = true;
        } else {
            tvBaseServer.setText("BaseOne已关闭");
            openBaseServer = false;
        }
    }


    @OnClick({R.id.btnANR, R.id.btnCrash})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_device_test:
                startActivity(new Intent(this, HSH100DiagnoseActivity.class));
                break;
            case R.id.rl_log_export:
                exportLog();
                break;
            case R.id.rl_smart_info:
                // Asks which disk to read: the negative button sends hda to showSmartInfo and the
                // positive button sends hdb.
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(getString(R.string.disk_choose));
                builder.setNegativeButton(getString(R.string.disk_a), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSmartInfo("hda");
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.disk_b), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSmartInfo("hdb");
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.rl_update_device:
                // The update check runs only when the stored H100 isOnline flag is true. With no
                // stored value the device counts as offline.
                if ((Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false)) {
                    startBetaUpdate();
                } else {
                    ToastUtil.showShortToast("设备离线");
                }
                break;
            case R.id.btn_upload_test:
                ToastUtil.showShortToast("开始");
                // The button stays disabled until getUploadSpeed runs, which re-enables it outside
                // the automatic test.
                btn_upload.setEnabled(false);
                startUploadSpeedTest();
                break;
            case R.id.btn_download_test:
                // cdt.onFinish re-enables this button once the 10 second window closes, unless the
                // automatic test is on.
                btn_download.setEnabled(false);
                startDownloadTest();
                break;
            case R.id.btn_auto_speed_test:
                // The button's own label holds the loop state. The start label means the loop is
                // idle; any other text means it is running.
                if (btnAutoTest.getText().equals(getString(R.string.auto_speed_test))) {
                    isAutoTest = true;
                    btnAutoTest.setText(getString(R.string.stop_auto_speed_test));
                    btn_download.setEnabled(false);
                    btn_upload.setEnabled(false);
                    startUploadSpeedTest();
                } else {
                    // Stopping clears isAutoTest first, so a pending interval message or a round
                    // still in flight finds it false and starts no further round. The open
                    // requests are then cancelled.
                    isAutoTest = false;
                    btnAutoTest.setText(getString(R.string.auto_speed_test));
                    stopAutoSpeedTest();
                    btn_download.setEnabled(true);
                    btn_upload.setEnabled(true);
                }
                break;
            case R.id.btn_change_server:
                // Swaps the hikstorage domain held by HSRetrofitUrlManager together with the
                // static flag, so the label, the flag and the URL manager stay in step. Neither
                // value is persisted here.
                if (HSApplication.startOfficialServer) {
                    HSRetrofitUrlManager
                            .getInstance()
                            .putDomain("hikstorage", "https://testapi.nas-vendor.example/");
                    tvServerName.setText("测试服务器");
                    HSApplication.startOfficialServer = false;
                } else {
                    HSRetrofitUrlManager
                            .getInstance()
                            .putDomain("hikstorage", "https://api.nas-vendor.example/");
                    tvServerName.setText("正式服务器");
                    HSApplication.startOfficialServer = true;
                }
                break;
            case R.id.btn_open_mqtt:
                // Writes the flipped MQTT flag to persistent storage and to its mirror field; this
                // screen only records the choice.
                if (openMqttServer) {
                    tvMqttServer.setText("MQTT已关闭");
                    SharedPreferencesUtil.setPersistentData(HSDeveloperActivity.this, "open_mqtt_server", false);
                    openMqttServer = false;
                } else {
                    tvMqttServer.setText("MQTT已开启");
                    SharedPreferencesUtil.setPersistentData(HSDeveloperActivity.this, "open_mqtt_server", true);
                    openMqttServer = true;
                }
                break;
            case R.id.btn_open_base:

                // Same toggle pattern as MQTT, using the open_baseone_server key.
                if (openBaseServer) {
                    tvBaseServer.setText("BaseOne已关闭");
                    SharedPreferencesUtil.setPersistentData(HSDeveloperActivity.this, "open_baseone_server", false);
                    openBaseServer = false;
                } else {
                    tvBaseServer.setText("BaseOne已开启");
                    SharedPreferencesUtil.setPersistentData(HSDeveloperActivity.this, "open_baseone_server", true);
                    openBaseServer = true;
                }
                break;
            case R.id.check_log:
                try {
                    // Opens the same speedLog.txt that writeToLog appends to. Any failure to build
                    // or start the viewer intent shows the no-app toast.
                    startActivity(HSFileUtil.openFile(HSDeveloperActivity.this, HSApplication.FILE_CACHE + "speedLog.txt", true));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HSDeveloperActivity.this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_sadp:
                // Nothing is sent when the gateway or token is missing. Otherwise the SADP close
                // request is a GET on the plug path with action close_sadp, and only its outcome
                // is shown.
                String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                String accessToken = ToolUtils.getH100Token();
                if (ToolUtils.isEmpty(saveGateWay) || ToolUtils.isEmpty(accessToken)) {
                    return;
                }
                String url = saveGateWay + "/rest/1.1/plug" + "?access_token=" + accessToken + "&action=close_sadp";
                HSH100OKHttp.getInstance().get(url, null, new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String response) {
                        ToastUtil.showShortToast(response.toString());

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        ToastUtil.showShortToast("Success!");
                    }
                });
                break;
            case R.id.btnCrash:
                // Throws an unchecked exception out of the click handler. With nothing shown here
                // to catch it, the app crashes.
                throw new RuntimeException("Custom Exception");
            case R.id.btnANR:
                Toast.makeText(HSDeveloperActivity.this, "开始ANR模拟", Toast.LENGTH_SHORT).show();
                try {
                    // Sleeps about 1000 seconds on the thread that delivers clicks, which is the
                    // UI thread, so the screen stops responding for that long.
                    Thread.sleep(1000000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fetches the version file, passes its versionNo to UpdateUtil.isH100hasNewVersion, and shows
     * the forced update dialog when that returns true; otherwise it shows a no-update toast.
     */
    private void startBetaUpdate() {

        // Appending the current time in milliseconds as a query parameter makes each request URL
        // distinct.
        String checkUpdateUrl = "http://updates.nas-vendor.example" + "/" + "versionControl.txt" + "?time=" + System.currentTimeMillis();
        HSH100OKHttp.getInstance().get(checkUpdateUrl, null, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("jwzUpdate", response.toString());
                try {
                    // A missing versionNo key raises JSONException, which is only printed, and
                    // nothing is shown to the user.
                    String versionNo = (String) response.get("versionNo");
                    if (UpdateUtil.isH100hasNewVersion(HSDeveloperActivity.this, versionNo)) {
                        // The flag is app-wide and is set before show, so a second check while a
                        // dialog is already flagged opens no new one.
                        if (!HSApplication.isUpdateDialogShow) {
                            HSApplication.isUpdateDialogShow = true;
                            new H100BetaForceUpdateDialog(HSDeveloperActivity.this, versionNo).show();
                        }
                    } else {
                        KLog.i("jwzUpdate", "当前版本H100无需更新");
                        ToastUtil.showShortToast("当前版本H100无需更新");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                KLog.i("jwzUpdate", response.toString());
            }
        });
    }


    /**
     * Prepares a large test file and uploads it to the gateway's upload speed test. On every
     * outcome it then asks the gateway for the measured speed.
     */
    private void startUploadSpeedTest() {
        RandomAccessFile UploadTestFile = null;
        File uploadFile = new File(Environment.getExternalStorageDirectory() + "/histor/temp/NetworkTest.txt");
        try {

            // Creates the temp folder first, because RandomAccessFile in rw mode creates the file
            // but not its parent directories.
            uploadFile.getParentFile().mkdirs();
            UploadTestFile = new RandomAccessFile(uploadFile, "rw");
            // Sets the length to 400 * 1024 * 1024 = 419430400 bytes without writing any content.
            // An I/O error is only printed, and the method goes on with the file as it is.
            UploadTestFile.setLength(400 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the handle is released before the upload reads the file.
            if (UploadTestFile != null) {
                try {
                    UploadTestFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // The file is made before this check, so it exists even when no request is sent; onDestroy
        // deletes it.
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "upload_speed_test");
        // time=10 goes to the gateway with the upload, which matches the roughly 10 second wait
        // shown in the status text.
        params.put("time", "10");
        HSOkHttp.getInstance().upload(this, mSaveGateway + "/rest/1.1/config", params, uploadFile, new JsonResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress only sets the waiting text. The speed itself comes from the gateway,
                // not from bytesWritten.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_upload.setText("测速中(请等待10秒左右)...");
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("jiangwz111", "statusCode: " + statusCode);
                KLog.i("jiangwz111", "onSuccess: " + response.toString());
                // Both success and failure ask for the result, so an interrupted upload still gets
                // a reading if the gateway measured one.
                getUploadSpeed();

            }

            @Override
            public void onFailure(int statusCode, String response) {
                KLog.i("jiangwz111", "onFailure: " + response.toString());
                getUploadSpeed();
            }
        });
    }

    /**
     * Starts a download from the gateway's download test action into the temp folder and measures
     * the bytes received during cdt's 10 second window. The download is cancelled when the window
     * ends, and onFinish does nothing.
     */
    private void startDownloadTest() {
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(saveGateWay) || ToolUtils.isEmpty(accessToken)) {
            return;
        }

        String url = saveGateWay + "/rest/1.1/config" + "?access_token=" + accessToken + "&action=download_speed_test";
        String fileDir = Environment.getExternalStorageDirectory() + "/histor/temp/";
        HSOkHttp.getInstance().download(url, fileDir, "download_test.txt", new DownloadResponseHandler() {

            @Override
            public void onFinish(File file) {
            }

            @Override
            public void onProgressWithSpeed(long bytesWritten, long totalSize, long speed) {
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // the first received bytes start the 10 second measuring window and show it; a read
                // that ends after the window, or after its cancel, starts none and shows nothing
                if (bytesWritten > 0 && download) {
                    handler.post(new Runnable() {
                        public void run() {
                            tv_download.setText("测速中(请等待10秒左右)...");
                        }
                    });
                    cdt.start();
                    download = false;
                }
                // Updated on every callback, including those after the window opens, so
                // cdt.onFinish reads the total received when the window ends.
                curEndSize = bytesWritten;
            }

            @Override
            public void onFailure(String error_msg) {
                // A failure is only logged; no text or button state changes here.
                KLog.i("jiangwz", error_msg);
            }
        });
    }

    TimerTask downloadTimerTask = new TimerTask() {
        @Override
        public void run() {

            downloadSpeed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            downloadSpeed = downloadSpeed / 1024;
            HSOkHttp.getInstance().cancel();
            download = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    btn_download.setEnabled(true);
                    tv_download.setText("下载速度：" + String.format("%.2f", downloadSpeed) + "KB/S");
                }
            });
        }
    };

    TimerTask uploadTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "upload_speed_get");
            String url = mSaveGateway + "/rest/1.1/config";
            HSOkHttp.getInstance().post(null, url, params, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("jiangwz", response.toString());
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("jiangwz", response.toString());
                }
            });
        }
    };

    private void stopAutoSpeedTest() {
        // Cancels the requests made through HSOkHttp, which ends any running upload, download or
        // speed read.
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Downloads the device kernel log through DownloadWebDoc. It returns only when no gateway is
     * known, so an empty token would still be sent in the query.
     */
    private void exportLog() {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(mSaveGateway))
            return;

        String url = mSaveGateway + "/rest/1.1/config" + "?access_token=" + mH100AccessToken + "&action=get_loginfo";
        DownloadWebDoc(url, "hik_kern.log");
    }

    /**
     * Shows a progress dialog, clears the cache folder, downloads the file into it, and opens it
     * in HSReaderActivity when done. Progress, finish and error reach the dialog as DOWNLOADDOC
     * messages through mHandler.
     */
    private void DownloadWebDoc(String url, String filename) {
        docDownloadDialog = new HSDocDownloadDialog(this, filename);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before cancelling, so callbacks that still arrive from the cancelled request
                // skip their messages and toasts.
                isCancel = true;
                HSOkHttp.getInstance().cancel(HSDeveloperActivity.this);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();
        // Deletes the whole HSApplication.CACHE folder before each download, so after it finishes
        // only the newest file sits there.
        FileUtil.deleteDirectory(HSApplication.CACHE);
        String targetPath = HSApplication.CACHE;
        HSOkHttp.getInstance().download(this, url, targetPath, filename, new DownloadResponseHandler() {

            @Override
            public void onFinish(File file) {
                if (!isCancel) {
                    Message m = new Message();
                    m.what = DOWNLOADDOC;
                    // 101 lies outside the clamped 0 to 100 progress range, so mHandler can tell
                    // the finish signal apart from progress.
                    m.arg1 = 101;
                    mHandler.sendMessage(m);
                    try {
                        // The reader gets the saved file's full path and name as extras; if
                        // starting it fails, the no-app toast is shown instead.
                        Intent intent = new Intent(HSDeveloperActivity.this, HSReaderActivity.class);
                        intent.putExtra("path", file.getPath());
                        intent.putExtra("filename", file.getName());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(HSDeveloperActivity.this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reset in every case, so the next download starts without a stale cancel flag.
                isCancel = false;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (!isCancel) {
                    // Gives a rounded percent: 512 of 2048 bytes gives 25. Clamping keeps odd
                    // totals inside 0 to 100 and off the -1 and 101 codes. A total of 0 gives an
                    // infinite ratio that becomes 100, and a total of -1 gives a negative one that
                    // becomes 0.
                    int progress = Math.round((float) bytesWritten / (float) totalSize * 100);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    Message m = new Message();
                    m.what = DOWNLOADDOC;
                    m.arg1 = progress;
                    mHandler.sendMessage(m);
                }
            }

            @Override
            public void onProgressWithSpeed(long bytesWritten, long totalSize, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                if (!isCancel) {
                    Message m = new Message();
                    m.what = DOWNLOADDOC;
                    m.arg1 = -1;
                    mHandler.sendMessage(m);
                    // The toast shows only for a failure the user did not cancel.
                    Toast.makeText(HSDeveloperActivity.this, getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
                isCancel = false;
            }
        });
    }

    // arg1: -1 = error, 101 = finished, otherwise progress in percent
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every branch checks isShowing, so messages that arrive after the dialog is dismissed
            // change nothing.
            if (msg.what == DOWNLOADDOC) {
                int progress = msg.arg1;
                if (progress == -1) {
                    if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.downloadError();
                    }
                } else if (progress == 101) {
                    if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.dismiss();
                    }
                } else if (docDownloadDialog.isShowing()) {
                    docDownloadDialog.updateDownloadProgress(progress);
                }
            }
        }
    };

    /**
     * Asks the gateway for the SMART data of disk hda or hdb and parses it with Gson into
     * HSSmartInfo. It then opens HSH100SmartInfoActivity, or shows a toast when the list is empty
     * or the request fails.
     */
    private void showSmartInfo(final String diskName) {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        // Only a missing gateway stops the request; the token is sent as read, even if empty.
        if (TextUtils.isEmpty(mSaveGateway))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_smart_info");
        params.put("disk_name", diskName);
        String url = mSaveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("cym SmartInfo: ", response.toString());

                // The TypeToken yields the plain HSSmartInfo type, and the JSONObject is turned
                // back into text for Gson to parse.
                Type type = new TypeToken<HSSmartInfo>() {
                }.getType();
                HSSmartInfo hsSmartInfo = new Gson().fromJson(response.toString(), type);
                Log.e("cym showSmartInfo: ", hsSmartInfo.getSmart_info().toString());
                if (hsSmartInfo.getSmart_info().size() == 0) {
                    ToastUtil.showShortToast(getString(R.string.no_info));
                } else {
                    Intent intent = new Intent(HSDeveloperActivity.this, HSH100SmartInfoActivity.class);
                    // The parsed object is handed over on the HSApplication instance, not in the
                    // Intent, and is stored before startActivity.
                    HSApplication.getInstance().setHsSmartInfo(hsSmartInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

                ToastUtil.showShortToast(getString(R.string.get_info_error));
            }
        });
    }


    /**
     * Reads the result of the last upload test from the gateway with action upload_speed_get and
     * shows it, using the gateway and token stored by startUploadSpeedTest. In the automatic test
     * it goes on to the download test.
     */
    private void getUploadSpeed() {
        if (!isAutoTest) {
            // Re-enabled before the result arrives, so the button works again even if this request
            // fails.
            btn_upload.setEnabled(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "upload_speed_get");
        String url = mSaveGateway + "/rest/1.1/config";
        HSOkHttp.getInstance().get(null, url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int speed = (int) response.get("speed");
                    KLog.i("jiangwz", speed);
                    // Dividing by 1024.0F turns the gateway's value into the KB/S shown: 2048000
                    // gives 2000.00.
                    uploadSpeed = speed / 1024.0F;
                    tv_upload.setText("上传速度：" + String.format("%.2f", uploadSpeed) + "KB/S");
                    // Only a successful reading moves the automatic loop on to the download step.
                    if (isAutoTest) {
                        startDownloadTest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
    }

    /**
     * A 10000 ms window whose 1000 ms ticks do nothing. It is started by the first progress
     * callback of a download test.
     */
    CountDownTimer cdt = new CountDownTimer(10000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Bytes received in the window divided by 10 gives bytes per second. This is long
            // division, so the remainder is dropped. Dividing by 1024 then gives KB/s: 5242880
            // bytes gives 524288, which shows as 512.00 KB/S.
            downloadSpeed = (curEndSize - curStartSize) / 10;
            KLog.i("jwzDownloadSpeed", downloadSpeed);
            downloadSpeed = downloadSpeed / 1024;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tv_download.setText("下载速度：" + String.format("%.2f", downloadSpeed) + "KB/S");
                }
            });
            // Reset together with download = true, so the next run measures from zero and can open
            // a new window.
            curStartSize = 0;
            // Cancels the test download because only the 10 second sample is needed, then deletes
            // the partial file.
            HSOkHttp.getInstance().cancel();
            download = true;
            if (!isAutoTest)
                btn_download.setEnabled(true);
            FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/download_test.txt");
            // Called in manual runs too. The log line is written either way, and intervalHandler's
            // check prevents a new round when the automatic test is off.
            onOneTurnFinish();

        }
    };

    /**
     * Schedules the next round after delayMillis, then builds one time-stamped line with both
     * speeds, or a failure line when either speed is 0, and adds it to the screen and the log
     * file.
     */
    private void onOneTurnFinish() {
        intervalHandler.sendEmptyMessageDelayed(0, delayMillis);
        // The pattern gives zero-padded 24-hour time, so 3:05:09 pm prints as 15:05:09.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss", Locale.CHINA);
        String time = format.format(new Date(System.currentTimeMillis()));
        String logString;
        if (uploadSpeed == 0 || downloadSpeed == 0) {
            logString = time + "  获取网速信息失败\n";
        } else {
            if (tutkStatus == null) {
                logString = time + " TutkStatus: null  上传速度 =" + uploadSpeed + "KB/S 下载速度 = " + downloadSpeed + "KB/S\n";
            } else {
                logString = time + " TutkStatus: " + tutkStatus + "  上传速度 =" + uploadSpeed + "KB/S 下载速度 = " + downloadSpeed + "KB/S\n";
            }
        }
        showInfo(logString);
        writeToLog(logString);
    }

    private void writeResult() {
    }

    /**
     * Appends to speedLog.txt in FILE_CACHE; the true flag keeps earlier rounds. Errors are only
     * printed, so the test loop carries on.
     */
    private void writeToLog(String content) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(HSApplication.FILE_CACHE + "speedLog.txt", true)));
            bufferedWriter.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes its buffer and closes the file stream beneath
                // it.
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showInfo(String content) {
        // Appends to the on-screen text, so it grows by one line per round for as long as the
        // screen lives.
        tvLogInfo.setText(tvLogInfo.getText() + content);
    }

    @Override
    protected void onDestroy() {
        // Deletes both temp test files, cancels HSOkHttp requests and clears intervalHandler
        // messages, so no automatic round starts after the screen is gone.
        super.onDestroy();
        FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/NetworkTest.txt");
        FileUtil.deleteFile(Environment.getExternalStorageDirectory() + "/histor/temp/download_test.txt");
        HSOkHttp.getInstance().cancel();
        if (downloadTimerTask != null) {
            downloadTimerTask.cancel();
        }
        if (uploadTimerTask != null)
            uploadTimerTask.cancel();
        intervalHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Gateway and token are read again only when either field is still empty. Otherwise the
        // values left by an earlier flow are reused.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            mH100AccessToken = ToolUtils.getH100Token();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "switch_ssh");
        if (isChecked) {
            // Checked sends mode 0 and unchecked sends mode 1, both as a switch_ssh request to the
            // gateway's plug path.
            params.put("mode", "0");
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {

                @Override
                public void onFailure(int statusCode, String response) {
                    ToastUtil.showShortToast("请求错误：" + response);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // A toast appears only when code is 0. Any other code gives no feedback,
                        // and a missing code key is only printed.
                        int code = (int) response.get("code");
                        if (code == 0)
                            ToastUtil.showShortToast("SSH开关打开");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            params.put("mode", "1");
            HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {

                @Override
                public void onFailure(int statusCode, String response) {
                    ToastUtil.showShortToast("请求错误：" + response);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0)
                            ToastUtil.showShortToast("SSH开关关闭");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
