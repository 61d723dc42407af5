package com.jalvora.histor.h100.filefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
import com.jalvora.histor.mvvm.all.AllFilesActionsTest;
import com.jalvora.histor.ui.activities.MainActivity;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The duplicate finder from the app's start (its tile on the home): the user starts the search, the device compares
 * the user's files by content, the copies show in a group with all but the oldest selected, and deleting
 * the selection removes the copy from the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DuplicateFinderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        StandInRun.stop(device);
    }

    @Test
    public void theCopiesOfAFileAreFoundAndTheExtraCopyDeleted() throws Exception {
        File disk = folder.newFolder("disk");
        final File home = new File(disk, "Users/admin");
        new File(home, "old").mkdirs();
        byte[] report = "the same report".getBytes();
        Files.write(new File(home, "old/report.doc").toPath(), report);
        Files.write(new File(home, "report copy.doc").toPath(), report);
        Files.write(new File(home, "other.doc").toPath(), "same size, other text".getBytes());
        Files.write(new File(home, "other2.doc").toPath(), "same size, other tex!".getBytes());
        new File(home, "old/report.doc").setLastModified(System.currentTimeMillis() - 86400000L);
        device = StandInRun.start(disk, "H100", "V1.26.5_Build_190901", true, "admin", "secret1");

        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), "admin", "secret1");
        View tile = main.findViewById(R.id.ll_recheck);
        assertTrue("the home shows the finder's tile", tile.isShown() && tile.getHeight() > 0);
        assertEquals(Arrays.asList(main.getString(R.string.duplicate_file_finder)), StandInRun.texts(tile));
        tile.performClick();
        final HSDuplicateFileFinderActivity finder = (HSDuplicateFileFinderActivity) AppStart.open(main,
                HSDuplicateFileFinderActivity.class);
        final TextView start = finder.findViewById(R.id.btn_operate);
        StandInRun.waitFor("the finder idle, offering to start", new StandInRun.Condition() {
            public boolean met() {
                return start.isShown() && finder.getString(R.string.start_file_finder).contentEquals(start.getText());
            }
        });
        AppStart.screenshot(finder, "duplicate_finder.png");

        start.performClick();
        StandInRun.waitFor("the group of copies", new StandInRun.Condition() {
            public boolean met() {
                return HSFileFinderManager.mFileFinderState == HSFileFinderManager.DONE
                        && StandInRun.texts(finder.findViewById(R.id.rv_duplicate_file)).contains("report copy.doc");
            }
        });
        AppStart.screenshot(finder, "duplicate_finder_groups.png");
        assertEquals(1, HSFileFinderManager.getInstance().getDuplicateFileGroupList().size());
        assertEquals(1, HSFileFinderManager.getmSelectedList().size());

        finder.findViewById(R.id.delete_view).performClick();
        AllFilesActionsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                finder.getString(R.string.confirm));
        StandInRun.waitFor("the extra copy deleted on the device", new StandInRun.Condition() {
            public boolean met() {
                return !new File(home, "report copy.doc").exists();
            }
        });
        StandInRun.waitFor("the group gone from the list", new StandInRun.Condition() {
            public boolean met() {
                return finder.findViewById(R.id.delete_all_view).isShown();
            }
        });
        AppStart.screenshot(finder, "duplicate_finder_deleted.png");
        assertTrue(new File(home, "old/report.doc").isFile());
        assertTrue(HSFileFinderManager.getInstance().getDuplicateFileGroupList().isEmpty());
    }
}
