package com.jalvora.histor.ui.activities.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The W100's disk import at the app's start: it runs only once its switch (storage management of
 * the W100 settings) is on. The W100 is found on the LAN and logged in as its admin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100ImportAtStartTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Before
    public void setUp() {
        // the LAN search answers as a W100 of its own serial; the stand-in device keeps what it started as
        System.setProperty("histor.sadp.devices", "SW0000001,127.0.0.1,W100,V1.0.4");
    }

    @Test
    public void importRunsAtStartWhenItsSwitchIsOn() throws Exception {
        MainActivity main = W100LoginAndSettingsTest.adminHome("secret1");
        assertEquals("0", SharedPreferencesUtil.getParam(main, "identity", ""));

        // with the switch off, a start imports nothing
        assertFalse(startImports());

        main.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(main, HSWDeviceSettingActivity.class);
        settings.findViewById(R.id.tv_storage).performClick();
        Activity storage = AppStart.open(settings, W100StorageManageActivity.class);
        ShadowLog.clear();
        storage.findViewById(R.id.sd_import_switch_bar).performClick();
        AppStart.screenshot(storage, "w100_storage.png");
        assertTrue("the switch of this firmware imports at once", importAsked());

        assertTrue("the start does not import", startImports());
    }

    @Test
    public void importRunsOnceTheW100IsReachedAfterTheWelcomeScreenHasClosed() throws Exception {
        MainActivity main = W100LoginAndSettingsTest.adminHome("secret1");
        SharedPreferencesUtil.setParam(main, "isImportChecked", true);
        SharedPreferencesUtil.setParam(main, "isSdImportChecked", true);
        // the phone is not on the W100's network when the app starts
        SharedPreferencesUtil.setParam(main, "saveGateway", "");

        ShadowLog.clear();
        AppStart.forgetDevices();
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(main, HSWelcomeActivity.class.getName());
        ActivityController<HSWelcomeActivity> welcome = Robolectric.buildActivity(HSWelcomeActivity.class, start).create();
        // with no ad to show it finishes in onCreate, and Android destroys it at once
        assertTrue(welcome.get().isFinishing());
        welcome.destroy();
        main = (MainActivity) AppStart.open(welcome.get(), MainActivity.class);
        assertFalse(importAsked());

        // the W100 home's reconnect finds it on the LAN and its long connection comes up
        main.findViewById(R.id.tv_reconnect).performClick();
        assertTrue("the start does not import", importAsked());
    }

    private static boolean startImports() throws Exception {
        ShadowLog.clear();
        AppStart.launch();
        return importAsked();
    }

    /** Whether the W100 was asked for the disks to import from (HSImportManager.loadDiskData). */
    private static boolean importAsked() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (ShadowLog.getLogsForTag("jwfgetspace").isEmpty() && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        return !ShadowLog.getLogsForTag("jwfgetspace").isEmpty();
    }
}
