// Stand-in for Hikvision's SADP device-discovery SDK (com.hikvision.sadp), not served here.
// There is no SADP multicast on this machine: an inquiry reports the devices listed in the setting
// "histor.sadp.devices" (a Java system property, else the environment variable HISTOR_SADP_DEVICES):
//     serial,ip[,model[,softwareVersion[,activated]]];serial,ip...
// activated is the byActivated byte (default 1). An empty or missing setting reports no device.
// Reports go to the callback given to SADP_Start_V30, on the SDK's own thread, once per inquiry
// (SADP_Start_V30 sends one, SADP_SendInquiry another, and SADP_SetAutoRequestInterval repeats them).
package com.hikvision.sadp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Sadp {

    private static final String DEVICES_PROPERTY = "histor.sadp.devices";
    private static final String DEVICES_ENV = "HISTOR_SADP_DEVICES";
    private static final String TAG = "Sadp";
    private static final Sadp INSTANCE = new Sadp();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "sadp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private DeviceFindCallBack callBack;
    private int autoRequestSeconds;
    private ScheduledFuture<?> autoRequest;

    private Sadp() {
    }

    public static Sadp getInstance() {
        return INSTANCE;
    }

    /** Starts discovery with this callback and sends a first inquiry. */
    public synchronized boolean SADP_Start_V30(DeviceFindCallBack cb) {
        if (cb == null) {
            return false;
        }
        callBack = cb;
        if (autoRequest != null) {
            autoRequest.cancel(false);
            autoRequest = null;
        }
        if (autoRequestSeconds > 0) {
            autoRequest = worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    inquire();
                }
            }, 0, autoRequestSeconds, TimeUnit.SECONDS);
        } else {
            sendInquiryLater();
        }
        return true;
    }

    public synchronized boolean SADP_Stop() {
        if (autoRequest != null) {
            autoRequest.cancel(false);
            autoRequest = null;
        }
        boolean wasStarted = callBack != null;
        callBack = null;
        return wasStarted;
    }

    /** Drops the results of earlier inquiries; discovery stays started. Nothing is cached here. */
    public synchronized boolean SADP_Clearup() {
        return true;
    }

    /** 1 when the inquiry was sent, 0 when discovery is not started. */
    public synchronized int SADP_SendInquiry() {
        if (callBack == null) {
            return 0;
        }
        sendInquiryLater();
        return 1;
    }

    /** Seconds between automatic inquiries from the next SADP_Start_V30 on; 0 turns them off. */
    public synchronized boolean SADP_SetAutoRequestInterval(int seconds) {
        if (seconds < 0) {
            return false;
        }
        autoRequestSeconds = seconds;
        return true;
    }

    private void sendInquiryLater() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                inquire();
            }
        });
    }

    /** Reports every device of the setting to the current callback. */
    private void inquire() {
        DeviceFindCallBack target;
        synchronized (this) {
            target = callBack;
        }
        if (target == null) {
            return;
        }
        for (SADP_DEVICE_INFO info : configuredDevices()) {
            synchronized (this) {
                // A stop or restart during the reports ends them for the old callback.
                if (callBack != target) {
                    return;
                }
            }
            try {
                target.fDeviceFindCallBack(info);
            } catch (RuntimeException e) {
                Log.e(TAG, "device callback failed", e);
            }
        }
    }

    private static List<SADP_DEVICE_INFO> configuredDevices() {
        List<SADP_DEVICE_INFO> devices = new ArrayList<SADP_DEVICE_INFO>();
        String setting = System.getProperty(DEVICES_PROPERTY);
        // A property that is blank after trimming counts as unset, so the environment variable is
        // read instead. An empty environment value then reports no device.
        if (setting == null || setting.trim().isEmpty()) {
            setting = System.getenv(DEVICES_ENV);
        }
        if (setting == null) {
            return devices;
        }
        // Each entry needs a non-blank serial and ip. For example, "A1,h1;X" reports device A1 at
        // h1 with an empty model and version and activated 1, and logs X as ignored. An unparsable
        // activated value also leaves 1.
        for (String entry : setting.split(";")) {
            String[] fields = entry.split(",", -1);
            if (fields.length < 2 || fields[0].trim().isEmpty() || fields[1].trim().isEmpty()) {
                if (!entry.trim().isEmpty()) {
                    Log.w(TAG, "ignored device entry \"" + entry + "\": want serial,ip[,model[,version[,activated]]]");
                }
                continue;
            }
            String model = fields.length > 2 ? fields[2].trim() : "";
            String version = fields.length > 3 ? fields[3].trim() : "";
            byte activated = 1;
            if (fields.length > 4 && !fields[4].trim().isEmpty()) {
                try {
                    activated = Byte.parseByte(fields[4].trim());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "ignored activated value \"" + fields[4] + "\"");
                }
            }
            devices.add(new SADP_DEVICE_INFO(fields[0].trim(), fields[1].trim(), model, version, activated));
        }
        return devices;
    }
}
