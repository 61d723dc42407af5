/*
 * Validates, abbreviates and syncs the device name, measuring width with getCharlength: each
 * character in the REG_CHINESE range counts 2 and any other counts 1. checkDeviceName and the two
 * InputFilter factories enforce the 24-width limit and a pattern supplied by the caller.
 * getSpecialStyleString cuts long names to a head**tail form for display. setDeviceName,
 * getDeviceName and refreshDeviceName send GET requests with an action parameter to
 * /rest/1.1/login on the saved HTTP gateway. A successful set updates the static deviceName and
 * deviceSpeName, and a refresh pushes the server's name into the current device record and onto
 * EventBus.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNameUtils {
    /**
     * Set together with deviceSpeName after a set_dev_name reply with code 0; deviceSpeName is the
     * getSpecialStyleString form of this value.
     */
    public static String deviceName = "";
    public static String deviceSpeName = "";
    /**
     * REG1 and REG2 differ only in whether a hyphen is allowed. Both need at least one character,
     * so an empty string never matches either.
     */
    public static final String REG1 = "^[\\u4E00-\\u9FA5A-Za-z0-9_]+$"; //中文、字母和数字及下划线
    public static final String REG2 = "^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$"; //中文、字母和数字及下划线和-
    public static final int  MAX_CHAR_SZIE = 24;
    /**
     * The escapes become literal characters in the Java string, so this matches any single
     * character from U+0391 to U+FFE5. That range takes in Greek, CJK and fullwidth forms as well
     * as Chinese.
     */
    public static final String  REG_CHINESE = "[\u0391-\uffe5]";//判断汉字的正则
    public static final int SPECAIL_COUNT_SIZE = 12; //超过12个字符时中间用**省略
    public enum DEVICE_NAME_TIP{
        NAME_NULL,
        NAME_LARGE,
        NAME_SPECAIL,
        NAME_EXIST,
        NAME_LEGAL,
    }
    //检验设备名
    public static DEVICE_NAME_TIP checkDeviceName(String name,String REG){
        // The checks run in this order and the first failure wins. A 13-character Chinese name
        // reports NAME_LARGE (width 26) even if it would also fail the pattern, and a name
        // containing a space reports NAME_NULL.
        if(name.length() == 0){
            return DEVICE_NAME_TIP.NAME_NULL;
        }
        if(name.contains(" ")){
            return  DEVICE_NAME_TIP.NAME_NULL;
        }
        if(getCharlength(name) > MAX_CHAR_SZIE){
            return DEVICE_NAME_TIP.NAME_LARGE;
        }
        Pattern  pattern = Pattern.compile(REG);
        Matcher  inputMatcher = pattern.matcher(name);
        if(!inputMatcher.matches()) {
            return DEVICE_NAME_TIP.NAME_SPECAIL;
        }
        if(HSDeviceInfo.getDeviceName(name) != null)
            return DEVICE_NAME_TIP.NAME_EXIST;

        return DEVICE_NAME_TIP.NAME_LEGAL;
    }

    //显示设备名样式
    public static String getSpecialStyleString(String deviceName){

        if(TextUtils.isEmpty(deviceName)){
            return "";
        }
        int count = 0;
        int startIndex = 0;
        int endIndex = 0;


        // Names up to width 12 pass through unchanged. Longer ones keep a head and a tail of width
        // at most 6 each, with "**" between them.
        if(getCharlength(deviceName) > SPECAIL_COUNT_SIZE) {

            for (int i = 0; i < deviceName.length(); i++) {
                String temp = deviceName.substring(i, i + 1);
                if (temp.matches(REG_CHINESE)) {
                    count += 2;
                } else {
                    count += 1;
                }
                if (count > SPECAIL_COUNT_SIZE / 2) {
                    startIndex = i;
                    break;

                }

            }

            count = 0;
            for (int i = deviceName.length(); i > 0; i--) {
                String temp = deviceName.substring(i - 1, i);
                if (temp.matches(REG_CHINESE)) {
                    count += 2;
                } else {
                    count += 1;
                }
                // startIndex and endIndex mark the first characters, scanning from the front and
                // from the back, that would push the head or tail past width 6; both are excluded.
                // Example: "abcdefghijklmn" (width 14) gives startIndex 6 and endIndex 8,
                // producing "abcdef**ijklmn".
                if (count > SPECAIL_COUNT_SIZE / 2) {
                    endIndex = i;
                    break;

                }

            }
            deviceName = deviceName.substring(0, startIndex) + "**" + deviceName.substring(endIndex, deviceName.length());
        }
        KLog.e("DN_device_name",deviceName);
        return deviceName;
    }

    //获取输入过滤器
    public static InputFilter getEditInputFilter(final String regType){


        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // source is only the inserted text, and it must match regType as a whole or it
                // becomes "". For a deletion source is already empty, so returning "" still lets
                // the deletion happen.
                Pattern pattern = Pattern.compile(regType);
                if(!pattern.matcher(source).matches()){
                    source = "";
                }
                //  已有内容与输入内容的总长度超过上限则不允许输入
                if(getCharlength(dest.toString()) + getCharlength(source.toString()) > MAX_CHAR_SZIE){
                    return "";
                }
                return source;
            }
        };

    }

    //输入中含有匹配字符时过滤掉该输入
    public static InputFilter getCustomEditInputFilter(final String regType){


        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
                Pattern pattern = Pattern.compile(regType);
                Matcher matcher = pattern.matcher(source);
                // find() looks for a match anywhere in the inserted text, so regType here
                // describes forbidden characters. A single hit rejects the whole insertion, such
                // as a pasted string containing one blocked character.
                if (matcher.find()) {
                    return "";
                }
                return source;
            }
        };

    }

    /**
     * Counts per UTF-16 unit: "设备A1" has width 2+2+1+1 = 6.
     */
    public static int getCharlength(String string){
        int charcount = 0;
        for (int i = 0; i < string.length(); i++) {
            String temp = string.substring(i, i + 1);
            if (temp.matches(REG_CHINESE)) {
                charcount += 2;
            } else {
                charcount += 1;
            }
        }
        return charcount;
    }

    //设置设备名
    public static void setDeviceName(Context context, final String  name, final Callback<JSONObject> callback){

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();
        // Without a saved HTTP gateway nothing is sent and the callback is never invoked.
        if(url != null && url.length() > 0){
            Map<String,String> params = new HashMap<>();
            params.put("access_token",access_token);
            params.put("action","set_dev_name");
            params.put("name",name);
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/login", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject object) {
                    // The callback runs before the static fields are updated, so code inside it
                    // still sees the old deviceName. A reply without an integer code is still
                    // passed on, but it leaves the fields unchanged.
                    callback.onSuccess(object);
                    try {
                        if(object.getInt("code") == 0){
                            DeviceNameUtils.deviceName = name;
                            DeviceNameUtils.deviceSpeName = getSpecialStyleString(DeviceNameUtils.deviceName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                     callback.onFail();
                }
            });
        }

    }

    //获取设备名
    public static void getDeviceName(Context context,final Callback<JSONObject> callback){

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(url != null && url.length() > 0){
            Map<String,String> params = new HashMap<>();
            params.put("action","get_dev_name");
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/login", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject object) {
                    try {

                        // getString also returns a numeric code as text, so code 604 matches
                        // either way. It turns the open_baseone_server preference off and reports
                        // failure instead of success.
                        if(object.has("code") && "604".equals(object.getString("code"))){
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(),"open_baseone_server",false);
                            callback.onFail();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any other reply, including non-zero codes, reaches onSuccess unchanged for
                    // the caller to inspect.
                    callback.onSuccess(object);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    callback.onFail();
                }
            });
        }

    }

    public static void refreshDeviceName(Context context){

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        KLog.e("devname_ip", url);
        if(url != null && url.length() > 0){
            // The device is captured when the request is sent, so the reply updates that device
            // even if the current device changes in the meantime.
            final HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
            Map<String,String> params = new HashMap<>();
            params.put("action","get_dev_name");
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/login", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject object) {
                    if (object.has("code")) {
                    try {
                        if(object.getInt("code") == 0){
                            String deviceName = object.getString("name");
                            if (deviceBean == null) return;
                            // The record, the manager and EventBus subscribers are updated only
                            // when the stored name was null or differs from the server's. An
                            // unchanged name posts no event.
                            if (deviceBean.getDeviceName() == null) {

                                deviceBean.setDeviceName(deviceName);
                                HSDeviceInfo.updateDevice(deviceBean);
                                HSDeviceManager.getInstance().updateDeviceName(deviceBean);
                                EventBus.getDefault().post(deviceBean);


                            } else {

                                if (!deviceBean.getDeviceName().equals(deviceName)) {

                                    deviceBean.setDeviceName(deviceName);
                                    HSDeviceInfo.updateDevice(deviceBean);
                                    HSDeviceManager.getInstance().updateDeviceName(deviceBean);
                                    EventBus.getDefault().post(deviceBean);

                                }
                            }


                            KLog.e("devname_ip_suceess",HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)+deviceName);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // This method has no callback, so failures are only logged and the stored name
                    // stays as it was.
                    KLog.e("devname_ip_fail",""+ HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP));
                }
            });
        }

    }

    public static String getTip(DEVICE_NAME_TIP nameTip) {

        switch (nameTip){
            case NAME_NULL:
                return  HSApplication.getInstance().getString(R.string.name_tip_null);
            case NAME_LARGE:{
                return HSApplication.getInstance().getString(R.string.name_tip_large);
            }
            case NAME_SPECAIL:{
                return  HSApplication.getInstance().getString(R.string.name_tip_speacil);
            }
            case NAME_EXIST:{
                return HSApplication.getInstance().getString(R.string.name_tip_exist);
            }
            default:
                return "";
        }

    }
}
