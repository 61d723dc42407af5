/*
 * Brings this app's task to the front when a broadcast with the action "notification" arrives, and
 * ignores other actions. It scans up to 100 running tasks and picks the first one whose top or
 * base activity belongs to this package. If none matches, it does nothing.
 */
package com.jalvora.histor.ui.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Computed once, when the class loads, from the clock time narrowed to int.
     */
    public static final int ID = (int) System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 收到广播后把栈顶的Activity拉倒前台
        String action = intent.getAction();
        if (action.equals("notification")) {


            ActivityManager activityManager = (ActivityManager)
                    context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);

            String packageName = context.getPackageName();

            int id = -1;

            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)
                        || taskInfo.baseActivity.getPackageName().equals(packageName)) {
                    id = taskInfo.id;
                    break;
                }
            }
            if (id == -1) {
                return;
            }
            activityManager.moveTaskToFront(id, 0);
        }
    }
}
