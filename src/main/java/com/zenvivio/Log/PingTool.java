/*
 * A singleton that, on each StartPingWithAddress, starts a named thread. The thread resolves the
 * address and tries isReachable up to four times with a one-second limit, then stores the average
 * answer time in mAvg.
 */
package com.zenvivio.Log;

import java.net.InetAddress;

/**
 * Measures the round trip to the relay server in the background; mAvg holds the average of the
 * last measurement in milliseconds (0 until one answer came back).
 */
public class PingTool {

    private static final int COUNT = 4;
    private static final int TIMEOUT_MS = 1000;

    private static PingTool sInstance;

    /**
     * mAvg is volatile because the ping thread writes it while other threads read it.
     */
    public volatile int mAvg;

    public static synchronized PingTool getInstance() {
        if (sInstance == null) {
            sInstance = new PingTool();
        }
        return sInstance;
    }

    public void StartPingWithAddress(final String address) {
        if (address == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                int answered = 0;
                for (int i = 0; i < COUNT; i++) {
                    try {
                        InetAddress host = InetAddress.getByName(address);
                        long start = System.nanoTime();
                        if (host.isReachable(TIMEOUT_MS)) {
                            // Elapsed nanoseconds are converted to whole milliseconds. For
                            // example, answers of 12 and 15 ms with two timeouts give a total of
                            // 27 over 2 answers.
                            total += (System.nanoTime() - start) / 1000000;
                            answered++;
                        }
                    } catch (Exception e) {
                        // A resolve or probe exception stops further tries, and the answers
                        // already counted still produce an average.
                        break;
                    }
                }
                if (answered > 0) {
                    // A minimum of 1 keeps a sub-millisecond answer from reading as 0. With no
                    // answers, mAvg keeps its previous value.
                    mAvg = (int) Math.max(1, total / answered);
                }
            }
        }, "PingTool").start();
    }
}
