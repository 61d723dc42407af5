/*
 * Holds one lazily created XExecutor with ten core and ten maximum threads and a keep-alive of one
 * hour, using the project's PriorityBlockingQueue for waiting tasks. submit and remove both go
 * through getExecutor, so the pool exists after the first call to either. Null runnables are
 * ignored by both.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.filesmodel.task.PriorityBlockingQueue;
import com.jalvora.histor.filesmodel.task.XExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HSMqttMessageExecutor {
    /**
     * volatile is required for the double-checked locking in getExecutor to publish a fully built
     * executor.
     */
    private volatile XExecutor executor;
    private final static TimeUnit UNIT = TimeUnit.HOURS;
    private int corePoolSize = 10;
    private final static int MAX_POOL_SIZE = 10;
    private final static int KEEP_ALIVE_TIME = 1;


    public XExecutor getExecutor() {
        if (executor == null) {
            // Locks the class object, so creation is serialized across all instances, though each
            // instance still gets its own executor.
            synchronized (HSMqttMessageExecutor.class) {
                if (executor == null) {
                    // AbortPolicy makes a rejected submission throw RejectedExecutionException out
                    // of submit.
                    executor = new XExecutor(corePoolSize, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                            UNIT, new PriorityBlockingQueue<>(), Executors.defaultThreadFactory(),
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
