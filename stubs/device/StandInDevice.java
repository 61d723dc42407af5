// Stand-in for the storage device itself (the box the app logs in to): no device exists here, so this
// small server answers the device's REST API (/rest/1.0|1.1/<category>?access_token=..&action=..) on this
// machine, over a folder of this machine that plays the device's disk (device path /drives/disk_a1 = that
// folder). It does the real file work (lists, info, folders, rename, delete, upload with resume, download
// with offset/Range, thumbnails = the image itself, search, copy/move tasks), logs in the user and password
// it was started with and checks the token the app derives from the login reply on every call; the event
// stream only sends keep-alive lines. Calls it has no work for answer plainly ({"code": 0}), never a
// made-up result. Not part of the app: started by stubs/device/run, or in-process by a test.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInDevice {

    static final String DISK = "/drives/disk_a1";
    static final String SERIAL = "SD0000001";
    static final String MODEL = "H100";
    static final String FIRMWARE = "V1.26.5_Build_190901";
    static final String BOUNDARY = "--myboundary\r\n";
    static final String TEMP = ".temptd_";
    static final long TOKEN_WINDOW_SECONDS = 600;

    final File root;
    final String user;
    private volatile String password;
    private String name = "StandIn";
    private int wrongPasswords;
    private HttpServer http;
    private HttpsServer https;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<Integer, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<Integer, Task>());
    private final AtomicInteger taskIds = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ExecutorService requests = Executors.newCachedThreadPool();
    private final JobCalls jobs = new JobCalls(this);
    private final SettingsCalls settings = new SettingsCalls(this);

    private StandInDevice(File root, String user, String password) throws IOException {
        this.root = root.getCanonicalFile();
        this.user = user;
        this.password = password;
    }

    /** Usage: StandInDevice <port> <folder> <user> <password>; HTTPS on 20443 when the port is 80, else on port+1. */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: StandInDevice <port> <folder> <user> <password>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StandInDevice device = start(port, port == 80 ? 20443 : port + 1, new File(args[1]), args[2], args[3]);
        System.out.println("device " + SERIAL + " (" + MODEL + " " + FIRMWARE + ") serving " + device.root
                + " on http://127.0.0.1:" + device.httpPort() + " and https://127.0.0.1:" + device.httpsPort());
    }

    /** Starts the device on these ports (0 = any free port) over this folder. */
    public static StandInDevice start(int httpPort, int httpsPort, File folder, String user, String password)
            throws Exception {
        StandInDevice device = new StandInDevice(folder, user, password);
        new File(device.root, "Users/" + user).mkdirs();
        new File(device.root, "Users/public").mkdirs();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                device.handle(exchange);
            }
        };
        device.http = HttpServer.create(new InetSocketAddress(httpPort), 50);
        device.http.createContext("/", handler);
        device.http.setExecutor(device.requests);
        device.https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
        device.https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        device.https.createContext("/", handler);
        device.https.setExecutor(device.requests);
        device.http.start();
        device.https.start();
        return device;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        requests.shutdownNow();
        worker.shutdownNow();
    }

    /** A fresh self-signed certificate made by the JDK's keytool (the app accepts any certificate). */
    private static SSLContext selfSignedContext() throws Exception {
        File store = File.createTempFile("standin-device", ".p12");
        store.delete();
        char[] secret = "standin".toCharArray();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + SERIAL, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, secret);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, secret);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] parts = ex.getRequestURI().getPath().split("/");
            String category = parts.length > 3 ? parts[3] : "";
            String action = q.containsKey("action") ? q.get("action") : "";
            boolean open = "login".equals(category) && Arrays.asList("login", "get_dev_name",
                    "get_device_status", "get_disk_repair_stat").contains(action);
            if (!open && !tokenValid(q.get("access_token"))) {
                drain(ex);
                reply(ex, obj("code", -1004));
                return;
            }
            if (jobs.handle(ex, q, category, action) || settings.handle(ex, q, category, action)) {
                return;
            }
            switch (category) {
                case "login":
                    login(ex, q, action);
                    break;
                case "quota":
                    quota(ex, q, action);
                    break;
                case "file":
                    file(ex, q, action);
                    break;
                case "task":
                    task(ex, q, action);
                    break;
                case "config":
                    config(ex, q, action);
                    break;
                case "update":
                    update(ex, action);
                    break;
                case "event":
                    if ("get_event".equals(action)) {
                        events(ex);
                        break;
                    }
                    // fall through
                default:
                    plain(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, obj("code", -1));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Streamed lists of what this device does not keep (categories, albums, contacts, finder). */
    static final List<String> EMPTY_STREAMS = Arrays.asList("get_class_list", "movie_sift_list",
            "get_album_photo_list", "get_share_album_photo_list", "cl_get_list", "cl_get_backup_list",
            "search_file_by_postfix", "query_repeated", "modulize_get_status");

    /** What the device has no work for: the plain reply section 6 of DEVICE-API.md allows. */
    private void plain(HttpExchange ex) throws IOException {
        drain(ex);
        String action = query(ex.getRequestURI().getRawQuery()).get("action");
        if (EMPTY_STREAMS.contains(action)) {
            stream(ex, Collections.<Object>singletonList(obj("count", 0)));
        } else {
            reply(ex, obj("code", 0));
        }
    }

    // ---------------------------------------------------------------- login and token

    private void login(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "login": {
                Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<?, ?> login = body instanceof Map ? (Map<?, ?>) body : Collections.emptyMap();
                if (!user.equals(login.get("user_name"))) {
                    reply(ex, obj("code", -1111));
                    return;
                }
                synchronized (this) {
                    if (wrongPasswords >= 5 || !password.equals(login.get("password"))) {
                        wrongPasswords = Math.min(5, wrongPasswords + 1);
                        reply(ex, obj("code", -1103, "remaining_time", 5 - wrongPasswords));
                        return;
                    }
                    wrongPasswords = 0;
                }
                byte[] random = new byte[8];
                new SecureRandom().nextBytes(random);
                String code = hex(random);
                codes.put(code, user);
                String zone = q.containsKey("time_zone") ? q.get("time_zone") : TimeZone.getDefault().getID();
                reply(ex, obj("code", 0, "access_token code", code, "time", now(), "user_id", "1",
                        "nickname", user, "time_zone", zone));
                return;
            }
            case "logout": {
                String token = q.get("access_token");
                for (String code : codes.keySet()) {
                    if (token.startsWith(md5(code + token.split(":")[1]))) {
                        codes.remove(code);
                    }
                }
                reply(ex, obj("code", 0));
                return;
            }
            case "change_user_info": {
                Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                Map<?, ?> change = body instanceof Map ? (Map<?, ?>) body : Collections.emptyMap();
                if (!password.equals(change.get("password"))) {
                    reply(ex, obj("code", -1103, "remaining_time", 5));
                } else if (change.get("new_password") instanceof String) {
                    password = (String) change.get("new_password");
                    reply(ex, obj("code", 0));
                } else {
                    reply(ex, obj("code", 0));
                }
                return;
            }
            case "get_dev_name":
                reply(ex, obj("code", 0, "name", name));
                return;
            case "set_dev_name":
                if (q.containsKey("name")) {
                    name = q.get("name");
                }
                reply(ex, obj("code", 0));
                return;
            default:
                plain(ex);
        }
    }

    /** access_token = md5(code + time) + ":" + time [+ ":" + user id], for a code this device issued. */
    private boolean tokenValid(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split(":");
        if (parts.length < 2) {
            return false;
        }
        try {
            if (Math.abs(Long.parseLong(parts[1]) - now()) > TOKEN_WINDOW_SECONDS) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        for (String code : codes.keySet()) {
            if (md5(code + parts[1]).equals(parts[0])) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- disks

    private void quota(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        if (!"get_space".equals(action)) {
            plain(ex);
            return;
        }
        FileStore store = Files.getFileStore(root.toPath());
        long total = store.getTotalSpace();
        long used = total - store.getUsableSpace();
        List<Object> disks = new ArrayList<>();
        disks.add(obj("status", "mounted", "external_disk", 0, "major_disk", 1, "disk_type", "disk_a",
                "disk_format", "ext4", "disk_name", "Disk A", "disk_nickname", "", "disk_uuid", "disk_a1",
                "disk_path", DISK + "/Users/" + user, "total_space", total, "used", used, "if_standby", 0,
                "isDLNA", 0, "disk_model", "STANDIN"));
        disks.add(obj("status", "mounted", "external_disk", 0, "major_disk", 0, "disk_type", "share",
                "disk_format", "ext4", "disk_name", "Share", "disk_nickname", "", "disk_uuid", "share",
                "disk_path", DISK + "/Users/public", "total_space", total, "used", used, "if_standby", 0,
                "isDLNA", 0, "disk_model", "STANDIN"));
        reply(ex, obj("disk_list", disks));
    }

    // ---------------------------------------------------------------- files

    private void file(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "get_list":
                list(ex, q);
                return;
            case "get_info": {
                File f = local(q.get("path"));
                reply(ex, f == null || !f.exists() ? obj("code", -2009) : info(f));
                return;
            }
            case "count_dir": {
                File f = local(q.get("path"));
                if (f == null || !f.isDirectory()) {
                    reply(ex, obj("code", -2009));
                    return;
                }
                long[] count = new long[3];
                count(f, count);
                reply(ex, obj("dir_count", count[0], "file_count", count[1], "total_size", count[2]));
                return;
            }
            case "mkdir": {
                File f = local(q.get("path"));
                if (f == null || f.equals(root)) {
                    reply(ex, obj("code", -2009));
                    return;
                }
                f = unique(f);
                if (!f.mkdirs()) {
                    reply(ex, obj("code", -1));
                    return;
                }
                reply(ex, obj("code", 0, "path", remote(f), "mtime", f.lastModified() / 1000));
                return;
            }
            case "rename": {
                File from = local(q.get("old_name"));
                File to = local(q.get("new_name"));
                if (from == null || to == null || !from.exists() || from.equals(root)) {
                    reply(ex, obj("code", -2009));
                } else if (to.exists()) {
                    reply(ex, obj("code", -2041));
                } else if (!from.renameTo(to)) {
                    reply(ex, obj("code", -2041));
                } else {
                    reply(ex, obj("path", remote(to)));
                }
                return;
            }
            case "delete": {
                File f = local(q.get("path"));
                if (f == null || !f.exists() || f.equals(root)) {
                    reply(ex, obj("code", -2009));
                    return;
                }
                delete(f);
                reply(ex, obj("code", f.exists() ? -1 : 0));
                return;
            }
            case "upload":
                upload(ex, q);
                return;
            case "download":
                download(ex, local(q.get("path")), q.get("offset"), false);
                return;
            case "get_thumbnail":
                download(ex, local(q.get("path")), null, true);
                return;
            case "search":
                search(ex, q);
                return;
            case "copy":
            case "move": {
                Task task = addTask(q.get("atid"), action, q.get("from"), q.get("to"), intOf(q.get("mode"), 0));
                if (task == null) {
                    reply(ex, obj("code", -2025));
                    return;
                }
                reply(ex, obj("code", "copy".equals(action) ? 1001 : 1002, "task_id", task.id, "atid", task.atid,
                        "task_status", task.status, "mode", task.mode, "type", intOf(q.get("type"), 1)));
                return;
            }
            default:
                plain(ex);
        }
    }

    /** One list frame of every entry, then {"count": N}; a missing folder is {"code": -4126}. */
    private void list(HttpExchange ex, Map<String, String> q) throws IOException {
        File dir = local(q.get("path"));
        if (dir == null || !dir.isDirectory()) {
            stream(ex, Collections.<Object>singletonList(obj("code", -4126)));
            return;
        }
        List<File> files = children(dir);
        final int mode = intOf(q.get("mode"), 3);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                int order = mode <= 2 ? Long.compare(a.lastModified(), b.lastModified())
                        : a.getName().compareToIgnoreCase(b.getName());
                return mode == 2 || mode == 4 ? -order : order;
            }
        });
        List<Object> frames = new ArrayList<>();
        List<Object> entries = new ArrayList<>();
        for (File f : files) {
            entries.add(obj("name", f.getName(), "ctime", f.lastModified() / 1000, "mtime", f.lastModified() / 1000,
                    "size", f.isDirectory() ? 0 : f.length(), "isdir", f.isDirectory() ? 1 : 0, "file_attr", 0,
                    "writeable", f.canWrite() ? 1 : 0, "double_backup_status", 0, "thumbs", "", "isDLNA", 0));
        }
        if (!entries.isEmpty()) {
            frames.add(obj("list", entries));
        }
        frames.add(obj("count", entries.size()));
        stream(ex, frames);
    }

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String word = q.containsKey("keywd") ? q.get("keywd").toLowerCase(Locale.ROOT) : "";
        List<String> types = Arrays.asList(
                "jpg jpeg png gif bmp webp heic",
                "mp4 mkv avi mov wmv flv rmvb 3gp ts m4v",
                "mp3 wav flac aac m4a ogg wma ape",
                "doc docx xls xlsx ppt pptx pdf txt");
        int type = intOf(q.get("type"), -1);
        List<File> found = new ArrayList<>();
        walk(root, found);
        List<Object> entries = new ArrayList<>();
        for (File f : found) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            String ext = n.substring(n.lastIndexOf('.') + 1);
            if (!n.contains(word) || (type >= 0 && type < 4 && (f.isDirectory()
                    || !(" " + types.get(type) + " ").contains(" " + ext + " ")))) {
                continue;
            }
            entries.add(obj("path", remote(f), "size", f.isDirectory() ? 0 : f.length(),
                    "mtime", f.lastModified() / 1000, "isdir", f.isDirectory() ? 1 : 0,
                    "writeable", f.canWrite() ? 1 : 0, "file_attr", 0, "double_backup_status", 0));
        }
        List<Object> frames = new ArrayList<>();
        if (!entries.isEmpty()) {
            frames.add(obj("search_list", entries));
        }
        frames.add(obj("count", entries.size()));
        stream(ex, frames);
    }

    /**
     * The body is written to <target>.temptd_<temp_suffix> (appended with append=yes); once it is
     * whole the part becomes the target (a free name if that is taken). A cut body stays for resume.
     */
    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        File target = local(q.get("path"));
        if (target == null || target.getParentFile() == null || !target.getParentFile().isDirectory()) {
            drain(ex);
            reply(ex, obj("code", -1110));
            return;
        }
        File part = new File(target.getPath() + TEMP + (q.containsKey("temp_suffix") ? q.get("temp_suffix") : "0"));
        String length = ex.getRequestHeaders().getFirst("Content-Length");
        long received = 0;
        try (InputStream in = ex.getRequestBody();
             OutputStream out = new FileOutputStream(part, "yes".equals(q.get("append")))) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                received += n;
            }
        } catch (IOException e) {
            return;
        }
        if (length != null && received != Long.parseLong(length.trim())) {
            reply(ex, obj("code", -1110));
            return;
        }
        File done = unique(target);
        Files.move(part.toPath(), done.toPath(), StandardCopyOption.ATOMIC_MOVE);
        long mtime = longOf(q.get("mtime"), 0);
        if (mtime > 0) {
            done.setLastModified(mtime < 100000000000L ? mtime * 1000 : mtime);
        }
        reply(ex, obj("code", 0, "path", remote(done)));
    }

    /** The file's bytes from offset (or a Range); a missing file is a JSON error. */
    private void download(HttpExchange ex, File f, String offsetParam, boolean image) throws IOException {
        if (f == null || !f.isFile()) {
            reply(ex, obj("code", -2009));
            return;
        }
        long size = f.length();
        long from = Math.min(longOf(offsetParam, 0), size);
        long to = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.contains("-")) {
            String[] r = range.substring(6).split("-", 2);
            if (r[0].isEmpty()) {
                from = Math.max(0, size - longOf(r[1], 0));
            } else {
                from = longOf(r[0], 0);
                if (!r[1].isEmpty()) {
                    to = Math.min(to, longOf(r[1], to));
                }
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null && (image || !type.startsWith("application/json"))
                ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length == 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    // ---------------------------------------------------------------- copy / move tasks

    private static class Task {
        int id;
        String atid;
        String action;
        String from;
        String to;
        String path;
        int mode;
        volatile int status = 3;
        volatile long total;
        volatile long complete;
        long created;
        volatile long doneTime;
    }

    private void task(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "add_multi_task": {
                Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                List<Object> states = new ArrayList<>();
                Object items = body instanceof Map ? ((Map<?, ?>) body).get("task_list") : null;
                if (items instanceof List) {
                    for (Object item : (List<?>) items) {
                        Map<?, ?> m = (Map<?, ?>) item;
                        Task task = addTask(String.valueOf(m.get("atid")), String.valueOf(m.get("action")),
                                (String) m.get("from"), (String) m.get("to"), intOf(String.valueOf(m.get("mode")), 0));
                        states.add(task == null ? obj("code", -2025, "atid", String.valueOf(m.get("atid")))
                                : obj("code", 0, "atid", task.atid, "task_id", task.id, "task_status", task.status,
                                "mode", task.mode));
                    }
                }
                reply(ex, obj("code", 0, "task_status", states));
                return;
            }
            case "get_multi_task_list": {
                List<Object> run = new ArrayList<>();
                List<Object> done = new ArrayList<>();
                synchronized (tasks) {
                    for (Task t : tasks.values()) {
                        if (t.status == 4 || t.status == 5) {
                            done.add(0, obj("atid", t.atid, "task_id", t.id, "task_status", t.status,
                                    "done_time", t.doneTime, "total_size", t.total, "path", t.path, "mode", t.mode));
                        } else {
                            run.add(obj("atid", t.atid, "task_id", t.id, "task_status", t.status,
                                    "total_size", t.total, "complete_size", t.complete, "path", t.path));
                        }
                    }
                }
                int keep = intOf(q.get("done_count"), 20);
                reply(ex, obj("run_list", obj("list_cm", run),
                        "done_list", obj("list_cm", done.subList(0, Math.min(keep, done.size())))));
                return;
            }
            case "get_task_status": {
                Task t = null;
                synchronized (tasks) {
                    for (Task each : tasks.values()) {
                        if (each.atid.equals(q.get("atid")) || String.valueOf(each.id).equals(q.get("task_id"))) {
                            t = each;
                        }
                    }
                }
                reply(ex, t == null ? obj("code", -1) : obj("code", 0, "task_id", t.id, "task_status", t.status,
                        "atid", t.atid, "create_time", t.created, "done_time", t.doneTime, "total_size", t.total,
                        "path", t.path, "mode", t.mode));
                return;
            }
            case "set_task_status": {
                Task t = tasks.get(intOf(q.get("task_id"), -1));
                if (t == null) {
                    reply(ex, obj("code", -1));
                    return;
                }
                if ("1".equals(q.get("task_status"))) {
                    tasks.remove(t.id);
                }
                reply(ex, obj("code", 0));
                return;
            }
            default:
                plain(ex);
        }
    }

    /** mode 0 keeps both (a free name), 1 replaces, 2 skips an existing target. */
    private Task addTask(String atid, String action, String from, String to, int mode) {
        final File source = local(from);
        final File target = local(to);
        if (source == null || target == null || !source.exists() || target.getParentFile() == null
                || (source.isDirectory() && (target.getPath() + "/").startsWith(source.getPath() + "/"))) {
            return null;
        }
        final Task task = new Task();
        task.id = taskIds.incrementAndGet();
        task.atid = atid == null ? String.valueOf(task.id) : atid;
        task.action = action;
        task.from = from;
        task.to = to;
        task.mode = mode;
        task.created = now();
        long[] count = new long[3];
        count(source, count);
        task.total = source.isDirectory() ? count[2] : source.length();
        task.path = remote(target);
        tasks.put(task.id, task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!tasks.containsKey(task.id)) {
                    return;
                }
                task.status = 0;
                try {
                    File dest = target;
                    if (dest.exists()) {
                        if (task.mode == 2) {
                            task.status = 4;
                            return;
                        } else if (task.mode == 1) {
                            delete(dest);
                        } else {
                            dest = unique(dest);
                        }
                    }
                    dest.getParentFile().mkdirs();
                    task.path = remote(dest);
                    if ("move".equals(task.action)) {
                        Files.move(source.toPath(), dest.toPath());
                        task.complete = task.total;
                    } else {
                        copy(source, dest, task);
                    }
                    task.status = 4;
                } catch (IOException e) {
                    task.status = 5;
                } finally {
                    task.doneTime = now();
                }
            }
        });
        return task;
    }

    private void copy(File from, File to, Task task) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : children(from)) {
                copy(child, new File(to, child.getName()), task);
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
            task.complete += from.length();
        }
    }

    // ---------------------------------------------------------------- device information

    private void config(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        drain(ex);
        String mac = "02:5d:" + SERIAL.substring(SERIAL.length() - 4, SERIAL.length() - 2) + ":"
                + SERIAL.substring(SERIAL.length() - 2) + ":00:01";
        switch (action) {
            case "get_sys_info":
                reply(ex, obj("code", 0, "version", FIRMWARE, "version_code", "0x011a05", "versionID", "1",
                        "rcode", "CN", "mem_size", 1024, "mem_type", "DDR3", "product_model", MODEL,
                        "serial_number", SERIAL, "mac", mac, "AP_mac", ""));
                return;
            case "get_cap_info":
                reply(ex, obj("code", 0, "tutk_ver", "1.0", "wifi", 0, "rconn_type", "TUTK"));
                return;
            case "get_qrcode_info":
                reply(ex, obj("code", 0, "v", "1", "sn", SERIAL, "vn", "STANDI", "mac", mac, "model", MODEL,
                        "info", (SERIAL + "STANDINDEVICE00000000").substring(0, 21)));
                return;
            case "get_access_method":
                reply(ex, obj("code", 0, "pub_reaccess_switch", 0, "pub_reaccess_addr", "", "port_map_http", "0",
                        "port_map_https", "0"));
                return;
            case "get_default_disk":
                reply(ex, obj("code", 0, "default_disk", 1));
                return;
            case "get_conn_intf":
                reply(ex, obj("code", 0, "interface", 1));
                return;
            case "disk_manage":
                reply(ex, obj("disk_manage", new ArrayList<Object>()));
                return;
            default:
                reply(ex, obj("code", 0));
        }
    }

    private void update(HttpExchange ex, String action) throws IOException {
        drain(ex);
        if ("get_update_version_desc".equals(action)) {
            reply(ex, obj("code", -2099, "msg", "no update", "version", FIRMWARE, "version_code", "0x011a05"));
        } else if ("get_modulize_table".equals(action)) {
            reply(ex, obj("code", 0, "available_list", new ArrayList<Object>(), "installed_list",
                    new ArrayList<Object>()));
        } else {
            plain(ex);
        }
    }

    /** The event long connection: a keep-alive line every 20 s (the app reconnects after 53 s of silence). */
    private void events(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (true) {
                out.write(("{\"module\":\"system\",\"level\":\"info\",\"brief\":\"alive\",\"code\":0,\"time\":"
                        + now() + "}\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(20000);
            }
        } catch (InterruptedException | IOException e) {
            // the phone went away, or the device stops
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Device path (/drives/disk_a1/...) to the file in the served folder; null outside it. */
    File local(String path) {
        if (path == null) {
            return null;
        }
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        if (!p.equals(DISK) && !p.startsWith(DISK + "/")) {
            return null;
        }
        File f = new File(root, p.substring(DISK.length()));
        try {
            String canonical = f.getCanonicalPath();
            if (!canonical.equals(root.getPath()) && !canonical.startsWith(root.getPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return f.getAbsoluteFile();
    }

    String remote(File f) {
        String relative = root.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
        return relative.isEmpty() ? DISK : DISK + "/" + relative;
    }

    Map<String, Object> info(File f) {
        return obj("path", remote(f), "size", f.isDirectory() ? 0 : f.length(), "mtime", f.lastModified() / 1000,
                "isdir", f.isDirectory() ? 1 : 0, "writeable", f.canWrite() ? 1 : 0, "double_backup_status", 0);
    }

    /** Entries of a folder, without the parts of unfinished uploads. */
    static List<File> children(File dir) {
        List<File> files = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            for (File f : all) {
                if (!f.getName().contains(TEMP)) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    static void walk(File dir, List<File> found) {
        for (File f : children(dir)) {
            found.add(f);
            if (f.isDirectory()) {
                walk(f, found);
            }
        }
    }

    /** count[0] folders, count[1] entries (folders included), count[2] bytes. */
    static void count(File f, long[] count) {
        if (!f.isDirectory()) {
            count[2] += f.length();
            return;
        }
        for (File child : children(f)) {
            count[1]++;
            if (child.isDirectory()) {
                count[0]++;
            }
            count(child, count);
        }
    }

    static void delete(File f) {
        File[] all = f.listFiles();
        if (all != null) {
            for (File child : all) {
                delete(child);
            }
        }
        f.delete();
    }

    /** The name itself when free, else "name(1).ext", "name(2).ext" ... */
    static File unique(File f) {
        if (!f.exists()) {
            return f;
        }
        String n = f.getName();
        int dot = f.isDirectory() ? -1 : n.lastIndexOf('.');
        String base = dot > 0 ? n.substring(0, dot) : n;
        String ext = dot > 0 ? n.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(f.getParentFile(), base + "(" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(key, URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(key, value);
            }
        }
        return q;
    }

    static void drain(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[64 * 1024];
        while (in.read(buffer) != -1) {
            // read to the end so the connection can be reused
        }
    }

    static void reply(HttpExchange ex, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A --myboundary stream: each frame follows its boundary, the next boundary follows it directly. */
    static void stream(HttpExchange ex, List<Object> frames) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=myboundary");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (Object frame : frames) {
                out.write((BOUNDARY + Json.write(frame)).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static int intOf(String s, int otherwise) {
        return (int) longOf(s, otherwise);
    }

    static long longOf(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    /**
     * JSON as the device writes it: one member or item a line, no indentation ("code" first, one
     * space after each colon, lists ending in "}\n]\n}"), which the app's parsers rely on; and a
     * small reader for request bodies.
     */
    static class Json {
        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object value, StringBuilder b) {
            if (value instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) value;
                if (m.isEmpty()) {
                    b.append("{}");
                    return;
                }
                b.append("{\n");
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(first ? "" : ",\n");
                    first = false;
                    string(String.valueOf(e.getKey()), b);
                    b.append(": ");
                    write(e.getValue(), b);
                }
                b.append("\n}");
            } else if (value instanceof List) {
                List<?> l = (List<?>) value;
                if (l.isEmpty()) {
                    b.append("[]");
                    return;
                }
                b.append("[\n");
                for (int i = 0; i < l.size(); i++) {
                    b.append(i == 0 ? "" : ",\n");
                    write(l.get(i), b);
                }
                b.append("\n]");
            } else if (value instanceof Number || value instanceof Boolean) {
                b.append(value);
            } else if (value == null) {
                b.append("null");
            } else {
                string(value.toString(), b);
            }
        }

        private static void string(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }

        static Object parse(String text) {
            try {
                return new Json(text).value();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skip();
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    m.put(key, value());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char x = s.charAt(i++);
                    if (x == '\\') {
                        char e = s.charAt(i++);
                        if (e == 'u') {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        } else {
                            b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b'
                                    : e == 'f' ? '\f' : e);
                        }
                    } else {
                        b.append(x);
                    }
                }
                i++;
                return b.toString();
            } else {
                int start = i;
                while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                String word = s.substring(start, i);
                if (word.equals("true") || word.equals("false")) {
                    return Boolean.valueOf(word);
                }
                if (word.equals("null")) {
                    return null;
                }
                return word.contains(".") || word.contains("e") || word.contains("E")
                        ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
