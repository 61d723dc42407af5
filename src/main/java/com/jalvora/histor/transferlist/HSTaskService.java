/*
 * An Android service whose running state is checked each time the shared internal copy manager is
 * handed out. getH100InternalCopyManager asks the ActivityManager whether this service runs and,
 * if not, starts it through the application context. It then fetches the manager singleton on the
 * first call and caches it in a static field. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.jalvora.histor.transferlist;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.internalcopy.HSH100InternalCopyManager;

import java.util.List;

public class HSTaskService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static HSH100InternalCopyManager COPY_MANAGER;
    public static HSH100InternalCopyManager getH100InternalCopyManager(){
        Context context = HSApplication.getInstance();
        if(!isServiceRunning(context)){
            Intent intent = new Intent(context,HSTaskService.class);
            context.startService(intent);
        }
        if(COPY_MANAGER == null){
            COPY_MANAGER = HSH100InternalCopyManager.getInstance();
        }
        return COPY_MANAGER;
    }


    /**
     * Scans every running service the ActivityManager reports, using Integer.MAX_VALUE as the
     * limit so none are cut off, and compares each class name with this service's name. A null or
     * empty list returns false.
     */
    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(
                    HSTaskService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
