/*
 * Keeps per-user, per-device settings for the cloud-drive feature in the "BD" SharedPreferences
 * file, shows its confirmation dialogs, maps gateway result codes to toasts, and sends GET
 * requests to the device gateway. Each stored value has its own key: a prefix plus the current
 * device's user name and serial number. The device is looked up through HSDeviceManager by
 * HSDeviceInfo.CURRENT_SN. If no device matches, getters return defaults and setters do nothing.
 * The request methods read the saved op_id through getOpId, so saveOpId must have run for them to
 * send a non-zero one. initMaxTaskSize sets the static task limit fields.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.GuideView;
import com.socks.library.KLog;

import java.util.HashMap;

public class BdPanUtil {
    public static final String BD = "BD";
    /**
     * Sort codes 0 to 5 are the same ints that saveSortMode stores and getSortMode returns; 0 is
     * also the fallback when the key or the device is missing.
     */
    public static final int SORT_NAME_UP = 0;// 按文件名正序
    public static final int SORT_NAME_DOWN = 1;// 按文件名倒序
    public static final int SORT_TIME_UP = 2;// 按时间 正序
    public static final int SORT_TIME_DOWN = 3;// 按时间 倒序
    public static final int SORT_SIZE_UP = 4;// 按大小正序
    public static final int SORT_SIZE_DOWN = 5;// 按大小倒序

    /**
     * Result codes from the gateway. handleErrorCode shows a toast for some of them and only logs
     * the others, including CODE_OK, CODE_CAPACITY_FULL, CODE_OPID_ERROR, CODE_ALREADY_LOGIN,
     * CODE_EXCEED_MAX_PER_DEVICE, CODE_FILE_NOT_EXIST and CODE_DEVICE_NETWORK_ERROR.
     */
    public static final int CODE_OK = 0;// 成功
    public static final int CODE_OPERATION_FAIL = -1;// 未改变操作
    public static final int CODE_LOGIN_INVALID = -4115;// 登录无效
    public static final int CODE_TASK_FULL = -4119;
    public static final int CODE_ADD_TASK_FAIL = -4116;
    public static final int CODE_UNKNOWN_ERROR = -4104;//未知错误
    public static final int CODE_CONFIG_FILE_ERROR = -4111;//未识别的配置文件错误
    public static final int CODE_UPLOAD_FILE_ERROR = -4117;//上传文件出错
    public static final int CODE_BAIDU_SERER_OFFLINE = -4122;
    public static final int CODE_AUTH_CODE_ERROR = -4105;
    public static final int CODE_CAPACITY_FULL = -4118;
    public static final int CODE_OPID_ERROR = -4113;
    public static final int CODE_ALREADY_LOGIN = -4127;
    public static final int CODE_DISK_LOST =-2200;
    public static final int CODE_EXCEED_MAX_PER_DEVICE = -4128;
    public static final int CODE_FILE_NOT_EXIST =-4126;
    public static final int CODE_CHOOSE_READ_WRITE_FILE =-4131;
    public static final int CODE_CDN_SPACE_OVER_LIMIT = -4134;
    public static final int CODE_DEVICE_NETWORK_ERROR = -4124;



    public static final String FILE_NOT_EXIST="FILE_NOT_EXIST";
    public static final String LOGIN_INVALID="LOGIN_INVALID";
    public static final String UPLOAD_TASK_SUCCESS="UPLOAD_TASK_SUCCESS";
    public static final String CONFIG_ERROR="CONFIG_ERROR";
    public static final String FILE_NOT_EXIST1="FILE_NOT_EXIST1";

    public static final int CDN_OPEN=1;
    public static final int CDN_CLOSE=0;
    /**
     * Mutable static state written by initMaxTaskSize; it stays at 100 and false until that method
     * runs.
     */
    public static int MAX_TASK_NUIM = 100;
    public static boolean SUPPORT_MAX_TASK = false;



    /**
     * Shows a one-button dialog with owner in red between two string resources.
     */
    public static void showAlreadyLoginDialog(Context context, String owner) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);
        layout.removeAllViews();

        // owner is HTML-escaped before it is embedded, so for example "a<b" becomes "a&lt;b" and
        // shows literally instead of being parsed as markup by Html.fromHtml.
        String content = context.getString(R.string.already_login1) + "<font color='#FF0000'>" + TextUtils.htmlEncode(owner) + "</font>" + context.getString(R.string.already_login2);
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(content));
        // Padding is given in dp and scaled by screen density: at density 2.0 the sides get 80 px,
        // the top 30 px and the bottom 48 px.
        float density = GuideView.getDensity(context);
        textView.setPadding((int) (40 * density), (int) (15 * density), (int) (40 * density), (int) (24 *
                density));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        // A full-width divider line, 1 dp tall and colored #B8BECE, is added below the text.
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, (int) (1 * GuideView.getDensity(context)));
        view.setBackgroundColor(Color.parseColor("#B8BECE"));
        view.setLayoutParams(params);
        layout.addView(view);

        builder.setContentView(layout);
        // The only button just dismisses the dialog; nothing is reported back to the caller.
        builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Download-limit dialog: the message resource is formatted with maxTaskNum, and both buttons
     * go straight to the caller's listeners, which decide what cancelling or confirming does.
     */
    public static void showDTaskOverLimitDialog(Context context, int maxTaskNum, DialogInterface.OnClickListener
            cancelListener, DialogInterface.OnClickListener confirmListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.over_limit_title));
        builder.setMessage(context.getString(R.string.over_download_limit_msg, maxTaskNum));
        builder.setMessage(context.getString(R.string.over_download_limit_msg, maxTaskNum));
        builder.setNegativeButton(context.getString(R.string.cancel), cancelListener);
        builder.setPositiveButton(context.getString(R.string.confirm), confirmListener);
        builder.create().show();
    }

    /**
     * Same as the download variant but with the upload-limit message resource.
     */
    public static void showUTaskOverLimitDialog(Context context, int maxTaskNum, DialogInterface.OnClickListener
            cancelListener, DialogInterface.OnClickListener confirmListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.over_limit_title));
        builder.setMessage(context.getString(R.string.over_upload_limit_msg, maxTaskNum));
        builder.setNegativeButton(context.getString(R.string.cancel), cancelListener);
        builder.setPositiveButton(context.getString(R.string.confirm), confirmListener);
        builder.create().show();
    }

    /**
     * Cancel dismisses the dialog here; only confirm reaches the caller's listener, which has to
     * carry out the logout.
     */
    public static void showLogoutDialog(Context context, DialogInterface.OnClickListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.logout_bd));
        builder.setMessage(context.getString(R.string.logout_msg));
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(context.getString(R.string.confirm), listener);
        builder.create().show();
    }

    /**
     * Stores op_id under "op_id" + user name + serial, e.g. "op_iduserS1" for user "user" and
     * serial "S1"; commit() writes synchronously. op_id must not be null, because putLong unboxes
     * it.
     */
    public static void saveOpId(Context context, Long op_id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, 0)
                .edit();
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // The editor is already open, but nothing is written when no current device matches.
        if (hsDeviceBean == null) return;

        String op_id_key = "op_id" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        editor.putLong(op_id_key, op_id);
        editor.commit();
    }

    /**
     * Returns 0 both when no device matches and when nothing was saved; in either case the request
     * methods then send op_id=0.
     */
    public static Long getOpId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(BD, 0);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return 0L;

        String op_id_key = "op_id" + hsDeviceBean
                .getUserName() +
                hsDeviceBean.getSn();
        return preferences.getLong(op_id_key, 0);
    }

    public static void saveBdName(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, 0)
                .edit();
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String bd_name_key = "bd_name" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        editor.putString(bd_name_key, name);
        editor.commit();
    }

    /**
     * Returns "" when there is no current device, but the localized default name resource when the
     * device exists and no name was saved.
     */
    public static String getBdName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(BD, 0);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return "";

        String bd_name_key = "bd_name" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        return preferences.getString(bd_name_key, context.getString(R.string.baidu_pan));
    }

    /**
     * Maps the enum to the SORT_* ints, e.g. SORT_TYPE_BY_TIME_UP becomes 2. Any constant not
     * listed falls to the default and stores 0. A null mode throws at the switch.
     */
    public static void saveSortMode(Context context, HSFileManager.SortMode mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, 0)
                .edit();
        int value = 0;
        switch (mode) {
            case SORT_TYPE_BY_NAME_DOWN:
                value = 1;
                break;
            case SORT_TYPE_BY_TIME_UP:
                value = 2;
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                value = 3;
                break;
            case SORT_TYPE_BY_SIZE_UP:
                value = 4;
                break;
            case SORT_TYPE_BY_SIZE_DOWN:
                value = 5;
                break;
            default:
                break;
        }
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String sort_mode_key = "sort_mode" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        editor.putInt(sort_mode_key, value);
        editor.commit();
    }

    /**
     * Returns one of the SORT_* ints, or 0 (SORT_NAME_UP) when there is no device or no saved
     * value.
     */
    public static int getSortMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(BD, 0);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return 0;

        String sort_mode_key = "sort_mode" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        return preferences.getInt(sort_mode_key, 0);
    }

    /**
     * Returns the stored int, not a boolean: 0 when there is no device or nothing is stored. The
     * value goes through SharedPreferencesUtil instead of the "BD" file, and the cast expects it
     * back as an Integer.
     */
    public static int isMember(Context context) {
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return 0;

        String is_member_key = "is_member" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        return (Integer) SharedPreferencesUtil.getPersistentData(context, is_member_key, 0);
    }

    public static void setMember(Context context, int value) {
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String is_member_key = "is_member" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        SharedPreferencesUtil.setPersistentData(context, is_member_key, value);
    }

    /**
     * The token is kept per user and serial through SharedPreferencesUtil; clearLoginInfo does not
     * touch this key.
     */
    public static void setBdToken(Context context, String value) {
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String bdToken = "bd_token" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        SharedPreferencesUtil.setPersistentData(context, bdToken, value);
    }


    /**
     * Returns null when there is no current device; otherwise it asks the helper with an
     * empty-string default, so callers should check for both null and empty.
     */
    public static String getBdToken(Context context) {
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return null;

        String bdToken = "bd_token" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        return (String) SharedPreferencesUtil.getPersistentData(context, bdToken, "");
    }

    /**
     * Overwrites each listed login cookie with an empty value for its domain instead of removing
     * all cookies, so other WebView cookies are kept.
     */
    public static void clearWebViewCache() {
        CookieManager cm = CookieManager.getInstance();
        cm.setCookie("openapi.baidu.com", "OAUTHSTOKEN=");
        cm.setCookie(".baidu.com", "BAIDUID=");
        cm.setCookie(".baidu.com", "BDUSS=");
        cm.setCookie(".passport.baidu.com", "SAVEUSERID=");
        cm.setCookie(".passport.baidu.com", "HISTORY=");
        cm.setCookie(".passport.baidu.com", "HOSUPPORT=");
        cm.setCookie(".passport.baidu.com", "STOKEN=");
        cm.setCookie(".passport.baidu.com", "PTOKEN=");
    }

    /**
     * Logs out locally: sets the login flag to false and the sort mode back to 0 in one commit,
     * then blanks the cookies. With no current device it returns before doing anything, cookies
     * included. The op_id, name, member and token keys are left as they are.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, 0).edit();
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String is_login_bd_key = "isBdLogin" + hsDeviceBean
                .getUserName() +
                hsDeviceBean.getSn();
        editor.putBoolean(is_login_bd_key, false);
        String sort_mode_key = "sort_mode" + hsDeviceBean.getUserName() + hsDeviceBean.getSn();
        editor.putInt(sort_mode_key, 0);
        editor.commit();
        clearWebViewCache();
    }

    /**
     * Context.MODE_PRIVATE is the same 0 mode the other methods pass, so every method reads and
     * writes one file.
     */
    public static void saveIsBdLogin(Context context, boolean ifLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Context.MODE_PRIVATE).edit();
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String login_bd_key = "isBdLogin" + hsDeviceBean
                .getUserName() + hsDeviceBean.getSn();
        editor.putBoolean(login_bd_key, ifLogin);
        editor.commit();
    }

    /**
     * False when no device is current, when the flag was never saved, or after clearLoginInfo has
     * reset it.
     */
    public static boolean getIsBdLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BD, Context.MODE_PRIVATE);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return false;

        String login_bd_key = "isBdLogin" + hsDeviceBean
                .getUserName() + hsDeviceBean.getSn();
        return sp.getBoolean(login_bd_key, false);
    }

    /**
     * The parameter is a boxed Boolean; passing null throws when putBoolean unboxes it.
     */
    public static void saveIsGuideViewShowed(Context context, Boolean ifLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Context.MODE_PRIVATE).edit();
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return;

        String isGuideViewShowed = "isGuideViewShowed" + hsDeviceBean
                .getUserName() + hsDeviceBean.getSn();
        editor.putBoolean(isGuideViewShowed, ifLogin);
        editor.commit();
    }

    /**
     * False until saveIsGuideViewShowed(true) has run for this user and serial.
     */
    public static boolean getIsGuideViewShowed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BD, Context.MODE_PRIVATE);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) return false;

        String isGuideViewShowed = "isGuideViewShowed" + hsDeviceBean
                .getUserName() + hsDeviceBean.getSn();
        return sp.getBoolean(isGuideViewShowed, false);
    }

    /**
     * Shows a short toast for the codes it recognizes; any other code, CODE_OK included, is only
     * logged with KLog.e, so the user sees nothing.
     */
    public static void handleErrorCode(int code) {
        switch (code) {
            case CODE_AUTH_CODE_ERROR:
                ToastUtil.showShortToast(R.string.auth_code_invalid);
                break;
            case CODE_CONFIG_FILE_ERROR:
                ToastUtil.showShortToast(R.string.config_file_error);
                break;
            case CODE_TASK_FULL:
                ToastUtil.showShortToast(R.string.task_is_full);
                break;
            case CODE_ADD_TASK_FAIL:
                ToastUtil.showShortToast(R.string.add_task_fail);
                break;
            case CODE_LOGIN_INVALID:
                ToastUtil.showShortToast(R.string.log_invalid);
                break;
            case CODE_OPERATION_FAIL:
                ToastUtil.showShortToast(R.string.add_bdtask_suc);
                break;
            case CODE_UPLOAD_FILE_ERROR:
                ToastUtil.showShortToast(R.string.upload_file_error);
                break;
            case CODE_UNKNOWN_ERROR:
                ToastUtil.showShortToast(R.string.unknown_error);
                break;

            case CODE_DISK_LOST:
                ToastUtil.showShortToast(R.string.disk_lost);
                break;
            case CODE_BAIDU_SERER_OFFLINE:
                ToastUtil.showShortToast(R.string.baidu_server_invalid);
                break;

            case CODE_CHOOSE_READ_WRITE_FILE:
                ToastUtil.showShortToast(R.string.choose_read_write_file);
                break;
            case CODE_CDN_SPACE_OVER_LIMIT:
                ToastUtil.showShortToast(R.string.cdn_space_over_limit);
                break;
            default:
                KLog.e("errorCode:" + code);
                break;
        }
    }

    /**
     * Both guards return silently, so callBack is never called when the gateway or the token is
     * empty.
     */
    public static void queryCDNLead(Context context, JsonResponseHandler callBack){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        // Builds <gateway>/rest/1.0/bdpan?access_token=<token>&action=lead_query&op_id=<n>. params
        // stays empty because everything travels in the query string. With no saved op_id this
        // sends op_id=0.
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=lead_query&op_id=" +
                op_id;
        HSH100OKHttp.getInstance().get(context,url, params, callBack);
    }



    /**
     * Same request shape as queryCDNLead, with action=creditearn_query; the token is fetched
     * twice, once for the guard and once for the URL.
     */
    public static void queryCDNState(Context context, JsonResponseHandler callBack){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=creditearn_query" +
                "&op_id=" +
                op_id;
        HSH100OKHttp.getInstance().get(context,url, params, callBack);
    }

    /**
     * Sends action=creditearn_on with space and sharebw appended as decimal ints, e.g. space=10
     * and sharebw=2 give ...&space=10&sharebw=2&op_id=<n>; the values are not checked here.
     */
    public static void setCDNState(Context context, int space, int sharebw , JsonResponseHandler callBack){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=creditearn_on" +
                "&space=" + space +"&sharebw="+sharebw+"&op_id=" +op_id;
        HSH100OKHttp.getInstance().get(context,url, params, callBack);
    }



    /**
     * Same guard and URL pattern, with action=cdnpath_q.
     */
    public static void queryCDNPath(Context context, JsonResponseHandler callBack){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=cdnpath_q" +
                "&op_id=" +
                op_id;
        HSH100OKHttp.getInstance().get(context,url, params, callBack);
    }



    /**
     * Same guard and URL pattern, with action=cdnspace_q.
     */
    public static void queryCDNSpace(Context context, JsonResponseHandler callBack){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=cdnspace_q" +
                "&op_id=" +
                op_id;
        HSH100OKHttp.getInstance().get(context,url, params, callBack);
    }


    /**
     * Returns the last segment when the path splits into three or more parts, the second part when
     * it splits into two, and "" otherwise. "/a/b.txt" splits to ["", "a", "b.txt"] and returns
     * "b.txt". "/a" gives ["", "a"] and returns "a". "a/" splits to ["a"] because trailing empty
     * strings are dropped, so it returns "". A path without "/" returns "". A null path throws.
     */
    public static String getFileNamePath(Context context, String path) {
        String tempPath = "";
        String tempPathMid = "";
        if (!path.contains("/")) {
            return tempPath;
        }
        String[] pathArray = path.split("/");
        if (pathArray.length > 2) {
            tempPath = pathArray[pathArray.length - 1];
            return tempPath;
        }
        if (pathArray.length > 1) {
            tempPathMid = pathArray[1];
        }
        return tempPathMid;
    }

    /**
     * Returns the text after the last "/": "/x/y.mp4" gives "y.mp4" and "x/" gives "". A string
     * without "/" comes back unchanged.
     */
    public static String getCenterNamePath(String path1) {
        String tempPathMid = "";
        if (!path1.contains("/")) {
            return path1;
        }
        int start = path1.lastIndexOf("/") + 1;
        tempPathMid = path1.substring(start, path1.length());
        return tempPathMid;
    }

    /**
     * Until this runs, the static defaults 100 and false stay in effect. In the supported case
     * MAX_TASK_NUIM becomes Integer.MAX_VALUE, so no int count compared against it can exceed it.
     */
    public static void initMaxTaskSize(Context context) {
        if (HSH100Util.isSupportVersion(context, "V1.25.0")) {
            BdPanUtil.SUPPORT_MAX_TASK = true;
            BdPanUtil.MAX_TASK_NUIM = Integer.MAX_VALUE;
        } else {
            BdPanUtil.SUPPORT_MAX_TASK = false;
            BdPanUtil.MAX_TASK_NUIM = 100;
        }
    }

    /**
     * Same guard and URL pattern as the CDN queries, with action=get_current_tasks.
     */
    public static void getCurrentTasks(Context context, JsonResponseHandler callBack) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }

        Long op_id = BdPanUtil.getOpId(context);
        HashMap<String, String> params = new HashMap<>();
        url = url + "/rest/1.0/bdpan" + "?access_token=" + ToolUtils.getH100Token() + "&action=get_current_tasks&op_id=" + op_id;
        HSH100OKHttp.getInstance().get(context, url, params, callBack);
    }
}
