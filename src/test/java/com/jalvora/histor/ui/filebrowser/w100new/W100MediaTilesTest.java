/*
 * Drives the W100 home from the app's start against a StandInRun device whose disk is a temporary
 * folder holding one file of each kind. After the administrator logs in, the test waits for the
 * home's tile grid. For tiles 1 to 4 it clicks the tile, takes the file screen that opens, and
 * waits until that tab's own file appears. It then checks that the loading panel is gone, that the
 * file of the next kind is absent and that the count bar reads a total of one. On the Image tab it
 * also checks that a held press selects the thumbnail. Each file screen is finished before the
 * next tile, and the device is stopped after the test.
 */
package com.jalvora.histor.ui.filebrowser.w100new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.w100.W100LoginAndSettingsTest;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A W100's Image, Video, Music and Document tiles from the app's start: the administrator logs in from the
 * launcher, and each tile of the W100 home lists the files of its kind on the W100's SSD.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100MediaTilesTest {

    /**
     * Passed both to the device when it starts and to the administrator's login, so the two values
     * must match.
     */
    private static final String PASSWORD = "w100secret";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        // Runs even when the test fails, so the device started in the test does not outlive it.
        StandInRun.stop(device);
    }

    /** The W100 home's tile grid among the home pages (each page has a grid of its own). */
    private static boolean tilesShown(View view, GridView[] found) {
        // Depth-first search that stops at the first visible GridView with id gv_content and
        // stores it in found[0]. The one-element array carries the result out of the recursion and
        // out of the anonymous condition. Grids of the other home pages are skipped because they
        // are not shown.
        if (view instanceof GridView && view.getId() == R.id.gv_content && view.isShown()) {
            found[0] = (GridView) view;
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tilesShown(((ViewGroup) view).getChildAt(i), found)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void imageVideoMusicAndDocumentTilesListTheirFiles() throws Exception {
        File ssd = folder.newFolder("disk");
        new File(ssd, "Trips").mkdirs();
        // Each kind has exactly one file, so every tab's total is one, and beach.mp4 sits in a
        // sub-folder, so the video tab must look below the root.
        for (String name : new String[]{"Trips/beach.mp4", "song.mp3", "notes.txt", "photo.jpg"}) {
            Files.write(new File(ssd, name).toPath(), new byte[]{1, 2, 3});
        }
        device = StandInRun.start(ssd, "W100", "V1.0.6_Build_171106", true, "admin", PASSWORD);
        final MainActivity home = W100LoginAndSettingsTest.adminHome(PASSWORD);
        final GridView[] shown = new GridView[1];
        StandInRun.waitFor("the W100 home's tiles", new StandInRun.Condition() {
            public boolean met() {
                // More than four children means that positions 1 to 4 exist to be clicked below;
                // the grid may be shown before its adapter has filled it.
                return tilesShown(home.getWindow().getDecorView(), shown) && shown[0].getChildCount() > 4;
            }
        });
        GridView tiles = shown[0];

        int[] totals = {R.string.image_total, R.string.video_total, R.string.music_total, R.string.doc_total};
        // Each row pairs a tab's own file with the file of the next kind, which must not appear on
        // that tab; for example, tile 2 must show beach.mp4 and not song.mp3.
        String[][] tabs = {{"photo.jpg", "beach.mp4"}, {"beach.mp4", "song.mp3"}, {"song.mp3", "notes.txt"},
                {"notes.txt", "photo.jpg"}};
        for (int tile = 1; tile <= 4; tile++) {
            // Tiles are clicked at positions 1 to 4, which match rows 0 to 3 of totals and tabs.
            tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
            final HSFileActivity page = (HSFileActivity) AppStart.open(home, HSFileActivity.class);
            final String own = tabs[tile - 1][0];
            // The total string is formatted with a count of 1, the number of files of each kind on
            // the disk.
            final String total = page.getString(totals[tile - 1], 1);
            // a picture shows as its thumbnail (the grid has no names)
            StandInRun.waitFor(own + " on tile " + tile, new StandInRun.Condition() {
                public boolean met() {
                    // Images show only thumbnails, so the image tab is recognised by its count
                    // bar; the other tabs are recognised by their file's name among the screen's
                    // texts.
                    return own.endsWith(".jpg") ? total.equals(((TextView) page.findViewById(R.id.tvFileType)).getText().toString())
                            : StandInRun.texts(page.getWindow().getDecorView()).contains(own);
                }
            });
            AppStart.screenshot(page, "w100_tile" + tile + ".png");
            assertFalse("the loading panel is shown", page.findViewById(R.id.load_layout).isShown());
            List<String> texts = StandInRun.texts(page.getWindow().getDecorView());
            assertFalse(texts.toString(), texts.contains(tabs[tile - 1][1]));
            // the count bar has the tab's count (HSFileActivity.setFileCount)
            assertEquals(total, ((TextView) page.findViewById(R.id.tvFileType)).getText().toString());
            if (tile == 1) {
                // a press held on the thumbnail selects it, and lifting the finger does not tap it again
                ViewGroup grid = page.findViewById(R.id.recycler_view);
                // The last child of the results grid is taken as the thumbnail to press.
                View thumbnail = grid.getChildAt(grid.getChildCount() - 1);
                long down = SystemClock.uptimeMillis();
                thumbnail.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
                // Advancing the main looper's clock by a second between the down and up events
                // makes the press last long enough to be held.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                thumbnail.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
                AppStart.idle(0);
                // The selection count must read one after the up event, so lifting the finger has
                // not undone the selection made by the held press.
                assertEquals(page.getString(R.string.selected) + "(1)", ((TextView) page.findViewById(R.id.selectcount)).getText().toString());
            }
            // Finishing the file screen returns to the home, so the next tile click opens a fresh
            // screen.
            page.finish();
        }
    }
}
