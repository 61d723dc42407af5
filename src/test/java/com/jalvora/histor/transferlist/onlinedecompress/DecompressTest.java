package com.jalvora.histor.transferlist.onlinedecompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.network.StandInClient;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Online decompress: the device unpacks a zip beside it and the app follows its progress frames. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DecompressTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    private File home;

    @Before
    public void setUp() throws Exception {
        File disk = folder.newFolder("disk");
        device = StandInDevice.start(0, 0, disk, "admin", "secret1");
        home = new File(disk, "Users/admin");
        StandInClient.logIn(device);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void aZipIsUnpackedBesideItWhileItsProgressIsReported() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "photos.zip")))) {
            zip.putNextEntry(new ZipEntry("trip/day1.txt"));
            zip.write("sunny".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("two files".getBytes(StandardCharsets.UTF_8));
        }
        final AtomicReference<DecompressBean.ZipBean> done = new AtomicReference<>();
        DecompressManager.getInstance().setDecomperssInf(new DecompressManager.DecomperessProgressInf() {
            @Override
            public void sendProgress(DecompressBean.ZipBean bean) {
                if (bean.getSt() != DecompressManager.DECOMPRESS_STATUS_ING) {
                    done.set(bean);
                }
            }
        });
        HSFileItem zip = new HSFileItem();
        zip.setFilePath("/drives/disk_a1/Users/admin/photos.zip");
        zip.setFileSize(new File(home, "photos.zip").length());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        DecompressManager.getInstance().sendDecompressOperate(screen, zip, "", false);

        DecompressBean.ZipBean last = StandInClient.await(done);
        assertEquals(DecompressManager.DECOMPRESS_STATUS_SUCCESS, last.getSt());
        assertEquals(zip.getFilePath(), last.getPath());
        assertEquals("/drives/disk_a1/Users/admin/photos", last.getTp());
        assertEquals(2, last.getTc());
        assertEquals(2, last.getNc());
        assertEquals("sunny", new String(Files.readAllBytes(new File(home, "photos/trip/day1.txt").toPath()),
                StandardCharsets.UTF_8));
        assertTrue(new File(home, "photos/readme.txt").isFile());
    }
}
