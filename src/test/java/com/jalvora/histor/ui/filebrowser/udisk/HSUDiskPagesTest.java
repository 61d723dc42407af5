/*
 * Checks that the U-disk music page, pointed at a temporary folder through the stored U-disk path,
 * collects music files from the root and its sub-folders and leaves out files of other kinds. The
 * test builds the folder tree, stores its path, resumes the page and then pumps the main looper
 * until the page reports data or ten seconds pass, because the listing arrives asynchronously. It
 * compares the listed paths as a set, so their order does not matter. It also checks that the page
 * pushed the same count to its host through setFileCount.
 */
package com.jalvora.histor.ui.filebrowser.udisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSLocalFileActivity;
import com.jalvora.histor.utils.JalvoraSharedPreference;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A U-disk page lists its kind of files from the stored U-disk path, its sub-folders' included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HSApplication.class)
public class HSUDiskPagesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void musicPageListsOnlyTheMusicFilesOfTheUDisk() throws Exception {
        File uDisk = folder.newFolder("udisk");
        new File(uDisk, "song.mp3").createNewFile();
        new File(uDisk, "notes.txt").createNewFile();
        new File(uDisk, "album").mkdir();
        new File(uDisk, "album/track.mp3").createNewFile();
        // The page reads the U-disk root from this preference, so the path must be stored before
        // the page is created and resumed.
        JalvoraSharedPreference.getInstance().setUpath(uDisk.getPath());
        // get() without setup() gives the activity instance without running its lifecycle, which
        // is enough because Host overrides the callbacks the page calls.
        Host activity = Robolectric.buildActivity(Host.class).get();

        HSUDiskMusicFileBrowser page = new HSUDiskMusicFileBrowser(activity);
        page.onResume();
        long end = System.currentTimeMillis() + 10000;
        // Each idle runs posted main-thread work, and the sleep gives a background scan time to
        // post its result; the loop stops at the first non-zero count.
        while (page.getDataCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the music of its sub-folders too
        assertEquals(2, page.getDataCount());
        Set<String> music = new HashSet<>();
        for (HSFileItem item : page.getAudio()) {
            music.add(item.getFilePath());
        }
        // Two paths are expected: song.mp3 at the root and album/track.mp3 one level down, while
        // notes.txt is excluded by its kind.
        assertEquals(new HashSet<>(Arrays.asList(new File(uDisk, "song.mp3").getAbsolutePath(),
                new File(uDisk, "album/track.mp3").getAbsolutePath())), music);
        assertEquals(2, activity.fileCount);
    }

    /**
     * The screen that hosts the page, without its own views; it keeps the count the page reports.
     */
    public static class Host extends HSLocalFileActivity {
        /**
         * Starts at -1 so that a count never reported can be told apart from a reported zero.
         */
        int fileCount = -1;

        @Override
        public void setFileCount(int count) {
            fileCount = count;
        }

        @Override
        public void shouldHideView(boolean hide) {
        }

        @Override
        public void editDisable(boolean disable) {
        }

        @Override
        public void SendMessageSelectCount(int count) {
        }
    }
}
