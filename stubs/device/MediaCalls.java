// Part of the stand-in device (see StandInDevice): the Photo, Video, Music and Document tabs. The user's
// files by type (JobCalls.TYPES) and by day or initial, the custom albums kept here, the thumbnails the app
// uploads (served back in place of the picture itself), subtitles beside a video and a picture's details;
// the W100's picture, video, music and document lists; the video library's filter by length and date.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class MediaCalls {

    private static class Album {
        String id;
        String name;
        final Map<String, Long> added = new ConcurrentHashMap<>(); // device path -> time added (s)
    }

    /** A file of a list, with its album when it is listed from one. */
    private static class Entry {
        File file;
        Album album;
    }

    private final StandInDevice device;
    private final JobCalls jobs;
    private final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<String, Album>());
    private final AtomicInteger albumIds = new AtomicInteger(100);
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();

    MediaCalls(StandInDevice device, JobCalls jobs) {
        this.device = device;
        this.jobs = jobs;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "get_class_frame":
                StandInDevice.reply(ex, frames(typed(StandInDevice.intOf(q.get("type"), 0)), q));
                return true;
            case "get_class_list":
                list(ex, typed(StandInDevice.intOf(q.get("type"), 0)), q);
                return true;
            case "movie_sift_frame":
                StandInDevice.reply(ex, frames(sifted(q), q));
                return true;
            case "movie_sift_list":
                list(ex, sifted(q), q);
                return true;
            case "get_album_photo_frame":
                StandInDevice.reply(ex, frames(inAlbum(q.get("album_id")), q));
                return true;
            case "get_album_photo_list":
                list(ex, inAlbum(q.get("album_id")), q);
                return true;
            case "upload_thumbnail":
            case "moviethumb_upload":
                thumbnails.put(q.get("path") + "|" + ("upload_thumbnail".equals(action) ? q.get("quality") : "movie"),
                        ex.getRequestBody().readAllBytes());
                StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                return true;
            case "get_thumbnail":
            case "moviethumb_download": {
                byte[] image = thumbnails.get(q.get("path") + "|"
                        + ("get_thumbnail".equals(action) ? q.get("quality") : "movie"));
                if (image == null && "get_thumbnail".equals(action)) {
                    return false; // the picture itself serves as its thumbnail
                }
                if (image == null) {
                    StandInDevice.reply(ex, StandInDevice.obj("code", -2009));
                    return true;
                }
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, image.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(image);
                }
                return true;
            }
            case "get_picture_information":
                StandInDevice.reply(ex, pictureInformation(device.local(q.get("path"))));
                return true;
            case "search_file_by_postfix":
                subtitles(ex, q);
                return true;
            case "get_picture_list":
            case "get_video_list":
            case "get_music_list":
            case "get_document_list":
                kindList(ex, action.substring(4), q.get("sortord"));
                return true;
            default:
                return albums(ex, q, action);
        }
    }

    // ---------------------------------------------------------------- lists by day or initial

    private List<Entry> typed(int type) {
        List<Entry> entries = new ArrayList<>();
        for (File f : jobs.userFiles()) {
            if (JobCalls.typeOf(f) == type) {
                Entry e = new Entry();
                e.file = f;
                entries.add(e);
            }
        }
        return entries;
    }

    /** The videos of length st..et seconds (et -1: any) changed on days sd..ed (yyyyMMdd, -1: any). */
    private List<Entry> sifted(Map<String, String> q) {
        long st = StandInDevice.longOf(q.get("st"), 0);
        long et = StandInDevice.longOf(q.get("et"), -1);
        long sd = StandInDevice.longOf(q.get("sd"), -1);
        long ed = StandInDevice.longOf(q.get("ed"), -1);
        List<Entry> entries = typed(1);
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            File f = it.next().file;
            long day = Long.parseLong(day(f));
            long length = st > 0 || et >= 0 ? seconds(f) : 0;
            if (length < st || (et >= 0 && length > et) || (sd >= 0 && day < sd) || (ed >= 0 && day > ed)) {
                it.remove();
            }
        }
        return entries;
    }

    private List<Entry> inAlbum(String id) {
        List<Entry> entries = new ArrayList<>();
        Album album = albums.get(id);
        for (String path : album == null ? new ArrayList<String>() : album.added.keySet()) {
            File f = device.local(path);
            if (f != null && f.isFile()) {
                Entry e = new Entry();
                e.file = f;
                e.album = album;
                entries.add(e);
            }
        }
        return entries;
    }

    /** Mode 0 newest first, 2 oldest first (grouped by day); 1 names A-Z, 3 Z-A (grouped by initial). */
    private static Map<String, List<Entry>> groups(List<Entry> entries, final int mode) {
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int order = mode == 0 || mode == 2 ? Long.compare(a.file.lastModified(), b.file.lastModified())
                        : a.file.getName().compareToIgnoreCase(b.file.getName());
                return mode == 0 || mode == 3 ? -order : order;
            }
        });
        Map<String, List<Entry>> groups = new LinkedHashMap<>();
        for (Entry e : entries) {
            String key = mode == 0 || mode == 2 ? day(e.file) : initial(e.file);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Entry>());
            }
            groups.get(key).add(e);
        }
        return groups;
    }

    private static String day(File f) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(f.lastModified()));
    }

    private static String initial(File f) {
        char c = Character.toUpperCase(f.getName().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The index: each day's (or initial's) count, and the latest change of the files listed. */
    private Map<String, Object> frames(List<Entry> entries, Map<String, String> q) {
        int mode = StandInDevice.intOf(q.get("mode"), 0);
        long changed = 0;
        for (Entry e : entries) {
            changed = Math.max(changed, Math.max(e.file.lastModified(), e.file.getParentFile().lastModified()));
        }
        List<Object> index = new ArrayList<>();
        for (Map.Entry<String, List<Entry>> g : groups(entries, mode).entrySet()) {
            index.add(StandInDevice.obj("count", g.getValue().size(), mode == 0 || mode == 2 ? "date" : "name", g.getKey()));
        }
        return StandInDevice.obj("code", 0, "db_mtime", changed + entries.size(),
                mode == 0 || mode == 2 ? "list_time" : "list_name", index);
    }

    /** The files from day (or initial) start_local, item start_num, to day end_local, item end_num. */
    private void list(HttpExchange ex, List<Entry> entries, Map<String, String> q) throws IOException {
        Map<String, List<Entry>> groups = groups(entries, StandInDevice.intOf(q.get("mode"), 0));
        List<String> keys = new ArrayList<>(groups.keySet());
        int first = keys.indexOf(q.get("start_local"));
        int last = keys.indexOf(q.get("end_local"));
        List<Object> items = new ArrayList<>();
        for (int g = Math.max(first, 0); first >= 0 && g <= last; g++) {
            List<Entry> group = groups.get(keys.get(g));
            int to = g == last ? Math.min(group.size(), StandInDevice.intOf(q.get("end_num"), group.size())) : group.size();
            for (int i = g == first ? StandInDevice.intOf(q.get("start_num"), 0) : 0; i < to; i++) {
                items.add(item(group.get(i)));
            }
        }
        List<Object> frames = new ArrayList<>();
        if (!items.isEmpty()) {
            frames.add(StandInDevice.obj("n", items.size(), "l", items));
        }
        frames.add(StandInDevice.obj("count", items.size()));
        StandInDevice.stream(ex, frames);
    }

    private Map<String, Object> item(Entry e) {
        File f = e.file;
        String path = device.remote(f);
        int type = JobCalls.typeOf(f);
        Map<String, Object> item = StandInDevice.obj("p", path.substring("/drives/".length()),
                "s", f.lastModified() / 1000, "d", day(f), "q", f.length(), "t", initial(f), "c", 0,
                "th", type == 0 || thumbnails.containsKey(path + "|movie") ? 1 : 0);
        List<Object> belongs = new ArrayList<>();
        synchronized (albums) {
            for (Album a : albums.values()) {
                if (a.added.containsKey(path)) {
                    belongs.add(StandInDevice.obj("albumId", a.id));
                }
            }
        }
        item.put("b", belongs);
        if (type == 1) {
            item.put("len", seconds(f));
        }
        if (e.album != null) {
            item.put("f", type == 1 ? "1" : "0");
            item.put("id", e.album.id);
            item.put("at", e.album.added.get(path));
        }
        return item;
    }

    /**
     * A W100's (and an older H device's) list of one kind, e.g. video_list: {kind: [{path, ctime, mtime,
     * size, isdir}], sortord}, then {count}; sortord 1/2 by name, 3/4 by size, else by time, even codes
     * descending. A W100 lists its SSD (its SD card and U-disk are disks of their own).
     */
    private void kindList(HttpExchange ex, String kind, final String sortord) throws IOException {
        int type = Arrays.asList("picture_list", "video_list", "music_list", "document_list").indexOf(kind);
        List<File> files = new ArrayList<>();
        if (device.w100()) {
            StandInDevice.walk(device.home(device.user), files);
        } else {
            files.addAll(jobs.userFiles());
        }
        for (Iterator<File> it = files.iterator(); it.hasNext(); ) {
            File f = it.next();
            String path = device.remote(f);
            if (JobCalls.typeOf(f) != type || path.contains("/.") || (device.w100() && !path.startsWith(StandInDevice.SSD))) {
                it.remove();
            }
        }
        final int order = StandInDevice.intOf(sortord, 6);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int by = order <= 2 ? a.getName().compareToIgnoreCase(b.getName())
                        : order <= 4 ? Long.compare(a.length(), b.length()) : Long.compare(a.lastModified(), b.lastModified());
                return order % 2 == 0 ? -by : by;
            }
        });
        List<Object> items = new ArrayList<>();
        for (File f : files) {
            items.add(StandInDevice.obj("path", device.remote(f), "ctime", f.lastModified() / 1000,
                    "mtime", f.lastModified() / 1000, "size", f.length(), "isdir", 0));
        }
        List<Object> frames = new ArrayList<>();
        if (!items.isEmpty()) {
            // the app takes a frame whole once a string value closes it
            frames.add(StandInDevice.obj(kind, items, "sortord", String.valueOf(sortord)));
        }
        frames.add(StandInDevice.obj("count", items.size()));
        StandInDevice.stream(ex, frames);
    }

    /**
     * The length in seconds of a video or song: an MP4/MOV's from its mvhd box (duration / time scale), a
     * constant-bitrate MP3's from its size and its first frame's bitrate; -1 (unknown) for any other file.
     */
    static long seconds(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[10];
            if (f.getName().toLowerCase(Locale.ROOT).endsWith(".mp3") && in.read(head) == 10) {
                // an ID3v2 tag (its size in 7-bit bytes) comes before the first frame
                long start = head[0] == 'I' && head[1] == 'D' && head[2] == '3'
                        ? 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | head[9] & 0x7f) : 0;
                in.seek(start);
                int b0 = in.read();
                int b1 = in.read();
                int b2 = in.read();
                if (b0 != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1 || b2 < 0) {
                    return -1; // not an MPEG layer III frame
                }
                int[] kbps = (b1 >> 3 & 3) == 3 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                        : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                int rate = (b2 >> 4) < kbps.length ? kbps[b2 >> 4] : 0;
                return rate == 0 ? -1 : (f.length() - start) * 8 / (rate * 1000L);
            }
            long end = in.length();
            for (long at = 0; at + 8 <= end; ) {
                in.seek(at);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                long header = size == 1 ? 16 : 8;
                size = size == 1 ? in.readLong() : size == 0 ? end - at : size;
                if (size < header) {
                    return -1;
                }
                String box = new String(type, StandardCharsets.ISO_8859_1);
                if ("moov".equals(box)) {
                    end = at + size; // its boxes follow its header
                    at += header;
                } else if ("mvhd".equals(box)) {
                    int version = in.read();
                    in.skipBytes(version == 1 ? 19 : 11); // flags, creation and modification times
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? -1 : Math.round((double) duration / scale);
                } else {
                    at += size;
                }
            }
        } catch (IOException e) {
            // unreadable: unknown
        }
        return -1;
    }

    // ---------------------------------------------------------------- custom albums

    private boolean albums(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        Album album = q.containsKey("album_id") ? albums.get(q.get("album_id")) : null;
        switch (action) {
            case "create_custom_album": {
                Album created = new Album();
                created.id = String.valueOf(albumIds.incrementAndGet());
                created.name = q.containsKey("album_name") ? q.get("album_name") : "";
                albums.put(created.id, created);
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "album_id", created.id, "name", created.name));
                return true;
            }
            case "get_all_album_list":
            case "get_add_album_list": {
                List<Object> list = new ArrayList<>();
                synchronized (albums) {
                    for (Album a : albums.values()) {
                        List<Object> covers = new ArrayList<>();
                        List<Entry> newest = inAlbum(a.id);
                        groups(newest, 0);
                        for (Entry e : newest.subList(0, Math.min(4, newest.size()))) {
                            covers.add(StandInDevice.obj("pic_url", device.remote(e.file).substring("/drives/".length())));
                        }
                        if (covers.isEmpty()) {
                            covers.add(StandInDevice.obj("pic_url", "default"));
                        }
                        list.add(StandInDevice.obj("type", "custom", "name", a.name, "count",
                                String.valueOf(inAlbum(a.id).size()), "pic_url_list", covers, "album_id", a.id));
                    }
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "all_album_list", list));
                return true;
            }
            case "rename_custom_album":
            case "delete_custom_album":
            case "insert_into_album":
            case "remove_from_album":
                if (album == null) {
                    StandInDevice.drain(ex);
                    StandInDevice.reply(ex, StandInDevice.obj("code", -2009));
                    return true;
                }
                if ("rename_custom_album".equals(action)) {
                    album.name = q.get("album_new_name");
                } else if ("delete_custom_album".equals(action)) {
                    albums.remove(album.id);
                } else {
                    Object paths = JobCalls.body(ex).get("path_list");
                    for (Object each : paths instanceof List ? (List<?>) paths : new ArrayList<>()) {
                        String path = URLDecoder.decode(String.valueOf(((Map<?, ?>) each).get("path")), "UTF-8");
                        if ("remove_from_album".equals(action)) {
                            album.added.remove(path);
                        } else if (device.local(path) != null && device.local(path).isFile()) {
                            album.added.put(path, StandInDevice.now());
                        }
                    }
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                return true;
            case "sort_custom_album": {
                Object order = JobCalls.body(ex).get("list");
                synchronized (albums) {
                    Map<String, Album> sorted = new LinkedHashMap<>();
                    for (Object each : order instanceof List ? (List<?>) order : new ArrayList<>()) {
                        Album a = albums.get(String.valueOf(((Map<?, ?>) each).get("album_id")));
                        if (a != null) {
                            sorted.put(a.id, a);
                        }
                    }
                    sorted.putAll(albums);
                    albums.clear();
                    albums.putAll(sorted);
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                return true;
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- details, subtitles

    private Map<String, Object> pictureInformation(File f) {
        if (f == null || !f.isFile()) {
            return StandInDevice.obj("code", -2009);
        }
        Map<String, Object> info = StandInDevice.obj("code", 0, "mtime", f.lastModified() / 1000,
                "size", String.valueOf(f.length()));
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers != null && readers.hasNext()) {
                ImageReader reader = readers.next();
                reader.setInput(in);
                info.put("width", String.valueOf(reader.getWidth(0)));
                info.put("length", String.valueOf(reader.getHeight(0)));
                reader.dispose();
            }
        } catch (IOException e) {
            // not a picture this JDK reads: no dimensions
        }
        return info;
    }

    /** The files of the video's folder with one of the extensions asked for (keyword_list). */
    private void subtitles(HttpExchange ex, Map<String, String> q) throws IOException {
        Object keywords = JobCalls.body(ex).get("keyword_list");
        List<String> wanted = new ArrayList<>();
        for (Object each : keywords instanceof List ? (List<?>) keywords : new ArrayList<>()) {
            wanted.add(String.valueOf(((Map<?, ?>) each).get("keyword")).toLowerCase(Locale.ROOT));
        }
        File dir = device.local(q.get("path"));
        List<Object> found = new ArrayList<>();
        for (File f : dir == null ? new ArrayList<File>() : StandInDevice.children(dir)) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && wanted.contains(n.substring(n.lastIndexOf('.') + 1))) {
                found.add(StandInDevice.obj("path", device.remote(f), "size", f.length(),
                        "mtime", f.lastModified() / 1000, "isdir", 0));
            }
        }
        List<Object> frames = new ArrayList<>();
        if (!found.isEmpty()) {
            frames.add(StandInDevice.obj("search_list", found));
        }
        frames.add(StandInDevice.obj("count", found.size()));
        StandInDevice.stream(ex, frames);
    }
}
