/*
 * Keeps a background service running and hands out a shared event manager. getEventManager starts
 * the service through the application context only when the system's running-services list does
 * not already hold this class, then creates the manager singleton once and caches it in a static
 * field. isServiceRunning does that check by class name, and StopEventService uses the same check
 * before stopping the service.
 */
package com.jalvora.histor.w100;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvora.histor.filesmodel.HSApplication;

import java.util.List;

public class HSEventService extends Service {
    private static HSEventManager EVENT_MANAGER;

    public static HSEventManager getEventManager() {
        Context context = HSApplication.getInstance();
        if(!isServiceRunning(context)){
            //当无服务时才启动
            Intent intent = new Intent(context, HSEventService.class);
            context.startService(intent);
        }
        if(EVENT_MANAGER == null){
            EVENT_MANAGER = HSEventManager.getInstance();
        }
        return EVENT_MANAGER ;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start and stop this service.
        return null;
    }

    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no cap on the list can hide this
        // one.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(HSEventService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void StopEventService(Context context){
        if(isServiceRunning(context)){
            Intent intent = new Intent(context, HSEventService.class);
            context.stopService(intent);
        }
    }

}
