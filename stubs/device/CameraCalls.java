// Part of the stand-in device (see StandInDevice, SettingsCalls): the IP camera plug-in. There is no camera
// on this machine's network, so the search (get_ipc_list) and the bound list (get_ipc_binlist) are empty and
// get_ipc_cap reports none of its 8 places used; what the device keeps is the recording quota (ipc_quota: a
// folder of the disk and its size in GB; -2401 until one is set) and the default camera account
// (ipc_set_default_account, get_default_account; ipc_default_account_is_exist -2407 until one is set).
// Every reply carries code and msg.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

class CameraCalls implements SettingsCalls.Handler {

    static final int PLACES = 8;

    private final StandInDevice device;
    private volatile String quotaPath;
    private volatile int quotaGb;
    private volatile String clear = "0";
    private volatile String account;

    CameraCalls(StandInDevice device) {
        this.device = device;
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        switch (action) {
            case "get_ipc_list":
            case "get_ipc_binlist":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "list", new ArrayList<Object>()));
                return true;
            case "get_ipc_cap":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "msg", "ok", "size", PLACES, "used", 0));
                return true;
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
