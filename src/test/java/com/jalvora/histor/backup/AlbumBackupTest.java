package com.jalvora.histor.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.common.AlbumsComparator;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.ui.adapters.AutoBackupAdapter;
import com.jalvora.histor.ui.activities.UploadPickerTest;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Album auto backup from the app's start: the storage management's album switch starts the backup
 * service, which uploads the phone's camera photos into the user's Backup folder on the device; the
 * switch turned off again records the album backup as off for the device and user. A photo whose
 * upload was cut off is resumed from the bytes the device holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AlbumBackupTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    private File camera;

    /**
     * PhoneAlbum.photos is static, so the photos of an earlier test would otherwise still be
     * listed.
     */
    @Before
    public void freshPhone() {
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        PhoneAlbum.photos.clear();
    }

    @Test
    public void switchingTheAlbumBackupOnUploadsThePhonesPhotos() throws Exception {
        // Sizes of 3000 and 5000 bytes, modified 100 seconds apart; the times are given in seconds
        // and set on the file in milliseconds.
        PhoneAlbum.photos.add(photo(camera, "IMG_1.jpg", 3000, 1700000000L));
        PhoneAlbum.photos.add(photo(camera, "IMG_2.jpg", 5000, 1700000100L));
        Activity storage = switchOn();
        CompoundButton album = storage.findViewById(R.id.switchAlbum);
        final File backup = backupFolder();
        // Only the second photo is awaited; the loop below then compares every photo byte for
        // byte.
        StandInRun.waitFor("the photos on the device", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return new File(backup, "IMG_2.jpg").isFile();
            }
        });
        AppStart.screenshot(storage, "album_backup.png");
        for (File photo : PhoneAlbum.photos) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(backup, photo.getName()).toPath()));
        }
        // Looked up by serial, user and 0; turning the switch on has stored the switch state as
        // on.
        assertTrue(HSHBackupDao.getInstance().query(StandInRun.SERIAL, StandInDeviceRule.USER, 0).isBackupSwitchState());

        // The switch is on, so this click turns it off.
        album.performClick();
        AppStart.idle(100);
        assertFalse(HSHBackupDao.getInstance().query(StandInRun.SERIAL, StandInDeviceRule.USER, 0).isBackupSwitchState());
    }

    @Test
    public void aCutOffUploadResumesFromTheBytesTheDeviceHolds() throws Exception {
        PhoneAlbum.photos.add(photo(camera, "IMG_1.jpg", 3000, 1700000000L));
        switchOn();
        final File backup = backupFolder();
        // Both the first photo on disk and a record state of 4 are awaited, so the second round
        // starts after the first one has finished.
        StandInRun.waitFor("the first round to end", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return new File(backup, "IMG_1.jpg").isFile()
                        && HSHBackupDao.getInstance().query(StandInRun.SERIAL, StandInDeviceRule.USER, 0).getState() == 4;
            }
        });
        // the phone takes a larger photo, whose upload was cut off after 100000 bytes: the device holds
        // them in the part named with the suffix the app keeps (and its mode=3 probe sends)
        File photo = photo(camera, "IMG_3.jpg", 250000, 1700000200L);
        // The part file's suffix is the task id kept in the backup record.
        long suffix = HSHBackupDao.getInstance().query(StandInRun.SERIAL, StandInDeviceRule.USER, 0).getTaskUniqueId();
        File part = new File(backup, "IMG_3.jpg.temptd_" + suffix);
        // The part holds the first 100000 of the 250000 bytes, leaving 150000 to send.
        Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(photo.toPath()), 100000));
        PhoneAlbum.photos.add(photo);

        // A second start with start id 2, run directly rather than through the switch.
        Robolectric.buildService(AlbumBackupIntentService.class).create().startCommand(0, 2);
        StandInRun.waitFor("the photo on the device", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return new File(backup, "IMG_3.jpg").isFile();
            }
        });
        // The finished file matches the photo byte for byte, and the part file is gone once the
        // photo is complete.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(backup, "IMG_3.jpg").toPath()));
        assertFalse(part.exists());
    }

    @Test
    public void cameraAlbumsCompareTheSameWhicheverComesFirst() {
        AlbumsComparator comparator = new AlbumsComparator();
        // Equal names compare as 0; camera against CAMERA gives -1 and the reverse gives 1, and
        // Camera against CAMERA gives -1 in the same way, so swapping the arguments flips the
        // sign.
        assertEquals(0, comparator.compare(bucket("camera"), bucket("camera")));
        assertEquals(0, comparator.compare(bucket("Camera"), bucket("Camera")));
        assertEquals(-1, comparator.compare(bucket("camera"), bucket("CAMERA")));
        assertEquals(1, comparator.compare(bucket("CAMERA"), bucket("camera")));
        assertEquals(-1, comparator.compare(bucket("Camera"), bucket("CAMERA")));
        assertEquals(1, comparator.compare(bucket("CAMERA"), bucket("Camera")));
    }

    @Test
    public void aFailedDeviceBackupTaskShowsAsFailedInTheTaskList() {
        BackupInfo failed = new BackupInfo();
        failed.setTitle("Camera > Backup");
        failed.setType(3); // an H-device backup task, in the device's error state
        failed.setState(5);
        failed.setCompleteTime("2025.01.02  10:00");
        Application app = RuntimeEnvironment.getApplication();
        AutoBackupAdapter adapter = new AutoBackupAdapter(app, Arrays.asList(failed));
        // The row is created for the view type of position 0 with a throwaway parent, then bound
        // to the one failed task.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // A failed task shows the back_error text, its operate area is visible and its finished
        // image is not.
        assertEquals(app.getString(R.string.back_error),
                ((TextView) row.itemView.findViewById(R.id.tv_task_process)).getText().toString());
        assertTrue("the retry button", row.itemView.findViewById(R.id.rl_operate).getVisibility() == View.VISIBLE);
        assertFalse("no finished mark", row.itemView.findViewById(R.id.img_finish).getVisibility() == View.VISIBLE);
    }

    private static PhotoUpImageBucket bucket(String name) {
        PhotoUpImageBucket bucket = new PhotoUpImageBucket();
        bucket.bucketName = name;
        return bucket;
    }

    /** Logs in and turns the storage management's album switch on; runs the backup service it starts. */
    private Activity switchOn() throws Exception {
        // Registers PhoneAlbum under the media store authority, so the app's image queries are
        // answered from PhoneAlbum.photos.
        Robolectric.setupContentProvider(PhoneAlbum.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Reading the album needs the storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = device.logIn();
        main.findViewById(R.id.ll_backup).performClick();
        Activity storage = AppStart.open(main, HSSettingBaseActivity.class);
        ((CompoundButton) storage.findViewById(R.id.switchAlbum)).performClick();
        // Robolectric only records started services, so the test waits for the start request, then
        // creates the service with that intent and runs its command itself.
        StandInRun.waitFor("the backup service to start", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AlbumBackupIntentService.class, service).create().startCommand(0, 1);
        return storage;
    }

    /** The device's folder of the phone's camera album, under the user's Backup folder. */
    private File backupFolder() {
        // The album folder name comes from ToolUtils.getAlbumBackupName, so it follows whatever
        // name the app builds.
        return new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup/"
                + ToolUtils.getAlbumBackupName() + "/Camera");
    }

    private static File photo(File folder, String name, int size, long seconds) throws Exception {
        File file = new File(folder, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is the low 8 bits of i*7 + i/251: i=1 gives 7, and i=251 gives 1758,
            // stored as 222 (-34 signed); the i/251 term shifts the pattern, so a copy taken at a
            // wrong offset would not match.
            bytes[i] = (byte) (i * 7 + i / 251);
        }
        Files.write(file.toPath(), bytes);
        // 1700000000 seconds become 1700000000000 milliseconds.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** The phone's media store: the camera photos the test puts on the phone, and no videos. */
    public static class PhoneAlbum extends UploadPickerTest.PhoneMedia {
        /**
         * Static because Robolectric creates the provider instance itself; the tests fill the list
         * and freshPhone empties it.
         */
        static final List<File> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images table is answered; any other table, videos included, gets
            // an empty cursor with the requested columns.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            for (File photo : photos) {
                File folder = photo.getParentFile();
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media._ID:
                            // Ids count from 1 in list order.
                            row[i] = photos.indexOf(photo) + 1;
                            break;
                        case MediaStore.Images.Media.BUCKET_ID:
                            // Photos in one folder share a bucket id: the hash of the lower-cased
                            // folder path, as text.
                            row[i] = String.valueOf(folder.getPath().toLowerCase().hashCode());
                            break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                            row[i] = folder.getName();
                            break;
                        case MediaStore.Images.Media.DATA:
                            row[i] = photo.getPath();
                            break;
                        case MediaStore.Images.Media.DISPLAY_NAME:
                            row[i] = photo.getName();
                            break;
                        case MediaStore.Images.Media.SIZE:
                            row[i] = photo.length();
                            break;
                        case MediaStore.Images.Media.DATE_TAKEN:
                            // Date taken is in milliseconds.
                            row[i] = photo.lastModified();
                            break;
                        default:
                            // Any other requested column gets the modification time in seconds,
                            // 1700000000 for IMG_1.jpg.
                            row[i] = photo.lastModified() / 1000;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
