// Part of the stand-in device (see StandInDevice): the contacts backup. The contact lists (cl_create,
// cl_rename, cl_delete) and each list's backups are kept here; a backup's file (cl_backup_upload's body) is
// written under the device's .contacts/<user>/<cl_id>/ folder, outside every user's files, and restored by
// the plain download of its cl_path.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every action runs under the lists lock. cl_create, cl_get_list and cl_get_backup_list need no
 * existing list. Every other action needs the cl_id of an existing list and otherwise answers code
 * -2009 after draining the body. A backup's index is one more than the last backup's, or 1 for the
 * first, so after backups 1, 2 and 3, deleting 2 leaves 1 and 3, and the next upload is 4.
 * cl_get_latest_info answers -2049 for a list with no backups.
 */
class ContactCalls {

    private static class Backup {
        String index;
        String phone;
        File file;
        long time;
        String count;
    }

    private static class ContactList {
        String id;
        String name;
        String phone;
        long created;
        final List<Backup> backups = new ArrayList<>();
    }

    private final StandInDevice device;
    private final Map<String, ContactList> lists = Collections.synchronizedMap(new LinkedHashMap<String, ContactList>());
    private final AtomicInteger ids = new AtomicInteger();

    ContactCalls(StandInDevice device) {
        this.device = device;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        if (!action.startsWith("cl_")) {
            return false;
        }
        ContactList list = q.containsKey("cl_id") ? lists.get(q.get("cl_id")) : null;
        synchronized (lists) {
            switch (action) {
                case "cl_create": {
                    ContactList created = new ContactList();
                    created.id = String.valueOf(ids.incrementAndGet());
                    created.name = q.get("cl_name");
                    created.phone = q.get("cl_phone_name");
                    created.created = StandInDevice.now();
                    lists.put(created.id, created);
                    Map<String, Object> reply = StandInDevice.obj("code", 0);
                    reply.putAll(describe(created));
                    StandInDevice.reply(ex, reply);
                    return true;
                }
                case "cl_get_list": {
                    List<Object> all = new ArrayList<>();
                    for (ContactList each : lists.values()) {
                        all.add(describe(each));
                    }
                    stream(ex, all);
                    return true;
                }
                case "cl_get_backup_list":
                    stream(ex, list == null ? new ArrayList<>() : records(list));
                    return true;
                default:
                    break;
            }
            if (list == null) {
                StandInDevice.drain(ex);
                StandInDevice.reply(ex, StandInDevice.obj("code", -2009));
                return true;
            }
            switch (action) {
                case "cl_get_latest_info": {
                    Backup latest = list.backups.isEmpty() ? null : list.backups.get(list.backups.size() - 1);
                    StandInDevice.reply(ex, latest == null ? StandInDevice.obj("code", -2049)
                            : StandInDevice.obj("code", 0, "cl_backup_count", latest.count,
                            "cl_path", device.remote(latest.file), "index", latest.index));
                    return true;
                }
                case "cl_backup_upload": {
                    Backup backup = new Backup();
                    backup.time = StandInDevice.now();
                    backup.index = String.valueOf(list.backups.isEmpty() ? 1
                            : Integer.parseInt(list.backups.get(list.backups.size() - 1).index) + 1);
                    backup.phone = q.get("cl_phone_name");
                    backup.count = q.containsKey("count") ? q.get("count") : "0";
                    backup.file = new File(device.root, ".contacts/" + device.user + "/" + list.id + "/"
                            + backup.index + ".txt");
                    backup.file.getParentFile().mkdirs();
                    Files.copy(ex.getRequestBody(), backup.file.toPath());
                    list.backups.add(backup);
                    StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                    return true;
                }
                case "cl_rename":
                    list.name = q.get("new_name");
                    break;
                case "cl_delete":
                    lists.remove(list.id);
                    StandInDevice.delete(new File(device.root, ".contacts/" + device.user + "/" + list.id));
                    break;
                case "cl_delete_info":
                    for (Backup backup : new ArrayList<>(list.backups)) {
                        if (backup.index.equals(q.get("index"))) {
                            list.backups.remove(backup);
                            backup.file.delete();
                        }
                    }
                    break;
                default:
                    return false;
            }
            StandInDevice.drain(ex);
            StandInDevice.reply(ex, StandInDevice.obj("code", 0));
            return true;
        }
    }

    private static Map<String, Object> describe(ContactList list) {
        return StandInDevice.obj("cl_id", list.id, "cl_name", list.name, "cl_phone_name", list.phone,
                "cl_create_time", String.valueOf(list.created), "cl_backup_count",
                list.backups.isEmpty() ? "0" : list.backups.get(list.backups.size() - 1).count);
    }

    /** The list's backups, newest first. */
    private List<Object> records(ContactList list) {
        List<Object> records = new ArrayList<>();
        for (Backup backup : list.backups) {
            records.add(0, StandInDevice.obj("index", backup.index, "cl_phone_name", backup.phone,
                    "cl_path", device.remote(backup.file), "cl_backup_time", String.valueOf(backup.time),
                    "cl_backup_count", backup.count));
        }
        return records;
    }

    /** A list frame when there is any, then the count written flat ("…0}" for none, as the app reads it). */
    private static void stream(HttpExchange ex, List<Object> items) throws IOException {
        StandInDevice.drain(ex);
        try (OutputStream out = JobCalls.open(ex)) {
            if (!items.isEmpty()) {
                JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("list", items)));
            }
            JobCalls.frame(out, "{\"count\": " + items.size() + "}");
        }
    }
}
