/*
 * Tracks whether the app is in the foreground by counting started activities, and notifies
 * listeners when that count leaves or reaches zero. init creates one instance and registers it
 * with the application. onActivityStarted and onActivityStopped adjust the count and skip
 * HSWelcomeActivity and HSThirdShareEmptyActivity. They also stamp the times used to report how
 * long the app stayed in the background. onActivityResumed keeps the latest resumed activity
 * behind a weak reference.
 */
package com.jalvora.histor.filesmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.thirdshare.HSThirdShareEmptyActivity;
import com.socks.library.KLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
    private boolean hasTipedProtect = false;

    private boolean hasTipedDiskSpace = false;
    /**
     * Held weakly so the tracker does not keep a finished activity in memory.
     */
    private WeakReference<Activity> topActivity;

    private ArrayList<FrontBackListener> listeners = new ArrayList<>();
    private static BaseActivityLifeCycle mBaseLifecycle;

    /**
     * Only the first call creates and registers the instance, so callbacks are never registered
     * twice; later calls ignore their application argument.
     */
    public static BaseActivityLifeCycle init(Application application) {
        if (mBaseLifecycle==null){
            mBaseLifecycle = new BaseActivityLifeCycle();
            application.registerActivityLifecycleCallbacks(mBaseLifecycle);
        }
        return mBaseLifecycle;
    }

    /**
     * Returns null before any activity has resumed, or once the referenced activity has been
     * garbage collected.
     */
    public Activity getTopActivity() {
        if (topActivity != null) {
            return topActivity.get();
        }
        return null;
    }


    private void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // These two activities are left out of the count, so opening or closing them never fires a
        // foreground or background event.
        if (activity instanceof HSWelcomeActivity || activity instanceof HSThirdShareEmptyActivity) {
            return;
        }
        // Zero means every counted activity was stopped, so this start is a return to the
        // foreground. delta is the milliseconds since the last such stop; while frontToBackTime is
        // still 0, it equals the current epoch time.
        if (activityNum == 0) {
            for (FrontBackListener listener : listeners) {
                backToFrontTime = System.currentTimeMillis();

                listener.onBackToFront(activity,backToFrontTime-frontToBackTime);
            }
        }
        activityNum++;
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityStarted  activityNum  " + activityNum);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (activity instanceof HSWelcomeActivity || activity instanceof HSThirdShareEmptyActivity) {
            return;
        }

        activityNum--;
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityStopped  activityNum  " + activityNum);


        // Reaching zero means the last counted activity left the screen; the time is saved for the
        // next return's delta.
        if (activityNum == 0) {
            frontToBackTime = System.currentTimeMillis();

            for (FrontBackListener listener : listeners) {
                listener.onFrontToBack();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Duplicates are found with equals, so adding a listener twice keeps one entry; null is
     * ignored.
     */
    public void addFrontBackListener(FrontBackListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    public void removeFrontBackListener(FrontBackListener listener) {
        listeners.remove(listener);
    }

    public interface FrontBackListener {
        void onBackToFront(Activity activity,long delta);

        void onFrontToBack();
    }

    public int getActivityNum() {
        return activityNum;
    }

    public void setActivityNum(int activityNum) {
        this.activityNum = activityNum;
    }

    private int activityNum;

    private long frontToBackTime;
    private long backToFrontTime;

}
