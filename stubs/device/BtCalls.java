// Part of the stand-in device (see StandInDevice, SettingsCalls): the BT / offline download plug-in, an aria2
// of its own. get_bt_dir / set_bt_dir keep the download folder (the user's Download folder at first);
// downloadreq takes aria2's JSON-RPC (addUri, addTorrent, addMetalink, tellActive/Waiting/Stopped, forcePause,
// unpause, forceRemove, removeDownloadResult, the *All forms, getGlobalOption, changeGlobalOption over the
// options kept here: tasks at once and the overall speed limit, 5 and 0 at first); get_bt_task_list gives the
// three lists at once; remove_bt_task_and_file drops a task, and its file only when bt_path is given. An
// http/https/ftp link is downloaded for real into the folder; a magnet link or torrent waits for peers, which
// never come here.
// Answers -2152 while the plug-in (id 3) is not installed.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BtCalls implements SettingsCalls.Handler {

    private static class Task {
        String gid;
        String uri = "";
        String dir;
        String name;
        boolean torrent;
        volatile String status = "active";
        volatile long total;
        volatile long done;
        volatile long speed;
        volatile String errorCode = "0";
    }

    private final StandInDevice device;
    private final PluginCalls plugins;
    private final Map<String, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<String, Task>());
    private final Map<String, String> options = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The download folder as set; null for the user's Download folder. */
    private volatile String dir;

    BtCalls(StandInDevice device, PluginCalls plugins) {
        this.device = device;
        this.plugins = plugins;
        // Both options are only stored and reported here. Every http, https or ftp task starts
        // fetching at once and at full speed. aria2 would instead hold downloads beyond
        // max-concurrent-downloads in its waiting list, and cap the overall rate when the limit is
        // above 0.
        options.put("max-concurrent-downloads", "5");
        options.put("max-overall-download-limit", "0");
    }

    private String dir() {
        return dir != null ? dir : StandInDevice.DISK + "/Users/" + device.user + "/Download";
    }

    @Override
    public boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        List<String> calls = Arrays.asList("get_bt_dir", "set_bt_dir", "get_bt_task_list", "remove_bt_task_and_file",
                "downloadreq");
        if (!calls.contains(action)) {
            return false;
        }
        if (!plugins.installed(PluginCalls.BT)) {
            SettingsCalls.reply(ex, StandInDevice.obj("code", -2152, "msg", "the BT plug-in is not installed"));
            return true;
        }
        switch (action) {
            case "get_bt_dir":
                File folder = device.local(dir());
                if (folder != null) {
                    folder.mkdirs();
                }
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "path", dir()));
                return true;
            case "set_bt_dir": {
                File chosen = device.local(q.get("bt_dir"));
                boolean found = chosen != null && chosen.isDirectory();
                if (found) {
                    dir = device.remote(chosen);
                }
                SettingsCalls.reply(ex, found ? StandInDevice.obj("code", 0, "msg", "ok")
                        : StandInDevice.obj("code", -2009, "msg", "no such folder"));
                return true;
            }
            case "get_bt_task_list":
                SettingsCalls.reply(ex, StandInDevice.obj("code", 0, "Active", rpc("", list("active")), "Stop",
                        rpc("", list("complete", "error", "removed")), "Wait", rpc("", list("waiting", "paused"))));
                return true;
            case "remove_bt_task_and_file": {
                Task task = tasks.remove(q.get("gid"));
                if (task != null) {
                    task.status = "removed";
                    // the file goes too only when the phone sends its path (the user ticked "delete the file too")
                    File file = q.get("bt_path") == null ? null : device.local(task.dir + "/" + task.name);
                    if (file != null) {
                        StandInDevice.delete(file);
                    }
                }
                SettingsCalls.reply(ex, task == null ? StandInDevice.obj("code", -1, "msg", "no such task")
                        : StandInDevice.obj("code", 0, "msg", "ok"));
                return true;
            }
            default:
                Map<?, ?> call = JobCalls.body(ex);
                StandInDevice.reply(ex, aria2(String.valueOf(call.get("method")), call.get("params") instanceof List
                        ? (List<?>) call.get("params") : new ArrayList<Object>(), String.valueOf(call.get("id"))));
                return true;
        }
    }

    /** aria2's JSON-RPC answer: {id, jsonrpc, result} or {id, jsonrpc, error {code, message}}. */
    private Map<String, Object> aria2(String method, List<?> params, String id) {
        Object first = params.isEmpty() ? "" : params.get(0);
        Task task = tasks.get(String.valueOf(first));
        switch (method) {
            case "aria2.addUri":
            case "aria2.addTorrent":
            case "aria2.addMetalink": {
                Object options = params.isEmpty() ? null : params.get(params.size() - 1);
                Object target = options instanceof Map ? ((Map<?, ?>) options).get("dir") : null;
                // addMetalink goes down the torrent path in add, so it never downloads anything
                // and answers with one GID. aria2 downloads the files a metalink lists and returns
                // an array of GIDs.
                return add(method, first, target == null ? dir() : String.valueOf(target), id);
            }
            case "aria2.tellActive":
                return rpc(id, list("active"));
            // The offset, num and keys parameters that aria2's tell methods take are ignored here,
            // so every task in these states comes back with all its fields.
            case "aria2.tellWaiting":
                return rpc(id, list("waiting", "paused"));
            case "aria2.tellStopped":
                return rpc(id, list("complete", "error", "removed"));
            case "aria2.forcePause":
            case "aria2.unpause":
            case "aria2.forceRemove":
            case "aria2.removeDownloadResult":
                if (task == null) {
                    return error(id, "GID " + first + " is not found");
                }
                // A task in any state is dropped here, even an active download whose fetch goes on
                // in the background. aria2 accepts removeDownloadResult only for a completed,
                // failed or removed download.
                if ("aria2.removeDownloadResult".equals(method)) {
                    tasks.remove(task.gid);
                } else {
                    change(task, method);
                }
                return rpc(id, task.gid);
            case "aria2.forcePauseAll":
            case "aria2.unpauseAll":
                synchronized (tasks) {
                    for (Task each : tasks.values()) {
                        change(each, method.replace("All", ""));
                    }
                }
                return rpc(id, "OK");
            case "aria2.getGlobalOption": {
                Map<String, Object> kept = StandInDevice.obj("dir", dir());
                kept.putAll(options);
                return rpc(id, kept);
            }
            case "aria2.changeGlobalOption": {
                Object changes = params.isEmpty() ? null : params.get(params.size() - 1);
                if (!(changes instanceof Map)) {
                    return error(id, "no options given");
                }
                for (Map.Entry<?, ?> option : ((Map<?, ?>) changes).entrySet()) {
                    options.put(String.valueOf(option.getKey()), String.valueOf(option.getValue()));
                }
                return rpc(id, "OK");
            }
            default:
                return error(id, "No such method: " + method);
        }
    }

    private static void change(Task task, String method) {
        boolean stopped = Arrays.asList("complete", "error", "removed").contains(task.status);
        if ("aria2.forceRemove".equals(method)) {
            task.status = stopped ? task.status : "removed";
        } else if (!stopped) {
            task.status = "aria2.forcePause".equals(method) ? "paused" : "active";
        }
    }

    private Map<String, Object> add(String method, Object source, String target, String id) {
        File folder = device.local(target);
        if (folder == null || !folder.isDirectory()) {
            return error(id, "no such folder " + target);
        }
        final Task task = new Task();
        task.gid = StandInDevice.hex(new SecureRandom().generateSeed(8));
        task.dir = device.remote(folder);
        if ("aria2.addUri".equals(method)) {
            List<?> uris = source instanceof List ? (List<?>) source : new ArrayList<Object>();
            // Only the first URI of the list is used, whereas aria2 treats the others as mirrors
            // of the same file.
            task.uri = uris.isEmpty() ? "" : String.valueOf(uris.get(0));
            task.torrent = !task.uri.matches("(?i)(https?|ftp)://.+");
            task.name = name(task.uri);
        } else {
            task.torrent = true;
            byte[] data = Base64.getMimeDecoder().decode(String.valueOf(source));
            Matcher named = Pattern.compile("4:name(\\d+):").matcher(new String(data, StandardCharsets.ISO_8859_1));
            task.name = named.find() ? new String(data, named.end(), Integer.parseInt(named.group(1)),
                    StandardCharsets.UTF_8) : task.gid;
        }
        tasks.put(task.gid, task);
        if (!task.torrent) {
            task.status = "waiting";
            JobCalls.background(new Runnable() {
                @Override
                public void run() {
                    fetch(task);
                }
            });
        }
        return rpc(id, task.gid);
    }

    /** The file name of a link: a magnet's dn, else the last part of the path, else index.html. */
    private static String name(String uri) {
        Matcher dn = Pattern.compile("[?&]dn=([^&]+)").matcher(uri);
        String name = dn.find() ? dn.group(1) : uri.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            // keep it as it is
        }
        return name.isEmpty() ? "index.html" : name.replace('/', '_');
    }

    /** Downloads the link into the task's folder, honouring pause and remove. */
    private void fetch(Task task) {
        File file = StandInDevice.unique(new File(device.local(task.dir), task.name));
        task.name = file.getName();
        try {
            URLConnection connection = new URL(task.uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            task.total = Math.max(0, connection.getContentLengthLong());
            if ("waiting".equals(task.status)) {
                task.status = "active";
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                long since = System.currentTimeMillis();
                long then = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    while ("paused".equals(task.status)) {
                        task.speed = 0;
                        Thread.sleep(200);
                    }
                    if ("removed".equals(task.status)) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.done += n;
                    long time = System.currentTimeMillis();
                    if (time - since >= 1000) {
                        task.speed = (task.done - then) * 1000 / (time - since);
                        since = time;
                        then = task.done;
                    }
                }
            }
            task.total = task.done;
            task.speed = 0;
            task.status = "complete";
        } catch (IOException | InterruptedException e) {
            task.speed = 0;
            // Every failure reports errorCode 1 here, whereas aria2 gives a code for the cause,
            // such as a timeout or a resource that is not found.
            task.errorCode = "1";
            task.status = "removed".equals(task.status) ? "removed" : "error";
        }
    }

    /** The tasks in these states, as aria2's tell* methods report them. */
    private List<Object> list(String... states) {
        List<Object> found = new ArrayList<>();
        synchronized (tasks) {
            for (Task t : tasks.values()) {
                if (!Arrays.asList(states).contains(t.status)) {
                    continue;
                }
                List<Object> uris = new ArrayList<>();
                if (!t.uri.isEmpty()) {
                    uris.add(StandInDevice.obj("uri", t.uri, "status", "used"));
                }
                Map<String, Object> file = StandInDevice.obj("path", t.dir + "/" + t.name, "length",
                        String.valueOf(t.total), "completedLength", String.valueOf(t.done), "uris", uris);
                Map<String, Object> item = StandInDevice.obj("gid", t.gid, "status", t.status, "totalLength",
                        String.valueOf(t.total), "completedLength", String.valueOf(t.done), "downloadSpeed",
                        String.valueOf(t.speed), "errorCode", t.errorCode, "dir", t.dir, "files",
                        Collections.<Object>singletonList(file));
                if (t.torrent) {
                    item.put("bittorrent", StandInDevice.obj("info", StandInDevice.obj("name", t.name)));
                }
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, Object> rpc(String id, Object result) {
        return StandInDevice.obj("id", id, "jsonrpc", "2.0", "result", result);
    }

    private static Map<String, Object> error(String id, String message) {
        return StandInDevice.obj("id", id, "jsonrpc", "2.0", "error", StandInDevice.obj("code", 1, "message", message));
    }
}
