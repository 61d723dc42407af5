// Part of the stand-in device (see StandInDevice, SettingsCalls): the baby album plug-in, shared albums kept
// here. create_share_album / get_share_album_info / set_share_album_info keep the baby's name, birth date, sex
// and relation; get_share_album_list lists the albums (with their list version dbMtime and the device's time);
// insert_into_share_album / remove_from_share_album hold the user's photos and videos, which
// get_share_album_frame groups by day (newest first, with the birth date) and get_share_album_photo_list
// streams by day and index; set_share_album_icon / set_share_album_cover keep the picture uploaded (in the
// user's .babyalbum folder); delete_baby_album drops an album (-3010 for an album not here). The device's
// user is the creator and only member (the member calls answer so).
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Albums live only in memory, keyed by ids counted up from 201, so they last only as long as this
 * object. handle reads album_id once and answers -3010 before the switch for every action except
 * listing and creating. The frame and photo-list calls both group the photos through days(), so
 * the dates and indexes one reports match the ones the other takes.
 */
class BabyAlbumCalls implements SettingsCalls.Handler {

    private static class Album {
        String id;
        final Map<String, Object> info = new ConcurrentHashMap<>();
        volatile String icon = "";
        volatile String cover = "";
        final Map<String, Long> photos = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
        volatile long changed = System.currentTimeMillis();
    }

    private final StandInDevice device;
    private final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<String, Album>());
    private final AtomicInteger ids = new AtomicInteger(200);
    private volatile long listChanged = System.currentTimeMillis();

    BabyAlbumCalls(StandInDevice device) {
        this.device = device;
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        if (!"album".equals(category) || !(action.contains("share_album") || action.contains("share_member")
                || "delete_baby_album".equals(action))) {
            return false;
        }
        Album album = albums.get(String.valueOf(q.get("album_id")));
        if (album == null && !"get_share_album_list".equals(action) && !"create_share_album".equals(action)) {
            SettingsCalls.reply(ex, StandInDevice.obj("code", -3010, "msg", "no such album"));
            return true;
        }
        switch (action) {
            case "get_share_album_list": {
                List<Object> list = new ArrayList<>();
                synchronized (albums) {
                    for (Album a : albums.values()) {
                        list.add(StandInDevice.obj("albumId", a.id, "birthday", a.info.get("birth"), "strBirthday",
                                a.info.get("birth"), "count", photos(a).size(), "profilePhotoUrl", a.icon, "name",
                                a.info.get("name"), "sharedNum", "1", "coverUrl", a.cover, "creater", device.user,
                                "sex", a.info.get("sex")));
                    }
                }
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "babyAlbumBeanList", list, "h100Time",
                        String.valueOf(StandInDevice.now()), "dbMtime", listChanged));
                return true;
            }
            case "create_share_album": {
                Map<?, ?> baby = JobCalls.body(ex);
                if (baby.get("name") == null || String.valueOf(baby.get("name")).trim().isEmpty()) {
                    StandInDevice.reply(ex, StandInDevice.obj("code", -1, "msg", "the album needs a name"));
                    return true;
                }
                Album created = new Album();
                created.id = String.valueOf(ids.incrementAndGet());
                for (String key : Arrays.asList("name", "birth", "type", "sex", "relation")) {
                    created.info.put(key, baby.get(key) == null ? "" : baby.get(key));
                }
                albums.put(created.id, created);
                listChanged = System.currentTimeMillis();
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "album_id", created.id));
                return true;
            }
            case "get_share_album_info": {
                Map<String, Object> info = StandInDevice.obj("code", 0, "album_id", album.id, "pic_url2", album.icon,
                        "creater", 1);
                info.putAll(album.info);
                SettingsCalls.reply(ex, info);
                return true;
            }
            case "set_share_album_info": {
                int type = StandInDevice.intOf(q.get("type"), -1);
                String value = q.containsKey("info") ? q.get("info") : "";
                if (type < 0 || type > 3 || (type == 0 && value.trim().isEmpty())) {
                    SettingsCalls.reply(ex, StandInDevice.obj("code", -1, "msg", "nothing to set"));
                    return true;
                }
                album.info.put(Arrays.asList("name", "birth", "sex", "relation").get(type),
                        type == 2 ? (Object) StandInDevice.intOf(value, 0) : value);
                listChanged = System.currentTimeMillis();
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            }
            case "get_only_sharer_member_list":
            case "get_share_member_list": {
                Map<String, Object> member = StandInDevice.obj("user_id", "1", "user_name", device.user, "icon", "");
                member.putAll(action.contains("sharer")
                        ? StandInDevice.obj("creater", 1, "relation", album.info.get("relation"))
                        : StandInDevice.obj("share", 1));
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "list", Collections.singletonList(member)));
                return true;
            }
            case "add_share_member":
            case "del_share_member":
                SettingsCalls.reply(ex, StandInDevice.obj("code", -3011, "msg", "its user is the only member"));
                return true;
            case "insert_into_share_album":
            case "remove_from_share_album": {
                Object paths = JobCalls.body(ex).get("path_list");
                // Only paths whose file exists on the device are added, while removal drops the
                // path even when its file is gone.
                for (Object each : paths instanceof List ? (List<?>) paths : new ArrayList<>()) {
                    String path = URLDecoder.decode(String.valueOf(((Map<?, ?>) each).get("path")), "UTF-8");
                    File f = device.local(path);
                    if ("remove_from_share_album".equals(action)) {
                        album.photos.remove(path);
                    } else if (f != null && f.isFile()) {
                        album.photos.put(path, StandInDevice.now());
                    }
                }
                album.changed = System.currentTimeMillis();
                listChanged = album.changed;
                StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                return true;
            }
            case "delete_baby_album":
                albums.remove(album.id);
                listChanged = System.currentTimeMillis();
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            case "set_share_album_icon":
            case "set_share_album_cover": {
                boolean icon = action.endsWith("icon");
                File picture = new File(device.root, "Users/" + device.user + "/.babyalbum/" + album.id
                        + (icon ? "-icon.jpg" : "-cover.jpg"));
                picture.getParentFile().mkdirs();
                Files.write(picture.toPath(), ex.getRequestBody().readAllBytes());
                if (icon) {
                    album.icon = device.remote(picture);
                } else {
                    album.cover = device.remote(picture);
                }
                listChanged = System.currentTimeMillis();
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "path", device.remote(picture)));
                return true;
            }
            case "get_share_album_frame": {
                List<Object> index = new ArrayList<>();
                for (Map.Entry<String, List<File>> day : days(album).entrySet()) {
                    index.add(StandInDevice.obj("count", day.getValue().size(), "date", day.getKey()));
                }
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "db_mtime", album.changed, "birth",
                        album.info.get("birth"), "list_time", index));
                return true;
            }
            case "get_share_album_photo_list":
                StandInDevice.drain(ex);
                list(ex, album, q);
                return true;
            default:
                StandInDevice.drain(ex);
                return false;
        }
    }

    /** The album's files that are still on the disk, newest first. */
    private List<File> photos(Album album) {
        List<File> files = new ArrayList<>();
        synchronized (album.photos) {
            for (String path : album.photos.keySet()) {
                File f = device.local(path);
                if (f != null && f.isFile()) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private static String day(File f) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(f.lastModified()));
    }

    private Map<String, List<File>> days(Album album) {
        Map<String, List<File>> days = new LinkedHashMap<>();
        for (File f : photos(album)) {
            if (!days.containsKey(day(f))) {
                days.put(day(f), new ArrayList<File>());
            }
            days.get(day(f)).add(f);
        }
        return days;
    }

    /** The files from day start_local, item start_num, to day end_local, item end_num, then the count. */
    private void list(HttpExchange ex, Album album, Map<String, String> q) throws IOException {
        Map<String, List<File>> days = days(album);
        List<String> keys = new ArrayList<>(days.keySet());
        int first = keys.indexOf(q.get("start_local"));
        int last = keys.indexOf(q.get("end_local"));
        List<Object> items = new ArrayList<>();
        // A start_local that is not among the days gives first -1 and no items, and an end_local
        // not found leaves last at -1, so nothing is listed. Example: with days [d1,d2,d3], start
        // d1 with start_num 2 and end d2 with end_num 1 lists d1 from item 2 on, then the first
        // item of d2.
        for (int g = Math.max(first, 0); first >= 0 && g <= last; g++) {
            List<File> group = days.get(keys.get(g));
            int to = g == last ? Math.min(group.size(), StandInDevice.intOf(q.get("end_num"), group.size()))
                    : group.size();
            for (int i = g == first ? StandInDevice.intOf(q.get("start_num"), 0) : 0; i < to; i++) {
                File f = group.get(i);
                String path = device.remote(f);
                int type = JobCalls.typeOf(f);
                // p is the remote path without its /drives/ prefix, and at is the time the path
                // was added to the album.
                items.add(StandInDevice.obj("p", path.substring("/drives/".length()), "s", f.lastModified() / 1000,
                        "d", day(f), "q", f.length(), "t", f.getName().substring(0, 1).toUpperCase(Locale.ROOT),
                        "c", 0, "th", type == 0 ? 1 : 0, "f", type == 1 ? "1" : "0", "id", album.id,
                        "at", album.photos.get(path)));
            }
        }
        List<Object> frames = new ArrayList<>();
        if (!items.isEmpty()) {
            frames.add(StandInDevice.obj("n", items.size(), "l", items));
        }
        frames.add(StandInDevice.obj("count", items.size()));
        StandInDevice.stream(ex, frames);
    }
}
