package com.jalvora.histor.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Album auto backup: the storage management's album switch turns the album backup's row on (and off)
 * for the device and user logged in, adding the row the first time; the backup, the reconnect and
 * the task list read the switch there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AlbumBackupSwitchTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void albumSwitchTurnsTheBackupRowOnAndOff() throws Exception {
        MainActivity main = device.logIn();
        assertNull(HSHBackupDao.getInstance().query("SD0000001", StandInDeviceRule.USER, 0));
        main.findViewById(R.id.ll_backup).performClick();
        Activity storage = AppStart.open(main, HSSettingBaseActivity.class);
        CompoundButton album = storage.findViewById(R.id.switchAlbum);
        album.performClick();
        AppStart.idle(1500);
        AppStart.screenshot(storage, "storage.png");
        assertTrue(HSHBackupDao.getInstance().query("SD0000001", StandInDeviceRule.USER, 0).isBackupSwitchState());

        album.performClick();
        AppStart.idle(100);
        assertFalse(HSHBackupDao.getInstance().query("SD0000001", StandInDeviceRule.USER, 0).isBackupSwitchState());
    }
}
