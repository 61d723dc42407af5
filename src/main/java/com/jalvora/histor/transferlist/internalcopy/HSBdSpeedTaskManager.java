/*
 * Keeps one shared status bean for a timed speed-up offer and broadcasts it over EventBus whenever
 * it changes. getUserInfo fetches the account's vip type and stores it, then calls
 * querySpeedStatus. querySpeedStatus does nothing for vip type 2; otherwise it uses a stored
 * dismissal timestamp to decide whether to ask the gateway for the offer's status.
 * requestSpeedBean builds or updates the bean from that reply, and a click on the try button calls
 * requestSpeed. When requestSpeed succeeds it starts a once-a-second Handler countdown that posts
 * the bean until its time reaches zero.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBdUserInfo;
import com.jalvora.histor.bean.SpeedStatusBean;
import com.jalvora.histor.bean.SpeedStatusDesBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSBdWebViewActivity;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller shares the bean, countdown, gateway and token through the single instance; only
 * getInstance is synchronized.
 */
public class HSBdSpeedTaskManager {

    private static HSBdSpeedTaskManager mInstance;

    private String mSaveGateway;
    private String mH100AccessToken;

    /**
     * Values for the bean's speed state; the countdown sets TYPE_SPEED_END when it reaches zero,
     * and dismissing the view sets TYPE_DELETED.
     */
    public final static int TYPE_FREE = 1; //免费
    public static final int TYPE_PROCESSING = 2; //加速中
    public static final int TYPE_SPEED_END = 3;//加速剩余为0
    public static final int TYPE_DELETED = 4;//删除

    /**
     * Keys for device-scoped preferences: SET_MEMBER_TYPE holds the vip type from get_userinfo,
     * and RECORD_HAS_DELETED holds the millisecond time of the last dismissal, with 0 meaning none
     * recorded.
     */
    public static final String SET_MEMBER_TYPE = "set_member_type";
    public static final String RECORD_HAS_DELETED = "has_deleted";

    /**
     * The one bean posted to subscribers; it stays null until a status reply offers a free trial,
     * and stopTimeCount resets it to null.
     */
    private SpeedStatusDesBean mCurSpeedBean;
    /**
     * Remaining ticks of the countdown, copied from the bean's lefttime by startTimeCount and
     * decremented once per second.
     */
    private int mLeftTime;
    /**
     * Created without a Looper argument, so it runs callbacks on the thread that first calls
     * getInstance, which must have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Each run decrements first and then checks: with lefttime 2, the bean is posted with 1 after
     * one second, then posted with 0 and TYPE_SPEED_END after two seconds, and the runnable stops
     * rescheduling itself.
     */
    private Runnable updateThread = new Runnable() {
        public void run() {
            mLeftTime--;
            mCurSpeedBean.setLefttime(mLeftTime);
            if (mLeftTime > 0) {
                EventBus.getDefault().post(mCurSpeedBean);
                handler.postDelayed(this, 1000);
            } else {
                mCurSpeedBean.setCurSpeedState(TYPE_SPEED_END);
                EventBus.getDefault().post(mCurSpeedBean);
            }
        }
    };

    public static synchronized HSBdSpeedTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSBdSpeedTaskManager();
        }
        return mInstance;
    }

    /**
     * Stores the flag as the bean's selected state and reposts it; this is a no-op until a bean
     * exists.
     */
    public void showSpeedView(boolean isHiddenCancel) {
        if (mCurSpeedBean != null) {
            mCurSpeedBean.setSelected(isHiddenCancel);
            EventBus.getDefault().post(mCurSpeedBean);
        }
    }

    /**
     * Resets the dismissal time to 0 and drops the bean, so the next querySpeedStatus asks the
     * gateway again.
     */
    public void clearSpeedTimeRecord() {
        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), RECORD_HAS_DELETED, Long.parseLong("0"));
        stopTimeCount();

    }

    /**
     * With no bean, time 0 requests status, and a previous-day dismissal requests status and
     * clears the stamp; a same-day dismissal does nothing. With a bean, time 0 reposts a running
     * speed-up instead of refetching it.
     */
    public void querySpeedStatus() {
        int  current_type = SP.deviceGet(SET_MEMBER_TYPE, Integer.parseInt("0")).intValue();
        KLog.e("wh1","==querySpeedStatus type="+current_type);
        // Vip type 2 stops here, so such accounts never fetch or show the free offer.
        if (current_type == 2)
        return;
        Object object = SP.deviceGet(RECORD_HAS_DELETED, Long.parseLong("0"));
        if (object!=null){
            long time = (long) object;
            KLog.e("wh1","==time="+time);
            KLog.e("wh1","==mCurSpeedBean="+mCurSpeedBean);
            if (mCurSpeedBean == null) {
                if (time == 0) {  // 第一次可以加速调用 速度状态接口
                    requestSpeedBean();
                } else {
                    if (DateUtils.isYesterday(time)) { // 过去每天加速剩下的时间没有使用  vip过期重新充值加速调用 需要立马加速
                        KLog.e("wh1","==isYesterday=");
                        requestSpeedBean();
                        // The stamp is cleared so that later calls fall into the time == 0
                        // branches instead of rechecking the date.
                        SP.deviceSet(RECORD_HAS_DELETED, Long.parseLong("0"));
                    }
                }
            } else {
                if (time == 0) { // 时间步为0  属于页面切换
                    KLog.e("wh1","==退出页面 getCurSpeedState="+mCurSpeedBean.getCurSpeedState());
                    if (mCurSpeedBean.getCurSpeedState() == TYPE_PROCESSING) {
                        EventBus.getDefault().post(mCurSpeedBean); //不刷新页面
                    } else {
                        requestSpeedBean();
                    }
                } else if (DateUtils.isYesterday(time)) { //在充值会员页面过了一夜
                    requestSpeedBean();
                    SP.deviceSet(RECORD_HAS_DELETED, Long.parseLong("0"));
                }
            }
        }

    }

    /**
     * Without a gateway it returns quietly, so no event is posted. A usable offer needs
     * could_experience 1 and freq_cnt above 0. Otherwise an existing bean is disabled if still
     * free, re-enabled if its time ran out, and reposted either way.
     */
    private void requestSpeedBean() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        long opid = BdPanUtil.getOpId(HSApplication.getInstance());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "speedstatus");
        params.put("op_id", opid + "");
        // Every request in this class is a GET to the same gateway path; only the action parameter
        // differs.
        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    KLog.e("wh1","speedstatus ==response= "+response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        SpeedStatusBean speedStatusBean = presSpeedStatus(response);
                        KLog.e("wh1","==getCouldExperience="+speedStatusBean.getCouldExperience()+"=getFreqCnt="+speedStatusBean.getFreqCnt());
                        if (speedStatusBean.getCouldExperience() == 1 && speedStatusBean.getFreqCnt() >0) { //还可以加速
                            // A new bean replaces any earlier one, so its fields start fresh apart
                            // from the state, enable flag and lefttime set below.
                            mCurSpeedBean = new SpeedStatusDesBean();
                            mCurSpeedBean.setCurSpeedState(TYPE_FREE);
                            mCurSpeedBean.setEnable(true);
                            mCurSpeedBean.setLefttime(speedStatusBean.getDuration());
                            EventBus.getDefault().post(mCurSpeedBean);
                        } else {
                            if (mCurSpeedBean != null) {
                                if (mCurSpeedBean.getCurSpeedState() == TYPE_FREE) {
                                    mCurSpeedBean.setEnable(false);
                                } else if (mCurSpeedBean.getCurSpeedState() == TYPE_SPEED_END) {
                                    mCurSpeedBean.setEnable(true);
                                }
                                EventBus.getDefault().post(mCurSpeedBean);
                            }
                        }
                    } else {
                        KLog.e("wh1","onFailure   requestSpeedstatus  ==");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                KLog.e("wh1","onFailure   requestSpeedstatus1  ==");
            }
        });
    }

    /**
     * A field that is absent or JSON null keeps the bean's default value.
     */
    private SpeedStatusBean presSpeedStatus(JSONObject response) {
        SpeedStatusBean speedStatusBean = new SpeedStatusBean();
        try {
            if (!response.isNull("could_experience"))
                speedStatusBean.setCouldExperience((int) response.get("could_experience"));
            if (!response.isNull("freq_cnt"))
                speedStatusBean.setFreqCnt((int) response.get("freq_cnt"));
            if (!response.isNull("duration"))
                speedStatusBean.setDuration((int) response.get("duration"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return speedStatusBean;
    }

    /**
     * Removing the callback keeps a scheduled tick from reading the bean after it is set to null.
     */
    public void stopTimeCount() {
        mCurSpeedBean = null;
        handler.removeCallbacks(updateThread);
    }

    /**
     * Requires mCurSpeedBean to be set; the first tick comes one second later, not at once.
     */
    private void startTimeCount() {
        mLeftTime = mCurSpeedBean.getLefttime();
        handler.postDelayed(updateThread, 1000);
    }

    /**
     * Both handled ids read mCurSpeedBean without a check, so a bean must exist before a click is
     * passed in.
     */
    public void performOnClick(Activity activity, int id) {
        switch (id) {
            case R.id.free_try_btn:
                if (mCurSpeedBean.getCurSpeedState() == TYPE_PROCESSING) {  //会员 正在加速中
                    activity.startActivity(new Intent(activity, HSBdWebViewActivity.class));
                } else if (mCurSpeedBean.getCurSpeedState() == TYPE_FREE) {  //会员 未加速
                    requestSpeed(activity);  //免费加速 自动加速
                } else if (mCurSpeedBean.getCurSpeedState() == TYPE_SPEED_END) {  //速度已经用完
                    activity.startActivity(new Intent(activity, HSBdWebViewActivity.class));
                }
                break;
            // The dismissal time is saved before the state changes; querySpeedStatus later
            // compares that time with the current date.
            case R.id.speed_delete:
                SP.deviceSet(RECORD_HAS_DELETED, System.currentTimeMillis());
                mCurSpeedBean.setCurSpeedState(TYPE_DELETED);
                EventBus.getDefault().post(mCurSpeedBean);
            default:
                break;
        }
    }

    /**
     * The request uses action speed. A reply whose code is 0 switches the bean to TYPE_PROCESSING
     * and starts the countdown from its lefttime. A nonzero code or a transport failure shows the
     * speed_fail toast. A reply without a code is ignored.
     */
    private void requestSpeed(Activity activity) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opid = BdPanUtil.getOpId(HSApplication.getInstance());
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "speed");
        params.put("op_id", opid + "");
        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            KLog.e("wh","onsucc   requestSpeed code =="+code);
                            // The state is set before the countdown starts and the bean is posted,
                            // so subscribers see TYPE_PROCESSING in the first event.
                            mCurSpeedBean.setCurSpeedState(TYPE_PROCESSING);
                            startTimeCount();
                            EventBus.getDefault().post(mCurSpeedBean);
                        } else {
                            KLog.e("wh","onFailure   requestSpeed code =="+code);
                            ToastUtil.showShortToast(R.string.speed_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, String result) {
                KLog.e("wh","onFailure   requestSpeed  ==");
                ToastUtil.showShortToast(R.string.speed_fail);
            }
        });
    }



    /**
     * Fetches the account with action get_userinfo. Any reply without code 0 is ignored, and a
     * transport failure is ignored too.
     */
    public void getUserInfo() {
        KLog.e("wh1","====getUserinfo");
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opid = BdPanUtil.getOpId(HSApplication.getInstance());
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("op_id", opid + "");
        params.put("action", "get_userinfo");
        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    KLog.e("wh1","====getUserinfo="+response.toString());
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            HSBdUserInfo bdUserInfo = parseUserInfo(response.toString());
                            if (bdUserInfo != null) {
                                KLog.e("wh1","==vip=="+bdUserInfo.getVipType());
                                // The vip type is saved before querySpeedStatus runs, so that
                                // call's early return for type 2 sees the new value.
                                SP.deviceSet(SET_MEMBER_TYPE, bdUserInfo.getVipType());
                                if (mCurSpeedBean!=null) {
                                    KLog.e("wh1", "==vip1==" + bdUserInfo.getVipType());
                                    mCurSpeedBean.setMember(bdUserInfo.getVipType());
                                    if (bdUserInfo.getVipType() == 2) {
                                        EventBus.getDefault().post(mCurSpeedBean);
                                    }
                                }
                                querySpeedStatus();


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        });
    }

    /**
     * Parses the response text again as a new JSONObject; any field that is absent or null leaves
     * the matching user info field unset.
     */
    private HSBdUserInfo parseUserInfo(String respone) {
        HSBdUserInfo bdUserInfo = new HSBdUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(respone);
            if (!jsonObject.isNull("baidu_name"))
                bdUserInfo.setBdName((String) jsonObject.get("baidu_name"));
            if (!jsonObject.isNull("netdisk_name"))
                bdUserInfo.setNetdiskName((String) jsonObject.get("netdisk_name"));
            if (!jsonObject.isNull("avatar_url"))
                bdUserInfo.setAvatarUrl((String) jsonObject.get("avatar_url"));
            if (!jsonObject.isNull("vip_type"))
                bdUserInfo.setVipType((int) jsonObject.get("vip_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bdUserInfo;
    }











}
