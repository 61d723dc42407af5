package com.jalvora.histor.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.jalvora.histor.backup.api.BackupApi;
import com.jalvora.histor.backup.bean.FolderItem;
import com.jalvora.histor.backup.bean.WechatBackupBean;
import com.jalvora.histor.bean.h100.HSBackupCheckRequest;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.StandInClient;
import com.jalvora.histor.utils.ToolUtils;

import device.StandInDevice;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The album and WeChat backups against the device, with the requests the backup managers send
 * (HSPhoneAlbumBackupManager, BackUpWorkerThread, WechatBackupDataManager) and their BackupApi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;
    private File home;
    private String url;

    @Before
    public void setUp() throws Exception {
        File disk = folder.newFolder("disk");
        device = StandInDevice.start(0, 0, disk, "admin", "secret1");
        home = new File(disk, "Users/admin");
        url = StandInClient.logIn(device) + "/rest/1.1/file";
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void albumPhotosArriveInTheBackupFolderAndACutOneResumes() throws Exception {
        File first = photo("IMG_1.jpg", 3000, 1700000000000L);
        File second = photo("IMG_2.jpg", 5000, 1700000100000L);
        String dir = ToolUtils.getAlbumBackupName();

        Map<String, Object> probe = params("backup_upload", first, dir, "Camera", "42", "1");
        probe.put("mode", "3");
        assertEquals(0, ((JSONObject) send(probe, "", null)).getLong("size"));
        String path = ((JSONObject) send(params("backup_upload", first, dir, "Camera", "42", "1"), null, first))
                .getString("path");
        assertEquals("/drives/disk_a1/Users/admin/Backup/" + dir + "/Camera/IMG_1.jpg", path);

        // the second is cut after 2000 bytes; the probe finds them and the rest is appended
        byte[] bytes = Files.readAllBytes(second.toPath());
        File head = folder.newFile("head");
        Files.write(head.toPath(), Arrays.copyOf(bytes, 2000));
        send(params("backup_upload", second, dir, "Camera", "42", "2"), null, head);
        probe = params("backup_upload", second, dir, "Camera", "42", "2");
        probe.put("mode", "3");
        assertEquals(2000, ((JSONObject) send(probe, "", null)).getLong("size"));
        File tail = folder.newFile("tail");
        Files.write(tail.toPath(), Arrays.copyOfRange(bytes, 2000, bytes.length));
        Map<String, Object> append = params("backup_upload", second, dir, "Camera", "42", "2");
        append.put("append", "yes");
        send(append, null, tail);
        assertArrayEquals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(home, "Backup/" + dir + "/Camera/IMG_1.jpg").toPath()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(home, "Backup/" + dir + "/Camera/IMG_2.jpg").toPath()));

        // the album's time node is its newest photo; only a photo not held is asked for
        FolderItem camera = new FolderItem();
        camera.setName("Camera");
        camera.setPath("42");
        final AtomicReference<Long> node = new AtomicReference<>();
        BackupApi.getInstance().getTimeNode(camera, new BackupApi.TimeNodeCallback() {
            @Override
            public void onSuccess(Object object, long mtime) {
                node.set(mtime);
            }

            @Override
            public void onFail(int code, String error) {
                node.set((long) code);
            }
        });
        assertEquals(1700000100000L, (long) StandInClient.await(node));
        Map<String, Object> check = params("check_backup_upload", first, dir, "Camera", "42", "0");
        assertEquals(Arrays.asList("IMG_3.jpg"), names(send(check, checkList(first, second,
                photo("IMG_3.jpg", 10, 1700000200000L)), null)));
    }

    @Test
    public void aWeChatFileArrivesAndItsTypeGetsATimeNode() throws Exception {
        File picture = photo("wx_camera_1.jpg", 4000, 1700000300000L);
        String dir = ToolUtils.getWechatBackupName();
        Map<String, Object> upload = params("wechat_backup_upload", picture, dir, "WeiXin", "/sdcard/Pictures/WeiXin", "9");
        upload.put("type", "1");
        send(upload, null, picture);
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(new File(home, "Backup/" + dir + "/WeiXin/wx_camera_1.jpg").toPath()));

        final AtomicReference<Object> nodes = new AtomicReference<>();
        BackupApi.getInstance().queryWechatDevice(new BackupApi.wechatTimeNodeCallback() {
            @Override
            public void onSuccess(Object object, HashMap<WechatBackupBean.BackupType, Long> backupTimeNode) {
                nodes.set(backupTimeNode);
            }

            @Override
            public void onFail(int code, String error) {
                nodes.set(error);
            }
        });
        assertEquals("{IMG=1700000300000}", String.valueOf(StandInClient.await(nodes)));
        Map<String, Object> check = params("check_wechat_backup_upload", picture, dir, "", "", "0");
        check.put("type", "1");
        assertEquals(new ArrayList<String>(), names(send(check, checkList(picture), null)));
    }

    private File photo(String name, int size, long mtime) throws Exception {
        File f = new File(folder.getRoot(), name);
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) name.hashCode());
        Files.write(f.toPath(), bytes);
        f.setLastModified(mtime);
        return f;
    }

    /** The query the managers send for one file (file_name and dir_name encoded as they do). */
    private Map<String, Object> params(String action, File file, String dir, String subDir, String subDirUuid,
                                       String tempSuffix) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        params.put("file_name", URLEncoder.encode(file.getName(), "UTF-8"));
        params.put("dir_name", URLEncoder.encode(dir, "UTF-8"));
        params.put("mtime", "" + file.lastModified());
        params.put("stime", "" + file.lastModified());
        params.put("ctime", "" + file.lastModified());
        params.put("file_size", "" + file.length());
        params.put("uuid", ToolUtils.getMyUUID(HSApplication.getInstance()));
        params.put("sub_dir", subDir);
        params.put("sub_dir_uuid", subDirUuid);
        params.put("temp_suffix", tempSuffix);
        return params;
    }

    /** A JSON post (json) or a raw upload (file) through the backups' client; the reply. */
    private Object send(Map<String, Object> params, String json, File file) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        if (file == null) {
            HSH100BackupOKHttp.getInstance().post(null, url, params, json, StandInClient.handler(reply));
        } else {
            HSH100BackupOKHttp.getInstance().upload(null, url, params, file, StandInClient.handler(reply));
        }
        return StandInClient.await(reply);
    }

    private static String checkList(File... files) {
        HSBackupCheckRequest request = new HSBackupCheckRequest();
        List<HSBackupCheckRequest.ListBean> list = new ArrayList<>();
        for (File f : files) {
            HSBackupCheckRequest.ListBean bean = new HSBackupCheckRequest.ListBean();
            bean.setFileName(f.getName());
            bean.setStime(f.lastModified());
            bean.setCtime(f.lastModified());
            bean.setMtime(f.lastModified());
            list.add(bean);
        }
        request.setList(list);
        return new Gson().toJson(request);
    }

    private static List<String> names(Object reply) {
        List<String> names = new ArrayList<>();
        for (HSBackupCheckRequest.ListBean bean : new Gson().fromJson(reply.toString(), HSBackupCheckRequest.class)
                .getList()) {
            names.add(bean.getFileName());
        }
        return names;
    }
}
