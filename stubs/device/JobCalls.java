// Part of the stand-in device (see StandInDevice): the calls of the media tabs, HDMI cast, online decompress,
// duplicate finder, album / WeChat backup and contacts jobs (one class each), answered from the device's folder and the
// state kept there.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class JobCalls {

    /** Extensions of the device's file types: 0 pictures, 1 videos, 2 music, 3 documents. */
    static final List<String> TYPES = Arrays.asList(
            " jpg jpeg png gif bmp webp heic ",
            " mp4 mkv avi mov wmv flv rmvb 3gp ts m4v ",
            " mp3 wav flac aac m4a ogg wma ape ",
            " doc docx xls xlsx ppt pptx pdf txt ");

    private final StandInDevice device;
    private final MediaCalls media;
    private final HdmiCalls hdmi;
    private final ZipCalls zip;
    private final FinderCalls finder;
    private final BackupCalls backup;
    private final ContactCalls contacts;

    JobCalls(StandInDevice device) {
        this.device = device;
        media = new MediaCalls(device, this);
        hdmi = new HdmiCalls(device);
        zip = new ZipCalls(device);
        finder = new FinderCalls(device, this);
        backup = new BackupCalls(device, this);
        contacts = new ContactCalls(device);
    }

    /** Answers the call and returns true when it is one of these jobs'; false leaves it to StandInDevice. */
    boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        if ("hdmi".equals(category)) {
            return hdmi.handle(ex, q, action);
        }
        return media.handle(ex, q, action) || zip.handle(ex, q, action) || finder.handle(ex, q, action)
                || backup.handle(ex, q, action) || contacts.handle(ex, q, action);
    }

    /** The file's type (0..3 as TYPES), -1 for a folder or any other file. */
    static int typeOf(File f) {
        if (f.isDirectory()) {
            return -1;
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String ext = " " + n.substring(n.lastIndexOf('.') + 1) + " ";
        for (int type = 0; type < TYPES.size(); type++) {
            if (TYPES.get(type).contains(ext)) {
                return type;
            }
        }
        return -1;
    }

    /** The user's files (the home and the share), hidden names left out. */
    List<File> userFiles() {
        List<File> found = new ArrayList<>();
        for (String dir : new String[] {"Users/" + device.user, "Users/public"}) {
            List<File> all = new ArrayList<>();
            StandInDevice.walk(new File(device.root, dir), all);
            for (File f : all) {
                if (f.isFile() && !device.remote(f).contains("/.")) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    File home() {
        return new File(device.root, "Users/" + device.user);
    }

    /** The JSON request body, or an empty map. */
    static Map<?, ?> body(HttpExchange ex) throws IOException {
        Object body = StandInDevice.Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return body instanceof Map ? (Map<?, ?>) body : new java.util.HashMap<>();
    }

    /** Starts a --myboundary stream whose frames are written (and flushed) one by one with frame(). */
    static OutputStream open(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=myboundary");
        ex.sendResponseHeaders(200, 0);
        return ex.getResponseBody();
    }

    static void frame(OutputStream out, String json) throws IOException {
        out.write((StandInDevice.BOUNDARY + json).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Runs the device's own work off the request threads. */
    static void background(Runnable work) {
        Thread thread = new Thread(work, "standin-job");
        thread.setDaemon(true);
        thread.start();
    }
}
