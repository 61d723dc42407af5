/*
 * Exercises the app's local stores through their DAOs under Robolectric. These cover device
 * records keyed by serial, album backup records keyed by serial, user and type, cached frames
 * keyed by device and view, and the file cache. Most tests write through one DAO call and read
 * back through another, so they depend on the stored keys matching the query keys. Two tests cover
 * shared state: a lookup that must not be cut off while another thread holds the file cache DAO's
 * monitor, and the static cover dialog that the cache manager drops before a new check.
 */
package com.jalvora.histor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameBean;
import com.jalvora.histor.h100.FileCache.HSFileCacheDao;
import com.jalvora.histor.h100.FileCache.HSFileCacheInfo;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.ui.view.CustomDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tables of the app database and of the local cache, used through the existing DAOs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DatabaseTablesTest {

    @Test
    public void aDeviceIsStoredOncePerSerial() {
        // the DAO is a process-wide singleton: start from an empty table whatever ran before
        for (HSDeviceBean known : HSDeviceInfo.getDevicesList()) {
            // Every known serial is deleted before the counts below are taken.
            HSDeviceInfo.deleteDevice(known.getSn());
        }
        HSDeviceInfo.replaceDevice(device("SN001", "H100", "den"));
        // Same serial again: the second replace overwrites the row, so the living room name wins.
        HSDeviceInfo.replaceDevice(device("SN001", "H100", "living room"));
        HSDeviceInfo.replaceDevice(device("SN002", "H90", "office"));

        // Two serials give two rows.
        assertEquals(2, HSDeviceInfo.getDevicesList().size());
        assertEquals("living room", HSDeviceInfo.getDevice("SN001").getDeviceName());
        HSDeviceInfo.deleteDevice("SN001");
        assertNull(HSDeviceInfo.getDevice("SN001"));
        assertEquals("H90", HSDeviceInfo.getDevice("SN002").getModel());
    }

    @Test
    public void albumBackupRowsReadBackByColumnPosition() {
        BackupInfo info = new BackupInfo();
        info.setDeviceSerialNum("SN001");
        info.setUser("admin");
        info.setType(2);
        info.setTitle("Camera");
        info.setFileSize(4096);
        info.setBackupSwitchState(true);
        info.setSlect_albums("[\"Camera\"]");
        // Read back by serial, user and type 2, the same keys set above.
        HSHBackupDao.getInstance().add(info);

        BackupInfo read = HSHBackupDao.getInstance().query("SN001", "admin", 2);
        assertEquals("Camera", read.getTitle());
        assertEquals(4096, read.getFileSize());
        assertEquals("[\"Camera\"]", read.getSlect_albums());
        assertTrue(read.isBackupSwitchState());
    }

    @Test
    public void aFrameIsReplacedPerViewAndDroppedWithItsDevice() {
        HSFrameLocalDao dao = HSFrameLocalDao.getInstance();
        dao.saveFrame(frame("SN001", 1000L));
        // Same serial, type 1, mode 2 and album 0000 as the first save, so it replaces that row
        // and the stored time becomes 2000.
        dao.saveFrame(frame("SN001", 2000L));
        // The lookup arguments match the keys set in frame(); an unknown serial reads as 0.
        assertEquals(2000L, dao.getFrameMTime("SN001", 1, 2, "0000"));
        assertEquals(0L, dao.getFrameMTime("SN002", 1, 2, "0000"));

        // Removing the device removes its frames, which then read as 0.
        dao.deleteDevice("SN001");
        assertEquals(0L, dao.getFrameMTime("SN001", 1, 2, "0000"));
    }

    @Test
    public void aCachedDocumentEditedOnThePhoneIsKeptWhenOpenedAgain() throws Exception {
        HSDeviceBean bean = device("SN003", "H100", "study");
        bean.setUserName("admin");
        // The device and its user are registered and made current before the cache manager records
        // the download.
        HSDeviceManager.getInstance().addDevice(bean);
        HSDeviceInfo.CURRENT_SN = "SN003";
        HSFileItem item = new HSFileItem();
        item.setFilePath("/Users/admin/notes.txt");
        // The device time is 1700000000 in seconds; the local file time is the same instant in
        // milliseconds.
        item.setModifyDate(1700000000L);
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(local.toPath(), "draft".getBytes());
        local.setLastModified(1700000000000L);
        HSFileCacheManager.getInstance().onDownloadFinish(item, local);

        Files.write(local.toPath(), "draft, edited".getBytes());
        // The edit is 60 seconds later than the recorded download.
        local.setLastModified(1700000060000L);
        // With a newer local copy no download is needed, so the edited text is not replaced.
        assertFalse(HSFileCacheManager.getInstance().isNeedDownload(item));
        assertEquals("draft, edited", new String(Files.readAllBytes(local.toPath())));
    }

    @Test
    public void aLookupIsNotCutOffByADownloadRecordedOnAnotherThread() throws Exception {
        final HSFileCacheDao dao = new HSFileCacheDao();
        dao.insertSingle(cached("/Users/admin/a.txt"));
        final HSFileCacheInfo[] found = new HSFileCacheInfo[1];
        Thread lookup = new Thread(new Runnable() {
            public void run() {
                found[0] = dao.queryByDevicePath("SN004", "admin", "/Users/admin/a.txt");
            }
        });
        // the lookup has taken the database and waits for the DAO while another download is recorded
        synchronized (dao) {
            lookup.start();
            while (lookup.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            dao.insertSingle(cached("/Users/admin/b.txt"));
        }
        // The lookup finishes after the monitor is released and must still find a.txt.
        lookup.join();
        assertNotNull(found[0]);
        assertEquals("/Users/admin/a.txt", found[0].getDevicePath());
    }

    @Test
    public void aNewDocumentCheckDropsTheCoverDialogOfTheLastOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog old = new CustomDialog.Builder(activity).setMessage("old.doc").create();
        old.show();
        // The static field holds the dialog of the previous check.
        HSFileCacheManager.coverDialog = old;
        HSDeviceInfo.CURRENT_SN = "SN004";
        HSFileCacheManager.getInstance();
        // A new check must dismiss the old dialog and clear the static field.
        HSFileCacheManager.isNeedUpload(activity, "admin");
        assertFalse(old.isShowing());
        assertNull(HSFileCacheManager.coverDialog);
    }

    private static HSFileCacheInfo cached(String devicePath) {
        HSFileCacheInfo info = new HSFileCacheInfo();
        info.setDevicePath(devicePath);
        info.setLocalPath("/sdcard/cache" + devicePath);
        info.setSize(5L);
        // Download and visit times are in milliseconds; the device modify time is in seconds.
        info.setDownloadTime(1700000000000L);
        info.setLastVisitTime(1700000000000L);
        info.setDeviceModifyTime(1700000000L);
        info.setDeviceSn("SN004");
        info.setUserName("admin");
        return info;
    }

    private static HSDeviceBean device(String sn, String model, String name) {
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn(sn);
        bean.setModel(model);
        bean.setDeviceName(name);
        return bean;
    }

    private static HSFrameBean frame(String sn, long mtime) {
        HSFrameBean bean = new HSFrameBean();
        bean.setSn(sn);
        bean.setType(1);
        bean.setMode(2);
        bean.setAlbumId("0000");
        // The keys match the lookups in the frame test; only the time differs between the two
        // saves.
        bean.setDbMTime(mtime);
        bean.setContent("{\"list_time\":[]}");
        return bean;
    }
}
