// Part of the stand-in device (see StandInDevice): online decompress. start_decompress unpacks a .zip
// (java.util.zip) into a new folder beside it named after it, at a device's pace; get_decompress_rate streams every job's
// progress ({ "list": [ {path, tp, nc, tc, st, ec, uuid} ] }, st 1 running, 0 done, -1 failed) until none
// is left to report, then an empty list.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipCalls {

    /** Bytes a second the device unpacks. */
    static final long PACE = 8L << 20;

    private static class Job {
        String path;
        String target;
        String uuid;
        volatile long done;
        long total;
        volatile int state = 1;
    }

    private final StandInDevice device;
    private final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());

    ZipCalls(StandInDevice device) {
        this.device = device;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        if ("start_decompress".equals(action)) {
            Map<?, ?> body = JobCalls.body(ex);
            File zip = device.local(URLDecoder.decode(String.valueOf(body.get("path")), "UTF-8"));
            StandInDevice.reply(ex, StandInDevice.obj("code", start(zip, String.valueOf(body.get("uuid")))));
            return true;
        }
        if ("get_decompress_rate".equals(action)) {
            rate(ex);
            return true;
        }
        return false;
    }

    /** 0 when the job started; -2009 no such file, -2053 not a zip, -2054 over 4 GB. */
    private int start(File zip, String uuid) {
        if (zip == null || !zip.isFile()) {
            return -2009;
        }
        if (zip.length() >= 4L << 30) {
            return -2054;
        }
        final ZipFile file;
        try {
            file = new ZipFile(zip);
        } catch (IOException e) {
            return -2053;
        }
        String name = zip.getName();
        final File target = StandInDevice.unique(new File(zip.getParentFile(),
                name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name));
        final Job job = new Job();
        job.path = device.remote(zip);
        job.target = device.remote(target);
        job.uuid = uuid;
        job.total = file.size();
        jobs.add(job);
        JobCalls.background(new Runnable() {
            @Override
            public void run() {
                try (ZipFile in = file) {
                    Enumeration<? extends ZipEntry> entries = in.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File out = new File(target, entry.getName()).getCanonicalFile();
                        if (!out.getPath().startsWith(target.getCanonicalPath() + File.separator)) {
                            throw new IOException("entry outside the folder: " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            out.mkdirs();
                        } else {
                            out.getParentFile().mkdirs();
                            try (InputStream data = in.getInputStream(entry)) {
                                Files.copy(data, out.toPath());
                            }
                            // at a device's pace, so its progress can be seen
                            Thread.sleep(out.length() * 1000 / PACE);
                        }
                        job.done++;
                    }
                    job.state = 0;
                } catch (IOException | InterruptedException e) {
                    job.state = -1;
                }
            }
        });
        return 0;
    }

    /** A frame of every job every half second; a finished job is reported once, then dropped. */
    private void rate(HttpExchange ex) throws IOException {
        StandInDevice.drain(ex);
        try (OutputStream out = JobCalls.open(ex)) {
            while (true) {
                StringBuilder frame = new StringBuilder("{ \"list\": [ ");
                synchronized (jobs) {
                    for (Job job : new ArrayList<>(jobs)) {
                        frame.append(frame.length() > 12 ? ", " : "").append(StandInDevice.Json.write(StandInDevice.obj(
                                "path", job.path, "tp", job.target, "nc", job.done, "tc", job.total, "st", job.state,
                                "ec", 0, "uuid", job.uuid)));
                        if (job.state != 1) {
                            jobs.remove(job);
                        }
                    }
                }
                boolean last = frame.length() == 12;
                JobCalls.frame(out, frame.append(" ] }").toString());
                if (last) {
                    return;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // the device stops
        }
    }
}
