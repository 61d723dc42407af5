// Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), not served here.
// There is no JPush server on this machine: the SDK keeps the notification styles and the debug flag
// it is given, never registers (empty registration id) and so never receives a push.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
    private static boolean debugMode;

    /**
     * This stub only stores the builder and never applies it, unlike JPush, which uses it to style
     * notifications for pushes it shows.
     */
    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        synchronized (builders) {
            builders.put(builderId, builder);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: no JPush server on this machine, not registering");
        }
    }

    /** Empty: this device never registered with a JPush server. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
