// Part of the stand-in device (see StandInDevice): the duplicate finder. command_repeat stat=1 starts (or
// resumes) a comparison of the user's files by content (same size, then the same SHA-256), stat=2 pauses
// it; query_repeated_process tells its state (-2303 before the first run); query_repeated streams its
// progress while it runs, then the groups of identical files (all but the oldest of a group preselected).
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FinderCalls {

    private static final int NEVER = -2303;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int DONE = 3;

    private final StandInDevice device;
    private final JobCalls jobs;
    private int state = NEVER;
    private long born = -1;
    private long died = -1;
    private int all;
    private int done;
    private final Map<String, List<File>> groups = new LinkedHashMap<>(); // by SHA-256

    FinderCalls(StandInDevice device, JobCalls jobs) {
        this.device = device;
        this.jobs = jobs;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        switch (action) {
            case "query_repeated_process":
                synchronized (this) {
                    StandInDevice.reply(ex, state == NEVER ? StandInDevice.obj("code", NEVER)
                            : StandInDevice.obj("stat", state, "section", state == DONE ? 2 : 1,
                            "moment_born", born, "moment_die", died));
                }
                return true;
            case "command_repeat":
                command(StandInDevice.intOf(q.get("stat"), RUNNING));
                StandInDevice.reply(ex, StandInDevice.obj("code", 0));
                return true;
            case "query_repeated":
                results(ex);
                return true;
            default:
                return false;
        }
    }

    private synchronized void command(int stat) {
        if (stat == PAUSED && state == RUNNING) {
            state = PAUSED;
        } else if (stat == RUNNING && state == PAUSED) {
            state = RUNNING;
            notifyAll();
        } else if (stat == RUNNING && state != RUNNING) {
            state = RUNNING;
            born = StandInDevice.now();
            died = -1;
            all = 0;
            done = 0;
            groups.clear();
            JobCalls.background(new Runnable() {
                @Override
                public void run() {
                    compare();
                }
            });
        }
    }

    private void compare() {
        Map<Long, List<File>> bySize = new LinkedHashMap<>();
        List<File> files = jobs.userFiles();
        synchronized (this) {
            all = files.size();
        }
        for (File f : files) {
            if (!bySize.containsKey(f.length())) {
                bySize.put(f.length(), new ArrayList<File>());
            }
            bySize.get(f.length()).add(f);
        }
        Map<String, List<File>> found = new LinkedHashMap<>();
        for (List<File> sameSize : bySize.values()) {
            Map<String, List<File>> byContent = new LinkedHashMap<>();
            for (File f : sameSize) {
                String digest = sameSize.size() > 1 && f.length() > 0 ? digest(f) : null;
                if (digest != null) {
                    if (!byContent.containsKey(digest)) {
                        byContent.put(digest, new ArrayList<File>());
                    }
                    byContent.get(digest).add(f);
                }
                synchronized (this) {
                    done++;
                    while (state == PAUSED) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
            for (Map.Entry<String, List<File>> same : byContent.entrySet()) {
                if (same.getValue().size() > 1) {
                    found.put(same.getKey(), same.getValue());
                }
            }
        }
        synchronized (this) {
            groups.putAll(found);
            died = StandInDevice.now();
            state = DONE;
        }
    }

    private static String digest(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                sha.update(buffer, 0, n);
            }
            return StandInDevice.hex(sha.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Progress every half second while comparing; when done the groups; then {"count": groups}. */
    private void results(HttpExchange ex) throws IOException {
        StandInDevice.drain(ex);
        try (OutputStream out = JobCalls.open(ex)) {
            while (true) {
                int count;
                String frame;
                synchronized (this) {
                    Map<String, Object> progress = StandInDevice.obj("stat", state, "section", state == DONE ? 2 : 1,
                            "count_all", all, "count_done", done, "count_repeat", groups.size(), "moment_die", died);
                    frame = StandInDevice.Json.write(state == DONE
                            ? StandInDevice.obj("progress", Collections.singletonList(progress), "data",
                            Collections.singletonList(StandInDevice.obj("data_group", groupList())))
                            : StandInDevice.obj("progress", Collections.singletonList(progress)));
                    count = state == RUNNING ? -1 : state == DONE ? groups.size() : 0;
                }
                JobCalls.frame(out, frame);
                if (count >= 0) {
                    JobCalls.frame(out, StandInDevice.Json.write(StandInDevice.obj("count", count)));
                    return;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // the device stops
        }
    }

    private List<Object> groupList() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<File>> same : groups.entrySet()) {
            List<File> files = new ArrayList<>(same.getValue());
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            List<Object> repeat = new ArrayList<>();
            for (File f : files) {
                repeat.add(StandInDevice.obj("path", device.remote(f), "name", f.getName(), "size", f.length(),
                        "mtime", f.lastModified() / 1000, "choose", repeat.isEmpty() ? 1 : 0));
            }
            list.add(StandInDevice.obj("group_id", list.size() + 1, "hash", same.getKey(), "repeat_list", repeat));
        }
        return list;
    }
}
