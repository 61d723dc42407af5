// Part of the stand-in device (see StandInDevice): the phone's album and WeChat backups. Each phone (uuid)
// gets a folder under the user's Backup folder (named by its first dir_name); a file goes to
// <folder>/<sub_dir>/<file_name> through <file>.temptd_<temp_suffix> (mode=3 tells how much of it is held,
// append=yes resumes it). What arrived is kept per album (sub_dir_uuid) or WeChat type: its newest mtime is
// the album's time node, and check_(wechat_)backup_upload answers the files not yet held.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything is held in three in-memory maps, and upload is their only writer. Once a whole file
 * is moved into place, upload records the phone's folder, stores the file's mtime under its group
 * key and raises the group's node. The check calls and the node queries then read those maps.
 */
class BackupCalls {

    /** WeChat type codes of the uploads (1..5) and the names the time nodes carry. */
    private static final List<String> WECHAT_TYPES = Arrays.asList("", "Photos", "Videos", "Documents",
            "Musics", "Others");

    private final StandInDevice device;
    private final JobCalls jobs;
    /** "album|<uuid>" or "wechat|<uuid>" -> the phone's backup folder. */
    private final Map<String, File> folders = new ConcurrentHashMap<>();
    /** "<uuid>|<sub_dir_uuid or wechat type>|<file name>" -> the mtime it arrived with. */
    private final Map<String, Long> held = new ConcurrentHashMap<>();
    /** "<uuid>|<sub_dir_uuid or wechat type>" -> the newest mtime held (the time node). */
    private final Map<String, Long> nodes = new ConcurrentHashMap<>();

    BackupCalls(StandInDevice device, JobCalls jobs) {
        this.device = device;
        this.jobs = jobs;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        String uuid = q.get("uuid");
        boolean wechat = action.contains("wechat");
        switch (action) {
            case "get_uuid_backup_upload_uuid":
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "type", folders.containsKey("album|" + uuid) ? 1 : 0));
                return true;
            case "get_backup_upload_path":
            case "get_wechat_backup_upload_path":
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "path", device.remote(folder(wechat, uuid, q))));
                return true;
            case "get_backup_upload_node": {
                Long mtime = nodes.get(uuid + "|" + q.get("sub_dir_uuid"));
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "mtime", mtime == null ? 0 : mtime));
                return true;
            }
            case "get_wechat_backup_upload_node": {
                List<Object> list = new ArrayList<>();
                for (int type = 1; type < WECHAT_TYPES.size(); type++) {
                    Long mtime = nodes.get(uuid + "|wechat" + type);
                    if (mtime != null) {
                        list.add(StandInDevice.obj("name", WECHAT_TYPES.get(type), "mtime", String.valueOf(mtime),
                                "type", WECHAT_TYPES.get(type)));
                    }
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "list", list));
                return true;
            }
            case "check_backup_upload":
            case "check_wechat_backup_upload": {
                Object asked = JobCalls.body(ex).get("list");
                List<Object> needed = new ArrayList<>();
                for (Object each : asked instanceof List ? (List<?>) asked : new ArrayList<>()) {
                    Map<?, ?> file = (Map<?, ?>) each;
                    Long mtime = held.get(group(wechat, q) + "|" + file.get("fileName"));
                    if (mtime == null || !String.valueOf(mtime).equals(String.valueOf(file.get("mtime")))) {
                        needed.add(file);
                    }
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "list", needed));
                return true;
            }
            case "backup_upload":
            case "wechat_backup_upload":
                upload(ex, q, wechat);
                return true;
            default:
                return false;
        }
    }

    private String group(boolean wechat, Map<String, String> q) {
        return q.get("uuid") + "|" + (wechat ? "wechat" + q.get("type") : q.get("sub_dir_uuid"));
    }

    /** The phone's folder: the one its backups went to, else Backup/<dir_name> in the user's home. */
    private File folder(boolean wechat, String uuid, Map<String, String> q) {
        File kept = folders.get((wechat ? "wechat|" : "album|") + uuid);
        String name = q.containsKey("dir_name") ? q.get("dir_name").replace('/', '_') : uuid;
        return kept != null ? kept : new File(jobs.home(), "Backup/" + name);
    }

    /** mode=3 tells the bytes held of the file; else the body is written (appended) and, once whole, kept. */
    private void upload(HttpExchange ex, Map<String, String> q, boolean wechat) throws IOException {
        File folder = folder(wechat, q.get("uuid"), q);
        String sub = q.containsKey("sub_dir") ? q.get("sub_dir").replace('/', '_') : "";
        File target = new File(sub.isEmpty() ? folder : new File(folder, sub),
                String.valueOf(q.get("file_name")).replace('/', '_'));
        File part = new File(target.getPath() + StandInDevice.TEMP + q.get("temp_suffix"));
        long size = StandInDevice.longOf(q.get("file_size"), -1);
        if ("3".equals(q.get("mode"))) {
            StandInDevice.drain(ex);
            StandInDevice.reply(ex, StandInDevice.obj("code", 0, "path", device.remote(target), "size",
                    part.isFile() ? part.length() : 0));
            return;
        }
        // The space check counts only the bytes still missing: a file_size of 100 with 40 held
        // needs 60 free. Without a file_size (-1) it never refuses.
        if (size - (part.isFile() ? part.length() : 0) > device.root.getUsableSpace()) {
            StandInDevice.drain(ex);
            StandInDevice.reply(ex, StandInDevice.obj("code", -2040));
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = ex.getRequestBody();
             OutputStream out = new FileOutputStream(part, "yes".equals(q.get("append")))) {
            in.transferTo(out);
        } catch (IOException e) {
            return; // cut off: the part stays for the resume
        }
        if (size >= 0 && part.length() != size) {
            StandInDevice.reply(ex, StandInDevice.obj("code", -1110));
            return;
        }
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        long mtime = StandInDevice.longOf(q.get("mtime"), 0);
        if (mtime > 0) {
            // An mtime below 100000000000 is taken as seconds, so 1500 becomes 1500000 ms, and a
            // larger value is set as it is.
            target.setLastModified(mtime < 100000000000L ? mtime * 1000 : mtime);
        }
        folders.putIfAbsent((wechat ? "wechat|" : "album|") + q.get("uuid"), folder);
        held.put(group(wechat, q) + "|" + target.getName(), mtime);
        Long node = nodes.get(group(wechat, q));
        nodes.put(group(wechat, q), node == null ? mtime : Math.max(node, mtime));
        StandInDevice.reply(ex, StandInDevice.obj("code", 0, "path", device.remote(target)));
    }
}
