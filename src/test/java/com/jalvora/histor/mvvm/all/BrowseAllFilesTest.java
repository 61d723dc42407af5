/*
 * Takes the user from the home screen's All tile into HSAllActivity and down two levels of files.
 * The device gets a Holiday folder holding beach.jpg and a notes.txt beside it; then the first
 * disk is opened, then Holiday. Each stage waits for a text to appear in the container and saves a
 * screenshot.
 */
package com.jalvora.histor.mvvm.all;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.ui.activities.MainActivity;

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

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void allTileListsTheDisksAndBrowsesTheFiles() throws Exception {
        // The paths are relative to the folder the disk opens on, since notes.txt and Holiday
        // appear at its top.
        device.put("Holiday/beach.jpg");
        device.put("notes.txt");
        MainActivity main = device.logIn();
        main.findViewById(R.id.ll_all).performClick();
        Activity all = AppStart.open(main, HSAllActivity.class);
        // The disk row's label appearing is the sign that the disk list has been drawn.
        waitFor(all, "Disk 1(Disk A)");
        AppStart.screenshot(all, "all.png");

        ListView disks = all.findViewById(R.id.diskList);
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        waitFor(all, "notes.txt");
        waitFor(all, "Holiday");
        AppStart.screenshot(all, "all_disk.png");

        RecyclerView files = all.findViewById(R.id.recyclerView);
        // Only attached rows are scanned, and with two entries both are on screen.
        for (int i = 0; i < files.getChildCount(); i++) {
            if (texts(files.getChildAt(i)).contains("Holiday")) {
                files.getChildAt(i).performClick();
            }
        }
        waitFor(all, "beach.jpg");
        AppStart.screenshot(all, "all_folder.png");
    }

    /**
     * Polls the container's texts until the text is there or AppStart.WAIT_MS passes, then asserts
     * once, so a timeout reports every text the container did show.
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
