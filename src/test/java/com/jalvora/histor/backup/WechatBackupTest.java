/*
 * One Robolectric test of WeChat backup. It writes a 4000-byte file under tencent/MicroMsg/WeiXin
 * in external storage, logs in through StandInDeviceRule and turns on the storage screen's WeChat
 * switch. It then waits until the same bytes appear under the device's Backup folder.
 */
package com.jalvora.histor.backup;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.Environment;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * WeChat backup from the app's start: a file WeChat saved on the phone reaches the user's Backup
 * folder on the device once the storage management's WeChat switch is turned on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class WechatBackupTest {

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void switchingTheWechatBackupOnUploadsWechatsFiles() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/WeiXin/wx_camera_1.jpg");
        picture.getParentFile().mkdirs();
        // Written before login, so the file is already on the phone when the switch starts the
        // backup.
        Files.write(picture.toPath(), new byte[4000]);
        MainActivity main = device.logIn();

        main.findViewById(R.id.ll_backup).performClick();
        Activity storage = AppStart.open(main, HSSettingBaseActivity.class);
        storage.findViewById(R.id.switchAlbumWechat).performClick();
        // The expected path is Users/admin/Backup/, the WeChat backup name, the wechat_backup
        // string and the file name; the string comes from the screen, so it follows the app's
        // language.
        final File backup = new File(device.disk(), "Users/" + StandInDeviceRule.USER + "/Backup/"
                + ToolUtils.getWechatBackupName() + "/" + storage.getString(R.string.wechat_backup) + "/" + picture.getName());
        StandInRun.waitFor("the WeChat file on the device", new StandInRun.Condition() {
            @Override
            public boolean met() {
                // Only existence is waited for; the byte comparison below then fails if the file
                // is still partial.
                return backup.isFile();
            }
        });
        AppStart.screenshot(storage, "wechat_backup.png");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(backup.toPath()));
    }
}
