package com.jalvora.histor.ui.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.ToolUtils;

import java.util.HashMap;

/**
 * Watches the mounting and ejecting of external media.
 * On mount the media path is stored; on eject the stored data is cleared.
 */
public abstract class HSSDCardChangeReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // delivered when the external media is mounted
            UsbManager manager = (UsbManager) HSApplication.mContext.getApplicationContext().getSystemService(android.content.Context.USB_SERVICE);
            HashMap<String, UsbDevice> device = manager.getDeviceList();
            // With several USB devices, the last one iterated sets uuid_key.
            for (UsbDevice value : device.values()) {

                // The device and product ids are added as ints before the serial is appended. Ids
                // 1002 and 4 with serial "AB" give "1006AB".
                String uuid = value.getDeviceId() + value.getProductId() + value.getSerialNumber();

                if (ToolUtils.isEmpty(uuid)) {
                } else {
                    HSApplication.uuid_key = uuid;
                }
                Log.e("onReceive", "onReceive: " + "uuid:" + HSApplication.uuid_key);
            }

            // The mount path comes from the intent's data URI and is stored for later use.
            String path = intent.getData().getPath();
            intent.getBooleanExtra("read-only", true);
            JalvoraSharedPreference.getInstance().setUpath(path);
            Log.e("U盘的路径：", "onReceive: " + path);
            HSApplication.getInstance().isInsertUDisk = true;
            changeNetStatus(true);

        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            // delivered when the external media is unmounted
            changeNetStatus(false);
            HSApplication.getInstance().isInsertUDisk = false;
            JalvoraSharedPreference.getInstance().clearData();
            Toast.makeText(context, "U盘移除", Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Called with true when media is mounted and with false when it is ejected.
     */
    public abstract void changeNetStatus(boolean isConnected);
}
