/*
 * Drives a download from the Document tile into HSApplication.OFFLINE_SPACE and checks both the
 * transfer tasks and the bytes that arrive. A file written under the rule's disk folder for
 * StandInDeviceRule.USER is the one the tab lists. It is downloaded twice: first while storage
 * reports no room, so the no-room dialog appears, then again after ShadowStatFs reports free
 * space. The test then polls the transfer database until two notes.txt tasks reach state 4, the
 * state its wait treats as finished. Last, it checks the second task's target path and the file's
 * exact contents.
 */
package com.jalvora.histor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Downloading a device file into the downloaded-files (offline) space from the Document tile: the
 * task points at the file in that folder, and the file arrives there, whole also when a refused download
 * is tried again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DownloadToOfflineSpaceTest {

    @Rule
    public final StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void downloadedDocumentsTaskPointsAtItsFileInTheOfflineSpace() throws Exception {
        byte[] notes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // Written before logIn, so the file is already on the device's disk when the Document tab
        // first asks for its listing.
        Files.write(new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/notes.txt").toPath(), notes);
        MainActivity main = device.logIn();
        // The tile's click is what starts HSFileActivity; the activity AppStart.open returns is
        // the one whose buttons are clicked below.
        main.findViewById(R.id.ll_doc).performClick();
        Activity documents = AppStart.open(main, HSFileActivity.class);

        // the user picks the document the tab lists
        StandInRun.waitFor("notes.txt listed", new StandInRun.Condition() {
            // The listing fills in asynchronously, so an empty list, or a first item without its
            // file item, counts as not listed yet rather than failing.
            public boolean met() {
                List<HSFileItemForOperation> listed = HSApplication.getInstance().getAllItemForOperations();
                return listed != null && !listed.isEmpty() && listed.get(0).getFileItem() != null
                        && "notes.txt".equals(listed.get(0).getFileItem().getFileName());
            }
        });
        // the phone has no room at first (Robolectric's storage reports none unless told): the download is
        // refused; with room, the user downloads it again (the refused task comes first, the retry resumes it)
        HSApplication.getInstance().addFileItem(HSApplication.getInstance().getAllItemForOperations().get(0));
        // Each click works on the item addFileItem has just added, which is why the item is added
        // again before the second click.
        documents.findViewById(R.id.ll_DwonLoad_3).performClick();
        // With no storage registered, the refusal shows as a dialog, and the test finds
        // copy_fail_no_free among the texts of the latest dialog's view tree.
        assertTrue(StandInRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(documents.getString(R.string.copy_fail_no_free)));
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing and then idling lets the refused attempt settle before room is given, so the
        // retry starts from that state.
        AppStart.idle(0);
        // 1000 blocks with 800 free and 800 available; at ShadowStatFs's 4096-byte blocks that is
        // about 3.2 MB, far more than the 22 bytes of notes.txt.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
        HSApplication.getInstance().addFileItem(HSApplication.getInstance().getAllItemForOperations().get(0));
        documents.findViewById(R.id.ll_DwonLoad_3).performClick();

        // Taken right after the retry is clicked, before the wait, so it shows the screen while
        // the transfer is under way.
        AppStart.screenshot(documents, "download_offline.png");
        File downloaded = new File(HSApplication.OFFLINE_SPACE, "notes.txt");
        // Final so the anonymous Condition can fill it; it is cleared on every poll, so when the
        // wait ends it holds only the rows of the last query.
        final List<TransferInfo> tasks = new ArrayList<>();
        StandInRun.waitFor("both tasks finished", new StandInRun.Condition() {
            public boolean met() {
                tasks.clear();
                for (TransferInfo info : HSTransferTaskDao.getInstance().queryAllTasks()) {
                    // Both the refused task and the retry must reach state 4 for the count to be
                    // two; rows for other files or in other states are ignored.
                    if ("notes.txt".equals(info.getFileName()) && info.getState() == 4) {
                        tasks.add(info);
                    }
                }
                return tasks.size() == 2;
            }
        });
        // tasks.get(1) is the second matching row in queryAllTasks order, which the test takes to
        // be the retried download.
        assertEquals(HSApplication.OFFLINE_SPACE + "/notes.txt", tasks.get(1).getTargetPath());
        assertTrue(downloaded.isFile());
        // Byte-for-byte equality shows the file arrived whole after the refused first attempt, not
        // cut short or empty.
        assertArrayEquals(notes, Files.readAllBytes(downloaded.toPath()));
    }
}
