// Stand-in for the storage device itself (the box the app logs in to): no device exists here, so this
// small server answers the device's REST API (/rest/1.0|1.1/<category>?access_token=..&action=..) on this
// machine, over a folder of this machine that plays the device's disk (device path /drives/disk_a1 = that
// folder; a W100's SSD /drives/ssd, its SD card and U-disk the folder's sub-folders sd_a1 and udisk_a1).
// It does the real file work (lists, info, folders, rename, delete, upload with resume, download with
// offset/Range, thumbnails = the image itself, search, copy/move tasks), keeps its users (each with a home
// folder Users/<name>), logs them in and checks the token the app derives from the login reply on every
// call; the event streams send keep-alive lines and each new line of its log. Its model, activation, install
// state and second disk are settings (see StandInDevice(...)); what is set through the API is kept and read
// back. Calls it has no work for answer plainly ({"code": 0}), never a made-up result. Not part of the app:
// started by stubs/device/run, or in-process by a test.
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
import java.net.InetAddress;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInDevice {

    static final String DISK = "/drives/disk_a1";
    static final String DISK_B = "/drives/disk_b1";
    static final String SSD = "/drives/ssd";
    static final String SERIAL = "SD0000001";
    static final String MODEL = "H100";
    static final String FIRMWARE = "V1.26.5_Build_190901";
    static final String BOUNDARY = "--myboundary\r\n";
    static final String TEMP = ".temptd_";
    static final long TOKEN_WINDOW_SECONDS = 600;

    final File root;
    /** The user the device was started with (its administrator once activated). */
    final String user;
    /** The model (H100, H90, H101, W100) and firmware it reports everywhere. */
    final String model;
    /** The firmware it runs: the one it started with, then the one an update installed. */
    volatile String firmware;
    private volatile boolean activated;
    /** H90/H101 install state as get_device_status reports it: 0 installed, 1 to install, 2 no disk, 3 installing, 4 to recover, 5 recovering. */
    private volatile int systemStatus;
    /** The second internal disk (/drives/disk_b1), when the setting names a folder. */
    final File diskB;
    /** Device paths of the disks and the folders that play them. */
    private final Map<String, File> mounts = new LinkedHashMap<>();
    private final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
    private final AtomicInteger userIds = new AtomicInteger();
    /** The W100's Wi-Fi, guest and auto-backup settings as set. */
    private final Map<String, Object> w100 = new ConcurrentHashMap<>(obj("ssid", "", "mac", "", "mode", "ap",
            "mode_v2", "1", "frequency", "2.4G", "guest", "0", "wifi_password", "", "sd_status", 0, "udisk_a_status", 0));
    /** The Wi-Fi networks the W100 saved, the one it joined first. */
    private final List<Map<String, Object>> networks = new ArrayList<>();
    private final List<String> ejected = new ArrayList<>();
    private volatile boolean dataProtect;
    /** Folders under data protection, as paths inside either internal disk ("Users/admin/Photos"). */
    private final List<String> protectedPaths = new ArrayList<>();
    private final Map<Integer, Task> pairTasks = Collections.synchronizedMap(new LinkedHashMap<Integer, Task>());
    final List<Object> logs = new ArrayList<>();
    /** The open event streams (get_event), to which each new line of the log goes as a userlog event. */
    private final List<OutputStream> eventStreams = new CopyOnWriteArrayList<>();
    private String name = "StandIn";
    private int wrongPasswords;
    private HttpServer http;
    private HttpsServer https;
    /** The iQiyi plug-in's service, on the device's port 46736 beside port 80 (else any free port). */
    private HttpServer iqiyi;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<Integer, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<Integer, Task>());
    private final AtomicInteger taskIds = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ExecutorService requests = Executors.newCachedThreadPool();
    private final JobCalls jobs = new JobCalls(this);
    private final SettingsCalls settings = new SettingsCalls(this);

    /** A user of the device; its home folder is Users/<name>. */
    private static class User {
        final int id;
        final long created = now();
        volatile String password;
        volatile String nickname;
        volatile int externalDisk = 1;

        User(int id, String password, String nickname) {
            this.id = id;
            this.password = password;
            this.nickname = nickname;
        }
    }

    /**
     * Settings (Java system property, else the environment variable of the same name in capitals with
     * "_"): the device's entry in histor.sadp.devices (serial,ip,model,version,activated, the one the
     * SADP stand-in reports) gives its model, firmware and activation (default H100, FIRMWARE,
     * activated); histor.device.system_status its H90/H101 install state (default 0);
     * histor.device.disk_b a folder that plays a second internal disk.
     */
    private StandInDevice(File root, String user, String password) throws IOException {
        this.root = root.getCanonicalFile();
        this.user = user;
        String[] entry = {};
        for (String each : setting("histor.sadp.devices").split(";")) {
            if (each.trim().startsWith(SERIAL + ",")) {
                entry = each.trim().split(",", -1);
            }
        }
        model = entry.length > 2 && !entry[2].trim().isEmpty() ? entry[2].trim() : MODEL;
        firmware = entry.length > 3 && !entry[3].trim().isEmpty() ? entry[3].trim() : FIRMWARE;
        activated = !(entry.length > 4 && "0".equals(entry[4].trim()));
        systemStatus = intOf(setting("histor.device.system_status"), 0);
        String b = setting("histor.device.disk_b");
        diskB = w100() || b.isEmpty() ? null : new File(b).getCanonicalFile();
        if (w100()) {
            mounts.put(SSD, this.root);
            mounts.put("/drives/sd_a1", new File(this.root, "sd_a1"));
            mounts.put("/drives/udisk_a1", new File(this.root, "udisk_a1"));
            w100.put("wifi_password", password);
            w100.put("mode", "router".equals(setting("histor.device.wifi_mode")) ? "router" : "ap");
        } else {
            mounts.put(DISK, this.root);
            if (diskB != null) {
                mounts.put(DISK_B, diskB);
            }
        }
        if (activated) {
            users.put(user, new User(userIds.incrementAndGet(), password, user));
            home(user);
        }
    }

    static String setting(String property) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) {
            value = System.getenv(property.toUpperCase(Locale.ROOT).replace('.', '_'));
        }
        return value == null ? "" : value.trim();
    }

    boolean w100() {
        return model.contains("W100");
    }

    /** Usage: StandInDevice <port> <folder> <user> <password>; HTTPS on 20443 when the port is 80, else on port+1. */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: StandInDevice <port> <folder> <user> <password>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StandInDevice device = start(port, port == 80 ? 20443 : port + 1, new File(args[1]), args[2], args[3]);
        System.out.println("device " + SERIAL + " (" + device.model + " " + device.firmware + ") serving " + device.root
                + " on http://127.0.0.1:" + device.httpPort() + " and https://127.0.0.1:" + device.httpsPort());
    }

    /** Starts the device on these ports (0 = any free port) over this folder. */
    public static StandInDevice start(int httpPort, int httpsPort, File folder, String user, String password)
            throws Exception {
        return start(null, httpPort, httpsPort, folder, user, password);
    }

    /** As above, on one address of this machine (null: all), so that a second device can run beside it. */
    public static StandInDevice start(String address, int httpPort, int httpsPort, File folder, String user,
            String password) throws Exception {
        InetAddress host = address == null ? null : InetAddress.getByName(address);
        StandInDevice device = new StandInDevice(folder, user, password);
        if (!device.w100()) {
            new File(device.root, "Users/public").mkdirs();
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                device.handle(exchange);
            }
        };
        device.http = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
        device.http.createContext("/", handler);
        device.http.setExecutor(device.requests);
        device.https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 50);
        device.https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        device.https.createContext("/", handler);
        device.https.setExecutor(device.requests);
        device.iqiyi = HttpServer.create(new InetSocketAddress(host, httpPort == 80 ? 46736 : 0), 50);
        device.iqiyi.createContext("/taskStatus", device.settings.table.iqiyiTasks());
        device.iqiyi.setExecutor(device.requests);
        device.http.start();
        device.https.start();
        device.iqiyi.start();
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
        iqiyi.stop(0);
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
            boolean open = "login".equals(category) && Arrays.asList("login", "get_dev_name", "get_device_status",
                    "get_disk_repair_stat", "create_admin", "set_account", "deploy_system", "get_deploy_status",
                    "disk_diagnose").contains(action);
            if (!open && caller(q.get("access_token")) == null) {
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
                    if ("get_event".equals(action) || "get_heartbeat".equals(action)) {
                        events(ex, action);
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
    static final List<String> EMPTY_STREAMS = Arrays.asList("get_class_list",
            "get_album_photo_list", "get_share_album_photo_list", "cl_get_list", "cl_get_backup_list",
            "search_file_by_postfix", "query_repeated", "modulize_get_status");

    /** What the device has no work for: the plain reply. */
    private void plain(HttpExchange ex) throws IOException {
        drain(ex);
        String action = query(ex.getRequestURI().getRawQuery()).get("action");
        if (EMPTY_STREAMS.contains(action)) {
            stream(ex, Collections.<Object>singletonList(obj("count", 0)));
        } else {
            reply(ex, obj("code", 0));
        }
    }

    // ---------------------------------------------------------------- login, users and token

    private void login(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        Map<?, ?> body = body(ex);
        String caller = caller(q.get("access_token"));
        switch (action) {
            case "login": {
                String name = String.valueOf(body.get("user_name"));
                boolean guest = w100() && "guest".equals(name);
                // a W100's guest logs in with its Wi-Fi password while guest access is on
                User u = guest ? new User(0, (String) w100.get("wifi_password"), name) : users.get(name);
                if (!activated) {
                    reply(ex, obj("code", -1100, "msg", "the device is not activated"));
                    return;
                } else if (guest && !"1".equals(w100.get("guest"))) {
                    reply(ex, obj("code", -1107, "msg", "guest access is off"));
                    return;
                } else if (u == null) {
                    reply(ex, obj("code", -1111, "msg", "no such user"));
                    return;
                }
                synchronized (this) {
                    if (wrongPasswords >= 5 || !u.password.equals(body.get("password"))) {
                        wrongPasswords = Math.min(5, wrongPasswords + 1);
                        reply(ex, obj("code", -1103, "remaining_time", 5 - wrongPasswords, "msg", "wrong password"));
                        return;
                    }
                    wrongPasswords = 0;
                }
                byte[] random = new byte[8];
                new SecureRandom().nextBytes(random);
                String code = hex(random);
                codes.put(code, name);
                String zone = q.containsKey("time_zone") ? q.get("time_zone") : TimeZone.getDefault().getID();
                reply(ex, obj("code", 0, "access_token code", code, "time", now(), "user_id", String.valueOf(u.id),
                        "nickname", u.nickname, "time_zone", zone));
                return;
            }
            case "logout":
            case "delete_account":
                codes.remove(code(q.get("access_token")));
                reply(ex, obj("code", 0));
                return;
            case "change_user_info": {
                // new_nickname without new_password renames the caller (-1112: another user has that nickname)
                String nickname = body.get("new_password") == null ? (String) body.get("new_nickname") : null;
                if (nickname != null) {
                    boolean taken = false;
                    synchronized (users) {
                        for (Map.Entry<String, User> e : users.entrySet()) {
                            taken |= !e.getKey().equals(caller) && nickname.equals(e.getValue().nickname);
                        }
                        if (!taken) {
                            users.get(caller).nickname = nickname;
                        }
                    }
                    reply(ex, taken ? obj("code", -1112, "msg", "the nickname is taken") : obj("code", 0));
                    return;
                }
            }
            case "change_account":
            case "reset_user_password": {
                // a W100's change_account: the user named changes its own password, checked against old_password
                boolean reset = "reset_user_password".equals(action);
                boolean account = "change_account".equals(action);
                User u = users.get(reset || account ? String.valueOf(body.get("user_name")) : caller);
                String checked = reset ? q.get("password") : (String) body.get(account ? "old_password" : "password");
                String next = (String) body.get(reset || account ? "password" : "new_password");
                User checker = account ? u : users.get(reset ? user : caller);
                if (checker != null && !checker.password.equals(checked)) {
                    reply(ex, obj("code", -1103, "remaining_time", 5, "msg", "wrong password"));
                } else if (u == null) {
                    reply(ex, obj("code", -1111, "msg", "no such user"));
                } else {
                    u.password = next != null ? next : u.password;
                    reply(ex, obj("code", 0));
                }
                return;
            }
            case "create_admin":
            case "set_account": {
                String password = String.valueOf(body.get("password"));
                if (activated) {
                    reply(ex, obj("code", -1102, "msg", "the administrator exists"));
                    return;
                } else if (password.length() < 8) {
                    reply(ex, obj("code", -1106, "msg", "weak password"));
                    return;
                }
                users.put(user, new User(userIds.incrementAndGet(), password, user));
                home(user);
                if (body.get("name") instanceof String) {
                    name = (String) body.get("name");
                }
                if (body.get("wifi_password") instanceof String) {
                    w100.put("wifi_password", body.get("wifi_password"));
                }
                activated = true;
                log(user, "The administrator was set up");
                reply(ex, obj("code", 0));
                return;
            }
            case "look_all_user": {
                List<Object> list = new ArrayList<>();
                synchronized (users) {
                    for (Map.Entry<String, User> e : users.entrySet()) {
                        long[] count = new long[3];
                        count(home(e.getKey()), count);
                        list.add(obj("user_id", e.getValue().id, "user_name", e.getKey(), "nick_name",
                                e.getValue().nickname, "icon", "", "used_space", String.valueOf(count[2]), "create_time",
                                e.getValue().created, "permit", obj("external_disk", e.getValue().externalDisk)));
                    }
                }
                reply(ex, obj("code", 0, "user_list", list));
                return;
            }
            case "look_single_user":
                reply(ex, obj("code", 0, "user_name", caller, "nick_name", users.get(caller).nickname, "icon", ""));
                return;
            case "create_user": {
                String name = String.valueOf(body.get("user_name"));
                Object permit = body.get("permit") instanceof String ? Json.parse((String) body.get("permit")) : null;
                if (!name.matches("[A-Za-z0-9_.-]{1,32}") || "public".equals(name) || "guest".equals(name)) {
                    reply(ex, obj("code", -1109, "msg", "invalid user name"));
                } else if (users.containsKey(name)) {
                    reply(ex, obj("code", -1107, "msg", "the user name is taken"));
                } else {
                    User u = new User(userIds.incrementAndGet(), String.valueOf(body.get("password")),
                            body.get("nickname") instanceof String ? (String) body.get("nickname") : name);
                    if (permit instanceof Map) {
                        u.externalDisk = intOf(String.valueOf(((Map<?, ?>) permit).get("external_disk")), 1);
                    }
                    users.put(name, u);
                    home(name);
                    log(caller, "User " + name + " was created");
                    reply(ex, obj("code", 0));
                }
                return;
            }
            case "delete_user": {
                String name = String.valueOf(body.get("user_name"));
                if (!users.get(user).password.equals(q.get("password"))) {
                    reply(ex, obj("code", -1103, "remaining_time", 5, "msg", "wrong password"));
                } else if (name.equals(user) || users.remove(name) == null) {
                    reply(ex, obj("code", -1111, "msg", "no such user"));
                } else {
                    codes.values().removeAll(Collections.singleton(name));
                    delete(home(name));
                    log(caller, "User " + name + " was deleted");
                    reply(ex, obj("code", 0));
                }
                return;
            }
            case "set_user_permit": {
                Object permit = body.get("permit");
                User u = null;
                synchronized (users) {
                    for (User each : users.values()) {
                        u = String.valueOf(each.id).equals(String.valueOf(body.get("user_id"))) ? each : u;
                    }
                }
                if (u == null || !(permit instanceof Map)) {
                    reply(ex, obj("code", -1111, "msg", "no such user"));
                } else {
                    u.externalDisk = intOf(String.valueOf(((Map<?, ?>) permit).get("external_disk")), u.externalDisk);
                    reply(ex, obj("code", 0));
                }
                return;
            }
            case "set_guest":
                w100.put("guest", "1".equals(q.get("mode")) ? "1" : "0");
                if (!"1".equals(q.get("mode"))) {
                    codes.values().removeAll(Collections.singleton("guest"));
                }
                reply(ex, obj("code", 0));
                return;
            case "get_guest_status":
                reply(ex, obj("code", 0, "mode", w100.get("guest")));
                return;
            case "get_dev_name":
                reply(ex, obj("code", 0, "name", name));
                return;
            case "set_dev_name":
                if (q.containsKey("name")) {
                    name = q.get("name");
                }
                reply(ex, obj("code", 0));
                return;
            case "get_device_status":
                reply(ex, obj("code", 0, "system_status", systemStatus, "network_status", 0, "disk_form", 0));
                return;
            case "deploy_system":
                reply(ex, obj("code", deploy("1".equals(q.get("mode")))));
                return;
            case "get_deploy_status":
                deployStatus(ex);
                return;
            case "disk_diagnose": {
                // No diagnosis runs here: errcode is always 0, and the disk model is the fixed
                // "STANDIN". Only the sizes are real, taken from the file system that holds the
                // host folder. A real device reports on its own disk.
                FileStore store = Files.getFileStore(root.toPath());
                reply(ex, obj("code", 0, "errcode", 0, "disk_model", "STANDIN", "total_space", store.getTotalSpace(),
                        "free_space", store.getUsableSpace()));
                return;
            }
            default:
                plain(ex);
        }
    }

    /** Starts an install (or with recovery, a recovery) where the install state allows it. */
    private synchronized int deploy(boolean recovery) {
        if (recovery ? systemStatus == 4 || systemStatus == 5 : systemStatus == 1 || systemStatus == 4) {
            systemStatus = recovery ? 5 : 3;
            return 0;
        }
        return !recovery && systemStatus == 3 ? -2608 : systemStatus == 2 ? -2607 : -1;
    }

    /**
     * The steps of a running install (-2601 format, -2602 download, -2603 install, -2604 reboot) or
     * recovery (from -2602), one frame a second; then the system is installed (state 0).
     */
    private void deployStatus(HttpExchange ex) throws IOException {
        int status = systemStatus;
        List<Object> frames = new ArrayList<>();
        // The install or recovery steps are replayed as fixed frames, one a second, and nothing is
        // formatted, downloaded or installed. When the stream ends, the state is simply set to 0
        // (installed). A real device does the work behind each step.
        for (int code = status == 3 ? -2601 : -2602; (status == 3 || status == 5) && code >= -2604; code--) {
            frames.add(obj("code", code));
        }
        if (frames.isEmpty()) {
            frames.add(obj("code", 0));
        }
        stream(ex, frames, 1000);
        if (status == 3 || status == 5) {
            systemStatus = 0;
        }
    }

    /** The home folder of a user on each internal disk (the W100's SSD is its only user's). */
    File home(String name) {
        if (w100()) {
            return root;
        }
        if (diskB != null) {
            new File(diskB, "Users/" + name).mkdirs();
        }
        File home = new File(root, "Users/" + name);
        home.mkdirs();
        return home;
    }

    /** A line of the device's log (get_user_log), newest first, the last ten kept; pushed on the event streams. */
    void log(String who, String message) {
        String time = String.valueOf(now());
        String user = who == null ? "" : who;
        synchronized (logs) {
            logs.add(0, obj("logCode", 0, "logClient", "device", "logLevel", "info", "logMsg", message,
                    "logTime", time, "logUser", user, "attrName", ""));
            logs.subList(Math.min(10, logs.size()), logs.size()).clear();
        }
        // the app takes a line for a userlog event by its compact "module":"userlog"
        byte[] event = (Json.write(obj("module", "userlog", "level", "info", "code", 0, "brief", message,
                "user", user, "client", "device", "time", time)).replace("\n", "")
                .replaceFirst("\"module\": ", "\"module\":") + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : eventStreams) {
            try {
                synchronized (out) {
                    out.write(event);
                    out.flush();
                }
            } catch (IOException e) {
                eventStreams.remove(out);
            }
        }
    }

    /**
     * The user whose token this is: access_token = md5(code + time) + ":" + time [+ ":" + user id] for
     * a code this device issued at login (a W100 client sends the code itself); null for any other.
     */
    String caller(String token) {
        String code = code(token);
        return code == null ? null : codes.get(code);
    }

    private String code(String token) {
        if (token == null) {
            return null;
        } else if (w100() && codes.containsKey(token)) {
            return token;
        }
        String[] parts = token.split(":");
        if (parts.length < 2 || Math.abs(longOf(parts[1], 0) - now()) > TOKEN_WINDOW_SECONDS) {
            return null;
        }
        for (String code : codes.keySet()) {
            if (md5(code + parts[1]).equals(parts[0])) {
                return code;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- disks

    /**
     * The caller's disks: an H device's disk A (the caller's home), the share (on disk A's file system, so
     * without a size of its own) and disk B when set; a W100's SSD and, when their folders exist, its SD
     * card and U-disk. An ejected disk is left out.
     */
    private void quota(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        if (!"get_space".equals(action)) {
            plain(ex);
            return;
        }
        String caller = caller(q.get("access_token"));
        List<Object> disks = new ArrayList<>();
        if (w100()) {
            disks.add(disk("ssd", "ssd", "SSD", SSD, 0, root));
            disks.add(disk("sd", "sd_a1", "SD", "/drives/sd_a1", 1, mounts.get("/drives/sd_a1")));
            disks.add(disk("udisk_a", "udisk_a1", "USB", "/drives/udisk_a1", 1, mounts.get("/drives/udisk_a1")));
        } else {
            disks.add(disk("disk_a", "disk_a1", "Disk A", DISK + "/Users/" + caller, 0, root));
            disks.add(disk("share", "share", "Share", DISK + "/Users/public", 0, null));
            disks.add(disk("disk_b", "disk_b1", "Disk B", DISK_B + "/Users/" + caller, 0, diskB));
        }
        disks.removeAll(Collections.singleton(null));
        reply(ex, obj("disk_list", disks));
    }

    /** A disk entry of get_space, sized by its folder's file system; null for a missing or ejected disk. */
    private Map<String, Object> disk(String type, String uuid, String name, String path, int external, File folder)
            throws IOException {
        if (ejected.contains(uuid) || (folder == null ? !"share".equals(type) : !folder.isDirectory())) {
            return null;
        }
        FileStore store = folder == null ? null : Files.getFileStore(folder.toPath());
        long total = store == null ? 0 : store.getTotalSpace();
        // Every disk is reported as mounted, ext4, not in standby and with the fixed model
        // "STANDIN", whatever the host folder's file system is. A real device reports its disks'
        // actual state and format.
        return obj("status", "mounted", "external_disk", external, "major_disk", "disk_a".equals(type) ? 1 : 0,
                "disk_type", type, "disk_format", "ext4", "disk_name", name, "disk_nickname", "", "disk_uuid", uuid,
                "disk_path", path, "total_space", total, "used", store == null ? 0 : total - store.getUsableSpace(),
                "if_standby", 0, "isDLNA", 0, "disk_model", "STANDIN");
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
            case "get_user_space": {
                long[] count = new long[3];
                if (!users.containsKey(q.get("user_name"))) {
                    reply(ex, obj("code", -1111, "msg", "no such user"));
                    return;
                }
                count(home(q.get("user_name")), count);
                reply(ex, obj("code", 0, "used_space", String.valueOf(count[2])));
                return;
            }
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
            if (mounts.containsValue(f)) {
                continue; // the folder of another disk (a W100's SD card or U-disk)
            }
            entries.add(obj("name", f.getName(), "ctime", f.lastModified() / 1000, "mtime", f.lastModified() / 1000,
                    "size", f.isDirectory() ? 0 : f.length(), "isdir", f.isDirectory() ? 1 : 0, "file_attr", 0,
                    "writeable", f.canWrite() ? 1 : 0, "double_backup_status", protection(f), "thumbs", "", "isDLNA", 0));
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
                List<Object> states = new ArrayList<>();
                Object items = body(ex).get("task_list");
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
            case "get_pair_backup_task_list": {
                List<Object> list = new ArrayList<>();
                synchronized (pairTasks) {
                    for (Task t : pairTasks.values()) {
                        list.add(obj("action", t.action, "path", t.path, "task_id", t.id, "task_status", t.status,
                                "user", t.atid, "done_time", t.doneTime, "complete_size", t.complete,
                                "total_size", t.total));
                    }
                }
                reply(ex, obj("code", 0, "list_cm", list));
                return;
            }
            default:
                plain(ex);
        }
    }

    /** mode 0 keeps both (a free name), 1 replaces, 2 skips an existing target. */
    private Task addTask(String atid, String action, String from, String to, int mode) {
        return addTask(atid, action, from, to, mode, tasks);
    }

    /** The same, listed in the given tasks (data protection keeps its own). */
    private Task addTask(String atid, String action, String from, String to, int mode, final Map<Integer, Task> list) {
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
        list.put(task.id, task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!list.containsKey(task.id)) {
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
        Map<?, ?> body = body(ex);
        String caller = caller(q.get("access_token"));
        String mac = "02:5d:" + SERIAL.substring(SERIAL.length() - 4, SERIAL.length() - 2) + ":"
                + SERIAL.substring(SERIAL.length() - 2) + ":00:01";
        switch (action) {
            case "get_sys_info":
                // Memory size, memory type and region code are fixed values here. A real device
                // reports those of its own hardware.
                reply(ex, obj("code", 0, "version", firmware, "version_code", versionCode(), "versionID", "1",
                        "rcode", "CN", "mem_size", 1024, "mem_type", "DDR3", "product_model", model,
                        "serial_number", SERIAL, "mac", mac, "AP_mac", ""));
                return;
            case "get_cap_info":
                // The capabilities are a fixed answer that ignores the model setting, whereas a
                // real device reports what it actually has.
                reply(ex, obj("code", 0, "tutk_ver", "1.0", "wifi", 0, "rconn_type", "TUTK"));
                return;
            case "get_qrcode_info":
                reply(ex, obj("code", 0, "v", "1", "sn", SERIAL, "vn", "STANDI", "mac", mac, "model", model,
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
            case "get_user_log":
                synchronized (logs) {
                    reply(ex, obj("code", 0, "logList", new ArrayList<>(logs)));
                }
                return;
            case "double_backup":
                if (diskB == null) {
                    reply(ex, obj("code", -1, "msg", "data protection needs two disks"));
                    return;
                }
                dataProtect = "1".equals(q.get("data_protect"));
                if (!dataProtect) {
                    protectedPaths.clear();
                }
                log(caller, "Data protection was turned " + (dataProtect ? "on" : "off"));
                reply(ex, obj("code", 0));
                return;
            case "pair_backup":
                pairBackup(ex, q, caller);
                return;
            case "get_current_wifi":
                reply(ex, obj("code", 0, "ssid", w100.get("ssid"), "version", firmware, "version_code", versionCode(),
                        "mem_size", 1024));
                return;
            case "get_wifi_list":
            case "get_wifi_list_v2":
                reply(ex, obj("code", 0, "list", networks(true), "save_list", networks(false)));
                return;
            case "get_wifi_mode":
                reply(ex, obj("code", 0, "current_mode", w100.get("mode"), "mode_list", Arrays.asList("ap", "router"),
                        "mode_v2", w100.get("mode_v2")));
                return;
            case "get_wifi_frequency":
                reply(ex, obj("code", 0, "current_frequency", w100.get("frequency"), "frequency_list",
                        Arrays.asList(obj("frequency", "2.4G"), obj("frequency", "5G"))));
                return;
            case "set_wifi_mode":
            case "set_wifi_mode_v2":
            case "set_wifi_frequency": {
                String key = action.substring(action.indexOf("wifi_") + 5);
                boolean known = Arrays.asList("ap", "router", "1", "2", "2.4G", "5G").contains(q.get(key));
                if (known) {
                    w100.put(key, q.get(key));
                }
                reply(ex, obj("code", known ? 0 : -1));
                return;
            }
            case "connect_wifi":
                reply(ex, connectWifi(body));
                return;
            case "forget_wifi": {
                boolean known = forget("mac", body.get("mac"));
                if (w100.get("mac").equals(body.get("mac"))) {
                    w100.put("ssid", "");
                    w100.put("mac", "");
                }
                reply(ex, obj("code", known ? 0 : -1));
                return;
            }
            case "save_wifi_password": {
                String password = String.valueOf(body.get("new_password"));
                reply(ex, obj("code", password.length() < 8 ? -2020 : password.length() > 63 ? -2018
                        : password.equals(w100.get("wifi_password")) ? -2044 : 0));
                if (password.length() >= 8 && password.length() <= 63) {
                    w100.put("wifi_password", password);
                }
                return;
            }
            case "get_auto_backup":
                reply(ex, obj("code", 0, "udisk_a_status", w100.get("udisk_a_status"), "sd_status", w100.get("sd_status")));
                return;
            case "set_auto_backup":
                if (!Arrays.asList("sd", "udisk_a").contains(q.get("disk_type"))) {
                    reply(ex, obj("code", -1));
                    return;
                }
                w100.put(q.get("disk_type") + "_status", "1".equals(q.get("status")) ? 1 : 0);
                reply(ex, obj("code", 0));
                return;
            case "safe_eject_disk": {
                String uuid = q.get("disk_uuid");
                boolean external = w100() && mounts.containsKey("/drives/" + uuid) && !SSD.equals("/drives/" + uuid);
                if (external && !ejected.contains(uuid)) {
                    ejected.add(uuid);
                }
                reply(ex, obj("code", external ? 0 : -1));
                return;
            }
            case "backup_mobile_to_local":
                importDisk(ex, local(q.get("from")), local(q.get("to")));
                return;
            default:
                reply(ex, obj("code", 0));
        }
    }

    String versionCode() {
        return versionCode(firmware);
    }

    /** 0x<major><minor><patch> of a firmware version, e.g. V1.26.5_Build_190901 -> 0x011a05. */
    static String versionCode(String version) {
        String[] n = version.replaceAll("^[Vv]|_.*$", "").split("\\.");
        return String.format(Locale.ROOT, "0x%02x%02x%02x", intOf(n[0], 0), n.length > 1 ? intOf(n[1], 0) : 0,
                n.length > 2 ? intOf(n[2], 0) : 0);
    }

    /**
     * The saved networks, each marked with the one the W100 joined; with around, then the networks the
     * setting histor.device.wifi_around names (SSIDs, comma-separated) that it has not saved.
     */
    private List<Object> networks(boolean around) {
        List<Object> list = new ArrayList<>();
        List<Object> saved = new ArrayList<>();
        synchronized (networks) {
            for (Map<String, Object> n : networks) {
                Map<String, Object> each = new LinkedHashMap<>(n);
                each.put("mac connected", w100.get("mac"));
                list.add(each);
                saved.add(n.get("ssid"));
            }
        }
        for (String ssid : around ? setting("histor.device.wifi_around").split(",") : new String[0]) {
            if (!ssid.trim().isEmpty() && !saved.contains(ssid.trim())) {
                // Networks named by the wifi_around setting get a fixed channel 6 and a fixed
                // signal of -60, because nothing is scanned. A real device reports what its radio
                // measures.
                list.add(obj("channel", 6, "ssid", ssid.trim(), "auth_type", "WPA2PSK", "mac", mac(ssid.trim()),
                        "save_flag", 0, "signal intensity", -60, "mac connecting", "", "mac connected", w100.get("mac")));
            }
        }
        return list;
    }

    /** The MAC a network without one of its own is given here. */
    private static String mac(String ssid) {
        return md5(ssid).substring(0, 12).replaceAll("(..)(?!$)", "$1:");
    }

    /** Drops the saved network whose key has this value; true when there was one. */
    private boolean forget(String key, Object value) {
        synchronized (networks) {
            for (Map<String, Object> n : networks) {
                if (n.get(key).equals(value)) {
                    return networks.remove(n);
                }
            }
        }
        return false;
    }

    /** Joins (and saves) the network the app names; there is no radio here, so any network answers. */
    private Map<String, Object> connectWifi(Map<?, ?> body) {
        String ssid = body.get("ssid") instanceof String ? (String) body.get("ssid") : "";
        String password = body.get("password") instanceof String ? (String) body.get("password") : "";
        if (ssid.isEmpty()) {
            return obj("code", -1);
        } else if (!password.isEmpty() && password.length() < 8) {
            return obj("code", -2020);
        }
        String mac = body.get("mac") instanceof String && !((String) body.get("mac")).isEmpty() ? (String) body.get("mac")
                : mac(ssid);
        forget("ssid", ssid);
        synchronized (networks) {
            // The joined network's signal is a fixed -40, and its channel is whatever the app sent
            // (default 1), not a measured value as on a real device.
            networks.add(0, obj("channel", body.get("channel") == null ? 1 : body.get("channel"), "ssid", ssid,
                    "auth_type", body.get("auth_type") == null ? "WPA2PSK" : body.get("auth_type"), "mac", mac,
                    "save_flag", 1, "signal intensity", -40, "mac connecting", ""));
        }
        w100.put("ssid", ssid);
        w100.put("mac", mac);
        return obj("save_flag", 1);
    }

    /**
     * A W100 import of its SD card or U-disk into its SSD: the files are copied, a line {"size": bytes
     * done} after each, then {"code": 0} (-2009 when a folder is missing).
     */
    private void importDisk(HttpExchange ex, File from, File to) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            if (from == null || to == null || !from.isDirectory()) {
                line(out, obj("code", -2009));
                return;
            }
            List<File> files = new ArrayList<>();
            walk(from, files);
            long done = 0;
            for (File f : files) {
                File target = new File(to, from.toPath().relativize(f.toPath()).toString());
                target.getParentFile().mkdirs();
                if (f.isDirectory()) {
                    target.mkdirs();
                } else {
                    Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    done += f.length();
                    line(out, obj("size", done));
                }
            }
            line(out, obj("code", 0));
        }
    }

    /**
     * Data protection (while double_backup is on, over disks A and B): a protected folder is mirrored to
     * the same place on the other disk (a double_backup task), and reports double_backup_status 1;
     * recover copies the mirror back.
     */
    private void pairBackup(HttpExchange ex, Map<String, String> q, String caller) throws IOException {
        String kind = null;
        for (String each : Arrays.asList("set_protect_file", "remove_protect_file", "recover_protect_file",
                "merge_protect_file")) {
            kind = q.containsKey(each) ? each : kind;
        }
        String path = kind == null ? null : q.get(kind);
        path = path != null && path.startsWith("%") ? URLDecoder.decode(path, "UTF-8") : path; // encoded twice
        File f = local(path);
        String inside = f == null ? "" : remote(f).replaceFirst("^(" + DISK + "|" + DISK_B + ")/?", "");
        if (!dataProtect || f == null || !f.isDirectory() || inside.isEmpty() || inside.equals(remote(f))) {
            reply(ex, obj("code", -1, "msg", "not a folder under data protection"));
            return;
        }
        File a = new File(root, inside);
        File b = new File(diskB, inside);
        File other = f.equals(a) ? b : a;
        synchronized (protectedPaths) {
            if ("set_protect_file".equals(kind) && !protectedPaths.contains(inside)) {
                protectedPaths.add(inside);
                addTask(caller, "double_backup", remote(f), remote(other), 1, pairTasks);
            } else if ("remove_protect_file".equals(kind)) {
                protectedPaths.remove(inside);
            } else if ("recover_protect_file".equals(kind) && other.isDirectory()) {
                addTask(caller, "double_backup", remote(other), remote(f), 1, pairTasks);
            }
        }
        log(caller, "Data protection of " + inside + ": " + kind.replace("_protect_file", ""));
        reply(ex, obj("code", 0, "path", remote(f)));
    }

    /** 1 for a folder under data protection and what it holds, else 0. */
    int protection(File f) {
        String inside = remote(f).replaceFirst("^(" + DISK + "|" + DISK_B + ")/?", "");
        synchronized (protectedPaths) {
            for (String p : protectedPaths) {
                if (inside.equals(p) || inside.startsWith(p + "/")) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private void update(HttpExchange ex, String action) throws IOException {
        drain(ex);
        if ("get_update_version_desc".equals(action)) {
            reply(ex, obj("code", -2099, "msg", "no update", "version", firmware, "version_code", versionCode()));
        } else if ("get_modulize_table".equals(action)) {
            reply(ex, obj("code", 0, "available_list", new ArrayList<Object>(), "installed_list",
                    new ArrayList<Object>()));
        } else {
            plain(ex);
        }
    }

    /**
     * The event long connections: a keep-alive line every 20 s (the app reconnects after 53 s of
     * silence), and on get_event each new line of the log (log()); on get_heartbeat (W100) each line's
     * brief is the battery level, that of a device on mains.
     */
    private void events(HttpExchange ex, String action) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, 0);
        boolean heartbeat = "get_heartbeat".equals(action);
        OutputStream out = ex.getResponseBody();
        if (!heartbeat) {
            eventStreams.add(out);
        }
        try {
            while (true) {
                synchronized (out) {
                    line(out, obj("module", heartbeat ? "heartbeat" : "system", "level", "info", "brief",
                            heartbeat ? "100" : "alive", "code", 0, "time", now()));
                }
                Thread.sleep(20000);
            }
        } catch (InterruptedException | IOException e) {
            // the phone went away, or the device stops
        } finally {
            eventStreams.remove(out);
        }
    }

    /** One JSON object on one line of a line stream. */
    static void line(OutputStream out, Object json) throws IOException {
        out.write((Json.write(json).replace("\n", "") + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ---------------------------------------------------------------- helpers

    /** Device path (/drives/disk_a1/...) to the file in the folder of its disk; null outside the disks. */
    File local(String path) {
        if (path == null) {
            return null;
        }
        String p = path.startsWith("/") ? path : "/" + path;
        if (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        for (Map.Entry<String, File> mount : mounts.entrySet()) {
            String top = mount.getValue().getPath();
            if (!p.equals(mount.getKey()) && !p.startsWith(mount.getKey() + "/")) {
                continue;
            }
            File f = new File(mount.getValue(), p.substring(mount.getKey().length()));
            try {
                String canonical = f.getCanonicalPath();
                if (!canonical.equals(top) && !canonical.startsWith(top + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            return f.getAbsoluteFile();
        }
        return null;
    }

    /** The device path of a file in a disk's folder (the innermost disk's, as a W100's SD is in its SSD). */
    String remote(File f) {
        String path = f.getAbsolutePath();
        Map.Entry<String, File> disk = null;
        for (Map.Entry<String, File> mount : mounts.entrySet()) {
            String top = mount.getValue().getPath();
            if ((path.equals(top) || path.startsWith(top + File.separator))
                    && (disk == null || top.length() > disk.getValue().getPath().length())) {
                disk = mount;
            }
        }
        disk = disk == null ? mounts.entrySet().iterator().next() : disk;
        String relative = disk.getValue().toPath().relativize(f.getAbsoluteFile().toPath()).toString()
                .replace(File.separatorChar, '/');
        return relative.isEmpty() ? disk.getKey() : disk.getKey() + "/" + relative;
    }

    Map<String, Object> info(File f) {
        return obj("path", remote(f), "size", f.isDirectory() ? 0 : f.length(), "mtime", f.lastModified() / 1000,
                "isdir", f.isDirectory() ? 1 : 0, "writeable", f.canWrite() ? 1 : 0, "double_backup_status", protection(f));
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
        stream(ex, frames, 0);
    }

    /** The same, with a pause between frames (a step that takes time on the device). */
    static void stream(HttpExchange ex, List<Object> frames, long pauseMs) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=myboundary");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < frames.size(); i++) {
                if (i > 0 && pauseMs > 0) {
                    Thread.sleep(pauseMs);
                }
                out.write((BOUNDARY + Json.write(frames.get(i))).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The request's JSON body as a map (empty when it has none); reads it to the end. */
    static Map<?, ?> body(HttpExchange ex) throws IOException {
        Object body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return body instanceof Map ? (Map<?, ?>) body : Collections.emptyMap();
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
