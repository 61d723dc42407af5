/*
 * Lazily builds one XExecutor per pool object, using double-checked locking, and hands out that
 * same executor on every call.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import com.jalvora.histor.filesmodel.task.PriorityBlockingQueue;
import com.jalvora.histor.filesmodel.task.XExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool that reads the cached category pages from the local database, by priority.
 */
public class HSCategoryLocalThreadPool {

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit UNIT = TimeUnit.HOURS;

    private volatile XExecutor executor;

    public XExecutor getExecutor() {
        if (executor == null) {
            // The lock is the class, shared by all instances, while the executor belongs to each
            // instance. Volatile lets the inner null check see a fully built executor.
            synchronized (HSCategoryLocalThreadPool.class) {
                if (executor == null) {
                    // Core threads take tasks as they arrive. Later tasks wait in the unbounded
                    // priority queue and leave it by priority, not by arrival.
                    executor = new XExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, UNIT,
                            new PriorityBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy());
                }
            }
        }
        return executor;
    }
}
