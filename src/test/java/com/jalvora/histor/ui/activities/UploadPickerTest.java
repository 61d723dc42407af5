/*
 * Tests the phone-to-device upload pickers by giving the app a media store of its own. PhoneMedia
 * is registered under MediaStore.AUTHORITY and answers every query with one row built from the
 * file the test wrote; its static path must be set before the provider is queried. upload writes
 * that file, logs in from the launcher, opens the "+" menu and taps an entry, and the tests then
 * wait for the picker activity to show the file or its day. waitForText and withText search view
 * trees by text. leaveHomes destroys every home that was started, so a later test's home is the
 * one that gets the app's events.
 */
package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.activities.h100.UploadAlbumsActivity;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uploading phone files from the H-device home after the start of AppStartTest (device on
 * 80/20443): the "+" menu's Video picker lists the phone's videos above the upload bar, and its
 * Photo picker heads each day's photos with that day.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UploadPickerTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    /**
     * Every MainActivity a test starts, both the launcher's and the one after login, so that
     * leaveHomes can destroy them all.
     */
    private final List<Activity> homes = new ArrayList<>();

    /** The homes stop taking the app's events, as when the user leaves them, so the next test's home gets them. */
    @After
    public void leaveHomes() {
        for (Activity home : homes) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        }
    }

    /**
     * Puts the file on the phone, where its media store lists it, logs in from the launcher (keeping
     * both homes for leaveHomes) and chooses the given entry of the home's "+" upload menu.
     */
    private MainActivity upload(File file, int entry) throws Exception {
        file.getParentFile().mkdirs();
        // 2048 zero bytes give the file a non-zero length, which PhoneMedia reports in its SIZE
        // column.
        Files.write(file.toPath(), new byte[2048]);
        // Set before the provider is registered and before login, since PhoneMedia reads this
        // static field on every query.
        PhoneMedia.path = file.getAbsolutePath();
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // The permission is granted only here; the permission test never calls upload, so it runs
        // without this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity first = AppStart.launch();
        homes.add(first);
        MainActivity main = AppStart.scanAndLogIn(first, StandInDeviceRule.USER, StandInDeviceRule.PASSWORD);
        homes.add(main);

        main.findViewById(R.id.scan).performClick();
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // Polls in 50 ms steps until the newest dialog is the upload menu or AppStart.WAIT_MS runs
        // out; the assert below reports a timeout.
        while (!(ShadowDialog.getLatestDialog() instanceof PopMenu) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the upload menu opens", menu instanceof PopMenu);
        // The entry is matched by its displayed label, so if no view shows that text, withText
        // returns null and performClick throws.
        withText(menu.getWindow().getDecorView(), main.getString(entry)).performClick();
        return main;
    }

    @Test
    public void videoPickerListsThePhonesVideos() throws Exception {
        // the phone holds one video, and its media store lists it
        File video = new File(HSApplication.SD, "Movies/holiday.mp4");
        MainActivity main = upload(video, R.string.video);

        Activity picker = AppStart.open(main, HSLocalFileActivity.class);
        // The picker's content is searched for the file's name, holiday.mp4, as shown in its row.
        View row = waitForText(picker, R.id.viewpager_content, video.getName());
        AppStart.screenshot(picker, "upload_picker.png");
        assertNotNull("the picker lists the phone's video", row);
        assertTrue(row.isShown());
        TextView path = picker.findViewById(R.id.tv_choose_path);
        assertTrue("the upload bar names where the files go", path.isShown() && path.getText().length() > 0);
        assertTrue(picker.findViewById(R.id.btn_upload).isShown());
    }

    @Test
    public void videoPickerWithoutStoragePermissionEndsLoading() throws Exception {
        // storage permission refused: the media store is not read, yet the picker's list ends, empty
        final AtomicBoolean ended = new AtomicBoolean();
        // HSFileManager is used directly, without the picker screen, so only the query and its
        // callback are tested.
        HSFileItemSet files = new HSFileItemSet();
        HSFileManager manager = new HSFileManager(RuntimeEnvironment.getApplication(), files);
        manager.setmOnFileSetUpdated(new HSFileManager.OnFileSetUpdated() {
            @Override
            public void queryMatched() {
                ended.set(true);
            }

            @Override
            public void queryFailed(boolean isError) {
            }
        });
        manager.query(HSApplication.SD, HSFileManager.FileTypeFilter.VIDEO);
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!ended.get() && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertTrue("the picker's list ends", ended.get());
        assertTrue(files.getFileItems().isEmpty());
    }

    @Test
    public void photoPickerHeadsItsDayWithTheDate() throws Exception {
        // the phone holds one photo taken now in its camera album
        MainActivity main = upload(new File(HSApplication.SD, "DCIM/Camera/beach.jpg"), R.string.img);
        Activity albums = AppStart.open(main, UploadAlbumsActivity.class);
        View album = waitForText(albums, R.id.recyclerview, "Camera");
        assertNotNull("the album list shows the camera album", album);
        // Walks up from the matching text to the view directly inside the RecyclerView, which is
        // the album's row, and clicks that row.
        while (!(album.getParent() instanceof RecyclerView)) {
            album = (View) album.getParent();
        }
        album.performClick();

        Activity picker = AppStart.open(albums, HSLocalFileActivity.class);
        // The photo was written just now, so its day is today, formatted the way ToolUtils formats
        // the picker's headers.
        String today = ToolUtils.formatDateCustom(picker, ToolUtils.getNowDate("yyyyMMdd"), false);
        View header = waitForText(picker, R.id.viewpager_content, today);
        AppStart.screenshot(picker, "upload_photo_picker.png");
        assertNotNull("the photo's day heads the grid as " + today, header);
        assertTrue(header.isShown());
    }

    /** The phone's media store: it knows the one file the test puts on the phone. */
    public static class PhoneMedia extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection, the cursor has only the _ID and DATA columns. A requested column
            // not handled below stays null in the row.
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
            File file = new File(path);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = 1; break;
                    case MediaStore.MediaColumns.DATA: row[i] = path; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = file.length(); break;
                    // the media store keeps seconds
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = file.lastModified() / 1000; break;
                    // Files in the same folder share a bucket id and bucket name, so
                    // DCIM/Camera/beach.jpg makes one album named Camera, the name the photo test
                    // waits for.
                    case MediaStore.MediaColumns.BUCKET_ID: row[i] = file.getParent().hashCode(); break;
                    case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: row[i] = file.getParentFile().getName(); break;
                    default: break;
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits for a view under the activity's view root that shows the text; null when none comes. */
    static View waitForText(Activity activity, int root, String text) throws InterruptedException {
        View found = null;
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // Idles 50 ms before each search and looks the root up again each time, so a root that
        // appears late is still searched. Returns null after AppStart.WAIT_MS.
        while (found == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            found = withText(activity.findViewById(root), text);
        }
        return found;
    }

    /** The first view under root that shows the given text. */
    static View withText(View root, String text) {
        // contentEquals compares any CharSequence, such as styled text, by its characters. A null
        // root passes neither check and yields null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth first, with children in index order, so the first match in that order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
