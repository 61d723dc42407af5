// Part of the stand-in device (see StandInDevice): the calls of the media, decompress, duplicate-finder,
// backup, contacts and data-protect jobs, answered from the device's folder and the state kept here.
package device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class JobCalls {

    private final StandInDevice device;

    JobCalls(StandInDevice device) {
        this.device = device;
    }

    /** Answers the call and returns true when it is one of these jobs'; false leaves it to StandInDevice. */
    boolean handle(HttpExchange ex, Map<String, String> q, String category, String action) throws IOException {
        return false;
    }
}
