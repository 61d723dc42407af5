/*
 * Shared client equal to the inherited one except for a five-minute (300000 ms) read timeout.
 */
package com.jalvora.histor.network;

import java.util.concurrent.TimeUnit;

/**
 * Device client of the disk format/eject calls: the device answers a format only once the disk is
 * done, so the reply may take minutes.
 */
public class HSOkHttpDiskFormat extends HSOkHttp {

    private static HSOkHttpDiskFormat instance;

    public static synchronized HSOkHttpDiskFormat getInstance() {
        if (instance == null) {
            instance = new HSOkHttpDiskFormat();
        }
        return instance;
    }

    public HSOkHttpDiskFormat() {
        // Only the read wait is raised; connect and write timeouts stay as inherited, so a device
        // that cannot be reached still fails after the usual limits.
        client = client.newBuilder()
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
