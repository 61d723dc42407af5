/*
 * Writes files under HSApplication.PHOTO, runs an HSFileManager query with the BACKUP_FILE filter
 * over that folder, and reads the names collected in the HSFileItemSet. The query answers through
 * the OnFileSetUpdated listener, so the test idles the main looper until queryMatched sets the
 * flag or ten seconds pass. Names are sorted before they are compared, so the order of the listing
 * is not checked.
 */
package com.jalvora.histor.filesmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The photos a photo backup (U-disk, W100) takes from the phone's DCIM folder, listed as the backups
 * list them (HSFileManager, BACKUP_FILE): the photos and videos of every sub-folder, and no folders,
 * hidden files or other files.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupFilesTest {

    @Test
    public void backupListTakesPhotosAndVideosOfTheSubFolders() throws Exception {
        // The files go straight into HSApplication.PHOTO, the folder the query then scans.
        File dcim = new File(HSApplication.PHOTO);
        write(new File(dcim, "Camera/beach.jpg"));
        // A photo two levels down, showing that nested sub-folders are searched too.
        write(new File(dcim, "Camera/2024/party.mp4"));
        // Inside a dot-folder, so this beach.jpg must be left out even though it has the same name
        // as a listed one.
        write(new File(dcim, "Camera/.thumbnails/beach.jpg"));
        // A text file is dropped by its type, which leaves Screenshots with nothing listed.
        write(new File(dcim, "Screenshots/notes.txt"));
        // A picture directly in the DCIM root is listed as well, not only pictures inside
        // sub-folders.
        write(new File(dcim, "top.png"));

        HSFileItemSet set = new HSFileItemSet();
        HSFileManager manager = new HSFileManager(HSApplication.getInstance(), set);
        final AtomicBoolean matched = new AtomicBoolean();
        manager.setmOnFileSetUpdated(new HSFileManager.OnFileSetUpdated() {
            @Override
            public void queryMatched() {
                matched.set(true);
            }

            // A failure is ignored here, so the wait simply runs out and the name check then
            // fails.
            @Override
            public void queryFailed(boolean isError) {
            }
        });
        manager.query(dcim.getAbsolutePath(), HSFileManager.FileTypeFilter.BACKUP_FILE);
        long end = System.currentTimeMillis() + 10000;
        while (!matched.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<String> names = new ArrayList<>();
        for (Object item : set.getFileItems()) {
            names.add(((HSFileItemForOperation) item).getFileItem().getFileName());
        }
        Collections.sort(names);
        assertEquals("[beach.jpg, party.mp4, top.png]", names.toString());
    }

    /**
     * Creates the parent folders first, then writes three bytes; only the name and extension
     * matter to the listing.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
    }
}
