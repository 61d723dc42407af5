// Part of the stand-in device (see StandInDevice): an H90's HDMI cast (/rest/1.0/hdmi), standing in for a
// TV on the H90's HDMI port. The TV plays one file at a time, named by the resid the device gives each cast:
// play (from a share of its length), pause, resume, set_progress (seconds), set_volume (0-100), switch to
// another file, preload (pictures) and exit keep that state; get_progress reports the position and the
// length (seconds, the file's own as MediaCalls.seconds works it out, else 0), and -4002 (the cast has
// ended on the TV) for a resid that no longer plays. Only an H90 has the port: other models report no TV.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class HdmiCalls {

    private final StandInDevice device;
    private int lastId;
    /** The cast on the TV (0: none) and the length of the file it plays (seconds, 0 unknown). */
    private int resid;
    private long length;
    /** The position in seconds when it last paused or was set, and since when it plays (-1: paused). */
    private long position;
    private long playingSince = -1;
    private int volume = 50;

    HdmiCalls(StandInDevice device) {
        this.device = device;
    }

    boolean handle(HttpExchange ex, Map<String, String> q, String action) throws IOException {
        Map<String, Object> reply;
        synchronized (this) {
            reply = answer(q, action);
        }
        if (reply == null) {
            return false;
        }
        StandInDevice.reply(ex, reply);
        return true;
    }

    private Map<String, Object> answer(Map<String, String> q, String action) {
        int asked = StandInDevice.intOf(q.get("resid"), 0);
        switch (action) {
            case "get_status":
                return StandInDevice.obj("code", 0, "status", "H90".equals(device.model) ? 0 : 1);
            case "preload":
                // the pictures around the one shown: the cast that shows them gets its resid now
                resid = ++lastId;
                length = 0;
                position = 0;
                return state();
            case "play":
                if (asked == 0 || asked != resid) {
                    resid = ++lastId;
                }
                return start(q.get("path"), StandInDevice.intOf(q.get("progress"), 0));
            case "pause":
            case "resume":
            case "set_progress":
            case "set_volume":
            case "switch":
            case "exit":
            case "get_progress":
                break;
            default:
                return null;
        }
        if (resid == 0 || asked != resid) {
            return StandInDevice.obj("code", -4002, "resid", asked); // that cast has ended on the TV
        }
        switch (action) {
            case "pause":
                position = now();
                playingSince = -1;
                break;
            case "resume":
                playingSince = playingSince < 0 ? System.currentTimeMillis() : playingSince;
                break;
            case "set_progress":
                position = Math.max(0, Math.min(length, StandInDevice.longOf(q.get("progress"), 0)));
                playingSince = System.currentTimeMillis();
                break;
            case "set_volume":
                volume = Math.max(0, Math.min(100, StandInDevice.intOf(q.get("volume"), volume)));
                break;
            case "switch":
                return start(q.get("path"), 0);
            case "exit":
                resid = 0;
                playingSince = -1;
                return StandInDevice.obj("code", 0);
            default:
                break;
        }
        return state();
    }

    /** Plays the file from the share (0-100) of its length asked for. */
    private Map<String, Object> start(String path, int percent) {
        File f = device.local(path);
        if (f == null || !f.isFile()) {
            return StandInDevice.obj("code", -2009, "resid", resid);
        }
        length = Math.max(0, MediaCalls.seconds(f));
        position = length * Math.max(0, Math.min(100, percent)) / 100;
        playingSince = System.currentTimeMillis();
        return state();
    }

    /** The position in seconds: where it paused, or that plus the time played since, up to the end. */
    private long now() {
        long at = playingSince < 0 ? position : position + (System.currentTimeMillis() - playingSince) / 1000;
        return length > 0 ? Math.min(at, length) : at;
    }

    private Map<String, Object> state() {
        return StandInDevice.obj("code", 0, "resid", resid, "progress", now(), "total_len", length, "volume", volume);
    }
}
