// Part of the stand-in device (see StandInDevice): the H-device settings (samba, AFP, lamp, time, network,
// disks, status), firmware update and plug-in calls (plug-in table, BT, IP cameras, iQiyi, baby album, Baidu
// pan), answered from the state kept here so that what is set reads back.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class SettingsCalls {

    private final StandInDevice device;

    SettingsCalls(StandInDevice device) {
        this.device = device;
    }

    /** Answers the call and returns true when it is one of these; false leaves it to StandInDevice. */
    boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        return false;
    }
}
