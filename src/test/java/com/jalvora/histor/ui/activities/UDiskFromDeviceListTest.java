/*
 * Checks that a U disk mounted on the phone is offered in the main screen's device chooser, and
 * that choosing it shows HSUDiskFragment. It then checks that ejecting the disk removes it from
 * HSDeviceManager and brings the HSH100NewFragment home back. Mount and eject are sent as system
 * media broadcasts for a temporary folder. The chooser's grid is reached through the private
 * fields chooseDevicePopup and mViewPageList, so renaming those fields breaks the test.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.ui.fragments.HSUDiskFragment;
import com.jalvora.histor.ui.view.ChooseDevicePopup;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * A U disk plugged into the phone joins the device list of the main screen, and choosing it there
 * opens the U-disk page; ejected, it leaves the list and the device's home comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UDiskFromDeviceListTest {

    /**
     * The serial that HSDeviceInfo.CURRENT_SN must hold once the U disk is ejected.
     */
    private static final String SERIAL = "SD0000001";

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uDiskOpensFromTheDeviceList() throws Exception {
        MainActivity first = AppStart.launch();
        MainActivity main = AppStart.scanAndLogIn(first, "admin", "secret1");
        // the login clears the task: the first main screen ends, as Android ends it
        ActivityController<?> ended = ReflectionHelpers.getField(shadowOf(first), "controller");
        // The controller is read from the shadow's private field controller, and the first screen
        // is ended before the mount broadcast is sent.
        ended.pause().stop().destroy();
        File uDisk = folder.newFolder("udisk");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(uDisk)));
        AppStart.idle(0);

        main.findViewById(R.id.center_title).performClick();
        ChooseDevicePopup popup = ReflectionHelpers.getField(main, "chooseDevicePopup");
        List<View> pages = ReflectionHelpers.getField(popup, "mViewPageList");
        GridView grid = pages.get(0).findViewById(R.id.gv_device);
        int uDiskRow = -1;
        // Keeps the last row whose model contains "UDISK". The grid's final item is never
        // examined, and uDiskRow stays -1 when nothing matches.
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            if (((HSDeviceBean) grid.getAdapter().getItem(i)).getModel().contains("UDISK")) {
                uDiskRow = i;
            }
        }
        assertTrue("no U disk in the device list", uDiskRow >= 0);
        // performItemClick passes the row's position and id to the grid's item-click listener,
        // with no row view.
        grid.performItemClick(null, uDiskRow, uDiskRow);
        AppStart.idle(0);

        HSUDiskFragment page = (HSUDiskFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HSUDiskFragment.class.getName());
        // The fragment is looked up with its class name as the tag, so it must be added under that
        // tag to be found.
        assertTrue("the U-disk page is not shown", page != null && page.isVisible());
        assertEquals(main.getString(R.string.udisk), ((TextView) main.findViewById(R.id.title)).getText().toString());
        AppStart.screenshot(main, "udisk.png");

        // ejected: it leaves the list, and the device it replaced is current again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(uDisk)));
        AppStart.idle(0);
        // After the eject broadcast, the manager must no longer know a UDISK device, CURRENT_SN
        // must be back to SERIAL and the home fragment must be visible again.
        assertFalse(HSDeviceManager.getInstance().isDeviceExist("UDISK"));
        assertEquals(SERIAL, HSDeviceInfo.CURRENT_SN);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()).isVisible());
    }
}
