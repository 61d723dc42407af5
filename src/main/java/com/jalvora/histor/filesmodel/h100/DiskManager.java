/*
 * Sends disk commands to the H100 save gateway (safe eject, format, and a login check used as a
 * password test) and turns the replies into toasts, EventBus events and FormatCallback calls.
 * Every method first reads the HTTP save gateway from HSDeviceManager and returns silently when
 * there is none. The token and gateway sit in two shared fields that the calls overwrite before
 * each request. When a format succeeds, the cached frame and category data for
 * HSDeviceInfo.CURRENT_SN are deleted before a refresh event is posted.
 */
package com.jalvora.histor.filesmodel.h100;

import android.content.Context;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.HSOkHttpDiskFormat;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DiskManager {
    public static DiskManager mInstance;

    /**
     * Synchronized, so two threads racing through the first call cannot each create an instance.
     */
    public static synchronized DiskManager getInstance() {
        if (mInstance == null) {
            mInstance = new DiskManager();
        }
        return mInstance;
    }

    /**
     * Hold the last token and gateway used. Each method refreshes them before building its
     * request, so no call depends on an earlier call having set them.
     */
    private String h100AccessToken;
    private String h100SaveGateway;

    /**
     * 卸载
     */
    public void ejectDevice(Context context, DiskBean aDiskBean) {
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Returns with no toast and no event when no gateway is known.
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {
            Map params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "safe_eject_disk");
            params.put("disk_uuid", aDiskBean.getDisk_uuid());
            // Eject goes to the 1.1 config endpoint through HSOkHttp. The handler is built with
            // the disk name from HSH100Util.getHDiskName, and the success toast formats that name
            // in through getName().
            HSOkHttp.getInstance().get(h100SaveGateway + "/rest/1.1/config", params, new JsonResponseHandler(HSH100Util.getHDiskName(context, aDiskBean)) {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            // Both 0 and -1 count as a completed eject, which shows a toast naming
                            // the disk and posts EJECT_SUCCESS_REFRESH. Any other code, or a reply
                            // with no "code", produces nothing visible.
                            if (code == 0 || code == -1) {
                                ToastUtil.showShortToast(String.format(context.getString(R.string.eject_success), getName()));
                                EventBus.getDefault().post(HSApplication.EJECT_SUCCESS_REFRESH);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // A network failure shows a generic toast and then passes the status to
                    // HSH100Util.responseFailureProc.
                    ToastUtil.showShortToast(R.string.network_anomaly);
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    public void formatDevice(Context context, DiskBean aDiskBean) {
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {
            Map params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "format");
            params.put("disk_uuid", aDiskBean.getDisk_uuid());
            // Formatting uses the 1.0 config endpoint through HSOkHttpDiskFormat, which is a
            // different client from the one used for eject.
            HSOkHttpDiskFormat.getInstance().get(h100SaveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            if (code == 0) {
                                // Cached frame and category rows for the current device are
                                // removed before REFRESH_DATA is posted, so listeners reacting to
                                // that event find the cache already cleared.
                                HSFrameLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSCategoryLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                ToastUtil.showShortToast(R.string.formatting_success);
                                EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DATA);
                            } else {
                                // The failure text is built by StringDeviceUitl.getStringByDevice
                                // from formatting_fail_h100 and -1.
                                ToastUtil.showShortToast(StringDeviceUitl
                                        .getStringByDevice(R.string.formatting_fail_h100, -1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // The failure is reported to UmAppUtil under "format", with the status and the
                    // body, before the toast is shown.
                    UmAppUtil.onEventH100Api("format", statusCode, responseString);
                    ToastUtil.showShortToast(R.string.network_anomaly);
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    /**
     * Sends the same request as formatDevice but reports to the disk list. A success posts
     * REFRESH_DISK_LIST_DATA. A nonzero code or a network failure posts
     * REFRESH_DISK_LIST_WITHOUT_DATA. A reply with no "code" posts nothing.
     */
    public void formatDiskOnList(Context context, DiskBean aDiskBean) {
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {
            Map params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "format");
            params.put("disk_uuid", aDiskBean.getDisk_uuid());
            HSOkHttpDiskFormat.getInstance().get(h100SaveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            if (code == 0) {
                                HSFrameLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSCategoryLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DISK_LIST_DATA);
                                ToastUtil.showShortToast(R.string.formatting_success);
                            } else {
                                EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DISK_LIST_WITHOUT_DATA);
                                ToastUtil.showShortToast(R.string.formatting_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    UmAppUtil.onEventH100Api("format", statusCode, responseString);
                    ToastUtil.showShortToast(R.string.network_anomaly);
                    EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DISK_LIST_WITHOUT_DATA);
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    /**
     * Receives the result of checkPwd, formatWholeDisk and formatDisk. Depending on the method and
     * the path, onFormatFail gets either a server code or an HTTP status.
     */
    public interface FormatCallback {
        void onFormatSuccess();

        void onFormatFail(int errorCode);
    }

    /**
     * aDiskBean here is a plain string: the disk type when isSSD is true, otherwise the disk uuid.
     * It is sent under disk_type or disk_uuid to match. Unlike formatDevice, this method shows no
     * toast on success and leaves the outcome to aCallback.
     */
    public void formatWholeDisk(Context context, boolean isSSD, String aDiskBean, FormatCallback aCallback) {
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {
            h100AccessToken = ToolUtils.getH100Token();
            Map params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "format");
            if (isSSD) {
                params.put("disk_type", aDiskBean);
            } else {
                params.put("disk_uuid", aDiskBean);
            }
            HSOkHttpDiskFormat.getInstance().get(h100SaveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            if (code == 0) {
                                HSFrameLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSCategoryLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DATA);
                                aCallback.onFormatSuccess();
                            } else if (code == -5018) {
                                aCallback.onFormatFail(code);
                            } else {
                                aCallback.onFormatFail(code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    UmAppUtil.onEventH100Api("format", statusCode, responseString);
                    // A timeout is recognised only by the exception class name appearing in
                    // responseString. For example, a body containing
                    // "java.net.SocketTimeoutException: timeout" shows network_timeout; anything
                    // else shows operation_fail.
                    if (responseString.contains("java.net.SocketTimeoutException")) {
                        ToastUtil.showShortToast(R.string.network_timeout);
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                    // The callback runs last, after the toast and the failure processing, and
                    // receives the HTTP status.
                    aCallback.onFormatFail(statusCode);
                }
            });
        }
    }

    /**
     * Does the same as formatWholeDisk but takes a DiskBean; isSSD chooses whether getDisk_type()
     * or getDisk_uuid() goes into the request.
     */
    public void formatDisk(Context context, boolean isSSD, DiskBean aDiskBean, FormatCallback aCallback) {
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {
            h100AccessToken = ToolUtils.getH100Token();
            Map params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "format");
            if (isSSD) {
                params.put("disk_type", aDiskBean.getDisk_type());
            } else {
                params.put("disk_uuid", aDiskBean.getDisk_uuid());
            }
            HSOkHttpDiskFormat.getInstance().get(h100SaveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            if (code == 0) {
                                HSFrameLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSCategoryLocalDao.getInstance()
                                        .deleteDevice(HSDeviceInfo.CURRENT_SN);
                                EventBus.getDefault().post(HSApplication.getInstance().REFRESH_DATA);
                                aCallback.onFormatSuccess();
                            } else if (code == -5018) {
                                aCallback.onFormatFail(code);
                            } else {
                                aCallback.onFormatFail(statusCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    UmAppUtil.onEventH100Api("format", statusCode, responseString);
                    if (responseString.contains("java.net.SocketTimeoutException")) {
                        ToastUtil.showShortToast(R.string.network_timeout);
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                    aCallback.onFormatFail(statusCode);
                }
            });
        }
    }

    //  校验格式化 登录密码
    public void checkPwd(final Context context, String password, final FormatCallback callback) {
        // Tests the password by logging in as the device's user. Only the outcome is used, and
        // nothing from the reply is stored.
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (h100SaveGateway == null || h100SaveGateway.length() <= 0) {
            return;
        } else {

            // If the current device has no HSDeviceBean, no request is sent and no callback runs,
            // just as when there is no gateway.
            HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (currentDevice != null) {
                Map<String, String> loginMap = new HashMap<String, String>();
                loginMap.put("action", "login");
                String userNameStr = "";
                userNameStr = currentDevice.getUserName();
                // Falls back to the user name "admin" when the stored one is empty.
                if (ToolUtils.isEmpty(userNameStr)) {
                    userNameStr = "admin";
                }
                loginMap.put("user_name", userNameStr);
                loginMap.put("password", password);


                // The same map is sent twice: once as the parameter map and once serialized by
                // Gson as the JSON body.
                String postJson = new Gson().toJson(loginMap);
                String urlStr;
                // For h90 and H101 devices the login URL also carries the phone's time, a
                // normalised GMT offset and the zone id.
                if (HSApplication.CURRENT_DEVICE == R.string.device_h90 || StringDeviceUitl.isH101Device()) {
                    TimeZone timeZone = TimeZone.getDefault();
                    String zoneID = timeZone.getID();
                    // A zone id containing GMT or UTC is sent as an empty time_city; for example,
                    // "UTC" becomes "".
                    if (zoneID.contains("GMT") || zoneID.contains("UTC")) {
                        zoneID = "";
                    }
                    String zoneDisplayName = timeZone.getDisplayName(false, TimeZone.SHORT);

                    long current = System.currentTimeMillis();
                    // An abbreviation of at most 3 characters that does not start with GMT is
                    // rebuilt from Calendar.ZONE_OFFSET, which excludes daylight saving. For
                    // example, IST with an offset of 19800000 ms gives hour 5 and 19800000/60000 %
                    // 60 = 30, so "GMT+05:30". An offset of -18000000 gives "GMT-05:00".
                    if (!zoneDisplayName.startsWith("GMT") && zoneDisplayName.length() <= 3) {
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        int offset = cal.get(Calendar.ZONE_OFFSET);
                        int hour = Math.abs(offset) / 60 / 60 / 1000;
                        zoneDisplayName = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", hour, Math.abs(offset) / 60 / 1000 % 60);
                    }
                    // Any result that does not have the 9-character "GMT±hh:mm" shape, such as a
                    // longer abbreviation left untouched above, is replaced by "GMT+08:00".
                    if (zoneDisplayName.length() != 9) {
                        zoneDisplayName = "GMT+08:00";
                    }

                    // The millisecond clock is divided by 1000 to send whole seconds, and the
                    // offset string passes through ToolUtils.getTimeZone before it is appended.
                    urlStr = h100SaveGateway + "/rest/1.1/login?action=login" + "&time=" + (current / 1000) + "&time_zone=" + ToolUtils.getTimeZone(zoneDisplayName) + "&time_city=" + zoneID;
                } else {
                    urlStr = h100SaveGateway + "/rest/1.1/login?action=login";
                }

                // Sent with HSH100OKHttps, using the post overload that takes a context, the map
                // and the JSON body together.
                HSH100OKHttps.getInstance().post(context, urlStr, loginMap, postJson, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")) {
                            try {
                                int code = response.getInt("code");
                                // Only code 0 calls onFormatSuccess. Lockout codes and wrong
                                // passwords just show a toast and never reach the callback.
                                if (code == 0) {
                                    callback.onFormatSuccess();
                                } else if (code == -1103) {
                                    int remainingTime = response.getInt("remaining_time");
                                    if (remainingTime > 0) {
                                        ToastUtil.showShortToast(context.getString(R.string.incorrect_password) + "，" + context.getString(R.string.chance, remainingTime));
                                    } else {
                                        ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                    }
                                } else if (code == -1104) {
                                    ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                } else {
                                    ToastUtil.showShortToast(context.getString(R.string.incorrect_password));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        // Only transport failures reach onFormatFail, and they pass the HTTP
                        // status.
                        callback.onFormatFail(statusCode);
                    }
                });
            }
        }
    }
}
