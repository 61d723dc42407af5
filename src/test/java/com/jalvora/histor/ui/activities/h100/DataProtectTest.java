/*
 * Runs data protection against a device from StandInRun.start on a temporary disk, with a second
 * disk named through a system property. The test goes from the launcher to the H100 settings and
 * then to storage management, where the protection switch is turned on. From there it opens the
 * protection screen and switches on disk A's Photos folder; success means a copy of a.jpg appears
 * on disk B. row waits for the protection list. A fresh ProtectSettingActivity built from the same
 * intent must show the rows of both disks checked.
 */
package com.jalvora.histor.ui.activities.h100;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Data protection from the launcher on a device with a second disk (the setting histor.device.disk_b):
 * storage management turns it on, a folder of disk A is protected (mirrored to disk B), and the
 * protection screen, opened again, still shows it protected on both disks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DataProtectTest {

    private static final String PASSWORD = "secret12";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        // Stops the device the test started, after each run.
        StandInRun.stop(device);
    }

    /** The switch of the folder row on the protection screen, once both disks are listed. */
    private static CompoundButton row(final Activity protect, final int index) throws Exception {
        // Waits until the list has a child at index and its texts include Photos, since the folder
        // rows arrive after the screen opens; returns that child's switch.
        final RecyclerView list = protect.findViewById(R.id.rv_protect_list);
        StandInRun.waitFor("both disks listed", new StandInRun.Condition() {
            public boolean met() {
                return list.getChildCount() > index && StandInRun.texts(list).toString().contains("Photos");
            }
        });
        return list.getChildAt(index).findViewById(R.id.switch_protect);
    }

    @Test
    public void protectionTurnsOnOverTwoDisksAndStaysOnAfterAReload() throws Exception {
        File diskB = folder.newFolder("disk_b");
        // Set before StandInRun.start, so the property is in place when the device starts.
        System.setProperty("histor.device.disk_b", diskB.getPath());
        File disk = folder.newFolder("disk");
        device = StandInRun.start(disk, "H100", "V1.26.5_Build_190901", true, "admin", PASSWORD);
        // Photos holds one file, so there is something to mirror and a folder row to show.
        File photos = new File(disk, "Users/admin/Photos");
        photos.mkdirs();
        Files.write(new File(photos, "a.jpg").toPath(), new byte[]{1, 2, 3});

        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), "admin", PASSWORD);
        main.findViewById(R.id.llH100).performClick();
        Activity settings = AppStart.open(main, HSH100SettingActivity.class);
        settings.findViewById(R.id.rlStorageManagement).performClick();
        Activity storage = AppStart.open(settings, HSSettingBaseActivity.class);
        final Switch protection = storage.findViewById(R.id.switchDataProtection);
        // The switch becomes enabled once two disks are found, and the test waits for that before
        // tapping it.
        StandInRun.waitFor("two disks found", new StandInRun.Condition() {
            public boolean met() {
                return protection.isEnabled();
            }
        });
        protection.setPressed(true);
        protection.performClick();
        protection.setPressed(false);
        // the folder is protected once the device has turned protection on (its reply shows the row's tip)
        final TextView tip = storage.findViewById(R.id.tvDataProtection);
        final String on = storage.getString(R.string.open_data_protection);
        StandInRun.waitFor("protection on", new StandInRun.Condition() {
            public boolean met() {
                return on.contentEquals(tip.getText());
            }
        });
        assertTrue(protection.isChecked());
        AppStart.screenshot(storage, "protect-storage.png");

        storage.findViewById(R.id.rlDataProtect).performClick();
        Activity protect = AppStart.open(storage, ProtectSettingActivity.class);
        // Row 1 is disk A's Photos folder. Its switch starts protection, and the wait ends when
        // a.jpg appears at the same path on disk B.
        row(protect, 1).performClick();
        final File mirrored = new File(diskB, "Users/admin/Photos/a.jpg");
        StandInRun.waitFor("the folder mirrored to disk B", new StandInRun.Condition() {
            public boolean met() {
                return mirrored.isFile();
            }
        });

        // A new activity from the same intent reads the state again instead of reusing the first
        // screen's views. Rows 1 and 3 are the Photos folders of disk A and disk B.
        Activity reopened = Robolectric.buildActivity(ProtectSettingActivity.class, protect.getIntent()).setup().get();
        assertTrue("disk A's folder protected", row(reopened, 1).isChecked());
        assertTrue("disk B's folder protected", row(reopened, 3).isChecked());
        AppStart.screenshot(reopened, "protect-folders.png");
    }
}
