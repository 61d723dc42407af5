// Part of the stand-in device (see StandInDevice): the H-device settings (samba, AFP, DLNA, lamp, time and
// time zone, network information, disks, status figures) and the firmware update, answered from the state
// kept here so that what is set reads back; the plug-in calls go to PluginCalls, BtCalls, CameraCalls,
// BabyAlbumCalls and BdpanCalls. A newer firmware is offered when the setting histor.device.new_firmware
// (Java system property, else environment variable HISTOR_DEVICE_NEW_FIRMWARE) names one; after its download
// the restart (set_power 1) answers nothing for RESTART_MS, then the device reports the new version.
// Maintenance (the developer screen): get_smart_info gives a disk's SMART rows (hda disk A, hdb disk B:
// power-on hours, and the temperature where this machine has a sensor), get_loginfo the device's log as a
// text file, download_speed_test streams bytes at the device's LINK pace for TEST_MS (or until the phone
// stops reading); upload_speed_test counts the bytes of its body (not kept) for its time (s) or to its end and
// upload_speed_get answers their rate (speed, bytes a second); close_sadp and switch_ssh (mode 0 on, 1 off)
// keep their state and log each change.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

class SettingsCalls {

    static final long RESTART_MS = 4000;
    /** Bytes of the firmware image the download reports. */
    static final long FIRMWARE_SIZE = 48L << 20;
    /** Bytes a second the device sends in the speed test, for the test's time. */
    static final long LINK = 8L << 20;
    static final long TEST_MS = 10000;

    private final StandInDevice device;
    /** The plug-in table (its iQiyi service is served on a port of its own). */
    final PluginCalls table;
    private final List<Handler> plugins;
    /** Samba, AFP (netatalk) and the lamp, each on (1) or off (0); get_<name> / set_<name> with <name>_mode. */
    private final Map<String, Object> switches = new ConcurrentHashMap<>(StandInDevice.obj("samba", 1, "netatalk", 0,
            "light", 1));
    private volatile int dlna;
    /** The device clock as set: its offset from this machine's clock (s), zone and city. */
    private volatile long clockOffset;
    private volatile String timeZone = utc(TimeZone.getDefault().getID());
    private volatile String timeCity = TimeZone.getDefault().getID();
    /** The firmware downloaded and waiting for the restart, which installs it. */
    private volatile String downloaded;
    private volatile long restartEnds;
    private volatile boolean sadp = true;
    private volatile boolean ssh;
    /** Bytes a second the last upload speed test received. */
    private volatile int uploadSpeed;

    /** A group of calls of its own (a plug-in): answers and returns true when the call is one of its. */
    interface Handler {
        boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException;
    }

    SettingsCalls(StandInDevice device) {
        this.device = device;
        table = new PluginCalls(device);
        plugins = Arrays.<Handler>asList(table, new BtCalls(device, table), new CameraCalls(device),
                new BabyAlbumCalls(device), new BdpanCalls(device));
    }

    /** Answers the call and returns true when it is one of these; false leaves it to StandInDevice. */
    boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        if (System.currentTimeMillis() < restartEnds) {
            return true; // restarting: the connection closes without an answer
        }
        if (("config".equals(category) || "dlna".equals(category)) && settings(ex, q, action)) {
            return true;
        }
        if (firmware(ex, q, action) || maintenance(ex, q, action)) {
            return true;
        }
        for (Handler each : plugins) {
            if (each.handle(ex, q, category, action)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- settings

    private boolean settings(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        String name = action.replaceFirst("^[gs]et_", "");
        if (switches.containsKey(name) && !name.equals(action)) {
            String mode = q.get(name + "_mode");
            boolean set = action.startsWith("set_");
            reply(ex, set ? switched(mode)
                    : StandInDevice.obj("code", 0, name + "_status", switches.get(name), "msg", "ok"));
            if (set && onOff(mode)) {
                switches.put(name, Integer.valueOf(mode));
            }
            return true;
        }
        switch (action) {
            case "query":
                reply(ex, StandInDevice.obj("code", 0, "onflag", dlna));
                return true;
            case "conf": {
                String flag = String.valueOf(JobCalls.body(ex).get("onflag"));
                StandInDevice.reply(ex, switched(flag));
                dlna = onOff(flag) ? Integer.parseInt(flag) : dlna;
                return true;
            }
            case "get_system_time":
                reply(ex, StandInDevice.obj("code", 0, "time", StandInDevice.now() + clockOffset, "time_zone", timeZone,
                        "time_city", timeCity));
                return true;
            case "set_system_time":
                setTime(ex, q);
                return true;
            case "get_eth_info":
                reply(ex, StandInDevice.obj("code", 0, "ip", ex.getLocalAddress().getAddress().getHostAddress(),
                        "wlan0_ip", "", "pub_reaccess_switch", 0, "pub_reaccess_addr", "", "port_map_http", "0"));
                return true;
            case "disk_manage":
                reply(ex, StandInDevice.obj("code", 0, "disk_manage", disks()));
                return true;
            case "get_hw_resource_info":
                status(ex);
                return true;
            case "get_dev_sys_capacity": // whether it can shut itself down (an H101 cannot)
                reply(ex, StandInDevice.obj("code", 0, "cc_shutdown", device.model.contains("H101") ? 0 : 1));
                return true;
            default:
                return false;
        }
    }

    /** The reply to a switch: 0 for mode 0 or 1, else -1 with its msg (and the state is kept). */
    private static Map<String, Object> switched(String mode) {
        return onOff(mode) ? StandInDevice.obj("code", 0, "msg", "ok")
                : StandInDevice.obj("code", -1, "msg", "mode must be 0 or 1");
    }

    private static boolean onOff(String mode) {
        return "0".equals(mode) || "1".equals(mode);
    }

    private void setTime(HttpExchange ex, Map<String, String> q) throws IOException {
        String city = q.get("time_city");
        if (city != null && !city.isEmpty() && !Arrays.asList(TimeZone.getAvailableIDs()).contains(city)) {
            reply(ex, StandInDevice.obj("code", -1, "msg", "unknown time zone " + city));
            return;
        }
        if (q.containsKey("time")) {
            clockOffset = StandInDevice.longOf(q.get("time"), StandInDevice.now()) - StandInDevice.now();
        }
        if (city != null && !city.isEmpty()) {
            timeCity = city;
            timeZone = q.containsKey("time_zone") && !q.get("time_zone").isEmpty() ? q.get("time_zone") : utc(city);
        }
        reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
    }

    /** The zone as the app writes it, e.g. "UTC+8", "UTC-5.5". */
    static String utc(String id) {
        int minutes = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis()) / 60000;
        String hours = minutes % 60 == 0 ? String.valueOf(Math.abs(minutes) / 60)
                : String.valueOf(Math.abs(minutes) / 60.0);
        return "UTC" + (minutes >= 0 ? "+" : "-") + hours;
    }

    /** The disks: disk A (the device's folder) and disk B when histor.device.disk_b names a folder. */
    private List<Object> disks() throws IOException {
        List<Object> bays = new ArrayList<>();
        File[] folders = {device.root, device.diskB};
        for (int i = 0; i < folders.length; i++) {
            String type = i == 0 ? "disk_a" : "disk_b";
            if (folders[i] == null || !folders[i].isDirectory()) {
                continue;
            }
            FileStore store = Files.getFileStore(folders[i].toPath());
            long total = store.getTotalSpace();
            int temperature = temperature();
            bays.add(StandInDevice.obj("disk_name", i == 0 ? "Disk A" : "Disk B", "disk_label", "NAS-DISK" + (i + 1),
                    "disk_nickname", "", "disk_uuid", type + "1", "disk_power", "1", "disk_status", "0",
                    "disk_model", "STANDIN", "disk_temp", temperature == -2017 ? "" : String.valueOf(temperature),
                    "disk_runtime", String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime() / 3600000),
                    "disk_form", "HDD", "smart_status", "normal", "badblocks", "0", "total_space",
                    String.valueOf(total), "disk_type", type, "used", String.valueOf(total - store.getUsableSpace())));
        }
        return bays;
    }

    /** The status figures of this machine, a frame every 2 s while the phone listens. */
    private void status(HttpExchange ex) throws IOException {
        StandInDevice.drain(ex);
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long[] traffic = traffic();
        double up = 0;
        double down = 0;
        try (OutputStream out = JobCalls.open(ex)) {
            while (true) {
                List<Object> bays = new ArrayList<>();
                for (Object bay : disks()) {
                    Map<?, ?> disk = (Map<?, ?>) bay;
                    bays.add(StandInDevice.obj("disk_nickname", disk.get("disk_nickname"), "disk_power", 1,
                            "disk_status", "normal", "smart_status", disk.get("smart_status"),
                            "disk_type", disk.get("disk_type")));
                }
                long total = os.getTotalPhysicalMemorySize();
                JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("cpu",
                        (int) Math.round(Math.max(0, os.getSystemCpuLoad()) * 100), "memory",
                        (int) ((total - os.getFreePhysicalMemorySize()) * 100 / total), "temperature", temperature(),
                        "fanspeed", 0, "upload", up, "download", down, "disk_manage", bays)));
                Thread.sleep(2000);
                long[] now = traffic();
                if (traffic != null && now != null) {
                    down = (now[0] - traffic[0]) / 2048.0;
                    up = (now[1] - traffic[1]) / 2048.0;
                }
                traffic = now;
            }
        } catch (InterruptedException | IOException e) {
            // the phone left the screen, or the device stops
        }
    }

    /** Bytes received and sent by this machine (all interfaces), null where /proc/net/dev is not. */
    private static long[] traffic() {
        try {
            long[] sum = new long[2];
            for (String line : Files.readAllLines(new File("/proc/net/dev").toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("[:\\s]+");
                if (line.contains(":") && f.length > 9) {
                    sum[0] += Long.parseLong(f[1]);
                    sum[1] += Long.parseLong(f[9]);
                }
            }
            return sum;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** This machine's first thermal zone in degrees C; -2017 (the app's "abnormal") where it has none. */
    private static int temperature() {
        try {
            String milli = new String(Files.readAllBytes(new File("/sys/class/thermal/thermal_zone0/temp").toPath()),
                    StandardCharsets.UTF_8);
            return Integer.parseInt(milli.trim()) / 1000;
        } catch (IOException | RuntimeException e) {
            return -2017;
        }
    }

    // ---------------------------------------------------------------- firmware

    private boolean firmware(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "get_update_version_desc":
            case "check_new_firmver":
                reply(ex, offer());
                return true;
            case "dl_new_firmver":
                download(ex);
                return true;
            case "set_power":
                reply(ex, switched(q.get("power_mode")));
                if ("1".equals(q.get("power_mode"))) {
                    if (downloaded != null) {
                        device.firmware = downloaded;
                        downloaded = null;
                    }
                    restartEnds = System.currentTimeMillis() + RESTART_MS;
                }
                return true;
            default:
                return false;
        }
    }

    /** The newer firmware of the setting, or -2099 with the current one. */
    private Map<String, Object> offer() {
        String newer = StandInDevice.setting("histor.device.new_firmware");
        if (newer.isEmpty() || StandInDevice.versionCode(newer).compareTo(StandInDevice.versionCode(device.firmware)) <= 0) {
            return StandInDevice.obj("code", -2099, "msg", "no new firmware", "version", device.firmware,
                    "version_code", StandInDevice.versionCode(device.firmware));
        }
        String desc = "Firmware " + newer.split("_")[0] + " for the stand-in device";
        return StandInDevice.obj("code", 0, "msg", "new firmware", "version", newer, "version_code",
                StandInDevice.versionCode(newer), "size", FIRMWARE_SIZE, "desc_cn", desc, "desc_hk", desc, "desc_en", desc);
    }

    /** Streams the download's progress ({nowdl, totaldl}), then {code, msg}; the image waits for the restart. */
    private void download(HttpExchange ex) throws IOException {
        StandInDevice.drain(ex);
        Map<String, Object> offer = offer();
        try (OutputStream out = JobCalls.open(ex)) {
            if ((Integer) offer.get("code") == 0) {
                for (int step = 0; step <= 8; step++) {
                    JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("nowdl",
                            FIRMWARE_SIZE * step / 8, "totaldl", FIRMWARE_SIZE)));
                    Thread.sleep(300);
                }
                downloaded = (String) offer.get("version");
            }
            JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("code", offer.get("code"), "msg",
                    (Integer) offer.get("code") == 0 ? "download complete" : offer.get("msg"))));
        } catch (InterruptedException e) {
            // the device stops
        }
    }

    // ---------------------------------------------------------------- maintenance

    private boolean maintenance(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "get_smart_info":
                reply(ex, StandInDevice.obj("code", 0, "smart_info", smart(q.get("disk_name"))));
                return true;
            case "get_loginfo": {
                StandInDevice.drain(ex);
                StringBuilder text = new StringBuilder();
                synchronized (device.logs) {
                    for (int i = device.logs.size() - 1; i >= 0; i--) {
                        Map<?, ?> line = (Map<?, ?>) device.logs.get(i);
                        text.append(String.format(Locale.ROOT, "%tF %<tT %s %s%n",
                                StandInDevice.longOf(String.valueOf(line.get("logTime")), 0) * 1000,
                                line.get("logUser"), line.get("logMsg")));
                    }
                }
                byte[] log = text.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, log.length == 0 ? -1 : log.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(log);
                }
                return true;
            }
            case "download_speed_test":
                speedTest(ex);
                return true;
            case "upload_speed_test":
                uploadTest(ex, StandInDevice.longOf(q.get("time"), TEST_MS / 1000));
                return true;
            case "upload_speed_get":
                reply(ex, StandInDevice.obj("code", 0, "speed", uploadSpeed));
                return true;
            case "close_sadp":
                reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                if (sadp) {
                    sadp = false;
                    device.log(null, "SADP discovery closed");
                }
                return true;
            case "switch_ssh": {
                String mode = q.get("mode");
                reply(ex, switched(mode));
                if (onOff(mode) && ssh != "0".equals(mode)) {
                    ssh = "0".equals(mode);
                    device.log(null, "SSH turned " + (ssh ? "on" : "off"));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The SMART rows of disk A (hda) or disk B (hdb); none for a disk the device has not. */
    private List<Object> smart(String disk) {
        List<Object> rows = new ArrayList<>();
        if ("hda".equals(disk) || ("hdb".equals(disk) && device.diskB != null)) {
            rows.add(StandInDevice.obj("name", "Power_On_Hours", "raw_value",
                    String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime() / 3600000), "status", "normal"));
            int temperature = temperature();
            if (temperature != -2017) {
                rows.add(StandInDevice.obj("name", "Temperature_Celsius", "raw_value", String.valueOf(temperature),
                        "status", temperature < 60 ? "normal" : "warning"));
            }
        }
        return rows;
    }

    /** Zeros at the LINK pace for TEST_MS, or until the phone stops reading. */
    private static void speedTest(HttpExchange ex) throws IOException {
        StandInDevice.drain(ex);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        byte[] chunk = new byte[64 * 1024];
        long end = System.currentTimeMillis() + TEST_MS;
        try (OutputStream out = ex.getResponseBody()) {
            while (System.currentTimeMillis() < end) {
                out.write(chunk);
                out.flush();
                Thread.sleep(chunk.length * 1000L / LINK);
            }
        } catch (IOException | InterruptedException e) {
            // the phone's window ended, or the device stops
        }
    }

    /** Counts the body's bytes for the given seconds, or to its end, and keeps their rate; the bytes are not kept. */
    private void uploadTest(HttpExchange ex, long seconds) throws IOException {
        long start = System.nanoTime();
        long end = start + seconds * 1000000000L;
        long received = 0;
        byte[] buffer = new byte[64 * 1024];
        InputStream in = ex.getRequestBody();
        int n;
        while (System.nanoTime() < end && (n = in.read(buffer)) != -1) {
            received += n;
        }
        uploadSpeed = (int) (received * 1000 / Math.max(1, (System.nanoTime() - start) / 1000000));
        StandInDevice.reply(ex, StandInDevice.obj("code", 0));
    }

    /** Reads the request to its end and answers the JSON. */
    static void reply(HttpExchange ex, Object json) throws IOException {
        StandInDevice.drain(ex);
        StandInDevice.reply(ex, json);
    }
}
