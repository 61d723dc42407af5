// Part of the stand-in device (see StandInDevice, SettingsCalls): the Baidu pan plug-in. There is no Baidu
// here: the pan is a folder of the stand-in's own, the one the setting histor.device.bdpan names (Java system
// property, else environment variable HISTOR_DEVICE_BDPAN), else .bdpan in the device's folder. report_code
// takes the auth code of the web login and signs the device's user in (op_id, bd_name = the user); list
// streams a folder of the pan (--myboundary frames, as get_list); lead_query answers that no CDN sharing is
// offered (onflag 0); logout forgets the op_id. An unknown op_id gets -4115 (-4113 on logout).
// Transfers are tasks that copy at the device's pace (ZipCalls.PACE): download copies pan files or folders
// into the user's Download folder, upload copies device files into the pan's target_path (UPLOADS without
// one), each through a .temptd_ part renamed when whole; get_current_tasks counts the unfinished,
// task_progress lists a kind's tasks with their progress (file_cnt: those unfinished), task_operate pauses
// (1), resumes (2) or retries (4) one, batch deletes the tasks listed (method 1) or clears a kind's tasks in a
// state (method 2).
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sign-ins and tasks are kept only in memory. report_code adds a random op_id, and lead_query,
 * list and the transfer calls check it. add makes one Task per source, and start hands each to
 * JobCalls.background, where copy updates status, done and speed. task_progress, task_operate and
 * batch read and change those fields from other threads.
 */
class BdpanCalls implements SettingsCalls.Handler {

    /** Task states as the app's task list reads them. */
    static final int WAITING = 1;
    static final int TRANSFERRING = 3;
    static final int PAUSED = 4;
    static final int FINISHED = 5;
    static final int FAILED = 6;
    static final int DELETED = 7;
    static final int UPLOAD = 1;
    static final int DOWNLOAD = 2;
    /** Where uploads go without a target_path: the pan folder the upload screen names ("from: sample storage"). */
    static final String UPLOADS = "/\u6765\u81ea\uff1a\u793a\u4f8b\u5b58\u50a8";

    /** A transfer: a file or folder copied between the pan and the device's folders. */
    private static class Task {
        int id;
        int type;
        File from;
        File to;
        final long ctime = StandInDevice.now();
        volatile long mtime = ctime;
        volatile int status = WAITING;
        volatile long size;
        volatile long done;
        volatile long speed;
        volatile String error = "";
    }

    private final StandInDevice device;
    private final Set<String> signedIn = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Task> tasks = Collections.synchronizedMap(new LinkedHashMap<Integer, Task>());
    private final AtomicInteger taskIds = new AtomicInteger();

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
            case "get_current_tasks":
            case "download":
            case "upload":
            case "task_progress":
            case "task_operate":
            case "batch":
                Map<?, ?> body = JobCalls.body(ex);
                StandInDevice.reply(ex, known ? transfers(action, q, body)
                        : StandInDevice.obj("code", -4115, "msg", "not signed in"));
                return true;
            default:
                return false;
        }
    }

    private Map<String, Object> transfers(String action, Map<String, String> q, Map<?, ?> body) throws IOException {
        int type = StandInDevice.intOf(q.get("type"), 0);
        switch (action) {
            case "get_current_tasks": {
                int running = 0;
                for (Task t : snapshot()) {
                    running += t.status < FINISHED ? 1 : 0;
                }
                return StandInDevice.obj("code", 0, "task_num", running);
            }
            case "download":
            case "upload":
                return add("upload".equals(action), body);
            case "task_progress": {
                List<Object> shown = new ArrayList<>();
                int running = 0;
                for (Task t : snapshot()) {
                    if (t.type == type && in(t, StandInDevice.intOf(q.get("status"), 0))) {
                        shown.add(json(t));
                        running += t.status < FINISHED ? 1 : 0;
                    }
                }
                return StandInDevice.obj("code", 0, "file_cnt", running, "task_list", shown);
            }
            case "task_operate": {
                Task t = tasks.get(StandInDevice.intOf(q.get("task_id"), -1));
                int method = StandInDevice.intOf(q.get("method"), -1);
                // Any other pairing, such as method 2 on a running task or method 4 on a finished
                // one, gets -1 and leaves the task as it was.
                boolean fits = t != null && (method == 1 ? t.status == WAITING || t.status == TRANSFERRING
                        : method == 2 ? t.status == PAUSED : method == 4 && t.status == FAILED);
                if (!fits) {
                    return StandInDevice.obj("code", -1, "msg", "the task cannot do that now");
                }
                t.mtime = StandInDevice.now();
                if (method == 4) {
                    start(t);
                } else {
                    // Resuming only sets TRANSFERRING; copy checks the status every 200 ms while
                    // paused and carries on once it changes.
                    t.status = method == 1 ? PAUSED : TRANSFERRING;
                }
                Map<String, Object> reply = json(t);
                reply.put("code", 0);
                return reply;
            }
            default: { // batch: delete the tasks listed (method 1), or clear the kind's tasks in the state given
                List<Object> ids = new ArrayList<>();
                for (Object each : body.get("list") instanceof List ? (List<?>) body.get("list") : ids) {
                    ids.add(each instanceof Map ? String.valueOf(((Map<?, ?>) each).get("task_id")) : "");
                }
                boolean clear = "2".equals(q.get("method"));
                for (Task t : snapshot()) {
                    if (t.type == type && (clear ? in(t, StandInDevice.intOf(q.get("status"), 0))
                            : ids.contains(String.valueOf(t.id)))) {
                        // Setting DELETED before removing the task lets a running copy see it at
                        // its next chunk, drop its part and stop.
                        t.status = DELETED;
                        tasks.remove(t.id);
                    }
                }
                return StandInDevice.obj("code", 0, "msg", "ok");
            }
        }
    }

    private List<Task> snapshot() {
        synchronized (tasks) {
            return new ArrayList<>(tasks.values());
        }
    }

    /** Whether the task is in the group asked: 0 all, 1 processing, 2 finished, 3 failed. */
    private static boolean in(Task t, int group) {
        return group == 0 || (group == 1 ? t.status < FINISHED
                : group == 2 ? t.status == FINISHED : t.status == FAILED);
    }

    /** Adds a task for each path of the list, or none (-4126) when one of them is not there. */
    private Map<String, Object> add(boolean upload, Map<?, ?> body) throws IOException {
        File pan = pan().getCanonicalFile();
        Object into = body.containsKey("target_path") ? body.get("target_path") : UPLOADS;
        File target = upload ? inPan(String.valueOf(into))
                : new File(device.root, "Users/" + device.user + "/Download");
        List<File> sources = new ArrayList<>();
        for (Object each : body.get("list") instanceof List ? (List<?>) body.get("list") : sources) {
            String path = each instanceof Map ? String.valueOf(((Map<?, ?>) each).get("path")) : "";
            File source = upload ? device.local(path) : inPan(path);
            // Refusing the pan root keeps a download from copying the whole pan. One bad path
            // refuses the whole list before any task is made.
            if (source == null || !source.exists() || source.equals(pan)) {
                return StandInDevice.obj("code", -4126, "msg", "no such file: " + path);
            }
            sources.add(source);
        }
        if (target == null || sources.isEmpty()) {
            return StandInDevice.obj("code", -4126, "msg", "nothing to transfer");
        }
        target.mkdirs();
        for (File source : sources) {
            Task t = new Task();
            t.id = taskIds.incrementAndGet();
            t.type = upload ? UPLOAD : DOWNLOAD;
            t.from = source;
            t.to = StandInDevice.unique(new File(target, source.getName()));
            tasks.put(t.id, t);
            start(t);
        }
        return StandInDevice.obj("code", 0, "msg", "ok");
    }

    /** The file of the pan at that path, null outside the pan. */
    private File inPan(String path) throws IOException {
        File root = pan().getCanonicalFile();
        File f = new File(root, path).getCanonicalFile();
        // Canonical paths resolve ".." first, so a path such as ../x that leaves the pan gives
        // null. The separator check keeps a sibling folder such as .bdpan2 from matching .bdpan.
        return f.equals(root) || f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
    }

    private void start(final Task t) {
        t.status = WAITING;
        t.done = 0;
        t.error = "";
        JobCalls.background(new Runnable() {
            @Override
            public void run() {
                copy(t);
            }
        });
    }

    /** Copies the task's file or folder at the device's pace, each file through a part renamed when whole. */
    private void copy(Task t) {
        List<File> files = new ArrayList<>(Collections.singletonList(t.from));
        StandInDevice.walk(t.from, files);
        long[] count = new long[3];
        StandInDevice.count(t.from, count);
        t.size = count[2];
        if (t.status == WAITING) {
            t.status = TRANSFERRING;
        }
        long since = System.currentTimeMillis();
        long then = 0;
        try {
            for (File f : files) {
                File target = f.equals(t.from) ? t.to
                        : new File(t.to, t.from.toPath().relativize(f.toPath()).toString());
                if (f.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File part = new File(target.getPath() + StandInDevice.TEMP + "bd" + t.id);
                try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        while (t.status == PAUSED) {
                            t.speed = 0;
                            Thread.sleep(200);
                        }
                        if (t.status == DELETED) {
                            out.close();
                            part.delete();
                            return;
                        }
                        out.write(buffer, 0, n);
                        t.done += n;
                        // Sleeping n*1000/PACE ms after each chunk holds the copy near PACE bytes
                        // a second.
                        Thread.sleep(n * 1000L / ZipCalls.PACE);
                        long time = System.currentTimeMillis();
                        if (time - since >= 1000) {
                            // Speed is counted in bytes per second over the last window of a
                            // second or more: 300000 bytes in 1500 ms gives 200000.
                            t.speed = (t.done - then) * 1000 / (time - since);
                            since = time;
                            then = t.done;
                        }
                    }
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
            }
            // A delete that arrives after the last chunk still wins over FINISHED.
            t.status = t.status == DELETED ? DELETED : FINISHED;
        } catch (IOException | InterruptedException e) {
            t.error = "1";
            t.status = t.status == DELETED ? DELETED : FAILED;
        }
        t.speed = 0;
        t.mtime = StandInDevice.now();
    }

    /** A task as task_progress and task_operate report it (times and sizes as strings). */
    private static Map<String, Object> json(Task t) {
        return StandInDevice.obj("task_id", t.id, "name", t.from.getName(), "ctime", String.valueOf(t.ctime),
                "mtime", String.valueOf(t.mtime), "status", t.status, "err_info", t.error, "speed", (int) t.speed,
                "current_size", String.valueOf(t.done), "size", String.valueOf(t.size), "isdir",
                t.from.isDirectory() ? 1 : 0);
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
