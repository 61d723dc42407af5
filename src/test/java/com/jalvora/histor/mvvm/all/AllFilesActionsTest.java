package com.jalvora.histor.mvvm.all;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AllFilesActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    private File home;

    @Before
    public void setUp() throws Exception {
        System.setProperty("histor.sadp.devices", "SD0000001,127.0.0.1,H100,V1.26.5_Build_190901");
        File disk = folder.newFolder("disk");
        home = new File(disk, "Users/admin");
        new File(home, "Photos").mkdirs();
        Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes());
        device = StandInDevice.start(80, 20443, disk, "admin", "secret1");
    }

    @After
    public void tearDown() {
        System.clearProperty("histor.sadp.devices");
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), "admin", "secret1");
        main.findViewById(R.id.ll_all).performClick();
        HSAllActivity all = (HSAllActivity) AppStart.open(main, HSAllActivity.class);
        AppStart.idle(2000);
        AppStart.idle(0);
        AppStart.screenshot(all, "all_disks.png");
        ListView disks = all.findViewById(R.id.diskList);
        disks.performItemClick(disks.getChildAt(0), 0, 0);
        AppStart.idle(2000);
        AppStart.idle(0);
        AppStart.screenshot(all, "all_files.png");
    }
}
