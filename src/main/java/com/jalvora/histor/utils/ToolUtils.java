/*
 * Static helpers, plus a few values shared across the app. The settings "h100AccessToken" and
 * "h100LeadTime", with isSupportMqtt, feed getH100Token and the route checks. lastClickTime backs
 * the debounce, and year records the last group header. Settings go through SharedPreferencesUtil,
 * and the phone's id through getMyUUID. View methods must run on the main thread, which
 * runOnUiThread and MAIN_HANDLER reach, while testMqttSpeed blocks and belongs on a worker thread.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;
import com.jalvora.histor.ui.activities.HSFileSelectLocationActivity;
import com.jalvora.histor.ui.search.HSSearchActivity;
import com.jalvora.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers every screen calls: the device access token, network state and remote routes, dates and
 * sizes for display, the phone's identity, and opening the search and file-location screens.
 */
public class ToolUtils {

    private static final String TAG = "ToolUtils";
    /**
     * Bound to the main looper; runOnUiThread and showToast use it to reach the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** 两次点击的最小间隔 */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Settings key in the persistent file, so the phone's id survives clearAllData and
     * clearAllH100Data.
     */
    private static final String UUID_KEY = "phone_uuid";
    private static final String ZIP_UUID_KEY = "zip_uuid";
    /**
     * Relative to the external storage root: "<root>/histor/.uuid".
     */
    private static final String UUID_FILE = "histor" + File.separator + ".uuid";

    /** 设备固件是否支持MQTT通道（V1.10.0_Build_181212及以上），登录或切换设备时更新 */
    public static boolean isSupportMqtt;
    /** 上次formatDateCustom得到的年份，列表重建前置空 */
    public static String year;

    /**
     * One time for all callers of isFastDoubleClick(), so a tap on any view within the interval
     * after another counts as fast.
     */
    private static long lastClickTime;

    // ---------------------------------------------------------------- token and requests

    /**
     * The access_token every device call carries: md5("access_token code" + t) + ":" + t, where t
     * is the device's time in seconds (this phone's time plus the offset "h100LeadTime" that the
     * login stored). A user of a multi-user device (one with a user id) adds ":" and the user id
     * as six digits, which makes the token 7 characters longer. Empty before the first login.
     */
    public static String getH100Token() {
        Context context = HSApplication.getContext();
        // A token code stored as anything but a String reads back as "", and the token is then
        // empty.
        String code = (String) SharedPreferencesUtil.getH100Param(context, "h100AccessToken", "");
        if (isEmpty(code)) {
            return "";
        }
        long leadTime = 0;
        // The offset must be stored as text: a number under this key does not match the String
        // default and reads as "0". Text that does not parse is logged, and the offset stays 0.
        String lead = (String) SharedPreferencesUtil.getH100Param(context, "h100LeadTime", "0");
        try {
            leadTime = Long.parseLong(lead.trim());
        } catch (NumberFormatException e) {
            KLog.e(TAG, "h100LeadTime: " + lead);
        }
        // Example: phone time 1,700,000,000 s and offset "30" give t = 1,700,000,030, and the
        // token is 32 hex digits followed by ":1700000030".
        long time = System.currentTimeMillis() / 1000 + leadTime;
        String token = md5Encrypt(code + time) + ":" + time;
        // The suffix depends on the current device's user id; a serial unknown to HSDeviceInfo
        // gives a token without one.
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String userId = device == null ? null : device.getUserId();
        if (!isEmpty(userId)) {
            token = token + ":" + userIdSuffix(userId);
        }
        return token;
    }

    /**
     * Numeric ids are zero-padded to six digits: "42" gives "000042", while 1234567 keeps all
     * seven digits. Other ids are left-padded with zeros and cut to their last six characters, so
     * "ab" gives "0000ab".
     */
    private static String userIdSuffix(String userId) {
        try {
            return String.format(Locale.US, "%06d", Integer.parseInt(userId.trim()));
        } catch (NumberFormatException e) {
            String padded = "000000" + userId;
            return padded.substring(padded.length() - 6);
        }
    }

    public static String md5Encrypt(String text) {
        try {
            // Hashes the UTF-8 bytes; the result is always 32 lowercase hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the byte to its 0 to 255 value, so each byte prints as exactly
                // two hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure here, including a missing MD5 provider, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The time_zone the H90/H101 login takes: "GMT+08:00" gives "UTC%2B8", "GMT-05:30" gives
     * "UTC-5:30" (the "+" is sent encoded).
     */
    public static String getTimeZone(String gmt) {
        String zone = gmt == null ? "" : gmt.replace("GMT", "").replace("UTC", "").trim();
        if (zone.isEmpty()) {
            return "UTC";
        }
        // With no sign the first character is a digit and the text is read whole, so "8" also
        // gives "UTC%2B8".
        char sign = zone.charAt(0);
        String rest = (sign == '+' || sign == '-') ? zone.substring(1) : zone;
        String[] parts = rest.split(":");
        int hours = 0;
        int minutes = 0;
        try {
            // A part that is not a number is logged; whatever parsed before it stays, and with
            // both at 0 the result is "UTC".
            hours = Integer.parseInt(parts[0]);
            if (parts.length > 1) {
                minutes = Integer.parseInt(parts[1]);
            }
        } catch (NumberFormatException e) {
            KLog.e(TAG, "time zone: " + gmt);
        }
        if (hours == 0 && minutes == 0) {
            return "UTC";
        }
        // Minutes are padded to two digits and left out when zero: "+05:30" gives "UTC%2B5:30",
        // and "-03:00" gives "UTC-3".
        return "UTC" + (sign == '-' ? "-" : "%2B") + hours + (minutes != 0 ? ":" + String.format(Locale.US, "%02d", minutes) : "");
    }

    /**
     * Builds a query string in the map's iteration order: {a=1, b=2} gives "?a=1&b=2", and a null
     * or empty map gives "". Keys and values are appended by their toString, unchanged.
     */
    public static String mapToString(Map params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                builder.append(builder.length() > 0 ? "&" : "?");
                builder.append(key).append("=").append(params.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * BaseOne (the vendor's cloud proxy) routes device calls once the server gave a proxy address
     * and BaseOne is switched on, unless the device was reached on the LAN.
     */
    public static boolean isCanUseBaseOne() {
        // The switch defaults to on and lives in the persistent file, so removing a device does
        // not reset it. A non-empty FileConstants.deviceIp is also required, and the "sadp"
        // connect mode rules the route out.
        boolean open = (Boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "open_baseone_server", true);
        return open && !isEmpty(FileConstants.deviceIp) && !"sadp".equals(HSApplication.CONNECT_MODE);
    }

    /**
     * The MQTT tunnel routes device calls when the firmware supports it and it is switched on,
     * unless the device was reached on the LAN.
     */
    public static boolean isCanUseMqtt() {
        // Unlike BaseOne, the switch defaults to off, and isSupportMqtt must have been set for the
        // current device.
        boolean open = (Boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "open_mqtt_server", false);
        return isSupportMqtt && open && !"sadp".equals(HSApplication.CONNECT_MODE);
    }

    /**
     * 当前手机网络类型：wifi、mobile、none
     */
    public static String getConnectType() {
        return HSWIFIUtil.getAPNType();
    }

    public static boolean isMoblieNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Counts only a connected TYPE_MOBILE network; Wi-Fi and ethernet give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // Goes through the application context so the lookup never holds an activity; a missing
        // service means no network info.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 停止P2P（TUTK、Zenvivio）连接：局域网连上或重新连接前调用
     */
    public static void stopEasyConnRunning() {
        TutkConnect.getInstance().stopConnect();
        ZenvivioConnect.getInstance().stopConnect();
    }

    /**
     * 测试当前连接方式的请求速度，结果写入日志
     * @param type 1 mqtt、2 baseOne、3 tutk、4 zenvivio、5 灰度开关
     */
    public static void testSpeed(int type) {
        // Runs on its own thread so the caller is not blocked.
        new Thread(new CounterRunnable(3, type)).start();
    }

    /**
     * A get_space call through the MQTT tunnel; a failed reply is recorded as the fail reason.
     */
    public static void testMqttSpeed(HSFeedBackBean.RequireFailInfo requireFailInfo) throws IOException {
        // Without a saved HTTP gateway nothing is sent, and the reason is recorded instead.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (isEmpty(gateway)) {
            requireFailInfo.setReqFailReason("no gateway");
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .build();
        Request request = new Request.Builder()
                .url(gateway + "/rest/1.0/quota?action=get_space&access_token=" + getH100Token())
                .build();
        // execute blocks until the reply or a 15-second timeout, so this must run off the main
        // thread. An IOException reaches the caller without a reason being set.
        Response response = client.newCall(request).execute();
        try {
            // A successful reply leaves requireFailInfo untouched.
            if (!response.isSuccessful()) {
                requireFailInfo.setReqFailReason("fail status=" + response.code());
            }
        } finally {
            // Closing in finally releases the connection whether or not a reason was set.
            response.close();
        }
    }

    /**
     * 检查是否有记录的连接错误：有则把最新一条交给意见反馈（随反馈上传）
     */
    public static void checkHasConnError() {
        // Only whether a file exists matters here; its contents are not read.
        File newest = newestLog(FileConstants.CONN_ERROR_PATH);
        if (newest != null) {
            KLog.d(TAG, "connect errors recorded in " + newest.getName());
            FileUtil.saveConnectError2File(null, true, false);
        }
    }

    /**
     * 检查Zenvivio修复结果：最新一条记录为"0"时修复失败，记入意见反馈
     */
    public static void checkHasRepair() {
        File newest = newestLog(FileConstants.ZENVIVIO_REPAIR_PATH);
        if (newest == null) {
            return;
        }
        String last = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(newest));
            try {
                String line;
                // Reads to the end and keeps the last non-blank line, so trailing empty lines
                // don't hide the result.
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        last = line.trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            KLog.e(TAG, "checkHasRepair: " + e.getMessage());
        }
        // Example: a last line "repair 0" matches, while "repair 10" does not, as the space must
        // come right before the final 0. A read error leaves last null, and nothing is recorded.
        if (last != null && last.endsWith(" 0")) {
            FileUtil.saveConnectError2File(null, true, false);
        }
    }

    private static File newestLog(String folder) {
        // listFiles gives null for a missing folder, which yields null. Sub-folders are skipped,
        // and among equal times the first file listed wins.
        File[] files = new File(folder).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    // ---------------------------------------------------------------- screens

    /**
     * 打开搜索页：H系列设备固件V1.10.0及以上用新搜索页，否则用可搜索各设备的旧搜索页
     * @param type 搜索类型（0图片 1视频 2音乐 3文档 4全部）
     */
    public static void startSearchActivity(Context context, ArrayList<Integer> deviceList, String path, int type) {
        // For the W100 the version check is skipped, and the old search screen always opens.
        boolean newSearch = HSApplication.CURRENT_DEVICE != R.string.device_w100
                && HSH100Util.isSupportVersion(context, "V1.10.0");
        Intent intent = new Intent(context, newSearch ? HSNewSearchActivity.class : HSSearchActivity.class);
        intent.putIntegerArrayListExtra("mDeiviceList", deviceList);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        // Starting an activity from a non-Activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开复制/移动的目标位置选择页
     * @param preItem     源设备（字符串资源id）
     * @param currentItem 目标设备，为null时与源设备相同
     */
    public static void gotoFileSelectLocation(Context context, ArrayList<Integer> deviceList, int preItem, Integer currentItem,
                                              boolean isRefresh, HSFileManager.FileOperationType type, int requestCode) {
        Intent intent = new Intent(context, HSFileSelectLocationActivity.class);
        intent.putExtra("type", type);
        intent.putIntegerArrayListExtra("mDeiviceList", deviceList);
        intent.putExtra("preItem", preItem);
        // A null target means the same device as the source.
        intent.putExtra("currentItem", currentItem == null ? preItem : currentItem);
        intent.putExtra("isRefresh", isRefresh);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // From a non-Activity context no result comes back under requestCode.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- ui helpers

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; otherwise it is queued and
        // runs later, so callers cannot rely on its effects right after the call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Shows text for the given number of milliseconds.
     */
    public static void showToast(Context context, String text, long duration) {
        // The application context keeps the toast from holding on to a finished activity.
        final Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
        // The toast is shown with the long duration and cancelled after duration ms.
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: clicks at 1,000 and 1,300 ms are 300 ms apart, under 500, so the second is
        // fast. The time is stored even for a fast click, so taps every 400 ms keep counting as
        // fast.
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * @param lastClickTime the caller's time of its last handled click
     */
    public static boolean isFastDoubleClick(long lastClickTime) {
        // Stores no time; the caller keeps and updates its own.
        return System.currentTimeMillis() - lastClickTime < FAST_CLICK_INTERVAL;
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // requestLayout makes the new margins take effect on the next layout pass.
            view.requestLayout();
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; 0 when it is not defined.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static View getListViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // Example: first visible position 10 with 5 children gives last 14, and position 12 maps
        // to child 2.
        int last = first + listView.getChildCount() - 1;
        if (listView.getAdapter() == null || position < 0 || position >= listView.getAdapter().getCount()) {
            return null;
        }
        if (position < first || position > last) {
            // An off-screen row is built fresh by the adapter with no recycled view; it is
            // detached and is not what the list shows.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /**
     * 定位到的条目背景闪烁提示
     */
    public static void itemBgAnim(RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setBackgroundColor(ContextCompat.getColor(layout.getContext(), R.color.more_color));
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
        // Four passes of 400 ms (the first plus three reversed repeats) fade 1, 0.3, 1, 0.3, 1
        // over 1.6 s, after which the highlight colour is removed.
        animation.setDuration(400);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        final RelativeLayout target = layout;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(animation);
    }

    /**
     * 向上移出的动画
     */
    public static Animation outAnim() {
        // Slides the view up by its own full height over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(300);
        // fillAfter keeps it drawn at the end position; its layout position does not change.
        animation.setFillAfter(true);
        return animation;
    }

    public static void showSoftInputFromWindow(Context context, EditText editText) {
        // The view must be focusable and focused, or showSoftInput has no target.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        // With no focused view there is no window token, and nothing is hidden.
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 将文本中的关键字标色
     */
    public static CharSequence signKeyWordTextView(Context context, String text, String keyword, int colorRes) {
        return signKeyWordTextView(context, text, new String[]{keyword}, colorRes);
    }

    public static CharSequence signKeyWordTextView(Context context, String text, String[] keywords, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || keywords == null) {
            return builder;
        }
        int color = ContextCompat.getColor(context, colorRes);
        // Matching ignores case by lowercasing both sides with the phone's locale; spans go on the
        // original text at the same indices.
        String lower = text.toLowerCase(Locale.getDefault());
        for (String keyword : keywords) {
            if (isEmpty(keyword)) {
                // An empty keyword would match at every index without advancing, so it is skipped.
                continue;
            }
            String key = keyword.toLowerCase(Locale.getDefault());
            int index = lower.indexOf(key);
            while (index >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Matches do not overlap: "aaa" with "aa" colours only the first two letters.
                index = lower.indexOf(key, index + key.length());
            }
        }
        return builder;
    }

    // ---------------------------------------------------------------- text and paths

    public static boolean isEmpty(String text) {
        // Only null and zero length count as empty; "  " does not.
        return text == null || text.length() == 0;
    }

    /**
     * 路径是否以"/"结尾
     */
    public static boolean islastIndexEquals(String path) {
        return path != null && path.endsWith("/");
    }

    public static int findKeyCount(String text, String key) {
        if (isEmpty(text) || isEmpty(key)) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(key);
        while (index >= 0) {
            count++;
            // Counts matches that do not overlap: "/a/b/" with "/" gives 3.
            index = text.indexOf(key, index + key.length());
        }
        return count;
    }

    /**
     * Like findKeyCount, but a trailing separator of a folder path is not counted, so
     * "/mnt/disk_a/a" and "/mnt/disk_a/a/" are at the same depth.
     */
    public static int findProtectKeyCount(String path, String key) {
        if (path != null && key != null && path.endsWith(key)) {
            // Only one trailing key is cut: "/mnt/disk_a/a/" becomes "/mnt/disk_a/a", with 3
            // separators, the same as the path without the slash.
            path = path.substring(0, path.length() - key.length());
        }
        return findKeyCount(path, key);
    }

    /**
     * Index of the n-th occurrence of key in text, 0 when there are fewer.
     */
    public static int getCharacterPosition(String text, String key, int n) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            // Example: "a/b/c" with "/" and n = 2 finds 1 and then 3. Searching from index + 1
            // lets matches of longer keys overlap. With n of 0 or less the loop does not run and
            // -1 is returned.
            index = text.indexOf(key, index + 1);
            if (index < 0) {
                return 0;
            }
        }
        return index;
    }

    /**
     * 用户密码规则：8-16位单字节字符（与管理员、WiFi密码的规则一致）
     */
    public static boolean isPasswordValid(String password) {
        // Every character must be printable ASCII other than space, 8 to 16 of them: "abc12345"
        // passes, "abc 1234" and "abc123" fail.
        return password != null && Pattern.matches("^[\\x21-\\x7e]{8,16}$", password);
    }

    /**
     * 相册名：非空，且不含重命名时不允许的字符（RegexUtil.RENAME）
     */
    public static boolean checkNameValid(String name) {
        // A name of only whitespace counts as empty.
        if (isEmpty(name) || name.trim().length() == 0) {
            return false;
        }
        // find rejects the name when RegexUtil.RENAME matches anywhere in it, not only the whole
        // name.
        return !Pattern.compile(RegexUtil.RENAME).matcher(name).find();
    }

    /**
     * Latin letters of a name for sorting and search: Chinese characters become their pinyin,
     * everything lower case, spaces removed.
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        try {
            // On a system without this class the lookup fails with an Error rather than an
            // Exception, which is why Throwable is caught. Example: "My Photos" gives "myphotos".
            android.icu.text.Transliterator transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
            return transliterator.transliterate(text).replace(" ", "");
        } catch (Throwable e) {
            // The fallback only lowercases: spaces stay, and Chinese characters are kept as they
            // are.
            return text.toLowerCase(Locale.getDefault());
        }
    }

    public static String turnPercent(int percent) {
        return percent + "%";
    }

    // ---------------------------------------------------------------- dates

    public static String dateToString(long millis, String pattern) {
        // A new formatter for each call, as SimpleDateFormat is not thread-safe; output uses the
        // phone's locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String dateToTimeZoneString(long millis, String pattern, String timeZoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!isEmpty(timeZoneId)) {
            // An empty id keeps the phone's zone; an unknown id gives GMT, as TimeZone.getTimeZone
            // does.
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(new Date(millis));
    }

    public static long date2TimeStamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not match the pattern gives 0.
            return 0;
        }
    }

    public static String getNowDate(String pattern) {
        return dateToString(System.currentTimeMillis(), pattern);
    }

    public static String getCurrentTime() {
        return getNowDate("yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long millis) {
        return dateToString(millis, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String parseMillisToDate(long millis) {
        return dateToString(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * @param unixTime seconds since 1970 (device times), as a number or its text
     */
    public static String parseUnixMillisToDate(Object unixTime) {
        // Text that is not a whole number throws NumberFormatException to the caller.
        long seconds = unixTime instanceof Number ? ((Number) unixTime).longValue() : Long.parseLong(String.valueOf(unixTime));
        return parseMillisToDate(seconds * 1000);
    }

    /**
     * @param seconds a device time (seconds since 1970)
     */
    public static String parseTimeToYMD(long seconds, String pattern) {
        return dateToString(seconds * 1000, pattern);
    }

    public static String paserStimeToYMD(int seconds) {
        // 1000L makes the product a long; int arithmetic would overflow past about 2.1 million
        // seconds.
        return dateToString(seconds * 1000L, "yyyy-MM-dd");
    }

    public static String paserStimeToYMD(long seconds, String pattern) {
        return dateToString(seconds * 1000, pattern);
    }

    /**
     * @param millis a file time in milliseconds (the file items hold device times already turned to milliseconds)
     */
    public static String dataTransferForW100(long millis, String pattern) {
        return dateToString(millis, pattern);
    }

    public static String dataTransferForW100(String millis, String pattern) {
        try {
            return dataTransferForW100(Long.parseLong(millis.trim()), pattern);
        } catch (NumberFormatException e) {
            // Text that is not a number comes back unchanged instead of a formatted date.
            return millis;
        }
    }

    /**
     * Time of an H100i item: today shows only the clock, other days the pattern. Times in
     * seconds (device values, below 10^11) and in milliseconds are both taken.
     */
    public static String dataTransferForH100i(Context context, long time, String pattern) {
        // Values below 10^11 are taken as seconds: 1,700,000,000 becomes 1,700,000,000,000 ms,
        // while millisecond values are already above the limit.
        long millis = time < 100000000000L ? time * 1000 : time;
        // "Today" is decided by comparing yyyyMMdd texts in the phone's time zone.
        if (dateToString(millis, "yyyyMMdd").equals(getNowDate("yyyyMMdd"))) {
            return dateToString(millis, "HH:mm");
        }
        return dateToString(millis, pattern);
    }

    /**
     * Group header of a day given as "yyyyMMdd": the year is left out for the current year.
     */
    public static String formatDateCustom(Context context, String date, boolean isZh) {
        Date day;
        try {
            // Parsed with the US locale so the digits read the same whatever the phone's language.
            day = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date);
        } catch (ParseException e) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // Sets the static year on every successful parse; a parse failure leaves it as it was.
        year = String.valueOf(calendar.get(Calendar.YEAR));
        boolean thisYear = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String pattern;
        if (isZh) {
            pattern = thisYear ? "M月d日" : "yyyy年M月d日";
        } else {
            pattern = thisYear ? "MMM d" : "MMM d, yyyy";
        }
        // The locale follows isZh, not the phone: CHINA for the Chinese pattern, ENGLISH for the
        // month abbreviations.
        return new SimpleDateFormat(pattern, isZh ? Locale.CHINA : Locale.ENGLISH).format(day);
    }

    // ---------------------------------------------------------------- sizes

    public static String formatSize(Context context, float size) {
        // The fraction is cut off, and Formatter picks the unit for the context's locale.
        return Formatter.formatFileSize(context, (long) size);
    }

    /**
     * @param memSize memory in MB, as the device reports it
     */
    public static String formatMemorySize(Context context, int memSize) {
        // Example: 2048 gives "2GB", while 1536 and 512 stay "1536MB" and "512MB".
        if (memSize >= 1024 && memSize % 1024 == 0) {
            return memSize / 1024 + "GB";
        }
        return memSize + "MB";
    }

    /**
     * 手机存储：可用 x / 总共 y
     */
    public static String getLocalCapacity() {
        return capacityOf(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * U盘：可用 x / 总共 y，未插入时为空
     */
    public static String getUDiskCapacity() {
        String path = JalvoraSharedPreference.getInstance().getUpath();
        // An unset path, or one that does not exist, gives "" instead of a capacity.
        return isEmpty(path) || !new File(path).exists() ? "" : capacityOf(path);
    }

    /**
     * The cloud storage replies carry no quota that the app keeps, so its root shows no capacity.
     */
    public static String getCloudCapacity() {
        return "";
    }

    private static String capacityOf(String path) {
        Context context = HSApplication.getContext();
        try {
            StatFs statFs = new StatFs(path);
            // StatFs throws IllegalArgumentException for a path it cannot read, which gives "".
            return context.getString(R.string.available) + " " + formatSize(context, statFs.getAvailableBytes())
                    + " / " + context.getString(R.string.total) + " " + formatSize(context, statFs.getTotalBytes());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String getCacheSize(Context context, File file) {
        return formatSize(context, FileUtil.getFolderSize(file));
    }

    /**
     * 清除图片缓存：Glide内存与磁盘缓存，以及缓存目录下的文件
     */
    public static void clearImageAllCache(final Context context, final String path) {
        // Glide clears its memory cache on the main thread and its disk cache off it, hence the
        // split between the two threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
                // Removes the folder's contents but keeps the folder itself.
                deleteChildren(new File(path));
            }
        }).start();
    }

    private static void deleteChildren(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Folders are emptied before they are deleted, since File.delete fails on a folder
            // that is not empty; failed deletes are ignored.
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }

    // ---------------------------------------------------------------- app and phone identity

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo(HSApplication.getContext());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前设备的固件版本
     */
    public static String getFirmareVersion() {
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        return device == null ? null : device.getFirmwareVersion();
    }

    public static String getMsgId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 手机名称，如"Xiaomi Mi 8 SE"
     */
    public static String getPhoneName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        // Example: brand "acme" with model "Acme X1" gives "Acme X1", and with model "X1" gives
        // "acme X1"; the check ignores case.
        if (model.toLowerCase(Locale.US).startsWith(brand.toLowerCase(Locale.US))) {
            return model;
        }
        return brand + " " + model;
    }

    public static String GetPhoneName() {
        return getPhoneName();
    }

    /**
     * 手机名称去掉文件名中不允许的字符
     */
    public static String getRegexPhoneName() {
        // Removes \ / : * ? " < > |, none of which a file name may contain.
        return getPhoneName().replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * 相册备份在设备上的文件夹名：来自 <手机名>
     */
    public static String getAlbumBackupName() {
        return HSApplication.getContext().getString(R.string.from) + " " + getRegexPhoneName();
    }

    public static String getWechatBackupName() {
        return HSApplication.getContext().getString(R.string.wechat_backup) + " " + getRegexPhoneName();
    }

    /**
     * The phone's identity towards the devices (backup folders, copy tasks): generated once, kept
     * in the settings and in a file on the shared storage so that a reinstall keeps it.
     */
    public static synchronized String getMyUUID(Context context) {
        // The id is looked up in the settings, then in the file on shared storage, and otherwise
        // made new as 32 hex digits. Whichever is found is stored in the settings; the file itself
        // is written only by saveUuidToSDcard.
        String uuid = (String) SharedPreferencesUtil.getPersistentData(context, UUID_KEY, "");
        if (isEmpty(uuid)) {
            uuid = readUuidFromSDcard();
            if (isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPreferencesUtil.setPersistentData(context, UUID_KEY, uuid);
        }
        return uuid;
    }

    public static String getUUID(Context context) {
        return getMyUUID(context);
    }

    /**
     * Identifies this app's decompress jobs in the device's decompress reports.
     */
    public static synchronized String getZipUUID(Context context) {
        String uuid = (String) SharedPreferencesUtil.getPersistentData(context, ZIP_UUID_KEY, "");
        if (isEmpty(uuid)) {
            // Keeps the dashes, so this id has 36 characters, unlike the 32 from getMyUUID.
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.setPersistentData(context, ZIP_UUID_KEY, uuid);
        }
        return uuid;
    }

    public static void saveUuidToSDcard(String uuid) {
        File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Replaces any earlier file with just the id; failures are logged and otherwise
            // ignored.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(uuid.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            KLog.e(TAG, "saveUuidToSDcard: " + e.getMessage());
        }
    }

    private static String readUuidFromSDcard() {
        File file = new File(Environment.getExternalStorageDirectory(), UUID_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                // Only the first line is read, trimmed; a missing or unreadable file gives null.
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether the video category list starts with the iQiyi folder row, which shifts its indexes
     * by one. No list in the app adds that row (VideoDataRepository.hasIQiYiFolder answers the
     * same), so the indexes are never shifted.
     */
    public static boolean hasIQiYiFolder(Context context) {
        return false;
    }

    // ---------------------------------------------------------------- logs

    /**
     * 日志文件名：类型_日期.log
     */
    public static String getLogName(RequestConstans.ReportType type) {
        // Example: CRASH gives "CRASH_", then today's yyyyMMdd, then ".log", so there is one file
        // per type and day.
        return type.name() + "_" + getNowDate("yyyyMMdd") + ".log";
    }

    public static String getLogPath(RequestConstans.ReportType type) {
        // Any type not listed, FEEDBACK among them, falls to the MQTT error folder.
        switch (type) {
            case CRASH:
                return FileConstants.CRASH_PATH;
            case ANR:
                return FileConstants.ANR_FILE_PATH;
            case CONNERROR:
                return FileConstants.CONN_ERROR_PATH;
            case MQTT_SPEED:
                return FileConstants.MQTT_SPEED_PATH;
            case MQTT_INVALID:
                return FileConstants.MQTT_INVALID_PATH;
            case MQTT_Capability:
                return FileConstants.MQTT_Capability_PATH;
            case MQTT_REQUIRE_FAIL:
                return FileConstants.MQTT_REQUIRE_FAIL_PATH;
            case ZENVIVIO_REPAIR:
                return FileConstants.ZENVIVIO_REPAIR_PATH;
            default:
                return FileConstants.MQTT_ERROR_PATH;
        }
    }

    /**
     * 记录日志上传过程，写入测试连接日志
     */
    public static void writeTestLog(String text) {
        // Prefixes the entry with the current time, to the second.
        FileUtil.writeConent2File(getCurrentTime() + " " + text, FileConstants.TEST_CONNECT_PATH, RequestConstans.ReportType.FEEDBACK);
    }
}
