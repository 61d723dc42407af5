package com.jalvora.histor.h100.filefinder;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.jalvora.histor.h100.filefinder.bean.HSDuplicateFileGroupBean;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.network.StandInClient;

import device.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The duplicate finder (H-home "recheck" tile): the device compares the user's files by content and lists the copies. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DuplicateFinderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        File disk = folder.newFolder("disk");
        device = StandInDevice.start(0, 0, disk, "admin", "secret1");
        File home = new File(disk, "Users/admin");
        new File(home, "old").mkdirs();
        byte[] report = "the same report".getBytes();
        Files.write(new File(home, "old/report.doc").toPath(), report);
        Files.write(new File(home, "report copy.doc").toPath(), report);
        Files.write(new File(home, "other.doc").toPath(), "same size, other text".getBytes());
        Files.write(new File(home, "other2.doc").toPath(), "same size, other tex!".getBytes());
        new File(home, "old/report.doc").setLastModified(System.currentTimeMillis() - 86400000L);
        StandInClient.logIn(device);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void theCopiesOfAFileAreFoundAndAllButTheOldestPreselected() throws Exception {
        // what the finder screen sends: its state on opening, then start, then the results
        Context context = HSApplication.getInstance();
        HSFileFinderManager.getInstance().getRepeatedState(context);
        awaitState(HSFileFinderManager.IDLE);
        HSFileFinderManager.getInstance().startFileFinder(context, HSFileFinderManager.ING);
        awaitState(HSFileFinderManager.ING);
        HSFileFinderManager.getInstance().sendQueryRepeatedRequest(context);
        awaitState(HSFileFinderManager.DONE);

        List<HSDuplicateFileGroupBean> groups = HSFileFinderManager.getInstance().getDuplicateFileGroupList();
        assertEquals(1, groups.size());
        List<String> copies = new ArrayList<>();
        for (HSDuplicateFileBean copy : groups.get(0).getmDuplicateFileBeen()) {
            copies.add(copy.getFilePath() + (copy.isSelected() ? " (selected)" : ""));
        }
        assertEquals(List.of("/drives/disk_a1/Users/admin/old/report.doc",
                "/drives/disk_a1/Users/admin/report copy.doc (selected)"), copies);
    }

    private static void awaitState(int state) throws Exception {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (HSFileFinderManager.mFileFinderState != state && System.currentTimeMillis() < end) {
            AppStart.idle(20);
        }
        assertEquals(state, HSFileFinderManager.mFileFinderState);
    }
}
