/*
 * Shows and edits two offline-download settings on a device reached through a saved HTTP gateway:
 * the number of concurrent tasks and an overall speed limit. askSetting posts a query to the
 * device and stores the answer twice, as the baseline (maxTaskNum, maxSpeed) and as the current
 * choice (taskNum, speed). configSetting then shows those values in the radio buttons, seek bar
 * and task spinner. User edits change only the current choice, and checkSaveState enables the save
 * button whenever it differs from the baseline. Saving posts both values and also sends them
 * through two plug GET calls; a successful post makes the choice the new baseline.
 */
package com.jalvora.histor.ui.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bt.BTChangeSpeedAndTasksBean;
import com.jalvora.histor.bt.BTGetSettingInfoBean;
import com.jalvora.histor.bt.BTSettingInfoBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.json.JSONObject;

/*
*
* <p>类描述： 离线下载-下载设置 </p>
* <p> </p>
*/
public class HSOfflineDownloadSettingActivity extends BaseActivity {

    @BindView(R.id.fl_setting)
    FrameLayout mFlSetting;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.ll_custom_speed)
    LinearLayout mLlCustomSpeed;
    @BindView(R.id.rb_custom_speed)
    RadioButton mRbCustomSpeed;
    @BindView(R.id.rb_full_speed)
    RadioButton mRbFullSpeed;
    @BindView(R.id.rg_speed_setting)
    RadioGroup mRgSpeedSetting;
    @BindView(R.id.sb_custom_speed)
    SeekBar mSbCustomSpeed;
    @BindView(R.id.tv_spinner)
    TextView mTvSpinner;
    @BindView(R.id.spinner)
    LinearLayout mSpinner;
    @BindView(R.id.offline_download_setting)
    LinearLayout mOfflineDownloadSetting;
    @BindView(com.jalvora.histor.R.id.load_data_tips_layout)
    RelativeLayout mLoadDataTipsLayout;
    @BindView(R.id.base_act_right_btn)
    LinearLayout mRightBtn;
    @BindView(R.id.base_act_right_txt)
    TextView mBaseActRightTxt;
    @BindView(R.id.content)
    FrameLayout mContent;
    /**
     * Token and gateway are read in askSetting and reused by the save requests, so a save targets
     * the gateway read by the latest askSetting.
     */
    private String h100AccessToken;
    private String saveGateway;
    /**
     * Config endpoint built in askSetting; the save post goes to this same address with a
     * different bean as its body.
     */
    private String url;
    /**
     * taskNum and speed hold the user's current choice as strings. speed is a SPEED_ tier or "0"
     * for full speed, or the raw device value until the user changes it.
     */
    private String taskNum;
    private String speed;
    /**
     * Baseline last loaded from or saved to the device; checkSaveState compares the current choice
     * against it.
     */
    private String maxTaskNum;
    private String maxSpeed;
    /**
     * Popup for picking the task count. It is recreated on each spinner tap and dismissed by a
     * pick or by Back.
     */
    private PopupWindow spinnerWindow;
    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.tv_reload)
    TextView mTvReload;
    @BindView(R.id.load_img)
    ImageView mLoadImg;

    private static final String TAG = "HSOfflineDownloadSetting";
    /**
     * Speed tiers in 1024-based units, for example 100 × 1024 = 102400 and 10 × 1024 × 1024 =
     * 10485760. Each tier maps to one of the seek bar stops 0, 25, 50, 75 and 100.
     */
    private String SPEED_100KB = "102400";//最小值
    private String SPEED_500KB = "512000";
    private String SPEED_1MB = "1048576";
    private String SPEED_5MB = "5242880";
    private String SPEED_10MB = "10485760";//最大值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download_settting);
        // Views must be bound before initView, which uses them at once.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wires the listeners and starts the first load. The listeners only change taskNum and speed;
     * nothing is written to the device until the save button is pressed.
     */
    private void initView() {
        initBaseActivity();
        setCenterTitle(R.string.setting);

        //等待数据加载完成之后保存按钮不可用
        mRightBtn.setEnabled(false);
        mBaseActRightTxt.setEnabled(false);

        //获取设置
        askSetting();

        // 下载速度,radioButton初始化
        View.OnClickListener speed_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Picking custom speed always resets to the middle stop, 1 MB, instead of
                    // restoring an earlier custom value. "0" is the value that configSetting maps
                    // back to the full-speed button.
                    case R.id.rb_custom_speed:
                        mLlCustomSpeed.setVisibility(View.VISIBLE);
                        mSbCustomSpeed.setProgress(50);
                        speed = SPEED_1MB;
                        break;
                    case R.id.rb_full_speed:
                        mLlCustomSpeed.setVisibility(View.GONE);
                        speed = "0";
                        break;
                }
                checkSaveState();
            }
        };
        mRbCustomSpeed.setOnClickListener(speed_listener);
        mRbFullSpeed.setOnClickListener(speed_listener);

        // 个性化速度seekBar 初始化
        mSbCustomSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // On release the bar snaps to the nearest of five stops, with cut points halfway
                // between them. For example, releasing at 40 falls in 38..62, so the bar jumps to
                // 50 and speed becomes SPEED_1MB. onProgressChanged is empty, so nothing changes
                // while dragging.
                if (progress < 13) {
                    seekBar.setProgress(0);
                    speed = SPEED_100KB;
                } else if (progress >= 13 && progress < 38) {
                    seekBar.setProgress(25);
                    speed = SPEED_500KB;
                } else if (progress >= 38 && progress < 63) {
                    seekBar.setProgress(50);
                    speed = SPEED_1MB;
                } else if (progress >= 63 && progress < 88) {
                    seekBar.setProgress(75);
                    speed = SPEED_5MB;
                } else if (progress >= 88) {
                    seekBar.setProgress(100);
                    speed = SPEED_10MB;
                }
                checkSaveState();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // 并发任务数下拉列表，初始化
        mSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(HSOfflineDownloadSettingActivity.this).inflate(R.layout.spinner_task_num, null);
                ((TextView) view.findViewById(R.id.tv_item1)).setText(taskNum);
                ((TextView) view.findViewById(R.id.tv_item2)).setText((8 - Integer.parseInt(taskNum)) + "");
                spinnerWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int[] location = new int[2];
                mTvSpinner.getLocationOnScreen(location);
                spinnerWindow.setTouchable(true);
                spinnerWindow.setOutsideTouchable(true);
                spinnerWindow.setFocusable(false);
                // A background drawable, together with setOutsideTouchable, lets outside touches
                // dismiss the window. With focusable false, key events such as Back stay with the
                // activity, and onBackPressed closes the popup.
                spinnerWindow.setBackgroundDrawable(new ColorDrawable());
                // Placed at the spinner text's screen position so the list opens over it.
                spinnerWindow.showAtLocation(mTvSpinner, Gravity.NO_GRAVITY, location[0], location[1]);
                LinearLayout item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
                LinearLayout item2 = (LinearLayout) view.findViewById(R.id.ll_item2);
                item1.setOnClickListener(clickListener);
                item2.setOnClickListener(clickListener);
            }
        });
    }

    /**
     * Shared by both popup items. It reads the text of the item's first child, so each item layout
     * must keep its TextView at index 0.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup mapLayout = (ViewGroup) v;
            TextView mapTv = (TextView) mapLayout.getChildAt(0);
            taskNum = (String) (mapTv.getText());
            mTvSpinner.setText(taskNum);
            if (spinnerWindow != null && spinnerWindow.isShowing()) {
                spinnerWindow.dismiss();
            }
            checkSaveState();
        }
    };

    /*
   *检测保存按钮是否需要激活
    */
    private void checkSaveState() {
        // Save is enabled only when either value differs from the baseline, so choosing the loaded
        // values again disables it.
        if (maxTaskNum.equals(taskNum) && maxSpeed.equals(speed)) {
            mRightBtn.setEnabled(false);
            mBaseActRightTxt.setEnabled(false);
        } else {
            mRightBtn.setEnabled(true);
            mBaseActRightTxt.setEnabled(true);
        }
    }

    /*
   *获取下载设置
    */
    private void askSetting() {
        //开始加载
        mContent.setVisibility(View.GONE);
        // Shows the loading GIF and hides the content and the error tips. The reload text runs
        // this method again after a failure.
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway or token no request is made, and the error view with its reload action
        // is shown.
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken)) {
            loadFail();
            return;
        }
        // The save posts BTChangeSpeedAndTasksBean to this same address, while this load sends
        // BTGetSettingInfoBean.
        url = saveGateway + "/rest/1.1/config?access_token=" + h100AccessToken + "&action=downloadreq";
        BTGetSettingInfoBean bean = BTGetSettingInfoBean.newBean();
        Type entityType = new TypeToken<BTGetSettingInfoBean>() {
        }.getType();
        String jsonData = new Gson().toJson(bean, entityType);

        HSH100OKHttp.getInstance().post(this, url, null, jsonData, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
                // A reply without a result key counts as a failed load.
                if (response.has("result")) {
                    BTSettingInfoBean btSettingInfoBean = (new Gson().fromJson(response.toString(), BTSettingInfoBean.class));
                    maxTaskNum = btSettingInfoBean.getResult().getMaxconcurrentdownloads();
                    // The current choice starts equal to the baseline, so the save button stays
                    // disabled until the user changes something.
                    taskNum = maxTaskNum;
                    maxSpeed = btSettingInfoBean.getResult().getMaxoveralldownloadlimit();
                    speed = maxSpeed;
                    loadSuc();
                    configSetting(maxTaskNum, maxSpeed);
                } else {
                    loadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, error_msg);
                loadFail();
            }
        });
    }

    /*
     *获取数据失败
      */
    private void loadFail() {
        // setRightBtn gets zero for both arguments here, where loadSuc passes the save string.
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        mTvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the whole load, including rereading the token and gateway.
                askSetting();
            }
        });
        mLoadImg.setImageResource(0);
        setRightBtn(0, 0);
    }

    /*
       *成功获取后响应
        */
    private void loadSuc() {
        mOfflineDownloadSetting.setBackgroundColor(getResources().getColor(R.color.C_f3f7ff));
        mContent.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mLoadImg.setImageResource(0);
        setRightBtn(0, R.string.save);
    }


    /**
     * Pushes the loaded values into the widgets without calling checkSaveState.
     */
    private void configSetting(String maxTaskNum, String maxSpeed) {
        // Only 3 and 5 update the label. Any other count leaves the label as it is, while taskNum
        // keeps the device value.
        if (maxTaskNum.equals("3")) {
            mTvSpinner.setText("3");
            taskNum = "3";
        } else if (maxTaskNum.equals("5")) {
            mTvSpinner.setText("5");
            taskNum = "5";
        }

        if (maxSpeed.equals("0")) {
            mRgSpeedSetting.check(R.id.rb_full_speed);
            mLlCustomSpeed.setVisibility(View.GONE);
        } else {
            mRgSpeedSetting.check(R.id.rb_custom_speed);
            mLlCustomSpeed.setVisibility(View.VISIBLE);

            // 将设备返回的速度归到最接近的档位
            int speed = Integer.parseInt(maxSpeed);
            // The cut points lie between tiers at 256000, 768000, 2621440 and 7864320. For
            // example, 600000 falls between 256000 and 768000, so the bar goes to 25 and the 500
            // KB tier is chosen. Any value from 7864320 up, and any negative value, ends at 100.
            if (0 < speed && speed < 100 * 2.5 * 1024) {
                mSbCustomSpeed.setProgress(0);
                // this.maxSpeed is replaced by the tier string, while the field speed keeps the
                // raw device value; the local speed shadows that field.
                this.maxSpeed = SPEED_100KB;
            } else if (100 * 2.5 * 1024 <= speed && speed < 500 * 1.5 * 1024) {
                mSbCustomSpeed.setProgress(25);
                this.maxSpeed = SPEED_500KB;
            } else if (500 * 1.5 * 1024 <= speed && speed < 1024 * 2.5 * 1024) {
                mSbCustomSpeed.setProgress(50);
                this.maxSpeed = SPEED_1MB;
            } else if (1024 * 2.5 * 1024 <= speed && speed < 1024 * 1024 * 7.5) {
                mSbCustomSpeed.setProgress(75);
                this.maxSpeed = SPEED_5MB;
            } else {
                mSbCustomSpeed.setProgress(100);
                this.maxSpeed = SPEED_10MB;
            }
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {
    }

    /**
     * Locks the controls and shows a progress overlay, then fires three requests at once. Only the
     * config post's reply updates the UI; the two plug GET replies are only logged.
     */
    @Override
    public void onTopBarClickRight() {
        //保存按钮不可用
        mRightBtn.setEnabled(false);
        mBaseActRightTxt.setEnabled(false);

        //设置选项不可用
        disableAll();

        //提交设置开启gif
        mFlSetting.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvSetting);

        //保存设置
        BTChangeSpeedAndTasksBean bean = BTChangeSpeedAndTasksBean.newBean(speed, taskNum);
        Type entityType = new TypeToken<BTChangeSpeedAndTasksBean>() {
        }.getType();
        String jsonData = new Gson().toJson(bean, entityType);
        HSH100OKHttp.getInstance().post(this, url, null, jsonData, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
                enableAll();
                mFlSetting.setVisibility(View.GONE);
                mIvSetting.setImageResource(0);
                if (response.has("result")) {
                    ToastUtil.showShortToast(R.string.bt_setting_suc);
                    // On a result the saved choice becomes the baseline, and checkSaveState then
                    // leaves save disabled.
                    maxTaskNum = taskNum;
                    maxSpeed = speed;
                    checkSaveState();
                } else {
                    ToastUtil.showShortToast(R.string.bt_setting_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showShortToast(R.string.bt_setting_fail);
                // A failed request re-enables save so the user can retry with the same choice.
                mRightBtn.setEnabled(true);
                mBaseActRightTxt.setEnabled(true);
                enableAll();
                mFlSetting.setVisibility(View.GONE);
                mIvSetting.setImageResource(0);
                KLog.e(TAG, error_msg + "  :更改失败");
            }
        });
        //设置速率
        String speedUrl = saveGateway + "/rest/1.1/plug?access_token=" + h100AccessToken + "&action=set_bt_downspeed&bt_downspeed=" + speed;
        // Sends the speed, "0" included, as a query parameter. Nothing waits for or checks this
        // reply.
        HSH100OKHttp.getInstance().get(this, speedUrl, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, error_msg);
            }
        });
        //设置并发任务数
        String taskNumUrl = saveGateway + "/rest/1.1/plug?access_token=" + h100AccessToken + "&action=set_bt_maxload&bt_maxload=" + taskNum;
        // Sends the task count the same way. The order in which the three requests complete is not
        // controlled.
        HSH100OKHttp.getInstance().get(this, taskNumUrl, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, error_msg);

            }
        });
    }

    /**
     * 方法: enableAll <br>
     * 描述：激活所有控件 <br>
     */
    private void enableAll() {
        // Reverses disableAll. The radio group itself is never disabled, only its two buttons.
        mSpinner.setEnabled(true);
        mRbFullSpeed.setEnabled(true);
        mRbCustomSpeed.setEnabled(true);
        mSbCustomSpeed.setEnabled(true);
    }

    /**
     * 方法: disableAll <br>
     * 描述：禁用所有控件 <br>
     */
    private void disableAll() {
        mSpinner.setEnabled(false);
        mRbFullSpeed.setEnabled(false);
        mRbCustomSpeed.setEnabled(false);
        mSbCustomSpeed.setEnabled(false);
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open task popup and leaves the screen only when no popup is
        // showing.
        if (spinnerWindow != null && spinnerWindow.isShowing()) {
            spinnerWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
