/*
 * Drives the All screen and the H100 folder listing under Robolectric, on a fixed 360 by 720 dp
 * xhdpi screen with native graphics. The first test puts a folder and a file on the device and
 * logs in. It then taps the All tile, opens the first disk and then the Holiday folder, waiting at
 * each step for a name to appear and saving a screenshot. The second test calls HSQueryBdData
 * directly after spoiling the token and the kept password, and checks that a later listing made
 * with the good token still comes back. waitFor is the polling helper the screen steps share.
 */
package com.jalvora.histor.mvvm.all;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSQueryBdData;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.StandInClient;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Browse files from the H-home's All tile (HSAllActivity): the disk list draws (no row is asked
 * for outside the list), the disk opens on the user's folders and files, and a folder opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class BrowseAllFilesTest {

    /**
     * Gives each test a fresh device to put files on and log in to; files are put before logging
     * in so the first listing already holds them.
     */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void allTileListsTheDisksAndBrowsesTheFiles() throws Exception {
        // A file inside a folder plus one at the top, so the disk's top level shows a folder row
        // and a file row, and the folder has something to open into.
        device.put("Holiday/beach.jpg");
        device.put("notes.txt");
        MainActivity main = device.logIn();
        main.findViewById(R.id.ll_all).performClick();
        // The tile click should have started HSAllActivity; every later view lookup and screenshot
        // uses the activity returned here, not main.
        Activity all = AppStart.open(main, HSAllActivity.class);
        waitFor(all, "Disk 1(Disk A)");
        AppStart.screenshot(all, "all.png");

        ListView disks = all.findViewById(R.id.diskList);
        // Clicks row 0 of the disk list with id 0, the same call a real tap makes, which opens
        // that disk at the user's folder.
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        waitFor(all, "notes.txt");
        waitFor(all, "Holiday");
        AppStart.screenshot(all, "all_disk.png");

        RecyclerView files = all.findViewById(R.id.recyclerView);
        // Only rows currently laid out as RecyclerView children are searched, so the Holiday row
        // must be on screen for the click to happen; if it is not, the wait for beach.jpg fails.
        for (int i = 0; i < files.getChildCount(); i++) {
            if (texts(files.getChildAt(i)).contains("Holiday")) {
                files.getChildAt(i).performClick();
            }
        }
        waitFor(all, "beach.jpg");
        AppStart.screenshot(all, "all_folder.png");
    }

    @Test
    public void folderListingsThatMeetAnExpiredTokenThatCannotBeRenewedLeaveTheNextListingAnswered() throws Exception {
        device.put("notes.txt");
        StandInClient.logIn(device.device());
        HSApplication app = HSApplication.getInstance();
        // the device no longer knows the app's token, and the password the app keeps was changed
        String code = SharedPreferencesUtil.getH100Param(app, "h100AccessToken", "");
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "expired");
        HSDeviceBean bean = HSDeviceInfo.getDevice("SD0000001");
        // The kept password is encrypted with H100_SEED like the real one but holds a different
        // value, so logging in again with it cannot renew the token.
        bean.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, "changed"));
        HSDeviceInfo.updateDevice(bean);
        // five listings, as many as the client runs at once to one device, then one logged in again
        List<HSFileItemForOperation> listed = null;
        // i runs from 0 to 5, six calls: i 0 to 4 list with the expired token, and at i 5 the good
        // token is restored before the sixth call.
        for (int i = 0; i <= 5; i++) {
            if (i == 5) {
                SharedPreferencesUtil.setH100Param(app, "h100AccessToken", code);
            }
            // Each pass builds a new query with a Handler on the main looper, so replies are
            // delivered only while that looper is idled.
            HSQueryBdData query = new HSQueryBdData(app, new Handler(Looper.getMainLooper()));
            query.setFolder("/drives/disk_a1/Users/admin");
            query.setDevice(FileConstants.DeviceName.H100);
            // Only the list returned by the last call is kept; it is polled below while empty, so
            // it can be filled after queryData has returned.
            listed = query.queryData(HSFileManager.FileTypeFilter.H_ALL);
        }
        // Waits up to 10 seconds, idling the app in 50 ms steps; if the five failing listings
        // still held the client's slots, the sixth would never be answered and the list would stay
        // empty.
        long end = System.currentTimeMillis() + 10000;
        while (listed.isEmpty() && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        // notes.txt is the only thing put on the device, so the folder must list exactly that one
        // entry.
        assertEquals(1, listed.size());
        assertEquals("notes.txt", listed.get(0).getFileItem().getFileName());
    }

    /**
     * Polls every 50 ms until text is among the texts under R.id.container or AppStart.WAIT_MS has
     * passed, then asserts once more, so a timeout fails with the texts that were actually shown.
     */
    private static void waitFor(Activity activity, String text) throws Exception {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!texts(activity.findViewById(R.id.container)).contains(text) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertTrue(text + " not in " + texts(activity.findViewById(R.id.container)),
                texts(activity.findViewById(R.id.container)).contains(text));
    }
}
