/*
 * Caches one Http object per (major, minor, dev) triple and never removes any of them.
 */
package com.jalvora.histor.network;

import android.util.SparseArray;

public class HttpPool {
    private static SparseArray<Http> pool = new SparseArray<Http>();

    /**
     * synchronized keeps two callers from creating separate Http objects for the same key.
     */
    public synchronized static Http getInstance(int major, int minor, int dev) {
        if (major > 1000) {
            major = major / 1000;
        }
        if (minor > 1000) {
            minor = minor / 1000;
        }
        if (dev > 1000) {
            dev = dev / 1000;
        }
        // Values over 1000 are first divided by 1000, so (2000, 3, 4) gets the key 20304 and the
        // default (15, 15, 15) gets 151515.
        int key = major * 10000 + minor * 100 + dev;
        Http http = pool.get(key);
        if (http == null) {
            http = new Http(major, minor, dev);
            pool.put(key, http);
        }
        return http;
    }

    public static Http getInstance() {
        return getInstance(15, 15, 15);
    }
}
