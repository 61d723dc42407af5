// Part of the stand-in device (see StandInDevice, SettingsCalls): the Baidu pan plug-in. There is no Baidu
// here: the pan is a folder of the stand-in's own, the one the setting histor.device.bdpan names (Java system
// property, else environment variable HISTOR_DEVICE_BDPAN), else .bdpan in the device's folder. report_code
// takes the auth code of the web login and signs the device's user in (op_id, bd_name = the user); list
// streams a folder of the pan (--myboundary frames, as get_list); lead_query answers that no CDN sharing is
// offered (onflag 0); logout forgets the op_id. An unknown op_id gets -4115 (-4113 on logout).
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class BdpanCalls implements SettingsCalls.Handler {

    private final StandInDevice device;
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();

    BdpanCalls(StandInDevice device) {
        this.device = device;
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        if (!"bdpan".equals(category)) {
            return false;
        }
        boolean known = signedIn.contains(String.valueOf(q.get("op_id")));
        switch (action) {
            case "report_code": {
                if (q.get("auth_code") == null || q.get("auth_code").isEmpty()) {
                    SettingsCalls.reply(ex, StandInDevice.obj("code", -4105, "msg", "no auth code"));
                    return true;
                }
                pan().mkdirs();
                long opId = new SecureRandom().nextLong() & Long.MAX_VALUE;
                signedIn.add(String.valueOf(opId));
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "op_id", opId, "bd_name", device.user,
                        "is_member", 0, "bd_token", StandInDevice.hex(new SecureRandom().generateSeed(16))));
                return true;
            }
            case "lead_query":
                SettingsCalls.reply(ex, known ? StandInDevice.obj("code", 0, "onflag", 0)
                        : StandInDevice.obj("code", -4115, "msg", "not signed in"));
                return true;
            case "logout":
                SettingsCalls.reply(ex, signedIn.remove(String.valueOf(q.get("op_id"))) ? StandInDevice.obj("code", 0)
                        : StandInDevice.obj("code", -4113, "msg", "unknown op_id"));
                return true;
            case "list":
                StandInDevice.drain(ex);
                list(ex, q, known);
                return true;
            default:
                return false;
        }
    }

    private File pan() {
        String folder = StandInDevice.setting("histor.device.bdpan");
        return folder.isEmpty() ? new File(device.root, ".bdpan") : new File(folder);
    }

    /** The folder's entries in one frame (by name, time or size, up or down), then {count}; or a {code} frame. */
    private void list(HttpExchange ex, Map<String, String> q, boolean known) throws IOException {
        File root = pan().getCanonicalFile();
        File dir = new File(root, q.containsKey("path") ? q.get("path") : "/").getCanonicalFile();
        if (!known) {
            StandInDevice.stream(ex, Collections.<Object>singletonList(StandInDevice.obj("code", -4115)));
            return;
        }
        if (!dir.isDirectory() || !(dir.equals(root) || dir.getPath().startsWith(root.getPath() + File.separator))) {
            StandInDevice.stream(ex, Collections.<Object>singletonList(StandInDevice.obj("code", -4126)));
            return;
        }
        List<File> files = StandInDevice.children(dir);
        final String order = String.valueOf(q.get("order"));
        final int sign = "down".equals(q.get("desc")) ? -1 : 1;
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return sign * ("time".equals(order) ? Long.compare(a.lastModified(), b.lastModified())
                        : "size".equals(order) ? Long.compare(a.length(), b.length())
                        : a.getName().compareToIgnoreCase(b.getName()));
            }
        });
        List<Object> entries = new ArrayList<>();
        for (File f : files) {
            String path = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            entries.add(StandInDevice.obj("name", f.getName(), "path", "/" + path, "ctime", f.lastModified() / 1000,
                    "mtime", f.lastModified() / 1000, "size", f.isDirectory() ? 0 : f.length(),
                    "isdir", f.isDirectory() ? 1 : 0));
        }
        List<Object> frames = new ArrayList<>();
        if (!entries.isEmpty()) {
            frames.add(StandInDevice.obj("list", entries));
        }
        frames.add(StandInDevice.obj("count", entries.size()));
        StandInDevice.stream(ex, frames);
    }
}
