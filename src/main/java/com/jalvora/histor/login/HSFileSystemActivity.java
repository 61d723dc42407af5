/*
 * Shows the progress and outcome of a device file-system recovery and sends the user on to the
 * next screen. Outcome events arrive on the EventBus as String payloads. The activity registers in
 * onCreate and unregisters in onDestroy. These events drive a small state machine kept in
 * currentState. Only the recovering state accepts the failed, success or connect-failed events.
 * The 'from' intent extra decides which buttons appear and where navigation goes. Success
 * schedules a delayed jump, and onPostResume repeats that jump if the user comes back afterwards.
 * Re-activate asks the gateway for the device status over HTTP and opens the next setup screen.
 */
package com.jalvora.histor.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.HSNoDeviceActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/*
文件系统恢复页面
 */
public class HSFileSystemActivity extends BaseActivity {

    /**
     * These strings serve two roles: they are the EventBus payloads that refreshString switches
     * on, and they are the values stored in currentState. Renaming one changes what the posting
     * side must send.
     */
    public static final String RECOVERING_FILE_SYSTEM = "recovering_file_system";
    public static final String RECOVERY_FILE_SYSTEM_FAILED = "recovery_file_system_failed";
    public static final String RECOVERY_FILE_SYSTEM_SUC = "recovery_file_system_suc";//广播文件系统恢复成功
    public static final String CONNECT_FAILED = "connect_failed";
    /**
     * NEED_JUMP is never a switch case in refreshString. It is set only just before a success
     * navigation, and onPostResume checks for it.
     */
    public static final String NEED_JUMP = "need_jump";

    public static String STATE = "state";
    /**
     * Starts as null, so the first showRecovering call always goes ahead. Every show method reads
     * it as a guard.
     */
    private String currentState;

    @BindView(R.id.recovering_file_system)
    LinearLayout recovering;
    @BindView(R.id.recovery_file_system_failed)
    LinearLayout recovery_failed;
    @BindView(R.id.recovery_file_system_suc)
    LinearLayout recovery_suc;
    @BindView(R.id.recovery_file_system_tips)
    TextView tips;

    @BindView(R.id.re_activate)
    Button re_activate;
    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.connect_error)
    LinearLayout connect_error;
    @BindView(R.id.tv_device_tip)
    TextView textView;

    @BindView(R.id.tv_dot)
    DotLoadingTextView tvDot;
    @BindView(R.id.tv_repairing)
    TextView tv_repairing;
    @BindView(R.id.two_sec)
    TextView two_sec;
    /**
     * Holds the "from" intent extra and may be null, which the comparisons handle because the
     * literal is the receiver. Only "normal" and "chooseDevice" change behaviour.
     */
    private String from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsfile_system);
        ButterKnife.bind(this);
        // Must be registered before any recovery event is posted, or that event is missed by this
        // screen. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        from = getIntent().getStringExtra("from");
        initStatusBar();
        // Pushes the close button below the status bar: the top margin is the status bar height
        // plus 10 dp, and the right margin is 10 dp.
        RelativeLayout.LayoutParams layoutParamsT = (RelativeLayout.LayoutParams) close.getLayoutParams();
        layoutParamsT.setMargins(0, ToolUtils.getStatusBarHeight(this) + DensityUtil.dip2px(this,10), DensityUtil.dip2px(this,10), 0);
        // Forces the recovering view at start, because currentState is still null.
        showRecovering();
        // Initial close handler, which showConnectError later replaces. With no current serial it
        // opens the no-device screen, otherwise the capture screen. The task is cleared in both
        // cases, so back cannot return here.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
                    Intent intent = new Intent(HSFileSystemActivity.this, HSNoDeviceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(HSFileSystemActivity.this, HSCaptureV3Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        re_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gateway base URL comes from stored preferences, defaulting to an empty
                // string, and the device-status path is appended to it directly.
                String saveGateway = SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),"saveGateway","");
                String url = saveGateway + "/rest/1.1/login?action=get_device_status&mode=1";
                Request request = new Request.Builder().url(url).build();
                // Builds a new client on each tap, with 10-second connect, read and write
                // timeouts.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                        .readTimeout(10000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                        .build();
                okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole body as text. The JSON must hold an integer "code", and
                        // only code 0 leads to a new screen.
                        String json = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            if (code == 0){
                                int system_status = jsonObject.getInt("system_status");
                                Class<?> mClass;
                                // A system_status of 4 or 5 opens the recovery-or-reuse screen;
                                // any other value opens the first install step.
                                if (system_status == 4 || system_status == 5 ){
                                    mClass =  HSRecoveryOrReuseSystemActivity.class;
                                }else{
                                    mClass =  HSH90InstallStep1Activity.class;
                                }
                                // Records the current device as the one being added before the
                                // next screen starts, so that screen can read it from
                                // HSDeviceInfo.
                                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                                startActivity(new Intent(HSFileSystemActivity.this, mClass));
                            }
                        } catch (JSONException e) {
                            // A non-JSON body or a missing "code" or "system_status" key ends up
                            // here and is only logged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * On API 23 and later, asks for dark status-bar icons. It then looks up the platform's status
     * bar background view by name and clears its background if found. Any failure is only logged.
     */
    private void initStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            int identifier = getResources().getIdentifier("statusBarBackground", "id", "android");
            View v = getWindow().findViewById(identifier);
            if (v != null) {
                v.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts an Integer event on each resume. refreshString accepts only Strings, so this
        // reaches other subscribers, not this screen.
        EventBus.getDefault().post(222);
    }

    private void showRecovering() {
        // Ignores the call while already recovering or after a connect failure, so connect-failed
        // cannot be left through events. From failed, success or NEED_JUMP, the call restarts the
        // recovering view.
        if (RECOVERING_FILE_SYSTEM.equals(currentState) || CONNECT_FAILED.equals(currentState)) {
            return;
        }
        currentState = RECOVERING_FILE_SYSTEM;
        recovering.setVisibility(View.VISIBLE);
        // English text is set to 16 sp and other languages to 19 sp.
        if ("en".equals(getResources().getConfiguration().locale.getLanguage())) {
            tv_repairing.setTextSize(16);
        } else {
            tv_repairing.setTextSize(19);
        }
        tvDot.startLoading();
        recovery_failed.setVisibility(View.GONE);
        recovery_suc.setVisibility(View.GONE);
        re_activate.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        tips.setVisibility(View.VISIBLE);
        tips.setText(R.string.reboot_file_system);
        // Removes the dot icon that showFailed may have attached to the tips text.
        tips.setCompoundDrawables(null, null, null, null);
    }

    private void showFailed() {
        // Only the recovering state may move to failed, so duplicate or late events are dropped.
        if (!RECOVERING_FILE_SYSTEM.equals(currentState)) return;
        currentState = RECOVERY_FILE_SYSTEM_FAILED;
        recovering.setVisibility(View.GONE);
        tvDot.stopLoading();
        recovery_failed.setVisibility(View.VISIBLE);
        recovery_suc.setVisibility(View.GONE);
        re_activate.setVisibility(View.VISIBLE);
        // With from "normal" the close button stays hidden, which leaves re-activate as the only
        // visible control, since back presses do nothing.
        if ("normal".equals(from)){
            close.setVisibility(View.GONE);
        }else {
            close.setVisibility(View.VISIBLE);
        }
        tips.setVisibility(View.VISIBLE);
        tips.setText(R.string.failed_recovery_tips);

        // setCompoundDrawables uses the drawable's existing bounds, so setBounds must run first.
        // The dot is 8 dp square, with an 8 dp gap before the text.
        Drawable drawable = getResources().getDrawable(R.drawable.dot);
        drawable.setBounds(0, 0, DensityUtil.dip2px(this,8), DensityUtil.dip2px(this ,8));
        tips.setCompoundDrawablePadding(DensityUtil.dip2px(this ,8));
        tips.setCompoundDrawables(drawable, null, null, null);

    }

    private void showSuccess() {
        // Same guard as showFailed: success is accepted only while recovering.
        if (!RECOVERING_FILE_SYSTEM.equals(currentState)) return;
        currentState = RECOVERY_FILE_SYSTEM_SUC;
        recovering.setVisibility(View.GONE);
        tvDot.stopLoading();
        recovery_failed.setVisibility(View.GONE);
        recovery_suc.setVisibility(View.VISIBLE);
        re_activate.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        tips.setVisibility(View.GONE);
        tips.setText(R.string.reboot_file_system);
        tips.setCompoundDrawables(null, null, null, null);
        // With "normal", the main screen opens after 1500 ms. With "chooseDevice", two_sec is
        // shown and the code waits 1000 * 60 * 2 = 120000 ms (two minutes) before a toast and the
        // jump. Any other value stays on the success view.
        if ("normal".equals(from)){
            two_sec.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set before navigating so that, if this activity resumes again, onPostResume
                    // repeats the jump.
                    currentState = NEED_JUMP;
                    Intent intent = new Intent(HSFileSystemActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }, 1500);
        }else if ("chooseDevice".equals(from)){
            two_sec.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(R.string.re_add_device);
                    KLog.d("YH","showSuc");
                    currentState = NEED_JUMP;
                    // With no current serial the no-device screen opens; otherwise the main screen
                    // opens.
                    if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
                        Intent intent = new Intent(HSFileSystemActivity.this, HSNoDeviceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(HSFileSystemActivity.this,MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }, 1000 * 60 * 2);
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after every resume. Once a delayed jump has fired, coming back here launches the
        // no-device or main screen again with a cleared task, whatever the value of from.
        if (NEED_JUMP.equals(currentState)) {
            ToastUtil.showShortToast(R.string.re_add_device);
            KLog.d("YH", "onPostResume");
            currentState = NEED_JUMP;
            if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
                Intent intent = new Intent(HSFileSystemActivity.this, HSNoDeviceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else {
                Intent intent = new Intent(HSFileSystemActivity.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void showConnectError() {
        // Connect-failed can only be reached from recovering.
        if (!RECOVERING_FILE_SYSTEM.equals(currentState)) return;
        connect_error.setVisibility(View.VISIBLE);
        // After this, showRecovering also refuses to run, so the error view stays until the user
        // taps close.
        currentState = CONNECT_FAILED;
        recovering.setVisibility(View.GONE);
        tvDot.stopLoading();
        recovery_failed.setVisibility(View.GONE);
        recovery_suc.setVisibility(View.GONE);
        re_activate.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        tips.setVisibility(View.GONE);
        textView.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip_share, -1));
        // Replaces the close handler set in onCreate. "normal" goes to the main screen, and
        // "chooseDevice" goes to the no-device or capture screen depending on the serial. Any
        // other from makes the tap do nothing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("normal".equals(from)){
                    Intent intent = new Intent(HSFileSystemActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else if ("chooseDevice".equals(from)){
                    if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN)){
                        Intent intent = new Intent(HSFileSystemActivity.this, HSNoDeviceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(HSFileSystemActivity.this, HSCaptureV3Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     *监听文件系统恢复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshString(String code) {
        // Events are delivered on the main thread, so the show methods can update views directly.
        KLog.d("YH", " refreshString file system  code : " + code + "  currentState  :  " + currentState);
        // Unknown codes fall through to showRecovering, so any other String posted on the bus
        // returns a failed or successful view to recovering.
        switch (code) {
            case RECOVERING_FILE_SYSTEM:
                showRecovering();
                break;
            case RECOVERY_FILE_SYSTEM_FAILED:
                showFailed();
                break;
            case RECOVERY_FILE_SYSTEM_SUC:
                showSuccess();
                break;
            case CONNECT_FAILED:
                showConnectError();
                break;
            default:
                showRecovering();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Back presses are swallowed, so the user leaves only through the screen's own navigation.
     */
    @Override
    public void onBackPressed() {

    }
}
