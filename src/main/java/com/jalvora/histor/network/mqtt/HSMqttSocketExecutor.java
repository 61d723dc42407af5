/*
 * Holds one lazily created XExecutor with eight core and ten maximum threads, a one-hour
 * keep-alive and an unbounded LinkedBlockingQueue. submit and remove both create the pool on first
 * use through getExecutor and ignore null runnables.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.filesmodel.task.XExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HSMqttSocketExecutor {
    private volatile XExecutor executor;
    private final static TimeUnit UNIT = TimeUnit.HOURS;
    /**
     * Public and static, unlike the instance field in HSMqttMessageExecutor, so other classes can
     * read the core thread count.
     */
    public static final int corePoolSize = 8;
    private final static int MAX_POOL_SIZE = 10;
    private final static int KEEP_ALIVE_TIME = 1;

    public XExecutor getExecutor() {
        if (executor == null) {
            // Locks the class object, so concurrent first calls from any instance build the
            // executor one at a time.
            synchronized (HSMqttSocketExecutor.class) {
                if (executor == null) {
                    executor = new XExecutor(corePoolSize, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                            UNIT, new LinkedBlockingQueue<>(), Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return executor;
    }

    public void submit(Runnable runnable) {
        if (runnable != null) {
            getExecutor().submit(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            getExecutor().remove(runnable);
        }
    }

}
