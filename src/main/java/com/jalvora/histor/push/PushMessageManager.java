/*
 * Singleton that handles the app-side push work for JPush. It opens MainActivity from a tapped
 * notification and registers the basic and custom notification styles under builder ids 1 and 2.
 * It posts local notifications only while the app is in the background, formats intent extras for
 * logs, and reports the registration id with a language code to the saved gateway. JPushReceiver
 * calls into it from broadcasts, and each sendRegisterId call overwrites both string fields.
 */
package com.jalvora.histor.push;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.NotificationUtils;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
	private static final String TAG = "JPUSH";
    private String mH100AccessToken;
    private String mSaveGateway;

    /**
     * Holder idiom: the instance is built on the first getInstance call, when the JVM initializes
     * LazyHolder, with no explicit locking.
     */
    private static class LazyHolder {
		private static final PushMessageManager INSTANCE = new PushMessageManager();
	}
	private PushMessageManager() {

	}
	public static final PushMessageManager getInstance() {
		return LazyHolder.INSTANCE;
	}
	/**
     * 	open MainActivity with the notification extras
     */

	public void openNotification(Context context, Bundle bundle ) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.putExtras(bundle);
		// NEW_TASK is required when an activity is started from a non-activity context such as a
		// receiver. CLEAR_TOP finishes any activities above an existing MainActivity in the task.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mainIntent);
	}

	// 自定义通知样式 (builder id 2)
	private void setStyleCustom(Activity activity) {
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(activity,
				R.layout.customer_notitfication_layout, R.id.icon, butterknife.R.id.title, R.id.text);
		builder.layoutIconDrawable = R.mipmap.icon;
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}

	// 设置默认的通知样式 (builder id 1)
	public void setStyleBasic(Context context) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.mipmap.icon;
		// 设置通知后自动清除
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND;// 设置通知时提示声音
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	public void sendContactBackUpNotification(Context context) {
		// Nothing is shown while the app is in the foreground. The same backup-finished string
		// serves as both title and text.
		if (HSApplication.isForeground)
			return;
		NotificationUtils notificationUtils = new NotificationUtils(context);
		String backup = context.getString(R.string.contact_backup_finish);
		notificationUtils.sendNotification(context, backup, backup, R.mipmap.icon);
	}

	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Each key adds one line of the form key:..., value:.... The notification id is read
			// as an int and the connection flag as a boolean.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
	        else if(key.equals("cn.jpush.android.EXTRA")){
				// A missing or empty extra is logged and skipped, so it adds no line.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// Each JSON field becomes its own line. For the extra {"a":"1","b":"2"} the
					// output gains key:cn.jpush.android.EXTRA, value: [a - 1], then the same for
					// b. Malformed JSON logs an error, and the loop moves on to the next bundle
					// key.
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
	/**
	 * show the custom message as a notification when the app is in background
	 */
	public void processCustomMessage(Context context, String title, String text) {
		// Custom messages produce no notification while the app is in the foreground.
		if (HSApplication.isForeground)
			return;
		NotificationUtils notificationUtils = new NotificationUtils(context);
		notificationUtils.sendNotification(context, title, text, R.mipmap.icon);


	}
	public void sendRegisterId(Context context, String registerId) {
		KLog.e("wh","======sendregisterid");
		mH100AccessToken = ToolUtils.getH100Token();

		mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

		String language = getLanguage();

		Map<String, String> params = new HashMap<>();
		params.put("access_token", mH100AccessToken);
		params.put("action", "phoneid");
		params.put("registerid", registerId);
		params.put("language", language);
		// Without a saved HTTP gateway there is no address to send to, so the method returns
		// before any request is made.
		if (mSaveGateway == null || mSaveGateway.length() == 0) {
			return;
		}

		// A GET to the gateway's /rest/1.1/config with action phoneid. A reply code of 0 is only
		// logged, and a failure is logged without any retry.
		HSH100OKHttp.getInstance().get(context, mSaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
			@Override public void onSuccess(int code, JSONObject response) {
				try {
					if ( 0 == response.getInt("code")) {
						KLog.e("wh", "======sendregisterid succ ");
					}
				} catch (JSONException e) {
					KLog.e("wh", "======JSONException");
					e.printStackTrace();
				}
			}

			@Override public void onFailure(int code, String s) {
				KLog.e("wh", "======sendregisterid onFailure ");
			}
		});
	}

	private String getLanguage() {
		Locale locale;
		// From Android N on, the first entry of the user's locale list is used; older versions use
		// the default locale.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList localeList = LocaleList.getDefault();
			locale = localeList.get(0);
		} else {
			locale = Locale.getDefault();
		}
		String country = locale.getCountry();
		// The country is reduced to three values: CN stays CN, TW, MO and HK become TW, and
		// anything else, an empty country included, becomes US. For example, a zh locale in HK
		// yields zh_TW, and fr in FR yields fr_US.
		switch (country){
			case "CN":
				country = "CN";
				break;
			case "TW":
			case "MO":
			case "HK":
				country = "TW";
				break;
			default:
				country = "US";
				break;
		}
		String language = locale.getLanguage() + "_" + country;
		KLog.e("language",language);
		return  language;
	}

}
