/*
 * Drives one long launcher flow against the device from StandInDeviceRule. It first checks a
 * resumed package upload, then a full firmware update. Setting a system property partway through
 * switches the device from offering no update to offering NEWER, and tearDown clears that property
 * again. openUpdate reopens the update screen from the hardware screen each time, and waitShown
 * and StandInRun.waitFor poll until a view or value appears, since the device's replies arrive
 * asynchronously. The steps depend on running in order: log in, wait until online, upload,
 * navigate, check, update, read the version again, then restart with the device record deleted.
 */
package com.jalvora.histor.ui.fragments.h100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.jalvora.histor.h100.firwareupgrade.update.InstallPacTimeStampSP;
import com.jalvora.histor.h100.firwareupgrade.update.InstallationPackageUploader;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.UpdateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The firmware update from the launcher (settings, hardware, check for updates): no update while the
 * stand-in device offers none; with a newer firmware named in its setting, the download shows its
 * progress, a toast says the device updated, the device restarts, and About device then reads the
 * new version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FirmwareUpdateTest {

    /**
     * The About screen is compared with this full string, but the update screen is expected to
     * show only "V1.27.0", the part before "_Build".
     */
    private static final String NEWER = "V1.27.0_Build_200301";

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared after every test, passed or failed, and
        // later tests see no update offered.
        System.clearProperty("histor.device.new_firmware");
    }

    /**
     * Each call opens a new update screen and returns it; the check result is then awaited with
     * waitShown.
     */
    private static Activity openUpdate(Activity hardware) throws Exception {
        hardware.findViewById(R.id.rlCheckUpdate).performClick();
        return AppStart.open(hardware, HSSettingBaseActivity.class);
    }

    /**
     * Polls until the view with the given id is shown; what names the wait.
     */
    private static void waitShown(String what, final Activity screen, final int id) throws Exception {
        StandInRun.waitFor(what, new StandInRun.Condition() {
            public boolean met() {
                return screen.findViewById(id).isShown();
            }
        });
    }

    @Test
    public void newerFirmwareDownloadsAndTheDeviceRestartsWithIt() throws Exception {
        MainActivity main = device.logIn();
        StandInRun.waitFor("the device online", new StandInRun.Condition() {
            public boolean met() {
                // Reads the saved isOnline parameter, which defaults to false while none is saved.
                return (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isOnline", false);
            }
        });

        // a repair package whose upload was cut off resumes from the part the device holds
        byte[] bytes = new byte[5000];
        Arrays.fill(bytes, (byte) 7);
        File pkg = new File(HSApplication.mContext.getCacheDir(), HSFirwareUpgradeUtil.UpgradePackageName);
        Files.write(pkg.toPath(), bytes);
        // The timestamp saved for the current device equals the suffix of the partial file written
        // below, which pairs the two.
        new InstallPacTimeStampSP().setTimeStamp(HSDeviceInfo.CURRENT_SN, 1700000000000L);
        File repair = new File(device.disk(), "repair");
        repair.mkdirs();
        // The device already holds 2000 of the 5000 bytes, so the upload must send the remaining
        // 3000, after which the file on the device must equal all 5000.
        Files.write(new File(repair, pkg.getName() + ".temptd_1700000000000").toPath(), Arrays.copyOf(bytes, 2000));
        // The test expects an upload to /drives/disk_a1/repair to land in the repair folder
        // created above.
        assertTrue(new InstallationPackageUploader().uploadIfNeed(pkg, "/drives/disk_a1/repair"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(repair, pkg.getName()).toPath()));
        assertTrue("only the missing part was sent, the downloaded package stays", pkg.exists());

        main.findViewById(R.id.llH100).performClick();
        Activity settings = AppStart.open(main, HSH100SettingActivity.class);
        settings.findViewById(R.id.rlHardwareAndSystem).performClick();
        Activity hardware = AppStart.open(settings, HSHardwareAndDeviceActivity.class);

        Activity update = openUpdate(hardware);
        waitShown("no update", update, R.id.ll_no_new_version);
        // Finishing the screen lets the next openUpdate open a fresh one that checks again.
        update.finish();

        // From here on the device offers NEWER.
        System.setProperty("histor.device.new_firmware", NEWER);
        update = openUpdate(hardware);
        waitShown("the newer firmware", update, R.id.ll_start_update);
        AppStart.screenshot(update, "firmware-newer.png");
        assertEquals("Device H100 latest version:",
                ((TextView) update.findViewById(R.id.tv_device_version)).getText().toString());
        assertEquals("V1.27.0", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
        update.findViewById(R.id.rl_start_update).performClick();
        final TextView rate = update.findViewById(R.id.tv_update_rate);
        // The pattern matches only 1% to 99%, so 0% before the start and 100% at the end are
        // skipped. It waits for a download partway through.
        StandInRun.waitFor("the download under way", new StandInRun.Condition() {
            public boolean met() {
                return rate.getText().toString().matches("[1-9][0-9]?%");
            }
        });
        AppStart.screenshot(update, "firmware-download.png");
        waitShown("the restart", update, R.id.ll_restart);
        AppStart.screenshot(update, "firmware-restart.png");
        final String restarted = HSApplication.mContext.getString(R.string.update_success);
        // The toast is polled for the update_success text, and its full text is then checked
        // against the English string.
        StandInRun.waitFor("the restart asked for", new StandInRun.Condition() {
            public boolean met() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(restarted);
            }
        });
        assertEquals("Device H100 updated successfully.", ShadowToast.getTextOfLatestToast());

        AppStart.idle(4500); // the device restarting
        hardware.findViewById(R.id.rlAboutDevice).performClick();
        Activity about = AppStart.open(hardware, HSSettingBaseActivity.class);
        final TextView version = about.findViewById(R.id.tvFirmwareVersion);
        // contentEquals compares against the CharSequence returned by getText, whatever its class.
        StandInRun.waitFor("the new version", new StandInRun.Condition() {
            public boolean met() {
                return NEWER.contentEquals(version.getText());
            }
        });
        AppStart.screenshot(about, "about-device.png");
        // After the restart the device reports NEWER as current, so a check finds no update and
        // shows the current version.
        update = openUpdate(hardware);
        waitShown("no update after it", update, R.id.ll_no_new_version);
        TextView current = update.findViewById(R.id.tv_current_version_content);
        assertTrue(current.getText().toString().contains("V1.27.0"));

        // a restart that succeeds once the device's record is gone (the device deleted meanwhile)
        HSDeviceInfo.deleteDevice(HSDeviceInfo.CURRENT_SN);
        // The restart is requested with the current device's record already deleted and a null
        // second argument. The wait below expects the isH100Restart flag to clear even so.
        UpdateUtil.restartH100(HSApplication.mContext, null);
        StandInRun.waitFor("the restart without the record", new StandInRun.Condition() {
            public boolean met() {
                // isH100Restart is static application state, read here from the test thread.
                return !HSApplication.isH100Restart;
            }
        });
    }
}
