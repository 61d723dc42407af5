/*
 * Builds a zip in the device's admin home, opens All files, taps the first disk, taps the zip's
 * row and confirms the dialog. It then waits for the row to show progress and for the unpacked
 * folder to appear. names reads file names from the fragment's view model, not from the views. It
 * returns an empty list while the container holds no file fragment or that fragment has no view
 * yet, so the waits just keep polling. Two screenshots capture the progress and the finished list,
 * and the final assertions read the unpacked files from the device's disk.
 */
package com.jalvora.histor.transferlist.onlinedecompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.mvvm.all.AllFilesActionsTest;
import com.jalvora.histor.mvvm.all.HSAllActivity;
import com.jalvora.histor.mvvm.all.HSFileItemsFragment;
import com.jalvora.histor.ui.view.CustomHorDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Online decompress from the app's start: in All files the user taps a zip on the device and agrees to
 * unpack it; its row shows the device's progress, and the unpacked folder comes into the list and the
 * device's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DecompressTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void aZipTappedInAllFilesIsUnpackedWithItsProgressOnItsRow() throws Exception {
        final File home = new File(device.disk(), "Users/admin");
        home.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "photos.zip")))) {
            zip.putNextEntry(new ZipEntry("trip/day1.txt"));
            zip.write("sunny".getBytes(StandardCharsets.UTF_8));
            // Forty entries of 1 << 20 = 1048576 zero bytes each add about 40 MiB to unpack after
            // day1.txt; the last one, blank39.raw, is checked at the end.
            for (int i = 0; i < 40; i++) {
                zip.putNextEntry(new ZipEntry("trip/blank" + i + ".raw"));
                zip.write(new byte[1 << 20]);
            }
        }
        final HSAllActivity all = AllFilesActionsTest.openAllFiles(device);
        ListView disks = all.findViewById(R.id.diskList);
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        StandInRun.waitFor("the zip in the disk's files", new StandInRun.Condition() {
            public boolean met() {
                return names(all).contains("photos.zip");
            }
        });
        final RecyclerView list = all.findViewById(R.id.recyclerView);
        // The row index is read once and reused by the progress check, so the list must keep its
        // order between this line and that wait.
        final int row = names(all).indexOf("photos.zip");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Lets the tap's confirmation dialog come up before getLatestDialog reads it.
        AppStart.idle(0);
        AllFilesActionsTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all.getString(R.string.confirm));

        StandInRun.waitFor("the progress on the zip's row", new StandInRun.Condition() {
            public boolean met() {
                Drawable background = list.findViewHolderForAdapterPosition(row).itemView
                        .findViewById(R.id.file_item).getBackground();
                // While the device reports progress, the row's file_item background is a
                // CustomHorDrawable.
                return background instanceof CustomHorDrawable;
            }
        });
        AppStart.screenshot(all, "decompress_progress.png");
        StandInRun.waitFor("the unpacked folder in the list", new StandInRun.Condition() {
            public boolean met() {
                return names(all).contains("photos");
            }
        });
        AppStart.screenshot(all, "decompress_done.png");
        // day1.txt's text and the last blank entry both under photos/trip show that the whole
        // archive was unpacked into a folder named after the zip.
        assertEquals("sunny", new String(Files.readAllBytes(new File(home, "photos/trip/day1.txt").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(home, "photos/trip/blank39.raw").isFile());
    }

    private static List<String> names(HSAllActivity all) {
        List<String> names = new ArrayList<>();
        Object fragment = all.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof HSFileItemsFragment && ((HSFileItemsFragment) fragment).getView() != null) {
            for (HSFileItemForOperation item : ((HSFileItemsFragment) fragment).getViewModel().getFileItems()) {
                names.add(item.getFileItem().getFileName());
            }
        }
        return names;
    }
}
