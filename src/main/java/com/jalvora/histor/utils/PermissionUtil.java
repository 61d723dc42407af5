/*
 * Checks whether permissions are granted, either before a request by asking the system or after
 * one from the result array. It also shows a dialog that opens this app's system settings page
 * when the user has to grant a permission there.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.CustomDialog;

/**
 * Runtime permission checks, and the dialog that sends the user to the app's system settings
 * when a permission the job needs was refused.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String... permissions) {
        // Stops at the first missing permission; with no permissions given, the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array also gives true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotificationEnabled(Context context) {
        // Reports the app-wide switch that says whether the user allows this app's notifications.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 权限被拒绝时提示用户前往设置页面开启
     */
    public static void showMissingPermissionDialog(final Context context) {
        new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.no_permission))
                .setPositiveButton(context.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI selects this app's own details page in system settings.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // NEW_TASK lets the page open from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
