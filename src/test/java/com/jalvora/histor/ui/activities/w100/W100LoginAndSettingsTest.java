package com.jalvora.histor.ui.activities.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.HSChooseDeviceV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.w100new.HSSTAWiFiConfigActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceModifyWiFiPwdActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceSelectUserLoginActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceSetAdminPwdActivity;
import com.jalvora.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.jalvora.histor.ui.fragments.qrcode.HSNewW100QrCodeFragment;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import device.StandInDevice;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The W100 from the launcher: a new W100 gets its Wi-Fi password and administrator, who is logged in
 * (the W100 client sends the login code itself as its token) and, past the home Wi-Fi step, sees its home
 * with the SSD; the storage settings write the SD card's auto-backup and read it
 * back; the administrator's login password changes only with the right old one, and then only the new one
 * logs in; a guest is refused until the administrator turns guest access on, then logs in with the Wi-Fi
 * password (which the login password's change left as it was).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100LoginAndSettingsTest {

    private static final String PASSWORD = "w100secret";
    private static final String NEW_PASSWORD = "w100newpass";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        StandInRun.stop(device);
    }

    /** From the launcher: the net scan finds the W100 and the chooser opens its user choice. */
    public static Activity userChoice() throws Exception {
        return chosen(HSWDeviceSelectUserLoginActivity.class);
    }

    /** From the launcher: the net scan finds the W100 and the chooser opens the screen its state leads to. */
    private static Activity chosen(Class<? extends Activity> next) throws Exception {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity choose = AppStart.open(AppStart.open(main, HSNetScanV3Activity.class), HSChooseDeviceV3Activity.class);
        choose.findViewById(R.id.btn_next).performClick();
        return AppStart.open(choose, next);
    }

    /** From the launcher: a new W100 gets its Wi-Fi password and administrator; Next on the home Wi-Fi step. */
    private static MainActivity activate(String password) throws Exception {
        Activity wifi = chosen(HSWDeviceModifyWiFiPwdActivity.class);
        ((EditText) wifi.findViewById(R.id.et_password)).setText(password);
        ((EditText) wifi.findViewById(R.id.et_repassword)).setText(password);
        wifi.findViewById(R.id.btn_confirm).performClick();
        Activity admin = AppStart.open(wifi, HSWDeviceSetAdminPwdActivity.class);
        ((EditText) admin.findViewById(R.id.et_password)).setText(password);
        ((EditText) admin.findViewById(R.id.et_repassword)).setText(password);
        admin.findViewById(R.id.btn_confirm).performClick();
        Activity homeWifi = AppStart.open(admin, HSSTAWiFiConfigActivity.class);
        homeWifi.findViewById(R.id.base_act_right_btn).performClick();
        return (MainActivity) AppStart.open(homeWifi, MainActivity.class);
    }

    /** From the launcher: the administrator's W100 home. */
    public static MainActivity adminHome(String password) throws Exception {
        return (MainActivity) AppStart.open(logIn(userChoice(), R.id.btn_next, password), MainActivity.class);
    }

    /** On the W100's user choice: the administrator (btn_next) or guest (btn_second) logs in with the password. */
    public static Activity logIn(Activity select, int button, String password) throws Exception {
        select.findViewById(button).performClick();
        Activity login = AppStart.open(select, HSWDeviceUserLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_confirm).performClick();
        return login;
    }

    private static Switch sdSwitch(MainActivity main) throws Exception {
        main.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(main, HSNewWDeviceSettingActivity.class);
        settings.findViewById(R.id.tv_storage).performClick();
        Activity storage = AppStart.open(settings, W100StorageManageActivity.class);
        AppStart.idle(300);
        return storage.findViewById(R.id.sd_import_switch_bar);
    }

    /** On the login password screen: types the old and the new password (twice) and confirms. */
    private static void changePassword(Activity modify, String old, String next) {
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText(next);
        ((EditText) modify.findViewById(R.id.et_confirm_pwd)).setText(next);
        modify.findViewById(R.id.btn_confirm).performClick();
    }

    /** Confirms the eject of the list's first row and waits until the list shows the given rows. */
    private static void eject(final ListView disks, String... left) throws Exception {
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        final List<String> rows = Arrays.asList(left);
        StandInRun.waitFor("the rows " + rows, new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(disks).equals(rows);
            }
        });
    }

    @Test
    public void safeEjectDropsEachDiskWithoutHoldingTheMainThread() throws Exception {
        File disk = folder.newFolder("disk");
        assertTrue(new File(disk, "sd_a1").mkdir() && new File(disk, "udisk_a1").mkdir());
        device = StandInRun.start(disk, "W100", "V1.0.6_Build_171106", true, "admin", PASSWORD);
        MainActivity home = adminHome(PASSWORD);
        home.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(home, HSNewWDeviceSettingActivity.class);
        settings.findViewById(R.id.tv_safe_eject).performClick();
        final ListView disks = AppStart.open(settings, HSSafeEjectDiskSettingActivity.class)
                .findViewById(R.id.external_device_list);
        StandInRun.waitFor("the SD card and U-disk", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(disks).equals(Arrays.asList("SD(SD)", "USB(UDISK_A)"));
            }
        });
        // the main thread is watched for a sleep inside the screen while the SD card is ejected
        final Thread main = Thread.currentThread();
        final AtomicBoolean held = new AtomicBoolean();
        Thread watch = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (main.getState() == Thread.State.TIMED_WAITING) {
                        for (StackTraceElement frame : main.getStackTrace()) {
                            if (frame.getClassName().startsWith(HSSafeEjectDiskSettingActivity.class.getName())) {
                                held.set(true);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        watch.setDaemon(true);
        watch.start();
        eject(disks, "USB(UDISK_A)");
        watch.interrupt();
        watch.join();
        assertFalse("the main thread slept in the eject screen", held.get());

        // the W100's own disk is gone too: the U-disk's eject leaves it no disk at all
        assertTrue(disk.renameTo(new File(folder.getRoot(), "gone")));
        eject(disks);
        assertEquals(0, disks.getChildCount());
    }

    @Test
    public void newW100IsActivatedWritesASettingAGuestLogsInOnceAllowed() throws Exception {
        device = StandInRun.start(folder.newFolder("disk"), "W100", "V1.0.6_Build_171106", false, "admin", PASSWORD);
        final MainActivity home = activate(PASSWORD);
        final TextView capacity = home.findViewById(R.id.tvCapacityInfor);
        StandInRun.waitFor("the SSD on the W100 home", new StandInRun.Condition() {
            public boolean met() {
                return capacity.getText().toString().contains(home.getString(R.string.total));
            }
        });
        AppStart.screenshot(home, "w100-home.png");
        assertEquals("0", SharedPreferencesUtil.getParam(home, "identity", ""));

        Switch sd = sdSwitch(home);
        assertFalse(sd.isChecked());
        sd.performClick();
        StandInRun.waitFor("the SD card's auto-backup written", new StandInRun.Condition() {
            public boolean met() {
                return (Boolean) SharedPreferencesUtil.getParam(home, "isSdImportChecked", false);
            }
        });
        final Switch again = sdSwitch(home);
        StandInRun.waitFor("the SD card's auto-backup read back", new StandInRun.Condition() {
            public boolean met() {
                return again.isChecked();
            }
        });
        AppStart.screenshot((Activity) again.getContext(), "w100-storage.png");

        home.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(home, HSNewWDeviceSettingActivity.class);
        settings.findViewById(R.id.tv_account).performClick();
        Activity account = AppStart.open(settings, HSW100AccountActivity.class);
        // the gesture password's change first asks for the login password: the right one closes the ask
        account.findViewById(R.id.switchGesture).performClick();
        account.findViewById(R.id.rlModifyGesturePwd).performClick();
        final Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.etContent)).setText(PASSWORD);
        verify.findViewById(R.id.btnConfirm).performClick();
        StandInRun.waitFor("the login password verified", new StandInRun.Condition() {
            public boolean met() {
                return !verify.isShowing();
            }
        });
        account.findViewById(R.id.switchGesture).performClick();
        StandInRun.waitFor("the W100's long connection online", new StandInRun.Condition() {
            public boolean met() {
                return HSApplication.isW100NewLongConnectOnline;
            }
        });
        account.findViewById(R.id.rlModifyLoginPwd).performClick();
        final Activity modify = AppStart.open(account, HSW100ModifyPwdActivity.class);
        changePassword(modify, "notmypass", NEW_PASSWORD);
        final TextView error = modify.findViewById(R.id.tv_error);
        StandInRun.waitFor("the wrong old password refused", new StandInRun.Condition() {
            public boolean met() {
                return modify.getString(R.string.incorrect_password).equals(error.getText().toString());
            }
        });
        AppStart.screenshot(modify, "w100-modify-pwd.png");
        changePassword(modify, PASSWORD, NEW_PASSWORD);
        StandInRun.waitFor("the new password taken", new StandInRun.Condition() {
            public boolean met() {
                return modify.isFinishing();
            }
        });
        assertEquals(modify.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AppStart.open(account, MainActivity.class);
        logIn(Robolectric.buildActivity(HSWDeviceSelectUserLoginActivity.class).setup().get(), R.id.btn_next, PASSWORD);
        StandInRun.waitFor("the old password refused", new StandInRun.Condition() {
            public boolean met() {
                return String.format(home.getString(R.string.wrong_password), 4).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        AppStart.open(logIn(Robolectric.buildActivity(HSWDeviceSelectUserLoginActivity.class).setup().get(),
                R.id.btn_next, NEW_PASSWORD), MainActivity.class);

        final Activity guest = logIn(Robolectric.buildActivity(HSWDeviceSelectUserLoginActivity.class).setup().get(),
                R.id.btn_second, PASSWORD);
        StandInRun.waitFor("the guest refused", new StandInRun.Condition() {
            public boolean met() {
                return guest.getString(R.string.guest_not_active).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final HSNewW100QrCodeFragment share = new HSNewW100QrCodeFragment();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, share).commitNow();
        // the switch is turned on once the screen has read guest access off (it sets the switch to what it reads)
        StandInRun.waitFor("guest access read as off", new StandInRun.Condition() {
            public boolean met() {
                return !share.getView().findViewById(R.id.ll_share).isShown();
            }
        });
        ((Switch) share.getView().findViewById(R.id.share_switch_bar)).performClick();
        StandInRun.waitFor("guest access on", new StandInRun.Condition() {
            public boolean met() {
                return share.getView().findViewById(R.id.ll_share).isShown();
            }
        });
        Activity select2 = Robolectric.buildActivity(HSWDeviceSelectUserLoginActivity.class).setup().get();
        AppStart.open(logIn(select2, R.id.btn_second, PASSWORD), MainActivity.class);
        assertEquals("1", SharedPreferencesUtil.getParam(home, "identity", ""));
        assertTrue(share.getView().findViewById(R.id.ll_share).isShown());

        // shown again over its kept view, the page reads guest access on; the administrator turns it off and on
        home.getFragmentManager().beginTransaction().detach(share).commitNow();
        home.getFragmentManager().beginTransaction().attach(share).commitNow();
        AppStart.idle(1000);
        AppStart.idle(0);
        final Switch guestAccess = share.getView().findViewById(R.id.share_switch_bar);
        guestAccess.performClick();
        StandInRun.waitFor("guest access off", new StandInRun.Condition() {
            public boolean met() {
                return !share.getView().findViewById(R.id.ll_share).isShown() && guestAccess.isEnabled();
            }
        });
        guestAccess.performClick();
        StandInRun.waitFor("guest access on again", new StandInRun.Condition() {
            public boolean met() {
                return share.getView().findViewById(R.id.ll_share).isShown();
            }
        });
    }
}
