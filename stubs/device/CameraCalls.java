// Part of the stand-in device (see StandInDevice, SettingsCalls): the IP camera plug-in. There is no camera
// on this machine's network, so the search (get_ipc_list) is empty. The device keeps the cameras bound to its
// PLACES places: relate_ipc binds one (mode 0 as found, 1 added by hand with its address and account, known
// by its serial number or else its address; -2411 when it is bound already), mode 2 unbinds all;
// batch_relate_ipc binds (mode 0) or unbinds (mode 1) the bind_list of its body; get_ipc_binlist lists them
// (offline: the device reaches none of them here), get_ipc_cap counts them, get_dvr_info reports a recorder
// with the channels bound to it. It also keeps the recording quota (ipc_quota: a folder of the disk and its
// size in GB; -2401 until one is set) and the default camera account (ipc_set_default_account,
// get_default_account; ipc_default_account_is_exist -2407 until one is set). Every reply carries code and msg.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CameraCalls implements SettingsCalls.Handler {

    static final int PLACES = 8;

    private final StandInDevice device;
    private volatile String quotaPath;
    private volatile int quotaGb;
    private volatile String clear = "0";
    private volatile String account;
    /** The bound cameras (and recorder channels), as get_ipc_binlist lists them. */
    private final List<Map<String, Object>> bound =
            Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    CameraCalls(StandInDevice device) {
        this.device = device;
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        switch (action) {
            case "get_ipc_list":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "list", new ArrayList<Object>()));
                return true;
            case "get_ipc_binlist":
                synchronized (bound) {
                    SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "list", new ArrayList<>(bound)));
                }
                return true;
            case "get_ipc_cap":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "size", PLACES, "used",
                        bound.size()));
                return true;
            case "relate_ipc":
                if ("2".equals(q.get("mode"))) {
                    bound.clear();
                    SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok"));
                } else {
                    String sn = q.get("serial_number");
                    sn = sn == null || sn.isEmpty() ? q.get("ip") : sn;
                    SettingsCalls.reply(ex, bind(q.get("ip"), sn, q.get("desc"), q.get("protocol"), 0, 1));
                }
                return true;
            case "batch_relate_ipc": {
                Object list = JobCalls.body(ex).get("bind_list");
                Map<String, Object> reply = StandInDevice.obj("code", 0, "msg", "ok");
                for (Object each : list instanceof List ? (List<?>) list : new ArrayList<Object>()) {
                    Map<?, ?> ipc = each instanceof Map ? (Map<?, ?>) each : new java.util.HashMap<>();
                    String sn = String.valueOf(ipc.get("serial_number"));
                    if ("1".equals(q.get("mode"))) {
                        unbind(sn, StandInDevice.intOf(String.valueOf(ipc.get("channel")), 0));
                    } else {
                        Map<String, Object> one = bind(String.valueOf(ipc.get("ip")), sn,
                                String.valueOf(ipc.get("desc")), String.valueOf(ipc.get("protocol")),
                                StandInDevice.intOf(String.valueOf(ipc.get("dev_type")), 0),
                                StandInDevice.intOf(String.valueOf(ipc.get("dev_channel")), 1));
                        reply = (Integer) one.get("code") == 0 ? reply : one;
                    }
                }
                StandInDevice.reply(ex, reply);
                return true;
            }
            case "get_dvr_info": {
                List<Object> channels = new ArrayList<>();
                synchronized (bound) {
                    for (Map<String, Object> each : bound) {
                        if (each.get("sn").equals(q.get("serial_number")) && (Integer) each.get("dev_type") == 1) {
                            channels.add(StandInDevice.obj("mac", each.get("mac"), "detect_opts", 0, "channel_no",
                                    each.get("dev_channel"), "status", each.get("status"), "bind", 1));
                        }
                    }
                }
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "actived", true, "ip", q.get("ip"),
                        "protocol", protocol(q.get("protocol")), "serial_number", q.get("serial_number"), "sn",
                        q.get("serial_number"), "desc", q.get("desc"), "size", channels.size(), "bind_size",
                        channels.size(), "dvr_channel", channels));
                return true;
            }
            case "ipc_quota":
                SettingsCalls.reply(ex, quota(q));
                return true;
            case "ipc_default_account_is_exist":
                SettingsCalls.reply(ex, account == null ? StandInDevice.obj("code", -2407, "msg", "no default account")
                        : StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            case "get_default_account":
                SettingsCalls.reply(ex, account == null ? StandInDevice.obj("code", -2407, "msg", "no default account")
                        : StandInDevice.obj("code", 0, "msg", "ok", "username", account));
                return true;
            case "ipc_set_default_account": {
                String user = q.get("username");
                String secret = q.get("passwd");
                boolean valid = user != null && !user.isEmpty() && secret != null && secret.length() >= 8
                        && secret.length() <= 16;
                if (valid) {
                    account = user;
                }
                SettingsCalls.reply(ex, valid ? StandInDevice.obj("code", 0, "msg", "ok")
                        : StandInDevice.obj("code", -2405, "msg", "the password takes 8 to 16 characters"));
                return true;
            }
            default:
                return false;
        }
    }

    /** Binds a camera (dev_type 0) or a recorder's channel (1) to the first free place. */
    private Map<String, Object> bind(String ip, String sn, String desc, String protocol, int type, int devChannel) {
        synchronized (bound) {
            List<Integer> used = new ArrayList<>();
            for (Map<String, Object> each : bound) {
                if (each.get("sn").equals(sn) && each.get("dev_channel").equals(devChannel)) {
                    return StandInDevice.obj("code", -2411, "msg", "the camera is bound already");
                }
                used.add((Integer) each.get("channel"));
            }
            int place = 1;
            while (used.contains(place)) {
                place++;
            }
            if (sn == null || sn.isEmpty() || place > PLACES) {
                return StandInDevice.obj("code", -1, "msg", place > PLACES ? "no place left" : "no camera named");
            }
            String name = desc == null || desc.isEmpty() || "null".equals(desc) ? ip : desc;
            bound.add(StandInDevice.obj("mac", "", "sn", sn, "ip", ip, "actived", 1, "bind", 1, "status", 1,
                    "protocol", protocol(protocol), "dev_type", type, "onvif_uuid", "", "onvif_addr", "",
                    "channel_name", name, "detect_opts", 0, "channel", place, "dev_channel", devChannel,
                    "type", "", "ez_name", "", "dev_desc", name));
            return StandInDevice.obj("code", 0, "msg", "ok");
        }
    }

    /** Unbinds the camera of that serial number (only its channel on that place when one is given). */
    private void unbind(String sn, int place) {
        synchronized (bound) {
            for (Map<String, Object> each : new ArrayList<>(bound)) {
                if (each.get("sn").equals(sn) && (place <= 0 || each.get("channel").equals(place))) {
                    bound.remove(each);
                }
            }
        }
    }

    /** The protocol as a number (0 HIK, 1 ONVIF, 2 RTSP), from its number or its name. */
    private static int protocol(String protocol) {
        String p = protocol == null ? "" : protocol.toLowerCase(Locale.ROOT);
        return p.contains("onvif") ? 1 : p.contains("rtsp") ? 2 : Math.max(0, StandInDevice.intOf(p, 0));
    }

    /** mode 1 with no path asks for the quota; else sets it: a folder of the disk, a size in GB, the overwrite rule. */
    private Map<String, Object> quota(Map<String, String> q) {
        String path = q.get("path");
        if (path == null || path.isEmpty()) {
            if (quotaPath == null) {
                return StandInDevice.obj("code", -2401, "msg", "no recording quota set");
            }
            long[] count = new long[3];
            StandInDevice.count(new File(device.local(quotaPath), "IPC"), count);
            return StandInDevice.obj("code", 0, "msg", "ok", "path", quotaPath, "using_quota", (int) (count[2] >> 30),
                    "total_quota", quotaGb, "clear", StandInDevice.intOf(clear, 0));
        }
        File folder = device.local(path);
        int gb = StandInDevice.intOf(q.get("quota"), 0);
        if (folder == null || !folder.isDirectory() || gb <= 0 || gb > (folder.getUsableSpace() >> 30) + quotaGb) {
            return StandInDevice.obj("code", -1, "msg", "no such folder, or no room for " + gb + " GB there");
        }
        quotaPath = device.remote(folder);
        quotaGb = gb;
        clear = q.containsKey("clear") ? q.get("clear") : clear;
        return StandInDevice.obj("code", 0, "msg", "ok");
    }
}
