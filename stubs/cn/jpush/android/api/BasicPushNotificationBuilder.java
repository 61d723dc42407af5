// Stand-in for the JPush push SDK (cn.jpush.android.api), not served here: a notification style (icon, flags, defaults).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;
    final Context context;

    public BasicPushNotificationBuilder(Context ctx) {
        context = ctx;
    }
}
