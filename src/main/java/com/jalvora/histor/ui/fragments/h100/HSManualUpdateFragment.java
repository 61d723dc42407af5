/*
 * Drives a device firmware update screen for a W100 or an H100, chosen by
 * HSSettingBaseActivity.mDevice. On view creation it either resumes a download already under way
 * or asks UpdateUtil to check for a new version. UpdateUtil reports back through the shared
 * handler with message codes 11 (check), 12 (download) and 13 (restart), and each result calls a
 * show method that sets the button text, enabled state and tip. A successful restart starts a
 * three-second countdown on a Timer that returns to MainActivity. EventBus strings about network
 * changes and going offline update isH100Connect and can interrupt an H100 download.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDeviceUpdateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.ErrorMsgUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UpdateUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSManualUpdateFragment extends Fragment {

    private RelativeLayout rlBtn;
    private ImageView ivImg;
    private TextView tvTip;
    private TextView tvUpdateContent;
    private TextView tvUpdate;
    private View rootView;
    /**
     * Whether the H100 is online. It is loaded from preferences in onCreateView and then kept
     * current by the EventBus messages, and starting an H100 download from the button requires it
     * to be true.
     */
    private Boolean isH100Connect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and kept in rootView, so when the fragment's view is
        // recreated the same tree, with its current texts, is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manual_update, container, false);
        }
        // A reused rootView may still be attached to its previous container. A View can have only
        // one parent, so returning it without removing it would throw when the framework adds it
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        rlBtn = rootView.findViewById(R.id.rl_update_version);
        ivImg = rootView.findViewById(R.id.iv_img);
        tvTip = rootView.findViewById(R.id.tv_tip);
        tvUpdateContent = rootView.findViewById(R.id.tv_update_content);
        tvUpdate = rootView.findViewById(R.id.tv_update);
        // The button's action depends on device and state. A pending restart flag sends the
        // restart command; otherwise a download starts. For H100 the download starts only when
        // isH100Connect is true; otherwise an offline toast is shown and nothing is sent.
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HSSettingBaseActivity.mDevice.equals("W100")) {
                    if (HSApplication.isW100Restart) {
                        showRestart();
                        UpdateUtil.restartW100(HSApplication.getInstance(), handler);
                    } else {
                        showDownload();
                        UpdateUtil.startW100Update(HSApplication.getInstance(), handler);
                    }
                } else {
                    if (HSApplication.isH100Restart) {
                        showRestart();
                        UpdateUtil.restartH100(HSApplication.getInstance(), handler);
                    } else {
                        if (isH100Connect) {
                            showDownload();
                            UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
                        } else {
                            ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.device_fff_line));
                        }
                    }
                }
            }
        });

        // An update that HSApplication flags as already running resumes straight into download
        // mode. Otherwise a version check is sent, and the button stays disabled until case 11
        // answers. A device value other than W100 or H100 leaves the view in its inflated state.
        if (HSSettingBaseActivity.mDevice.equals("W100")) {
            ivImg.setImageResource(R.mipmap.cg_update_dev_w100);
            if (HSApplication.isW100Update) {
                showDownload();
                UpdateUtil.startW100Update(HSApplication.getInstance(), handler);
            } else {
                showCheckVersion();
                UpdateUtil.checkW100NeedUpdate(getActivity(), handler);
            }
        } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
            // Defaults to false when the key has never been stored, so an unknown connection state
            // blocks starting an H100 download.
            isH100Connect = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
            if (StringDeviceUitl.isH101Device()) {
                ivImg.setImageResource(R.mipmap.h101_update_dev);
            } else if (StringDeviceUitl.isH90Device()) {
                ivImg.setImageResource(R.mipmap.h90_update_dev);
            } else {
                ivImg.setImageResource(R.mipmap.cg_update_dev);
            }

            if (HSApplication.isH100Update) {
                showDownload();
                UpdateUtil.startH100Update(HSApplication.getInstance(), handler);
            } else {
                showCheckVersion();
                UpdateUtil.checkH100NeedUpdate(getActivity(), handler);
            }
        }
        // onCreateView can run again for the same fragment, so registration is guarded; EventBus
        // throws if an already registered subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ManualUpdateFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ManualUpdateFragment"); //统计页面
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results can arrive after the fragment has left its activity, when getString and
            // getResources would fail, so such results are dropped.
            if (isDetached() || !isAdded()) {
                return;
            }
            Boolean isNeedUpdate = false;
            JSONObject jsonObject;
            switch (msg.what) {
                // version check result
                case 11:
                    // arg1 carries the response status. Only 200 with a JSON body whose code is 0
                    // leads to a version comparison. A body without a code key falls through with
                    // no UI change, leaving the check-version text showing.
                    if (msg.arg1 == 200) {
                        jsonObject = (JSONObject) msg.obj;
                        try {
                            if (jsonObject.has("code")) {
                                int code = (int) jsonObject.get("code");
                                String errMessage = (String) jsonObject.get("msg");
                                if (code == 0) {
                                    String serVersion = (String) jsonObject.get("version");
                                    if (HSSettingBaseActivity.mDevice.equals("W100")) {
                                        isNeedUpdate = UpdateUtil.isW100hasNewVersion(getActivity(), serVersion);
                                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", isNeedUpdate);
                                    } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
                                        // For H100, version_code is compared when the server sends
                                        // it and the version string otherwise. The result is saved
                                        // to preferences in either case.
                                        if (jsonObject.has("version_code")) {
                                            String version_code = jsonObject.getString("version_code");
                                            isNeedUpdate = UpdateUtil.isH100hasNewVersion(getActivity(), version_code);
                                        } else {
                                            isNeedUpdate = UpdateUtil.isH100hasNewVersion(getActivity(), serVersion);
                                        }
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", isNeedUpdate);
                                    }
                                    if (isNeedUpdate) {
                                        String jsonString = jsonObject.toString();
                                        Gson gson = new Gson();
                                        // The whole response is parsed again with Gson into
                                        // HSDeviceUpdateBean so showUpdate can read its
                                        // description.
                                        HSDeviceUpdateBean beanInfo = gson.fromJson(jsonString, HSDeviceUpdateBean.class);
                                        showUpdate(beanInfo);
                                    } else {
                                        showNoUpdate();
                                    }
                                } else {
                                    ErrorMsgUtil.showErrorMsg(code);
                                    Log.e("checkNeedUpdate: ", code + " " + msg);
                                    showErrorUpdate();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorUpdate();
                        }

                    } else {
                        showErrorUpdate();
                    }
                    break;
                // download progress / result
                case 12:
                    // arg1 of -1 means the download is still progressing and 0 means it finished;
                    // any other value is a failure. While progressing, arg2 is the progress count:
                    // 100 is treated as complete, and -1 is treated as a failure that offers a
                    // re-download.
                    int errCode = msg.arg1;
                    int reScheduleCount = msg.arg2;
                    String downloadId = msg.obj.toString();
                    if (errCode == -1) {
                        if (reScheduleCount != -1) {
                            // The string from obj is placed into the updating format on the
                            // button, while the tip text changes only when the count reaches 100.
                            tvUpdate.setText(String.format(getString(R.string.updating), downloadId));
                            if (reScheduleCount == 100) {
                                tvTip.setText(getString(R.string.download_complete));
                            }
                        } else {
                            showReDownload();
                        }
                    } else if (errCode == 0) {
                        // After a finished download the W100 is told to restart at once, while the
                        // H100 restart is sent ten seconds later through a separate Handler. Its
                        // answer still comes back through handler as case 13.
                        showRestart();
                        if (HSSettingBaseActivity.mDevice.equals("W100")) {
                            UpdateUtil.restartW100(HSApplication.getInstance(), handler);
                        } else {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateUtil.restartH100(HSApplication.getInstance(), handler);
                                }
                            }, 10 * 1000);
                        }
                    } else {
                        showReDownload();
                    }
                    break;
                // restart result
                case 13:
                    int errCode1 = msg.arg1;
                    String data = msg.obj.toString();
                    // Both -1 and other non-zero codes re-enable the button for a manual restart;
                    // only codes other than -1 also show an error message.
                    if (errCode1 == -1) {
                        showDoRestart();
                    } else if (errCode1 == 0) {
                        // The Timer is created once and reused, and any running countdown is
                        // cancelled first so only one task changes allCount. Starting at 3, the
                        // ticks show 2s, 1s and then 0s, and the zero tick opens MainActivity.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        if (countTask != null) {
                            countTask.cancel();
                        }
                        allCount = 3;
                        countTask = new CountTask();
                        // 每过一秒，刷新一次
                        timer.schedule(countTask, 1000, 1000);

                        // After a successful restart the saved has-update flag for the device is
                        // cleared, so it no longer reports an update.
                        if (HSSettingBaseActivity.mDevice.equals("W100")) {
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", false);
                        } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", false);
                        }
                    } else {
                        showDoRestart();
                        ErrorMsgUtil.showErrorMsg(errCode1);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Countdown state. The Timer runs CountTask off the main thread, while allCount is changed
     * only inside runOnUiThread and in the handler, both of which run on the main thread.
     */
    private Timer timer;
    private CountTask countTask;
    private int allCount;

    /**
     * The show methods change only tvUpdate, tvTip and sometimes rlBtn or tvUpdateContent. Where
     * they set a colour, dis_text goes with a disabled button and update_text with an enabled one.
     */
    public void showCheckVersion() {
        tvUpdate.setEnabled(false);
        tvUpdate.setText(getString(R.string.start_upgrade));
        tvUpdate.setTextColor(getResources().getColor(R.color.dis_text));
        tvTip.setText(getString(R.string.check_version));
    }

    public void showUpdate(HSDeviceUpdateBean beanInfo) {
        rlBtn.setVisibility(View.VISIBLE);
        tvUpdate.setEnabled(true);
        tvUpdate.setText(getString(R.string.start_upgrade));
        tvUpdate.setTextColor(getResources().getColor(R.color.update_text));
        tvTip.setText(getString(R.string.update_txt));
        KLog.i("jwzUpdate","w100 new");
        // The description is shown only when present, so a response without desc_cn keeps whatever
        // text tvUpdateContent already had.
        if (beanInfo.getDesc_cn() != null) {
            tvUpdateContent.setText(beanInfo.getDesc_cn());
            KLog.i("jwzUpdate",beanInfo.getDesc_cn());
        }
    }

    public void showNoUpdate() {
        // Both showNoUpdate and showErrorUpdate hide rlBtn, and showUpdate makes it visible
        // again.
        rlBtn.setVisibility(View.GONE);
        tvUpdate.setEnabled(false);
        tvUpdate.setText(getString(R.string.start_upgrade));
        tvUpdate.setTextColor(getResources().getColor(R.color.dis_text));
        tvTip.setText(getString(R.string.no_update_txt));
    }

    public void showErrorUpdate() {
        rlBtn.setVisibility(View.GONE);
        tvUpdate.setEnabled(false);
        tvUpdate.setText(getString(R.string.start_upgrade));
        tvUpdate.setTextColor(getResources().getColor(R.color.dis_text));
        tvTip.setText(getString(R.string.error_check_version_txt));
    }

    public void showDownload() {
        tvUpdate.setEnabled(false);
        tvUpdate.setText(getString(R.string.start_upgrade));
        tvUpdate.setTextColor(getResources().getColor(R.color.dis_text));
        tvTip.setText(getString(R.string.download_the_installation_package));
    }

    public void showReDownload() {
        tvUpdate.setEnabled(true);
        tvUpdate.setText(getString(R.string.re_download));
        tvUpdate.setTextColor(getResources().getColor(R.color.update_text));
        tvTip.setText(getString(R.string.re_download_the_installation_package));
    }

    public void showDownloadFinish() {
        tvTip.setText(getString(R.string.download_complete));
    }

    /**
     * Leaves the button's enabled state and colour as they were, so the result depends on which
     * state was shown before it.
     */
    public void showRestart() {
        tvUpdate.setText(getString(R.string.ready_to_restart));
        tvTip.setText(getString(R.string.device_resetting));
    }

    public void showDoRestart() {
        tvUpdate.setEnabled(true);
        tvUpdate.setText(getString(R.string.restart_device));
        tvTip.setText(getString(R.string.restart_confirm_message));
    }

    /**
     * EventBus delivers these plain string events on the main thread. Losing the network or going
     * offline marks the H100 as disconnected and, when an H100 download is flagged as running,
     * drops the long connection and offers a re-download. Only changesuccess marks it connected
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String message) {
        switch (message) {
            // 切换网络
            case "changenetwork":
                Log.e("cym", "M H100_CHANGE_NETWEORK");
                isH100Connect = false;
                if (HSApplication.isH100Update) {
                    UpdateUtil.stopLongConnect();
                    showReDownload();
                }
                break;
            case "changesuccess":
                Log.e("cym", "M H100_CHANGE_NETWEORK_SUCCESS");
                isH100Connect = true;
                break;
            case "h100_offline":
                Log.e("cym", "M H100_OFFLINE");
                isH100Connect = false;
                if (HSApplication.isH100Update) {
                    UpdateUtil.stopLongConnect();
                    showReDownload();
                }
                break;
            default:
                Log.e("cym", "M default:" + message);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Stops the long connection, drops queued handler messages so no pending result reaches the
     * show methods, and ends the EventBus subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateUtil.stopLongConnect();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 自定义倒计时任务
     */
    private class CountTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so views are touched only through runOnUiThread. With no
            // activity the fragment is no longer attached, so the task cancels itself and no more
            // ticks come.
            try {
                Activity activity = getActivity();
                if (activity == null) {
                    cancel();
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        allCount--;
                        tvTip.setText(getString(R.string.restart_back_to_home) + "\n" + allCount + "s");
                        // On reaching zero the task cancels itself so the Timer stops ticking, and
                        // then MainActivity is started.
                        if (allCount == 0) {
                            allCount = 0;
                            cancel();
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(getString(R.string.operation_fail));
            }
        }

    }
}
