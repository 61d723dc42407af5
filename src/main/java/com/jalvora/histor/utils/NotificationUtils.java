/*
 * Creates the push channel when an instance is made and posts each message under a fresh id.
 * Several messages therefore stand side by side instead of replacing one another, and tapping one
 * starts the app's launcher activity.
 */
package com.jalvora.histor.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the app's push messages (backup finished …) as notifications that open the app.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "histor_push";
    /**
     * Shared by all instances, and read and incremented under the class lock so two posts never
     * share an id.
     */
    private static int sNextId = 1;

    private final NotificationManager mManager;

    public NotificationUtils(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating one with an id that already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void sendNotification(Context context, String title, String content, int iconRes) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Recent Android versions require PendingIntents to declare mutability, hence
            // FLAG_IMMUTABLE. Because the request code is always 0, every notification reuses and
            // updates one PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        synchronized (NotificationUtils.class) {
            mManager.notify(sNextId++, builder.build());
        }
    }
}
