/*
 * Lets callers start and stop a plain started service, where every start command runs one
 * autoBackup round. If the system refuses the start, the round runs anyway without the service.
 */
package com.jalvora.histor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.socks.library.KLog;

/**
 * Runs the phone album backup to the H device: each start hands the work to
 * HSPhoneAlbumBackupManager (check what is new, then upload), and the service keeps the app
 * running while the uploads go on. stopBackupService ends it.
 */
public class AlbumBackupIntentService extends Service {

    private static final String TAG = "AlbumBackupIntentService";

    /**
     * Starts (or restarts) the album backup round.
     */
    public static void startService() {
        HSApplication app = HSApplication.getInstance();
        try {
            // Starting a service that is already running only delivers another onStartCommand, so
            // repeated calls trigger repeated rounds rather than new services.
            app.startService(new Intent(app, AlbumBackupIntentService.class));
        } catch (IllegalStateException e) {
            // The system refuses services started from the background; the manager then runs in
            // the app's own process without the service.
            KLog.e(TAG, "start refused: " + e.getMessage());
            HSPhoneAlbumBackupManager.getInstance().autoBackup();
        }
    }

    public static void stopBackupService() {
        HSApplication app = HSApplication.getInstance();
        app.stopService(new Intent(app, AlbumBackupIntentService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KLog.e(TAG, "album backup round started");
        HSPhoneAlbumBackupManager.getInstance().autoBackup();
        // If the process is killed, the system does not recreate the service, so an interrupted
        // round waits for the next startService.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only ever started.
        return null;
    }
}
