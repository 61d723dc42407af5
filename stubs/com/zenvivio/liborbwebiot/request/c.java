// Stand-in for the Zenvivio/Orbweb IoT SDK (com.zenvivio.liborbwebiot), not served here: its shared
// background executor (obfuscated name c.c()), on which its connect tasks run.
package com.zenvivio.liborbwebiot.request;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor c() {
        return EXECUTOR;
    }
}
