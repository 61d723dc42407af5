/*
 * Opens the H100 settings screen from a MainActivity logged in through StandInDeviceRule, then
 * drives its screens by clicking rows and switches, using AppStart.open to get each started
 * activity. Before acting again or asserting, each step waits with StandInRun.waitFor for
 * something the device's reply brings about: a switch state, a flag saved in
 * SharedPreferencesUtil's H100 settings, a toast or a view being shown. Settings written on a
 * screen are checked after that screen is finished and opened again, so what it shows is read from
 * the device. AppStart.screenshot records the screens along the way.
 */
package com.jalvora.histor.ui.activities.h100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSDeveloperActivity;
import com.jalvora.histor.ui.activities.HSReaderActivity;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The H-device settings from the launcher: file sharing (samba, AFP), the lamp and the time zone set on
 * their screens read back from the stand-in device when the screens open again; the network, disk and
 * status screens show the device's own figures, and the maintenance screen its SMART rows, log and speeds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DeviceSettingsTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    private MainActivity main;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        main = device.logIn();
        // Clicking llH100 starts the settings activity, and AppStart.open returns it; every test
        // starts from this screen.
        main.findViewById(R.id.llH100).performClick();
        settings = AppStart.open(main, HSH100SettingActivity.class);
    }

    /** A flag the screens keep in the app's device settings (what the device last confirmed). */
    private static boolean saved(String key, boolean otherwise) {
        // Returns `otherwise` when no flag is stored; callers pass the opposite of the value they
        // wait for, so saved("isAFPChecked", true) is false only once false has been stored.
        return (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, key, otherwise);
    }

    private Activity open(int row, Class<? extends Activity> screen) throws Exception {
        // The row is clicked first so AppStart.open can pick up the activity the click started.
        settings.findViewById(row).performClick();
        return AppStart.open(settings, screen);
    }

    @Test
    public void sharingLampAndTimeZoneReadBackWhatWasSet() throws Exception {
        Activity sharing = open(R.id.rlSamba, HSSettingBaseActivity.class);
        final Switch samba = sharing.findViewById(R.id.switchSamba);
        final Switch afp = sharing.findViewById(R.id.switchAFP);
        // both are clicked once the screen has read both (it sets each switch to what it reads, and saves AFP's)
        StandInRun.waitFor("samba read as on, AFP as off", new StandInRun.Condition() {
            public boolean met() {
                // Samba is read from its switch, AFP from its saved flag, whose default of true
                // keeps an unwritten flag from passing.
                return samba.isChecked() && !saved("isAFPChecked", true);
            }
        });
        // Each click flips one switch, samba from on to off and AFP from off to on; the wait below
        // checks both through their saved flags.
        samba.performClick();
        afp.performClick();
        StandInRun.waitFor("both set", new StandInRun.Condition() {
            public boolean met() {
                return !saved("isSambaChecked", true) && saved("isAFPChecked", false);
            }
        });
        // Finishing and reopening makes the new screen read both settings from the device.
        sharing.finish();
        sharing = open(R.id.rlSamba, HSSettingBaseActivity.class);
        final Switch afpAgain = sharing.findViewById(R.id.switchAFP);
        StandInRun.waitFor("AFP read back as on", new StandInRun.Condition() {
            public boolean met() {
                return afpAgain.isChecked();
            }
        });
        // Half a second more lets samba's read land too before its switch is asserted off.
        AppStart.idle(500);
        assertFalse("samba reads back off", ((Switch) sharing.findViewById(R.id.switchSamba)).isChecked());
        AppStart.screenshot(sharing, "file-sharing.png");

        Activity hardware = open(R.id.rlHardwareAndSystem, HSHardwareAndDeviceActivity.class);
        final Switch lamp = hardware.findViewById(R.id.switchDevicePilotLamp);
        StandInRun.waitFor("the lamp read as on", new StandInRun.Condition() {
            public boolean met() {
                return lamp.isChecked();
            }
        });
        lamp.setPressed(true);
        lamp.performClick();
        // The lamp change waits on a dialog; its positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInRun.waitFor("the lamp set off", new StandInRun.Condition() {
            public boolean met() {
                return !saved("isDevicePilotLampChecked", true);
            }
        });
        AppStart.screenshot(hardware, "hardware.png");

        hardware.findViewById(R.id.rlSettingTime).performClick();
        Activity time = AppStart.open(hardware, HSTimeSettingActivity.class);
        // the zone is chosen once the screen has read the device's time, which the zone's set sends along
        final TextView date = time.findViewById(R.id.tvDate);
        StandInRun.waitFor("the time read", new StandInRun.Condition() {
            public boolean met() {
                return date.getText().length() > 0;
            }
        });
        time.findViewById(R.id.rlChooseTimeZone).performClick();
        // The intent the time screen started for a result is kept so its result can be handed back
        // with receiveResult.
        Intent choosing = shadowOf(time).peekNextStartedActivityForResult().intent;
        Activity zones = AppStart.open(time, HSChooseTimeZoneActicity.class);
        ((EditText) zones.findViewById(R.id.editText)).setText("Tokyo");
        ListView list = zones.findViewById(R.id.listview);
        // After the text filter, position 0 is the first matching zone.
        list.performItemClick(null, 0, 0);
        // The zones screen's result code and intent are passed to the time screen by hand, which
        // then sends the chosen zone with the time it read.
        shadowOf(time).receiveResult(choosing, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        final String set = "The time settings are saved.";
        StandInRun.waitFor("the zone set", new StandInRun.Condition() {
            public boolean met() {
                return set.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both screens are finished so the reopened ones read the zone and the lamp from the
        // device.
        time.finish();
        hardware.finish();

        hardware = open(R.id.rlHardwareAndSystem, HSHardwareAndDeviceActivity.class);
        hardware.findViewById(R.id.rlSettingTime).performClick();
        time = AppStart.open(hardware, HSTimeSettingActivity.class);
        final TextView zone = time.findViewById(R.id.tvTimeZone);
        StandInRun.waitFor("the zone read back", new StandInRun.Condition() {
            public boolean met() {
                return "Tokyo".contentEquals(zone.getText());
            }
        });
        assertTrue(((TextView) time.findViewById(R.id.tvDate)).getText().length() > 0);
        AppStart.screenshot(time, "time.png");
        // The reopened hardware screen must show the lamp as off, as set before.
        Switch lampAgain = hardware.findViewById(R.id.switchDevicePilotLamp);
        assertFalse("the lamp reads back off", lampAgain.isChecked());

        // transfers on mobile data: off at first (Wi-Fi only); turned on and confirmed, Wi-Fi only is lifted
        Switch mobile = hardware.findViewById(R.id.switchWifiMessage);
        assertFalse("mobile data reads as off", mobile.isChecked());
        mobile.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Checked right after the confirm with no wait, so the Wi-Fi-only setting is already
        // stored locally by then.
        assertFalse("Wi-Fi only lifted", SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload());
    }

    @Test
    public void aDisksDlnaToggleIsSentToTheDevice() throws Exception {
        Activity sharing = open(R.id.rlSamba, HSSettingBaseActivity.class);
        final Switch dlna = sharing.findViewById(R.id.switch_dlna);
        final android.view.View path = sharing.findViewById(R.id.rl_dlna_path);
        StandInRun.waitFor("DLNA read as off", new StandInRun.Condition() {
            public boolean met() {
                // Default true, so only a stored false passes.
                return !saved("isDLNAChecked", true);
            }
        });
        dlna.performClick();
        StandInRun.waitFor("DLNA set on", new StandInRun.Condition() {
            public boolean met() {
                // The DLNA path row must also be shown, since the next step clicks it.
                return saved("isDLNAChecked", false) && path.isShown();
            }
        });
        path.performClick();
        final Activity folders = AppStart.open(sharing, HSDlnaPathSettingActivity.class);
        final ListView disks = folders.findViewById(R.id.lv_disk);
        StandInRun.waitFor("the disk", new StandInRun.Condition() {
            public boolean met() {
                // Rows exist only once the list is shown and has laid out at least one disk.
                return disks.isShown() && disks.getChildCount() > 0;
            }
        });
        // Clearing toasts keeps an earlier save_success toast from passing the wait below.
        ShadowToast.reset();
        // the whole disk shared over DLNA
        disks.getChildAt(0).findViewById(R.id.iv_selected).performClick();
        StandInRun.waitFor("the device's answer", new StandInRun.Condition() {
            public boolean met() {
                return folders.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void networkDisksAndStatusShowTheDevicesFigures() throws Exception {
        Activity network = open(R.id.rlNetworkSettings, HSSettingBaseActivity.class);
        final TextView wired = network.findViewById(R.id.container).findViewById(R.id.tv_tip);
        StandInRun.waitFor("the address", new StandInRun.Condition() {
            public boolean met() {
                return wired.getText().toString().equals("LAN: 127.0.0.1");
            }
        });

        final Activity disks = open(R.id.rl_hard_disk_management, HSHardDiskManagementActivity.class);
        StandInRun.waitFor("the disk", new StandInRun.Condition() {
            public boolean met() {
                // Looked up on each poll; exactly one bay row is expected, whose state text is
                // then asserted as "normal".
                RecyclerView bays = disks.findViewById(R.id.rv_hs_householder_record);
                return bays.getChildCount() == 1;
            }
        });
        RecyclerView bays = disks.findViewById(R.id.rv_hs_householder_record);
        assertEquals(disks.getString(R.string.normal),
                ((TextView) bays.getChildAt(0).findViewById(R.id.tv_disk_state)).getText().toString());
        AppStart.screenshot(disks, "disks.png");

        // The status screen is opened only after the app has saved the device as online.
        StandInRun.waitFor("the device online", new StandInRun.Condition() {
            public boolean met() {
                return saved("isOnline", false);
            }
        });
        main.findViewById(R.id.iv_device).performClick();
        final Activity status = AppStart.open(main, HSH100DeviceStatusActivity.class);
        StandInRun.waitFor("the figures", new StandInRun.Condition() {
            public boolean met() {
                // The total status view being shown marks that the figures have arrived.
                return status.findViewById(R.id.total_status_view).isShown();
            }
        });
        assertEquals(status.getString(R.string.normal),
                ((TextView) status.findViewById(R.id.hdd1_status)).getText().toString());
        AppStart.screenshot(status, "device-status.png");

        // the maintenance screen (no caller in the app, a developer opens it): SSH, SMART, log export, speed
        Activity tools = Robolectric.buildActivity(HSDeveloperActivity.class).setup().get();
        ((Switch) tools.findViewById(R.id.st_ssh)).setChecked(true);
        // SSH is switched on first so the exported log below contains "SSH turned on"; setChecked
        // changes the switch without a click.
        tools.findViewById(R.id.rl_smart_info).performClick();
        // The SMART row raises a dialog, and here its negative button is the one that goes on to
        // HSH100SmartInfoActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        final Activity smart = AppStart.open(tools, HSH100SmartInfoActivity.class);
        StandInRun.waitFor("the SMART rows", new StandInRun.Condition() {
            public boolean met() {
                // StandInRun.texts gathers the list's texts, which must include the Power_On_Hours
                // row.
                return StandInRun.texts(smart.findViewById(R.id.lv_smart_info)).contains("Power_On_Hours");
            }
        });
        AppStart.screenshot(smart, "smart-info.png");
        tools.findViewById(R.id.rl_log_export).performClick();
        Activity reader = AppStart.open(tools, HSReaderActivity.class);
        // The reader is started with the exported log's file path in the "path" extra, and the
        // file is read from that path.
        String log = new String(Files.readAllBytes(Paths.get(reader.getIntent().getStringExtra("path"))), "UTF-8");
        assertTrue(log, log.contains("SSH turned on"));
        // on a fresh install the upload test comes first, before any download test made histor/temp: it sends
        // the app's test file, the device counts its bytes and answers their rate
        tools.findViewById(R.id.btn_upload_test).performClick();
        final TextView upload = tools.findViewById(R.id.tv_upload_test);
        StandInRun.waitFor("the upload speed", new StandInRun.Condition() {
            public boolean met() {
                return upload.getText().toString().startsWith("上传速度");
            }
        });
        // The pattern takes only digits and dots before KB/S, and the second check fails a rate of
        // zero: a result ending in "12.34KB/S" passes, one ending in "：0.00KB/S" fails.
        assertTrue(upload.getText().toString(), upload.getText().toString().matches("上传速度：[0-9.]+KB/S")
                && !upload.getText().toString().contains("：0.00"));
        tools.findViewById(R.id.btn_download_test).performClick();
        final TextView speed = tools.findViewById(R.id.tv_download_test);
        StandInRun.waitFor("the test's bytes", new StandInRun.Condition() {
            public boolean met() {
                // The clock is not advanced until the label shows its in-progress text, so the ten
                // seconds below fall after the test has started.
                return speed.getText().toString().startsWith("测速中");
            }
        });
        // the app counts the bytes of its ten seconds (bytes read after its cancel may start a new window)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        StandInRun.waitFor("the speed", new StandInRun.Condition() {
            public boolean met() {
                // Each poll advances the main looper one more second, which covers a counting
                // window that began again after the first ten seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return speed.getText().toString().startsWith("下载速度");
            }
        });
        // Same format and non-zero check as for the upload speed.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("下载速度：[0-9.]+KB/S")
                && !speed.getText().toString().contains("：0.00"));
        AppStart.screenshot(tools, "maintenance.png");
        // the auto test starts its first round with the upload test; a second tap stops it
        tools.findViewById(R.id.btn_auto_speed_test).performClick();
        // The upload label showing the in-progress text proves the auto test's round began with
        // the upload test.
        StandInRun.waitFor("the auto test's upload", new StandInRun.Condition() {
            public boolean met() {
                return upload.getText().toString().startsWith("测速中");
            }
        });
        // The second tap stops the auto test.
        tools.findViewById(R.id.btn_auto_speed_test).performClick();
    }
}
