/*
 * Drives a device firmware update screen: it checks for a new version, shows the changelog, runs
 * the update and reports progress, restart or failure. UpdateUtil calls report back through the
 * handler. Its message 11 carries the version-check JSON, and its message 12 carries the update
 * step and percent. The private show* methods then swap which layout panel is visible. A
 * one-second Timer compares the last two progress percentages to catch a stalled update. Static
 * flags in HSApplication record which serial number is updating, so a recreated view resumes the
 * progress display instead of checking again; the setup in onViewCreated runs only when mDevice is
 * "H100".
 */
package com.jalvora.histor.ui.fragments.h100;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:  升级的界面
 * File: HSH100CheckforUpdatesFragment.java
 */
public class HSH100CheckforUpdatesFragment extends Fragment {

    /**
     * Panel shown while a version check runs, and also reused by showCheckError when it fails. The
     * other LinearLayout fields below are the alternative panels that the show* methods toggle
     * with setVisibility.
     */
    @BindView(R.id.ll_check_update)
    LinearLayout llCheckUpdate;// 检测升级
    @BindView(R.id.ll_start_update)
    LinearLayout llStartUpdate;// 开始升级
    @BindView(R.id.ll_doing_update) // 正在升级
            LinearLayout llDoingUpdate;
    @BindView(R.id.ll_fail_update)
    LinearLayout llFailUpdate;// 升级失败
    @BindView(R.id.ll_restart)
    LinearLayout llRestart;// 系统升级现在重启中，请稍候...
    @BindView(R.id.ll_no_new_version) // 没有升级
            LinearLayout llNoNewVersion;
    @BindView(R.id.tv_check)
    TextView tvCheck;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.tv_current_version_content)
    TextView tvCurrentVersionContent;
    @BindView(R.id.tv_device_version)
    TextView tvDeviceVersion;
    @BindView(R.id.tv_new_version_info)
    TextView tvNewVersionInfo;//更新日志
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.btn_re_check) // 重试
            TextView btnReCheck;
    @BindView(R.id.tv_update_rate)
    TextView tvUpdateRate;
    @BindView(R.id.tv_doing_update_process)
    TextView tvDoingUpdateProcess;
    @BindView(R.id.tv_restart_tip)
    TextView tvRestartTip;
    @BindView(R.id.tv_already_new) // 已经是最新版本...
            TextView tvAlreadyNew;
    @BindView(R.id.iv_img)
    ImageView ivImg;// 显示图片
    @BindView(R.id.pb_update)
    ProgressBar pbUpdate;// 进度条
    @BindView(R.id.pb_fail_update)
    ProgressBar pbFailUpdate;// 失败

    @BindView(R.id.rl_start_update)
    RelativeLayout rlStartUpdate;
    @BindView(R.id.tv_cur_version)
    TextView tvCurVersion;
    @BindView(R.id.tv_version)
    TextView tvVersion;// 版本号

    /**
     * Inflated once and kept across view recreations; onCreateView reuses it rather than inflating
     * again.
     */
    private View rootView;
    private Unbinder unBinder;
    /**
     * Read from the stored "isOnline" value in onViewCreated and not refreshed afterwards; all
     * three button handlers refuse to act while it is false.
     */
    private Boolean isH100Connect = false;
    /**
     * Countdown consumed by CountTask, which acts when a decrement reaches zero.
     */
    private int allCount = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results can arrive after the fragment has left its activity; getString and
            // getResources need an attached fragment, so such late messages are dropped.
            if (isDetached() || !isAdded()) {
                return;
            }

            switch (msg.what) {
                // 检测是否有新版本
                case 11:

                    // arg1 holds the request status; anything other than 200 goes to
                    // showCheckError with 2222, which matches none of its codes and so shows the
                    // generic check-failed text.
                    if (msg.arg1 == 200) {
                        HSDeviceUpdateBean updateBean;

                        try {
                            JSONObject json = (JSONObject) msg.obj;
                            // Without a "code" key nothing is shown and the checking panel stays
                            // up.
                            if (json.has("code")) {
                                try {
                                    // A missing "msg" or "version" key throws JSONException,
                                    // handled below with the generic failure text. A code that is
                                    // not an Integer throws ClassCastException, which only the
                                    // outer catch logs, leaving the checking panel on screen.
                                    int code = (Integer) json.get("code");
                                    String msgStr = (String) json.get("msg");
                                    if (code == 0) {
                                        String version = (String) json.get("version");
                                        // The whole response is deserialised into
                                        // HSDeviceUpdateBean so showHasNewVersion can read the
                                        // version and the per-language descriptions from it.
                                        Gson mGson = new Gson();
                                        updateBean = mGson.fromJson(json.toString(), HSDeviceUpdateBean.class);

                                        Boolean isHasNewVersion = false;
                                        // The comparison against installed firmware is done per
                                        // device type, and the result is persisted under a
                                        // per-device key. An mDevice matching neither string
                                        // leaves isHasNewVersion false, which shows the no-update
                                        // panel.
                                        if (HSSettingBaseActivity.mDevice.equals("W100")) {
                                            isHasNewVersion = UpdateUtil.isW100hasNewVersion(getActivity(), version);
                                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", isHasNewVersion);
                                        } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
                                            // 有 version_code 时优先用它比较
                                            isHasNewVersion = json.has("version_code")
                                                    ? UpdateUtil.isH100hasNewVersion(getActivity(), json.getString("version_code"))
                                                    : UpdateUtil.isH100hasNewVersion(getActivity(), version);
                                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", isHasNewVersion);
                                        }
                                        if (isHasNewVersion) {
                                            showHasNewVersion(updateBean);
                                        } else {
                                            showNoNewVersion();
                                        }
                                    } else if (code == -2099) {
                                        // -2099 is treated as already up to date, the same as a
                                        // successful check that finds no newer version.
                                        showNoNewVersion();
                                    } else {
                                        // Other nonzero codes go to showCheckError, which maps
                                        // known negative codes to specific messages.
                                        KLog.e("checkNeedUpdate: ", code + " " + msg);
                                        showCheckError(code);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showCheckError(2222);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showCheckError(2222);
                    }

                    break;
                case 12:
                    // For message 12, arg1 is the step, arg2 the percent and obj a status text
                    // shown in brackets. Step -1 means still running, 0 means finished and
                    // restarting, -2099 means nothing to install, and other values are failure
                    // codes.
                    int step = msg.arg1;
                    int schedule = msg.arg2;
                    String tips = msg.obj.toString();

                    if (step == -1) {
                        // 升级没有结果
                        if (schedule == -1) {
                            // A schedule of -1 during step -1 marks a failed update rather than a
                            // progress value.
                            showUpdatingError();
                        } else {
                            showUpdating();
                            tvDoingUpdateProcess.setText(getString(R.string.doing_update) + "(" + tips + ")");// 正在升级
                            pbUpdate.setProgress(schedule);
                            // Recording the percent feeds the stall check in timeoutTimerTask; for
                            // example, arg2 = 45 sets the bar to 45 and the label to "45%".
                            currentPercent = schedule;
                            tvUpdateRate.setText(schedule + "%");
                            KLog.i("jwzUpdate", msg.toString());
                        }

                    } else if (step == 0) {
                        // showRestart returns to the main activity after three seconds. For W100
                        // the restart request is also sent here; for other devices no call is
                        // made.
                        showRestart();
                        if (HSSettingBaseActivity.mDevice.equals("W100")) {
                            UpdateUtil.restartW100(HSApplication.getInstance(), handler);
                        }
                    } else if (step == -2099) {
                        // 已经是最新的,不用下载
                        showNoNewVersion();

                    } else {
                        // Each known failure code shows its own toast, and every branch then ends
                        // on the failure panel. -2105 shows no toast, and unknown codes use the
                        // generic check-failed text.
                        if (step == -2100) {
                            ToastUtil.showShortToast(getString(R.string.can_not_connect_to_internet));

                        } else if (step == -2101) {
                            ToastUtil.showShortToast(getString(R.string.can_not_connect_to_ys_server));
                        } else if (step == -2104) {
                            ToastUtil.showShortToast(getString(R.string.no_disk_or_capacity));
                        } else if (step == -2098) {
                            ToastUtil.showShortToast(getString(R.string.readonly_tip));
                        } else if (step == -2103) {
                            ToastUtil.showShortToast(getString(R.string.download_upgrade_file_fail));
                        } else if (step == -2105) {
                        } else {
                            ToastUtil.showShortToast(getString(R.string.check_new_version_fail));
                        }
                        showUpdatingError();
                    }
                    break;

            }
        }
    };
    /**
     * Replaced in onViewCreated before scheduling, so one ticking timer exists per view;
     * onDestroyView cancels it.
     */
    Timer mTimer = new Timer();
    /**
     * Holds the percent seen on the previous tick, while currentPercent is the latest value from
     * the handler and count is the number of consecutive ticks without change. The handler writes
     * on the main thread and the timer thread reads.
     */
    private long formerPercent = 0;
    private long currentPercent = 0;
    private int count;
    TimerTask timeoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            KLog.i("timeoutTimerTask-->formerPercent", formerPercent);
            // Only a stall strictly between 0 and 100 counts, so waiting before the first report
            // or after completion never triggers it. For example, a percent stuck at 60 raises
            // count by one per second, and the tick where count reaches 31 shows the failure
            // panel, about half a minute after the last change.
            if (formerPercent == currentPercent && formerPercent != 0 && currentPercent != 0 && currentPercent != 100) {
                count++;
                KLog.i("timeoutTimerTask", count);
                if (count > 30) {
                    KLog.i("timeoutTimerTask", HSApplication.isTaskRunning);
                    count = 0;
                    // TimerTask runs on the Timer's background thread, so the panel switch is
                    // posted to the main looper.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdatingError();
                        }
                    });
                }
            } else {
                count = 0;
            }
            // Stored after the comparison so the next tick compares against this one.
            formerPercent = currentPercent;

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the kept rootView is detached from any previous
        // container before being returned. ButterKnife is bound again each time because the
        // Unbinder is released in onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_h100_check_for_updates, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        unBinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ("H100".equals(HSSettingBaseActivity.mDevice)) {
            // A TimerTask can be scheduled only once, so a fresh wrapper task is scheduled each
            // time. It delegates to the shared timeoutTimerTask, keeping its counters, and runs at
            // once and then every 1000 ms.
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutTimerTask.run();
                }
            }, 0, 1000);
            isH100Connect = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
            //  设置显示图片
            if (StringDeviceUitl.isH101Device()) {
                ivImg.setImageResource(R.mipmap.h101_update_dev);
            } else {
                if (StringDeviceUitl.isH90Device()) {
                    ivImg.setImageResource(R.mipmap.h90_update_dev);
                }else {
                    ivImg.setImageResource(R.mipmap.cg_update_dev);
                }
            }
            // If the global flags show an update already running for this serial number, the
            // progress panel is restored. startH100Update is then called again with this handler
            // so progress reaches the new view; otherwise a fresh version check starts.
            if (HSApplication.isH100DoingUpdate && HSDeviceInfo.CURRENT_SN.equals(HSApplication.DeviceDoingUpdate)) {
                showUpdating();
                UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
            } else {
                showCheckingVersion();//  正在检测新版本...
                UpdateUtil.getH100NewVersion(getActivity(), handler); // 检测升级
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; onPause ends the same page name, so each visit is paired.
        MobclickAgent.onPageStart("H100CheckforUpdatesFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H100CheckforUpdatesFragment");
    }

    // 正在检测新版本
    private void showCheckingVersion() {
        // Resets the check panel to its neutral state: grey checking text, the re-check button
        // hidden and the current version visible. This undoes what showCheckError changes.
        llCheckUpdate.setVisibility(View.VISIBLE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);

        String currentVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            currentVersion = device.getFirmwareVersion();
        }

        // Firmware versions are shown up to the first underscore, so "1.0.8_b3" becomes the
        // localized version prefix plus "1.0.8". A null version takes the else branch, where
        // string concatenation prints "null".
        if (currentVersion != null && currentVersion.contains("_")) {
            tvCurVersion.setText(getString(R.string.version) + " " + currentVersion.substring(0, currentVersion.indexOf("_")));
        } else {
            tvCurVersion.setText(getString(R.string.version) + " " + currentVersion);
        }
        tvCurVersion.setVisibility(View.VISIBLE);
        tvCheck.setText(getString(R.string.check_version));
        tvCheck.setTextColor(getResources().getColor(R.color.C666666));
        btnReCheck.setVisibility(View.GONE);
    }

    // 显示正在更新
    private void showUpdating() {
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.VISIBLE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);
        // The progress drawable is reassigned each time the progress panel is shown.
        pbUpdate.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.update_progress_bar));
    }

    // 正在重启
    private void showRestart() {
        // Shows the restart notice, then waits 3000 ms on a background thread before clearing the
        // task and starting MainActivity. The attachment check after the sleep skips the jump if
        // the screen is already gone.
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);
        llRestart.setVisibility(View.VISIBLE);
        tvRestartTip.setText(getString(R.string.device_rebot_tip));
        //  回到主界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (getActivity() == null || !isAdded() || isDetached()) {
                        return;
                    }
                    // NEW_TASK together with CLEAR_TASK finishes the existing activities, so
                    // MainActivity becomes the only one in the task.
                    Intent intent = new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    getActivity().startActivity(intent);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 没有更新
    private void showNoNewVersion() {
        // Shows the up-to-date panel with the trimmed current firmware version; the restart panel
        // is left as it was.
        llNoNewVersion.setVisibility(View.VISIBLE);
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        tvAlreadyNew.setText(getString(R.string.no_update_txt));
        String currentVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            currentVersion = device.getFirmwareVersion();
        }

        if (currentVersion != null && currentVersion.contains("_")) {
            tvCurrentVersionContent.setText(getString(R.string.version) + " " + currentVersion.substring(0, currentVersion.indexOf("_")));
        } else {
            tvCurrentVersionContent.setText(getString(R.string.version) + " " + currentVersion);
        }
        KLog.i("jwzUpdate", "already new!");
    }

    // 检测失败
    private void showCheckError(int code) {
        // Errors reuse the check panel: tvCheck gets a message for the code in red text, the
        // re-check button appears and the current version line is hidden. -2105 leaves the
        // previous text in place.
        llCheckUpdate.setVisibility(View.VISIBLE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        llNoNewVersion.setVisibility(View.GONE);
        if (code == -2100) {
            tvCheck.setText(getString(R.string.can_not_connect_to_internet));

        } else if (code == -2101) {
            tvCheck.setText(getString(R.string.can_not_connect_to_ys_server));
        } else if (code == -2104) {
            tvCheck.setText(getString(R.string.no_disk_or_capacity));
        } else if (code == -2098) {
            tvCheck.setText(getString(R.string.readonly_tip));
        } else if (code == -2103) {
            tvCheck.setText(getString(R.string.download_upgrade_file_fail));
        } else if (code == -2105) {
        } else {
            tvCheck.setText(getString(R.string.check_new_version_fail));
        }
        tvCheck.setTextColor(getResources().getColor(R.color.Cfe5753));
        btnReCheck.setVisibility(View.VISIBLE);
        tvCurVersion.setVisibility(View.GONE);
    }

    // 升級失敗
    private void showUpdatingError() {
        llNoNewVersion.setVisibility(View.GONE);
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.GONE);
        llDoingUpdate.setVisibility(View.GONE);
        llRestart.setVisibility(View.GONE);
        // Both the stall detector and the step failures in message 12 lead to this panel, whose
        // retry button calls onRetryClicked.
        llFailUpdate.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        pbFailUpdate.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.update_progress_bar));
    }

    // 有新更新
    private void showHasNewVersion(HSDeviceUpdateBean updateBean) {
        // Shows the start-update panel with the current and offered versions and the changelog;
        // only the check, start, doing and fail panels are toggled here.
        llCheckUpdate.setVisibility(View.GONE);
        llStartUpdate.setVisibility(View.VISIBLE);
        llDoingUpdate.setVisibility(View.GONE);
        llFailUpdate.setVisibility(View.GONE);
        String currentVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            currentVersion = device.getFirmwareVersion();
        }

        if (currentVersion != null && currentVersion.contains("_")) {
            tvCurrentVersion.setText(getString(R.string.version) + " " + currentVersion.substring(0, currentVersion.indexOf("_")));
        } else {
            tvCurrentVersion.setText(getString(R.string.version) + " " + currentVersion);
        }
        // The model label follows the same H101, H90, default order as the image chosen in
        // onViewCreated.
        if (StringDeviceUitl.isH101Device()) {
            tvDeviceVersion.setText(getString(R.string.device_h101) + " " + getString(R.string.latest_version));
        } else {
            if (StringDeviceUitl.isH90Device()) {
                tvDeviceVersion.setText(getString(R.string.device_h90) + " " + getString(R.string.latest_version));
            }else {
                tvDeviceVersion.setText(getString(R.string.device_h100) + " " + getString(R.string.latest_version));
            }
        }

        // Scrolling movement lets a long changelog scroll inside the TextView.
        tvNewVersionInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The offered version comes from the bean's version field and is trimmed at the first
        // underscore, like the installed one.
        String version = updateBean.getVersion();
        if (version.contains("_")) {
            tvVersion.setText(version.substring(0, version.indexOf("_")));
        } else {
            tvVersion.setText(version);
        }

        // Chooses the changelog language from the locale's country: CN uses desc_cn, TW or HK uses
        // desc_hk, and every other country uses desc_en.
        String countryName = getResources().getConfiguration().locale.getCountry();
        if (countryName.equals("CN")) {
            if (updateBean.getDesc_cn() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_cn());
                // The text is rebuilt after a title line, so "Fix A\nFix B" becomes the title,
                // "Fix A" and "Fix B", each ending in a newline. A missing description shows three
                // near-empty lines instead.
                String[] msg = updateBean.getDesc_cn().split("\n");
                StringBuilder sb = new StringBuilder(getString(R.string.update_info_title) + "\n");
                for (int i = 0; i < msg.length; i++) {
                    sb.append(msg[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);
            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }
        } else if (countryName.equals("TW") || countryName.equals("HK")) {
            if (updateBean.getDesc_hk() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_hk());
                String[] msg = updateBean.getDesc_hk().split("\n");
                StringBuilder sb = new StringBuilder(getString(R.string.update_info_title) + "\n");
                for (int i = 0; i < msg.length; i++) {
                    sb.append(msg[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);
            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }

        } else {
            if (updateBean.getDesc_en() != null) {
                KLog.i("jwzUpdate", updateBean.getDesc_en());
                String[] msg = updateBean.getDesc_en().split("\n");
                StringBuilder sb = new StringBuilder(getString(R.string.update_info_title) + "\n");
                for (int i = 0; i < msg.length; i++) {
                    sb.append(msg[i]);
                    sb.append("\n");
                }
                tvNewVersionInfo.setText(sb);
            } else {
                tvNewVersionInfo.setText("\n \n \n");
            }
        }


    }

    /**
     * Each run hops to the UI thread and decrements allCount. When it reaches exactly zero, the
     * task cancels itself and opens MainActivity. A failure such as a null activity is caught and
     * reported with a toast.
     */
    private class CountTask extends TimerTask {

        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allCount--;
                        if (allCount == 0) {
                            allCount = 0;
                            cancel();
                            startActivity(new Intent(getActivity(), MainActivity.class));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(getString(R.string.operation_fail));
            }


        }
    }

    // 开始更新
    @OnClick(R.id.btn_update)
    public void onViewClicked() {
        // Marks the global update flags with the current serial before starting, so a recreated
        // view resumes the progress panel instead of checking again.
        if (isH100Connect) {
            HSApplication.isH100DoingUpdate = true;
            HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
            showUpdating();
            UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
        } else {
            ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.device_fff_line));
        }

    }

    // 更新失败后重试
    @OnClick(R.id.btn_retry)
    public void onRetryClicked() {
        // Repeats the start sequence of onViewClicked after a failure, setting the same flags and
        // reusing the same handler.
        if (isH100Connect) {
            HSApplication.isH100DoingUpdate = true;
            HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
            showUpdating();
            UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
        } else {
            ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.device_fff_line));
        }

    }

    // 重新检测升级
    @OnClick(R.id.btn_re_check)
    public void onReCheckClicked() {
        // Leaves the update flags untouched and starts a new version check through the same
        // handler.
        if (isH100Connect) {
            showCheckingVersion();//  正在检测新版本...
            UpdateUtil.getH100NewVersion(getActivity(), handler); // 检测升级
        } else {
            ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.device_fff_line));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the ButterKnife view references while rootView stays cached; cancelling
        // the timer stops the stall check from ticking after the view is gone.
        unBinder.unbind();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
