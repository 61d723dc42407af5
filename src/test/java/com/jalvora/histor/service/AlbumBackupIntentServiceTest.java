/*
 * Checks that startService and stopBackupService each send an intent naming
 * AlbumBackupIntentService, read back from Robolectric's record of services started and stopped on
 * the application.
 */
package com.jalvora.histor.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The album backup is started and stopped through its service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlbumBackupIntentServiceTest {

    @Test
    public void startAndStopReachTheService() {
        Application app = RuntimeEnvironment.getApplication();

        AlbumBackupIntentService.startService();
        // getNextStartedService takes the oldest recorded start, so an earlier start in the same
        // test would be returned here instead.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AlbumBackupIntentService.class.getName(), started.getComponent().getClassName());

        AlbumBackupIntentService.stopBackupService();
        Intent stopped = Shadows.shadowOf(app).getNextStoppedService();
        assertEquals(AlbumBackupIntentService.class.getName(), stopped.getComponent().getClassName());
    }
}
