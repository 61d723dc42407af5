package com.jalvora.histor.network.mqtt.util;

import android.text.TextUtils;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.socks.library.KLog;

//从网络请求中截取url

public class HSUrlUtil {
    public static final String ACTION_SIGN = "action=";
    public static final String QUESTION_MARK = "?";
    public static final String HTTP_PREFIX = "http://";
    public static final String SINGLE_SLASH = "/";
    public static final String DOUBLE_SLASH = "//";
    public static final String HTTPS_PREFIX = "https://";
    public static final String AND_SIGN = "&";
    public static final String LOCAL_HOST = "127.0.0.1";

    public static void main(String[] args) {
    }

    //从网络请求的url中解析出category和action
    public static String parseUrlParams(String url) {
        if (url.length() <= 0) {
            return null;
        }
        String category = null;
        if (url.contains(QUESTION_MARK)) {
            String str = url.substring(0, url.indexOf(QUESTION_MARK));
            String queryStr = url.substring(url.indexOf(QUESTION_MARK));
            if (str.contains(SINGLE_SLASH)) {
                category = str.substring(str.lastIndexOf(SINGLE_SLASH) + 1);
            }
            if (queryStr.contains(ACTION_SIGN)) {
                queryStr = queryStr.substring(queryStr.indexOf(ACTION_SIGN));
                String action = queryStr;
                // queryStr now begins at "action=", so the first "&" ends the value; without one
                // the value runs to the end.
                if (queryStr.contains(AND_SIGN)) {
                    action = queryStr.substring(queryStr.indexOf(ACTION_SIGN) + ACTION_SIGN.length(), queryStr.indexOf(AND_SIGN));
                } else {
                    action = queryStr.substring(queryStr.indexOf(ACTION_SIGN) + ACTION_SIGN.length());
                }
                return category + action;
            }
        }
        return null;
    }

    //从网络请求的url中解析出category
    public static String parseCategory(String url) {
        if (url.length() <= 0) {
            return null;
        }
        String category = null;
        if (url.contains(QUESTION_MARK)) {
            String str = url.substring(0, url.indexOf(QUESTION_MARK));
            if (str.contains(SINGLE_SLASH)) {
                category = str.substring(str.lastIndexOf(SINGLE_SLASH) + 1);
            }
        }
        return category;
    }

    //从网络请求的url中解析出action
    public static String parseAction(String url) {
        if (url.length() <= 0) {
            return null;
        }
        if (url.contains(QUESTION_MARK)) {
            // Same extraction as in parseUrlParams without the category: "?a=1&action=del" yields
            // "del".
            String queryStr = url.substring(url.indexOf(QUESTION_MARK), url.length());
            if (queryStr.contains(ACTION_SIGN)) {
                queryStr = queryStr.substring(queryStr.indexOf(ACTION_SIGN));
                String action = queryStr;
                if (queryStr.contains(AND_SIGN)) {
                    action = queryStr.substring(queryStr.indexOf(ACTION_SIGN) + ACTION_SIGN.length(), queryStr.indexOf(AND_SIGN));
                } else {
                    action = queryStr.substring(queryStr.indexOf(ACTION_SIGN) + ACTION_SIGN.length());
                }
                return action;
            }
        }
        return null;
    }

    //远程url替换为本地url
    public static String replaceURL(boolean isLongHttp, String url, String header) {
        String prefix = null;
        int port = 0;
        if (url.contains(DOUBLE_SLASH)) {
            prefix = url.substring(0, url.indexOf(DOUBLE_SLASH) + DOUBLE_SLASH.length());
            // For http the long-connection port wins, then the plain port when header is null,
            // otherwise the speed port; https has its own port, and any other scheme is only
            // logged, which leaves port 0.
            if (HTTP_PREFIX.equals(prefix)) {
                if (isLongHttp) {
                    port = HSMqttSocketServer.getInstance().getLongHttpSocketPort();
                } else if (header == null) {
                    port = HSMqttSocketServer.getInstance().getHttpSocketPort();
                } else {
                    port = HSMqttSocketServer.getInstance().getSpeedHttpSocketPort();
                }
            } else if (HTTPS_PREFIX.equals(prefix)) {
                port = HSMqttSocketServer.getInstance().getHttpsSocketPort();
            } else {
                KLog.e("jwfreplaceURL", "URL错误");
            }
            String suffix = url.substring(prefix.length());
            if (suffix.contains(SINGLE_SLASH)) {
                suffix = suffix.substring(suffix.indexOf(SINGLE_SLASH));
                return prefix + LOCAL_HOST + ":" + port + suffix;
            }
        }
        return null;
    }

    //远程url替换为设备地址url
    public static String replaceURL(String url) {
        String prefix = null;
        if (url.contains(DOUBLE_SLASH)) {
            prefix = url.substring(0, url.indexOf(DOUBLE_SLASH) + DOUBLE_SLASH.length());
            if (FileConstants.deviceIp == null) {
                return url;
            }
            String suffix = url.substring(prefix.length());
            if (suffix.contains(SINGLE_SLASH)) {
                suffix = suffix.substring(suffix.indexOf(SINGLE_SLASH));
                // The scheme is always https with deviceIp:devicePort. "&PROXY_TARGET=" is
                // appended with the serial of HSDeviceInfo.ADDING_DEVICE when that device exists
                // and has a non-empty serial, otherwise with CURRENT_SN.
                String result = HTTPS_PREFIX + FileConstants.deviceIp + ":" + FileConstants.devicePort + suffix + "&PROXY_TARGET=" + (HSDeviceInfo.ADDING_DEVICE == null || TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn()) ? HSDeviceInfo.CURRENT_SN : HSDeviceInfo.ADDING_DEVICE.getSn());
                KLog.e("replaceURL", result);
                return result;
            }
        }
        return null;
    }
}
