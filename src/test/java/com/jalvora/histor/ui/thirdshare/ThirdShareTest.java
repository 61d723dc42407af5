/*
 * Drives a share of two phone files from another app through to the device's disk under
 * Robolectric. It writes the files under external storage's Download folder, builds a
 * SEND_MULTIPLE intent and checks that the package manager resolves it to
 * HSThirdShareEmptyActivity. It then walks through MainActivity and HSPreviewActivity with
 * AppStart, polls until the preview's upload button is enabled and taps it. Finally it polls the
 * rule's disk() folder with the recursive find helper until both files appear at their exact
 * sizes. Both waits are bounded by AppStart.WAIT_MS, so a stalled step ends in a failed assert
 * rather than a hang.
 */
package com.jalvora.histor.ui.thirdshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Upload of files shared in from another app, after the app's start: a file manager sends two of
 * the phone's files to the app, Android starts the share screen, the app finds the device on the Wi-Fi
 * again, shows the preview, and the user's tap on upload puts both files into the device's folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ThirdShareTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void twoFilesSharedFromAnotherAppAreUploadedToTheDevice() throws Exception {
        // Runs before the share screen is built, so the whole flow starts with the rule's login
        // already done.
        device.logIn();

        Application app = RuntimeEnvironment.getApplication();
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        byte[] notes = "shopping list".getBytes("UTF-8");
        // 5000 bytes with a nonzero first byte, so a zero-filled copy of the right length still
        // fails the byte compare at the end.
        byte[] photo = new byte[5000];
        photo[0] = 7;
        Files.write(new File(download, "notes.txt").toPath(), notes);
        Files.write(new File(download, "photo.jpg").toPath(), photo);
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(new File(download, "notes.txt")));
        files.add(Uri.fromFile(new File(download, "photo.jpg")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Android picks the app's share screen for the file manager's SEND_MULTIPLE
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertNotNull("no screen takes the share", target);
        assertEquals(HSThirdShareEmptyActivity.class.getName(), target.activityInfo.name);
        // The resolved class is set explicitly on the same intent, so the activity sees the file
        // list; setup() takes it through create, start and resume.
        Activity share = Robolectric.buildActivity(HSThirdShareEmptyActivity.class,
                send.setClassName(app, target.activityInfo.name)).setup().get();

        // AppStart.open is given the screen now on top and the class expected next; the cast fails
        // if a different screen opens.
        MainActivity main = (MainActivity) AppStart.open(share, MainActivity.class);
        HSPreviewActivity preview = (HSPreviewActivity) AppStart.open(main, HSPreviewActivity.class);
        // Upload is enabled only once the preview is ready, so the loop idles in 50 ms steps until
        // then or until WAIT_MS passes; on timeout the loop just ends and the asserts below
        // decide.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!preview.btnUpload.isEnabled() && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(preview, "share_preview.png");
        // file_total is formatted with 2, matching the two URIs put in the intent.
        assertEquals(preview.getString(R.string.file_total, 2), preview.tvFileTip.getText().toString());
        preview.btnUpload.performClick();

        File notesOnDevice = null;
        File photoOnDevice = null;
        // The upload finishes asynchronously, so both files are searched again after every 100 ms
        // idle; each stays null until a file with the right name and exact byte length exists.
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while ((notesOnDevice == null || photoOnDevice == null) && System.currentTimeMillis() < end) {
            AppStart.idle(100);
            notesOnDevice = find(device.disk(), "notes.txt", notes.length);
            photoOnDevice = find(device.disk(), "photo.jpg", photo.length);
        }
        assertNotNull("notes.txt not on the device", notesOnDevice);
        assertNotNull("photo.jpg not on the device", photoOnDevice);
        assertArrayEquals(notes, Files.readAllBytes(notesOnDevice.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(photoOnDevice.toPath()));
        // The preview screen closes itself once the upload has finished.
        assertTrue(preview.isFinishing());
    }

    /**
     * Depth-first search for a regular file whose name and length both match; the first match in
     * listFiles order wins, and a dir whose listFiles is null yields null. Matching the length
     * skips a partial copy, e.g. photo.jpg at 2048 of its 5000 bytes.
     */
    private static File find(File dir, String name, long length) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = find(child, name, length);
                if (found != null) {
                    return found;
                }
            } else if (child.getName().equals(name) && child.length() == length) {
                return child;
            }
        }
        return null;
    }
}
