// Part of the stand-in device (see StandInDevice, SettingsCalls): the plug-in table. get_modulize_table lists
// the plug-ins available and installed, modulize_set_oper install / update / remove starts the change (a
// download of the module's size, then its install or removal, about two seconds), modulize_get_status
// streams its --myboundary frames ({nowdl, totaldl, status, id, opt}) until the end state, then {count}.
// The iQiyi plug-in (id 1) is also turned on and off by set_iqiyi_mode / iqiyi_uninstall, which gives its
// authorisation info (deviceId, vendor, token) and data path. The setting histor.device.plugins (Java system
// property, else environment variable HISTOR_DEVICE_PLUGINS) names the plug-ins installed at start (ids,
// comma-separated, e.g. "1,5"; none by default). The iQiyi plug-in's own service (the device's port 46736)
// answers /taskStatus with the videos it holds: each file under its data path is a finished download
// ({data: {all: [{name, path (under the data path), status 1, progress 100, size}]}}); 404 while not installed.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PluginCalls implements SettingsCalls.Handler {

    /** Statuses of the table (as the app's HSPluginsRepository names them). */
    static final int AVAILABLE = 0;
    static final int DOWNLOADING = 1;
    static final int INSTALLING = 3;
    static final int INSTALLED = 4;
    static final int REMOVING = 7;
    static final int BT = 3;

    private static class Plugin {
        final int id;
        final String name;
        final String version;
        final long size;
        volatile int status = AVAILABLE;
        volatile long done;
        volatile String opt = "";

        Plugin(int id, String name, String version, long size) {
            this.id = id;
            this.name = name;
            this.version = version;
            this.size = size;
        }
    }

    private final StandInDevice device;
    private final Map<Integer, Plugin> plugins = new LinkedHashMap<>();
    private volatile String iqiyiToken;

    PluginCalls(StandInDevice device) {
        this.device = device;
        for (Plugin p : new Plugin[] {new Plugin(1, "iqiyi", "V1.0.0", 4332060), new Plugin(2, "ipc", "V1.0.0", 156),
                new Plugin(BT, "bt_download", "V1.0.2", 1977522), new Plugin(4, "baby_album", "V1.0.0", 140),
                new Plugin(5, "clouds_move", "V1.0.1", 884884), new Plugin(7, "baidu_netdisk", "V1.1.0", 2103680)}) {
            plugins.put(p.id, p);
        }
        for (String id : StandInDevice.setting("histor.device.plugins").split(",")) {
            Plugin p = plugins.get(StandInDevice.intOf(id, -1));
            if (p != null) {
                p.status = INSTALLED;
            }
        }
    }

    /** The iQiyi service's /taskStatus: the videos under the plug-in's data path, each a finished download. */
    HttpHandler iqiyiTasks() {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInDevice.drain(ex);
                if (!installed(1)) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                File data = new File(device.root, "Users/" + device.user + "/iQiyi");
                List<File> files = new ArrayList<>();
                StandInDevice.walk(data, files);
                List<Object> all = new ArrayList<>();
                for (File f : files) {
                    if (f.isFile()) {
                        all.add(StandInDevice.obj("name", f.getName(), "path", data.toPath().relativize(f.toPath())
                                .toString().replace(File.separatorChar, '/'), "status", 1, "progress", 100, "size",
                                f.length()));
                    }
                }
                StandInDevice.reply(ex, StandInDevice.obj("code", 0, "data", StandInDevice.obj("all", all)));
            }
        };
    }

    boolean installed(int id) {
        return plugins.get(id).status == INSTALLED;
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        switch (action) {
            case "get_modulize_table": {
                List<Object> available = new ArrayList<>();
                List<Object> installed = new ArrayList<>();
                for (Plugin p : plugins.values()) {
                    boolean in = p.status == INSTALLED || (p.status != AVAILABLE && "remove".equals(p.opt));
                    (in ? installed : available).add(StandInDevice.obj("module_name", p.name, "id", p.id,
                            "latest_ver", p.version, "curr_ver", in ? p.version : "0", "status", p.status, "size",
                            p.size, "type", "extension", "device_need_update", 0, "upgradable", in ? 0 : -1));
                }
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "available_list", available,
                        "installed_list", installed));
                return true;
            }
            case "modulize_set_oper":
                SettingsCalls.reply(ex, operate(plugins.get(StandInDevice.intOf(q.get("id"), -1)), q.get("opt")));
                return true;
            case "modulize_get_status":
                status(ex, plugins.get(StandInDevice.intOf(q.get("id"), -1)));
                return true;
            case "set_iqiyi_mode": {
                boolean on = "1".equals(q.get("iqiyi_mode"));
                plugins.get(1).status = on ? INSTALLED : AVAILABLE;
                iqiyiToken = on ? StandInDevice.hex(new SecureRandom().generateSeed(16)) : null;
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            }
            case "iqiyi_uninstall":
                plugins.get(1).status = AVAILABLE;
                iqiyiToken = null;
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            case "get_iqiyi_authinfo":
                SettingsCalls.reply(ex, installed(1) && iqiyiToken != null ? StandInDevice.obj("code", 0, "deviceId",
                        StandInDevice.SERIAL, "vendor", "STANDIN", "token", iqiyiToken)
                        : StandInDevice.obj("code", -2152, "msg", "the iQiyi plug-in is not installed"));
                return true;
            case "get_iqiyi_datapath":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "datapath",
                        StandInDevice.DISK + "/Users/" + device.user + "/iQiyi"));
                return true;
            default:
                return false;
        }
    }

    /** Starts install / update / remove: -2004 for a plug-in this device has not, -2151 when its state forbids it. */
    private Map<String, Object> operate(final Plugin p, final String opt) {
        if (p == null) {
            return StandInDevice.obj("code", -2004, "msg", "no such plug-in");
        }
        boolean busy = p.status != AVAILABLE && p.status != INSTALLED;
        if (busy || ("install".equals(opt) ? p.status != AVAILABLE
                : !("update".equals(opt) || "remove".equals(opt)) || p.status != INSTALLED)) {
            return StandInDevice.obj("code", -2151, "msg", "the plug-in cannot be " + opt + "ed now");
        }
        p.opt = opt;
        p.done = 0;
        p.status = "remove".equals(opt) ? REMOVING : DOWNLOADING;
        JobCalls.background(new Runnable() {
            @Override
            public void run() {
                try {
                    while (p.status == DOWNLOADING && p.done < p.size) {
                        Thread.sleep(300);
                        p.done = Math.min(p.size, p.done + p.size / 4 + 1);
                    }
                    if (p.status == DOWNLOADING) {
                        p.status = INSTALLING;
                    }
                    Thread.sleep(500);
                    p.status = "remove".equals(opt) ? AVAILABLE : INSTALLED;
                } catch (InterruptedException e) {
                    // the device stops
                }
            }
        });
        return StandInDevice.obj("code", 0, "msg", "ok");
    }

    /** A frame of the plug-in's state every 300 ms until it rests (available or installed), then the count. */
    private void status(HttpExchange ex, Plugin p) throws IOException {
        StandInDevice.drain(ex);
        int frames = 0;
        try (OutputStream out = JobCalls.open(ex)) {
            while (p != null) {
                int status = p.status;
                JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("nowdl", p.done, "totaldl", p.size,
                        "status", status, "id", p.id, "opt", p.opt)));
                frames++;
                if (status == AVAILABLE || status == INSTALLED) {
                    break;
                }
                Thread.sleep(300);
            }
            JobCalls.frame(out, StandInDevice.Json.write(p == null ? StandInDevice.obj("code", -2004)
                    : StandInDevice.obj("count", frames)));
        } catch (InterruptedException e) {
            // the device stops
        }
    }
}
