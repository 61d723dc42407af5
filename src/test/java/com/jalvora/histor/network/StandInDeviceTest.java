/*
 * Drives a StandInDevice, started over a temporary folder, through the app's own networking
 * classes. StandInClient.logIn returns a gateway and leaves a token that ToolUtils.getH100Token
 * reads back; each request then goes through HSH100OKHttp or HSQueryDataByNet. The first test
 * takes one file through upload, listing, download, rename and delete, and checks both the
 * device's replies and the bytes in the folder that serves as its disk. The second test queues
 * listings that meet a token and a password the device rejects, then checks that a listing made
 * after the token is restored is still answered. Callbacks fill AtomicReferences that
 * DeviceClientTest.await reads back.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSQueryDataByNet;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import device.StandInDevice;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stand-in device (stubs/device) over a temporary folder, reached the way the app reaches a
 * device: its gateways are the stored settings, the login is the app's token refresh with the
 * stored (AES) password, and every file job goes through the app's device clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StandInDeviceTest {

    /**
     * TemporaryFolder gives each test a fresh folder and removes it afterwards, so files left by
     * one test never appear on another test's disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    /**
     * The folder the device serves; the home path the device reports,
     * "/drives/disk_a1/Users/admin", lands in its "Users/admin" subfolder, so the assertions read
     * files there directly.
     */
    private File disk;

    @Before
    public void setUp() throws Exception {
        disk = folder.newFolder("disk");
        // A new device for every test, so tokens and renamed files do not carry over; tearDown
        // stops it even when a test fails.
        device = StandInDevice.start(0, 0, disk, "admin", "secret1");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void logsInListsUploadsDownloadsRenamesAndDeletesOnTheDevicesDisk() throws Exception {
        // The second line depends on logIn having stored the app's token, which getH100Token then
        // reads.
        String gateway = StandInClient.logIn(device);
        String token = ToolUtils.getH100Token();

        // Typed as Object so the failure branch can store its message; the instanceof assertion
        // below then prints that message when no disk list arrived.
        final AtomicReference<Object> disks = new AtomicReference<>();
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", params(token, "get_space"),
                new GsonResponseHandler<HSH100DiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSH100DiskList response) {
                        disks.set(response);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        disks.set(errorMsg);
                    }
                });
        Object reply = DeviceClientTest.await(disks);
        assertTrue("disks: " + reply, reply instanceof HSH100DiskList);
        // The first disk's path is the home that every later path is built on.
        String home = ((HSH100DiskList) reply).getDisk_list().get(0).getDisk_path();
        assertEquals("/drives/disk_a1/Users/admin", home);

        File local = folder.newFile("report 1.bin");
        // 300000 bytes of i*7 cut to a byte; 7 and 256 share no factor, so the pattern repeats
        // only every 256 bytes (i = 37 gives 259, stored as 3), and a dropped, doubled or shifted
        // run changes the array.
        byte[] bytes = new byte[300000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(local.toPath(), bytes);
        Map<String, Object> upload = params(token, "upload");
        // URLEncoder turns the space into "+", while the path in the reply is compared in its
        // plain form.
        upload.put("path", URLEncoder.encode(home + "/report 1.bin", "UTF-8"));
        upload.put("temp_suffix", "7");
        // lastModified gives milliseconds, sent as a string.
        upload.put("mtime", "" + local.lastModified());
        AtomicReference<Object> uploaded = new AtomicReference<>();
        HSH100OKHttp.getInstance().upload(null, gateway + "/rest/1.0/file", upload, local,
                DeviceClientTest.json(uploaded));
        assertEquals(home + "/report 1.bin", ((JSONObject) DeviceClientTest.await(uploaded)).getString("path"));
        // Read from the disk folder itself rather than through the device, so the check is on
        // where the upload landed.
        assertArrayEquals(bytes, Files.readAllBytes(new File(disk, "Users/admin/report 1.bin").toPath()));

        // The query is given a handler on the main looper, which listed() drives by idling that
        // looper.
        HSQueryDataByNet query = new HSQueryDataByNet(HSApplication.getInstance(), new Handler(Looper.getMainLooper()));
        List<HSFileItemForOperation> listed = listed(query, home);
        assertEquals(1, listed.size());
        assertEquals(home + "/report 1.bin", listed.get(0).getFileItem().getFilePath());
        assertEquals(bytes.length, listed.get(0).getFileItem().getFileSize());

        File downloads = folder.newFolder("downloads");
        AtomicReference<Object> saved = new AtomicReference<>();
        // download takes a URL and no parameter map, so the token, action and encoded path are
        // joined into the query string by hand; the copy is saved as "copy.bin" under downloads.
        HSH100OKHttp.getInstance().download(gateway + "/rest/1.0/file?access_token=" + token
                + "&action=download&path=" + URLEncoder.encode(home + "/report 1.bin", "UTF-8"),
                downloads.getPath(), "copy.bin", DeviceClientTest.download(saved));
        // The download callback's value is the saved File, compared byte for byte with what was
        // uploaded.
        assertArrayEquals(bytes, Files.readAllBytes(((File) DeviceClientTest.await(saved)).toPath()));

        Map<String, Object> rename = params(token, "rename");
        // Both names are full encoded paths; the reply carries the new path, and the old file must
        // be gone, not copied.
        rename.put("old_name", URLEncoder.encode(home + "/report 1.bin", "UTF-8"));
        rename.put("new_name", URLEncoder.encode(home + "/report 2.bin", "UTF-8"));
        AtomicReference<Object> renamed = new AtomicReference<>();
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", rename, DeviceClientTest.json(renamed));
        assertEquals(home + "/report 2.bin", ((JSONObject) DeviceClientTest.await(renamed)).getString("path"));
        assertTrue(new File(disk, "Users/admin/report 2.bin").isFile());
        assertFalse(new File(disk, "Users/admin/report 1.bin").exists());

        Map<String, Object> delete = params(token, "delete");
        delete.put("path", URLEncoder.encode(home + "/report 2.bin", "UTF-8"));
        AtomicReference<Object> deleted = new AtomicReference<>();
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", delete, DeviceClientTest.json(deleted));
        // Code 0 in the reply marks a successful delete, and the file must be gone from the folder
        // too.
        assertEquals(0, ((JSONObject) DeviceClientTest.await(deleted)).getInt("code"));
        assertFalse(new File(disk, "Users/admin/report 2.bin").exists());
    }

    @Test
    public void listingsThatMeetAnExpiredTokenThatCannotBeRenewedLeaveTheNextListingAnswered() throws Exception {
        String gateway = StandInClient.logIn(device);
        HSApplication app = HSApplication.getInstance();
        String home = "/drives/disk_a1/Users/admin";
        new File(disk, "Users/admin").mkdirs();
        Files.write(new File(disk, "Users/admin/notes.txt").toPath(), new byte[10]);

        // the device no longer knows the app's token, and the password the app keeps was changed
        String code = SharedPreferencesUtil.getH100Param(app, "h100AccessToken", "");
        // Both tokens are replaced by one the device never issued, and saveGateway points at this
        // device, so each listing below reaches it and is refused.
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "expired");
        SharedPreferencesUtil.setParam(app, "w100AccessToken", "expired");
        SharedPreferencesUtil.setParam(app, "saveGateway", gateway);
        HSDeviceBean bean = HSDeviceInfo.getDevice("SD0000001");
        // Stored AES-encrypted with H100_SEED as the app keeps it, so a renewal logs in with
        // "changed", not the "secret1" the device was started with, and fails as well.
        bean.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, "changed"));
        HSDeviceInfo.updateDevice(bean);
        Handler main = new Handler(Looper.getMainLooper());
        // five listings of each model, as many as the client runs at once to one device
        for (FileConstants.DeviceName model : new FileConstants.DeviceName[]{
                FileConstants.DeviceName.H100, FileConstants.DeviceName.W100}) {
            // The returned lists are ignored; these queries only load the client with work that
            // fails.
            for (int i = 0; i < 5; i++) {
                HSQueryDataByNet expired = new HSQueryDataByNet(app, main);
                expired.setFolder(home);
                expired.setDevice(model);
                expired.queryData(HSFileManager.FileTypeFilter.H_ALL);
            }
        }

        // logged in again: the next listing is answered
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", code);
        // Only the H100 token is restored, and the listing below is an H100 listing.
        HSQueryDataByNet query = new HSQueryDataByNet(app, main);
        List<HSFileItemForOperation> listed = listed(query, home);
        // notes.txt, written straight into the folder, is the only entry in home.
        assertEquals(1, listed.size());
        assertEquals(home + "/notes.txt", listed.get(0).getFileItem().getFilePath());
    }

    /** Lists the H100 folder and waits until the listing is in. */
    private static List<HSFileItemForOperation> listed(HSQueryDataByNet query, String home) throws Exception {
        query.setFolder(home);
        query.setDevice(FileConstants.DeviceName.H100);
        List<HSFileItemForOperation> listed = query.queryData(HSFileManager.FileTypeFilter.H_ALL);
        // Polls for up to ten seconds, running what is posted to the main looper and sleeping 10
        // ms between rounds, since the list queryData returns is filled after the call; on timeout
        // it is returned as it is and the size assertions fail.
        long end = System.currentTimeMillis() + 10000;
        while (listed.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return listed;
    }

    /**
     * Every device call here carries these two parameters; callers add their action's own fields
     * to the returned HashMap.
     */
    private static Map<String, Object> params(String token, String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", action);
        return params;
    }
}
