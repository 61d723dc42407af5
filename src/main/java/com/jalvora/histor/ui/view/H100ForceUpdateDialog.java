/*
 * Runs a forced firmware update inside a modal dialog that steps through download, restart and
 * success. Construction binds the views, starts two java.util.Timer tasks and a firmware-version
 * query, then asks UpdateUtil to download, passing this dialog's handler. That handler takes both
 * the loading-dot ticks and the download progress messages. A finished download starts a
 * three-minute countdown that fills the restart ring; its end marks success and dismisses the
 * dialog two seconds later. A stall of over 30 seconds or a failure report shows the retry button,
 * whose click starts the download again, while outside touches don't cancel the dialog and back
 * key presses are consumed.
 */
package com.jalvora.histor.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class H100ForceUpdateDialog extends Dialog {
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_version_num)
    TextView tvVersionNum;
    @BindView(R.id.tv_update_content)
    TextView tvUpdateContent;
    @BindView(R.id.pb_download)
    CircleProgressView pbDownload;
    @BindView(R.id.iv_download_status)
    ImageView ivDownloadStatus;
    @BindView(R.id.rl_download)
    RelativeLayout rlDownload;
    @BindView(R.id.fl_1)
    FrameLayout fl1;
    @BindView(R.id.pb_restart)
    CircleProgressView pbRestart;
    @BindView(R.id.rl_restart)
    RelativeLayout rlRestart;
    @BindView(R.id.fl_2)
    FrameLayout fl2;
    @BindView(R.id.rl_success)
    RelativeLayout rlSuccess;
    @BindView(R.id.fl_3)
    FrameLayout fl3;
    @BindView(R.id.line_left)
    View lineLeft;
    @BindView(R.id.line_right)
    View lineRight;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.tv_restart)
    TextView tvRestart;
    @BindView(R.id.tv_success)
    TextView tvSuccess;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.iv_download_dot)
    ImageView ivDownloadDot;
    @BindView(R.id.iv_restart_dot)
    ImageView ivRestartDot;
    @BindView(R.id.iv_success_dot)
    ImageView ivSuccessDot;
    @BindView(R.id.iv_restart_status)
    ImageView ivRestartStatus;
    @BindView(R.id.iv_success_status)
    ImageView ivSuccessStatus;
    @BindView(R.id.img_update_title)
    ImageView imgUpdateTitle;
    @BindView(R.id.dot_1)
    View dot1;
    @BindView(R.id.dot_2)
    View dot2;
    @BindView(R.id.dot_3)
    View dot3;
    /**
     * Used for color lookups and cast to Activity in dismiss and isValidContext; it must be set
     * before initView, because showDoingUpdate reads colors through it.
     */
    private Context mContext;
    /**
     * currentPercent is written by the handler from download progress, and formerPercent keeps its
     * value from the previous one-second timeout tick, so the two are equal only when progress did
     * not move during that tick.
     */
    private long formerPercent = 0L;
    private long currentPercent = 0L;
    /**
     * Number of ticks in a row with unchanged progress; it goes back to 0 on any movement and
     * after it triggers a retry.
     */
    private int count;
    /**
     * Each java.util.Timer runs its tasks on its own background thread, so the tasks reach the
     * views only through a Handler; both are cancelled in dismiss, and a cancelled Timer rejects
     * later scheduling.
     */
    Timer mTimer = new Timer();
    Timer loadingTimer = new Timer();
    /**
     * Number of dots to show next, cycling 0, 1, 2, 3 and back to 0.
     */
    private int loadingFlag = 0;

    /**
     * Restart phase: a 180000 ms countdown ticking once a second, begun through startDeviceRestart
     * once the download completes.
     */
    private CountDownTimer timer = new CountDownTimer((1000 * 60 * 3), 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed milliseconds divided by 1800 maps the three minutes onto 0 to 100; for
            // example, with 90000 ms left, (180000 - 90000) / 1800 = 50.
            long temp = ((1000 * 60 * 3) - millisUntilFinished) / 1800;
            int round = Math.round(temp);
            KLog.i("jwzUpdate", round + " ====" + temp + "=====" + millisUntilFinished);
            pbRestart.setProgress(round);
        }


        @Override
        public void onFinish() {
            //重启成功
            KLog.i("jwzUpdate", "restartSuccess");
            showSuccess();
        }
    };
    private HSDeviceUpdateBean mUpdateBean;

    /**
     * Builds the dialog without an update description, so the content text stays as the layout
     * sets it; setContentView must come before ButterKnife.bind, which finds the views in the
     * window.
     */
    public H100ForceUpdateDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.setContentView(R.layout.dialog_update_force);
        ButterKnife.bind(this);
        this.mContext = context;
        initView();
        setCanceledOnTouchOutside(false);
    }

    public H100ForceUpdateDialog(@NonNull Context context, HSDeviceUpdateBean bean) {
        super(context, R.style.Dialog);
        this.setContentView(R.layout.dialog_update_force);
        ButterKnife.bind(this);
        this.mContext = context;
        this.mUpdateBean = bean;
        // Each line of the description becomes a numbered entry, so "Fix A\nFix B" shows as "1.Fix
        // A\n2.Fix B\n" with a trailing newline; a null description leaves the text alone, but
        // bean itself must be non-null.
        if (bean.getDesc_cn() != null){
            String[] split = bean.getDesc_cn().split("\n");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                stringBuilder.append((i+ 1)+".");
                stringBuilder.append(split[i]);
                stringBuilder.append("\n");
            }
            tvUpdateContent.setText(stringBuilder);
        }
        // Runs only after mContext and the description are set, since initView uses mContext for
        // colors at once and starts the download.
        initView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Schedules the stall check every second and the dot animation every 500 ms, both starting at
     * time 0, then fires the version query, resets the step display and starts the download.
     */
    private void initView() {

        mTimer.schedule(timeoutTimerTask, 0, 1000);
        loadingTimer.schedule(loadingTimerTask, 0, 500);
        tvVersionNum.setVisibility(View.VISIBLE);
        getNewVersionInfo();
        showDoingUpdate();
        downloadNewVersion();

    }

    private void getNewVersionInfo() {
        String gatewayUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100Token = ToolUtils.getH100Token();
        Map<String, String> map = new HashMap<String, String>();
        // With no saved HTTP gateway no request is sent, and the version view stays visible with
        // whatever text it has.
        if (gatewayUrl == null || gatewayUrl.length() <= 0)
            return;
        map.put("access_token", h100Token);
        map.put("action", "check_new_firmver");

        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String curfirmwarever = "";
        if (deviceBean != null) {
            curfirmwarever = deviceBean.getFirmwareVersion();
        }

        // GET on the gateway's /rest/1.1/config with the token and the check_new_firmver action.
        HSH100OKHttp.getInstance().get(mContext, gatewayUrl + "/rest/1.1/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("onSuccess: ", statusCode + " " + response.toString());
                Gson gson = new Gson();
                HSDeviceUpdateBean bean = gson.fromJson(response.toString(), HSDeviceUpdateBean.class);
                if (bean != null) {
                    // Code 0 shows the version up to its first underscore, e.g. "1.2.3_45" shows
                    // "1.2.3", so such responses must carry a version for split to run on; any
                    // other code hides the version.
                    if (bean.getCode() == 0) {
                        tvVersionNum.setVisibility(View.VISIBLE);
                        String version = bean.getVersion();
                        tvVersionNum.setText(version.split("_")[0]);
                    } else {
                        tvVersionNum.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // On failure the version text is blanked and hidden.
                KLog.e("onFailure: ", statusCode + " " + errorResponse);
                tvVersionNum.setText(" ");
                tvVersionNum.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hands the application instance and this dialog's handler to UpdateUtil, after which progress
     * comes back as what-12 messages; called at construction and on each retry click.
     */
    public void downloadNewVersion() {
        UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
    }

    /**
     * Marks all three steps complete, then waits two seconds on a new thread before dismissing on
     * the main looper, so the finished state stays on screen for that time.
     */
    private void showSuccess() {
        tvDownload.setText(R.string.download);
        tvDownload.setTextColor(ContextCompat.getColor(mContext, R.color.C09c9b0));
        ivDownloadStatus.setVisibility(View.VISIBLE);
        lineLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        lineRight.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        ivRestartStatus.setVisibility(View.VISIBLE);
        ivRestartStatus.setBackgroundResource(R.mipmap.dl_suc);
        ivSuccessStatus.setVisibility(View.VISIBLE);
        ivSuccessStatus.setBackgroundResource(R.mipmap.dl_suc);
        tvSuccess.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        tvDownload.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // isValidContext casts mContext to Activity, so a non-Activity context
                            // throws here; dismiss runs if the activity is alive or the dialog is
                            // still showing, and dismiss checks the activity again itself.
                            if (isValidContext(mContext) || isShowing()) {
                                dismiss();
                            }

                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt skips the dismissal and leaves the dialog open.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Puts the steps into the downloading state: download active in blue, restart and success
     * grey, and both the retry button and the restart ring hidden.
     */
    public void showDoingUpdate() {
        lineLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_999999));
        lineRight.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_999999));
        ivDownloadStatus.setBackgroundResource(R.mipmap.progress_blue);
        ivRestartDot.setBackgroundResource(R.mipmap.progress_grey);
        ivSuccessDot.setBackgroundResource(R.mipmap.progress_grey);

        tvDownload.setText(R.string.download);
        tvRestart.setText(R.string.level_up);
        tvSuccess.setText(R.string.success);

        tvDownload.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        tvRestart.setTextColor(ContextCompat.getColor(mContext, R.color.grey_999999));
        tvSuccess.setTextColor(ContextCompat.getColor(mContext, R.color.grey_999999));

        btnUpdate.setVisibility(View.GONE);
        pbRestart.setVisibility(View.GONE);
    }

    /**
     * Marks the download done with a check icon, makes restart the active step and shows its ring,
     * then starts the three-minute restart countdown.
     */
    public void showDownloadSuccess() {
        tvDownload.setText(R.string.download);
        tvDownload.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        ivDownloadStatus.setVisibility(View.VISIBLE);
        ivDownloadStatus.setBackgroundResource(R.mipmap.dl_suc);
        lineLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        pbRestart.setVisibility(View.VISIBLE);
        ivRestartDot.setBackgroundResource(R.mipmap.progress_blue);
        tvRestart.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
        startDeviceRestart();
    }

    public void startDeviceRestart() {

        timer.start();
    }

    /**
     * Shows the retry button and a red failed-download status while the other steps keep their
     * state; reached from the handler's failure codes and from the stall check.
     */
    public void showDownloadRetry() {
        btnUpdate.setVisibility(View.VISIBLE);
        tvDownload.setText(R.string.download_fail);
        tvDownload.setTextColor(ContextCompat.getColor(mContext, R.color.Cff645e));
        ivDownloadStatus.setVisibility(View.VISIBLE);
        ivDownloadStatus.setBackgroundResource(R.mipmap.dl_fail);
    }

    TimerTask timeoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            KLog.i("timeoutTimerTask-->formerPercent", formerPercent);
            // Movement since the last tick, or a percent of 0 or 100, never counts as a stall;
            // with progress stuck at 40, count rises each second, and the 31st unchanged tick
            // posts the retry display to the main thread and restarts the count.
            if (formerPercent != currentPercent || formerPercent == 0 || currentPercent == 0 || currentPercent == 100) {
                count = 0;
            } else {
                count++;//下载进度连续30秒以上未变化则提示重试
                KLog.i("timeoutTimerTask", count);
                if (count > 30) {
                    KLog.i("timeoutTimerTask", HSApplication.isTaskRunning);
                    count = 0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadRetry();
                        }
                    });
                }
            }
            // Updated on every tick, so each comparison covers a single tick.
            formerPercent = currentPercent;
        }
    };

    // what 0-3：加载点动画；12：arg1 为下载状态，arg2 为下载进度
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that constructs the dialog,
        // so these view updates run there even when sent from the Timer threads or from
        // UpdateUtil.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dot1.setVisibility(View.GONE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    break;
                case 1:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    break;
                case 2:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.GONE);
                    break;
                case 3:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    final int total_size = msg.arg1;
                    final int dl_percent = msg.arg2;
                    // For what 12, obj must be non-null, since toString is called on it before any
                    // branch.
                    final String objStr = msg.obj.toString();

                    // arg1 of -1 means progress: arg2 of -1 reports failure, and any other arg2 is
                    // the percent shown and stored for the stall check; arg1 of 0 means the
                    // download finished, and any other arg1 shows retry.
                    switch (total_size) {
                        case -1:
                            if (dl_percent == -1) {
                                showDownloadRetry();
                                break;
                            }
                            pbDownload.setProgress(dl_percent);
                            KLog.i("jwzUpdate", msg.toString());
                            H100ForceUpdateDialog.this.currentPercent = dl_percent;
                            if (dl_percent == 100) {
                                KLog.i("jwzUpdate", "dl_100");
                            }
                            break;
                        case 0:
                            KLog.i("jwzUpdate", "dl_success");
                            showDownloadSuccess();
                            break;
                        default:
                            showDownloadRetry();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Every 500 ms sends the current dot count and then advances it, so the dots fill one by one
     * and clear over a two-second cycle.
     */
    TimerTask loadingTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (loadingFlag == 0) {
                handler.sendEmptyMessage(0);
                loadingFlag = 1;
            } else if (loadingFlag == 1) {
                handler.sendEmptyMessage(1);
                loadingFlag = 2;
            } else if (loadingFlag == 2) {
                handler.sendEmptyMessage(2);
                loadingFlag = 3;
            } else if (loadingFlag == 3) {
                handler.sendEmptyMessage(3);
                loadingFlag = 0;
            }
        }
    };

    /**
     * Retry starts the download first, then resets the display, which also hides this button
     * again.
     */
    @OnClick(R.id.btn_update)
    public void onViewClicked() {
        downloadNewVersion();
        showDoingUpdate();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The first back press is consumed, so it never reaches the dialog's default back
        // handling; repeated back events and all other keys return false without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * mContext must be an Activity; the cast throws otherwise. On the main thread with a live
     * activity the window is dismissed. On either path the three timers are then cancelled and
     * HSApplication.isUpdateDialogShow cleared.
     */
    @Override
    public void dismiss() {

        if ((Activity) mContext != null && Util.isOnMainThread()) {
            boolean dead = ((Activity) mContext).isFinishing();
            if (!dead) {
                boolean destroyed = ((Activity) mContext).isDestroyed();
                if (!destroyed) {
                    super.dismiss();
                }
            }
        }
        // The timers are cancelled even when the window dismissal was skipped, so no task keeps
        // posting to the views.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        HSApplication.isUpdateDialogShow = false;
    }

    @TargetApi(17)
    private boolean isValidContext(Context c) {
        Activity activity = (Activity) c;

        if (activity.isDestroyed() || activity.isFinishing()) {
            KLog.i("jwzUpdate", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
            return false;
        }
        return true;
    }
}
