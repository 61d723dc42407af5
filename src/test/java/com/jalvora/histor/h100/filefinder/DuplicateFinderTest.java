/*
 * Drives the duplicate finder end to end against a device that StandInRun serves from a temporary
 * folder, with HSFileFinderManager's static state as the main thing checked. The test seeds two
 * identical pairs and one pair of files that are the same size but differ in content. It makes one
 * file in each pair a day older, so the newer copy is the one selected by default. It then
 * searches, changes the selection, deletes in two rounds and checks the disk and the header text.
 * Finally it searches again, deletes the kept file behind the app's back and checks that the group
 * and its selection go away.
 */
package com.jalvora.histor.h100.filefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * the user's files by content, the copies show in groups with all but the oldest selected, and deleting
 * the selection removes the copies from the device (the header tells what a deletion freed while a group is left).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DuplicateFinderTest {

    /**
     * Gives each run a fresh folder, deleted afterwards, which serves as the device's disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set during the test and stopped in tearDown, so the device is shut down even when an
     * assertion fails.
     */
    private StandInDevice device;

    @After
    public void tearDown() {
        StandInRun.stop(device);
    }

    @Test
    public void theCopiesOfAFileAreFoundAndTheExtraCopyDeleted() throws Exception {
        // The home folder under the disk matches the user "admin" that the device is started with
        // and logged in as.
        File disk = folder.newFolder("disk");
        final File home = new File(disk, "Users/admin");
        new File(home, "old").mkdirs();
        // "the same report" is 15 bytes long, which is where the "freed 15B." header text expected
        // later comes from.
        byte[] report = "the same report".getBytes();
        Files.write(new File(home, "old/report.doc").toPath(), report);
        Files.write(new File(home, "report copy.doc").toPath(), report);
        // Both texts are 21 bytes and differ only in their last character, so only a content
        // comparison keeps them out of a group; the two-group count asserted later depends on
        // that.
        Files.write(new File(home, "other.doc").toPath(), "same size, other text".getBytes());
        Files.write(new File(home, "other2.doc").toPath(), "same size, other tex!".getBytes());
        Files.write(new File(home, "notes.txt").toPath(), "keep both".getBytes());
        Files.write(new File(home, "notes copy.txt").toPath(), "keep both".getBytes());
        // 86400000 ms is one day, so the file in the subfolder is the older one of its pair and is
        // expected to stay unselected.
        new File(home, "old/report.doc").setLastModified(System.currentTimeMillis() - 86400000L);
        new File(home, "notes.txt").setLastModified(System.currentTimeMillis() - 86400000L);
        // The credentials here must match the ones scanAndLogIn uses on the next line.
        device = StandInRun.start(disk, "H100", "V1.26.5_Build_190901", true, "admin", "secret1");

        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), "admin", "secret1");
        View tile = main.findViewById(R.id.ll_recheck);
        // Needs both visibility and a laid-out height, so a tile that is visible but has zero size
        // still fails.
        assertTrue("the home shows the finder's tile", tile.isShown() && tile.getHeight() > 0);
        // The tile's only text is the finder's name, which also tells it apart from other home
        // tiles.
        assertEquals(Arrays.asList(main.getString(R.string.duplicate_file_finder)), StandInRun.texts(tile));
        tile.performClick();
        // open returns the finder activity that the tile's click started.
        final HSDuplicateFileFinderActivity finder = (HSDuplicateFileFinderActivity) AppStart.open(main,
                HSDuplicateFileFinderActivity.class);
        final TextView start = finder.findViewById(R.id.btn_operate);
        // The same button later starts the search; waiting for the start label ensures the finder
        // is idle before it is pressed.
        StandInRun.waitFor("the finder idle, offering to start", new StandInRun.Condition() {
            public boolean met() {
                return start.isShown() && finder.getString(R.string.start_file_finder).contentEquals(start.getText());
            }
        });
        AppStart.screenshot(finder, "duplicate_finder.png");

        // The search runs asynchronously, so the next wait checks both the manager's DONE state
        // and the rendered row.
        start.performClick();
        StandInRun.waitFor("the group of copies", new StandInRun.Condition() {
            public boolean met() {
                // mFileFinderState is static, so it holds the state of the most recent search in
                // this process.
                return HSFileFinderManager.mFileFinderState == HSFileFinderManager.DONE
                        && StandInRun.texts(finder.findViewById(R.id.rv_duplicate_file)).contains("report copy.doc");
            }
        });
        AppStart.screenshot(finder, "duplicate_finder_groups.png");
        // Two groups, report and notes; other.doc and other2.doc form no group because their
        // contents differ.
        assertEquals(2, HSFileFinderManager.getInstance().getDuplicateFileGroupList().size());
        // One copy per group is selected, the newer one, because all but the oldest are selected
        // by default.
        assertEquals(2, HSFileFinderManager.getmSelectedList().size());

        // the title button clears the choice; ticked again, then the default choice back: each copy counts once
        View filter = finder.findViewById(R.id.base_act_right_btn);
        // First press: selection goes from 2 to 0.
        filter.performClick();
        assertEquals(0, HSFileFinderManager.getmSelectedList().size());
        // Ticks the report copy, so 1 is selected before the second press.
        clickChoice(finder, "report copy.doc");
        // Second press restores the default selection; the result is 2, not 3, so the copy that
        // was already ticked is not counted twice.
        filter.performClick();
        assertEquals(2, HSFileFinderManager.getmSelectedList().size());

        // the notes' copy is kept for now: the report's is deleted, and the header tells what that freed
        clickChoice(finder, "notes copy.txt");
        assertEquals(1, HSFileFinderManager.getmSelectedList().size());
        deleteSelected(finder);
        // Deletion happens on the device asynchronously, so the test polls the real file rather
        // than asserting right away.
        StandInRun.waitFor("the extra copy deleted on the device", new StandInRun.Condition() {
            public boolean met() {
                return !new File(home, "report copy.doc").exists();
            }
        });
        final TextView result = finder.findViewById(R.id.tv_result);
        StandInRun.waitFor("the header after the deletion", new StandInRun.Condition() {
            public boolean met() {
                // Compares the whole header string; 15B is the size of the single deleted report
                // copy.
                return result.isShown() && "Deleting duplicates freed 15B.".contentEquals(result.getText());
            }
        });
        AppStart.screenshot(finder, "duplicate_finder_freed.png");
        // The unticked notes copy must survive the first deletion.
        assertTrue(new File(home, "notes copy.txt").isFile());

        // Ticks the notes copy again, so the second deletion removes the last remaining group.
        clickChoice(finder, "notes copy.txt");
        deleteSelected(finder);
        StandInRun.waitFor("the group gone from the list", new StandInRun.Condition() {
            public boolean met() {
                // This test takes the appearance of delete_all_view as the sign that no group is
                // left.
                return finder.findViewById(R.id.delete_all_view).isShown();
            }
        });
        AppStart.screenshot(finder, "duplicate_finder_deleted.png");
        // The older file of each pair is never deleted.
        assertTrue(new File(home, "old/report.doc").isFile());
        assertTrue(new File(home, "notes.txt").isFile());
        assertFalse(new File(home, "notes copy.txt").exists());
        assertTrue(HSFileFinderManager.getInstance().getDuplicateFileGroupList().isEmpty());

        // searched again, a new pair; its kept file goes from the device, the folder shown from the path
        // lists it gone and the group ends: the copy left alone is no longer selected for deletion
        File plan = new File(home, "plan.txt");
        // plan.txt is made a day older below, so plan copy.txt is the only file selected, which is
        // why 1 is asserted after the search.
        Files.write(plan.toPath(), "one plan".getBytes());
        Files.write(new File(home, "plan copy.txt").toPath(), "one plan".getBytes());
        plan.setLastModified(System.currentTimeMillis() - 86400000L);
        // The same start button runs a second search over the now-changed home folder.
        start.performClick();
        final RecyclerView list = finder.findViewById(R.id.rv_duplicate_file);
        StandInRun.waitFor("the new group", new StandInRun.Condition() {
            public boolean met() {
                return HSFileFinderManager.mFileFinderState == HSFileFinderManager.DONE
                        && StandInRun.texts(list).contains("plan.txt");
            }
        });
        assertEquals(1, HSFileFinderManager.getmSelectedList().size());
        // The kept file is removed directly on disk, without going through the app.
        assertTrue(plan.delete());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandInRun.texts(list.getChildAt(i)).contains("plan.txt")) {
                // Tapping the path in plan.txt's row lists that folder, where the file is now
                // missing.
                list.getChildAt(i).findViewById(R.id.tv_file_path).performClick();
            }
        }
        // With one file left, the pair is no longer a duplicate group, and the manager's group
        // list empties.
        StandInRun.waitFor("the group ended", new StandInRun.Condition() {
            public boolean met() {
                return HSFileFinderManager.getInstance().getDuplicateFileGroupList().isEmpty();
            }
        });
        // The selected copy from the ended group must also leave the selection list.
        assertTrue("the copy left alone is still selected", HSFileFinderManager.getmSelectedList().isEmpty());
    }

    /** Ticks or unticks the row of the file named. */
    private static void clickChoice(Activity finder, String name) {
        RecyclerView list = finder.findViewById(R.id.rv_duplicate_file);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StandInRun.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.choice_box).performClick();
                return;
            }
        }
        // The error lists every text on screen, so the test log shows what was listed instead.
        throw new AssertionError(name + " not listed: " + StandInRun.texts(list));
    }

    /**
     * Presses the delete bar and then the confirm button of the most recent dialog; both calls run
     * one after the other, with no wait in between.
     */
    private static void deleteSelected(Activity finder) {
        finder.findViewById(R.id.delete_view).performClick();
        AllFilesActionsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                finder.getString(R.string.confirm));
    }
}
