package com.jalvora.histor.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;

import java.io.File;
import java.nio.file.Files;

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
 * 80/20443): the "+" menu's Video picker lists the phone's videos above the upload bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UploadPickerTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void videoPickerListsThePhonesVideos() throws Exception {
        // the phone holds one video, and its media store lists it
        File movies = new File(HSApplication.SD, "Movies");
        movies.mkdirs();
        File video = new File(movies, "holiday.mp4");
        Files.write(video.toPath(), new byte[2048]);
        PhoneMedia.path = video.getAbsolutePath();
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity main = device.logIn();
        main.findViewById(R.id.scan).performClick();
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!(ShadowDialog.getLatestDialog() instanceof PopMenu) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the upload menu opens", menu instanceof PopMenu);
        withText(menu.getWindow().getDecorView(), main.getString(R.string.video)).performClick();

        Activity picker = AppStart.open(main, HSLocalFileActivity.class);
        View row = null;
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (row == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            row = withText(picker.findViewById(R.id.viewpager_content), video.getName());
        }
        AppStart.screenshot(picker, "upload_picker.png");
        assertNotNull("the picker lists the phone's video", row);
        assertTrue(row.isShown());
        TextView path = picker.findViewById(R.id.tv_choose_path);
        assertTrue("the upload bar names where the files go", path.isShown() && path.getText().length() > 0);
        assertTrue(picker.findViewById(R.id.btn_upload).isShown());
    }

    /** The phone's media store: it knows the one video the test puts on the phone. */
    public static class PhoneMedia extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA});
            cursor.addRow(new Object[]{1, path});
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

    /** The first view under root that shows the given text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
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
