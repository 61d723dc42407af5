// Stand-in for the JPush push SDK (cn.jpush.android.api), not served here: a notification style with its own layout.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layoutIconDrawable;
    public String developerArg0;
    final int layoutResId;
    final int iconViewId;
    final int titleViewId;
    final int textViewId;

    public CustomPushNotificationBuilder(Context ctx, int layoutResId, int iconViewId, int titleViewId, int textViewId) {
        super(ctx);
        this.layoutResId = layoutResId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }
}
