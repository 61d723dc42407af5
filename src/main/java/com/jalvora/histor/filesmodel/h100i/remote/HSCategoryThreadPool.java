/*
 * Lazily builds one XExecutor using the task package's PriorityBlockingQueue, a core size of 3 by
 * default, at most 5 threads and a keep-alive of one hour. execute and remove pass non-null
 * runnables to that executor, creating it first if needed.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.jalvora.histor.filesmodel.task.PriorityBlockingQueue;
import com.jalvora.histor.filesmodel.task.XExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HSCategoryThreadPool {
    private int corePoolSize = 3;
    private static final int MAX_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit UNIT = TimeUnit.HOURS;

    private XExecutor executor;

    public XExecutor getExecutor() {
        if (executor == null) {
            synchronized (HSCategoryThreadPool.class) {
                if (executor == null) {
                    // AbortPolicy makes execute throw RejectedExecutionException when a task is
                    // rejected.
                    executor = new XExecutor(
                            corePoolSize,
                            MAX_POOL_SIZE,
                            KEEP_ALIVE_TIME,
                            UNIT,
                            new PriorityBlockingQueue(),
                            Executors.defaultThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy()
                    );
                }
            }
        }
        return executor;
    }

    /**
     * Clamps to the range 1 to 5, e.g. 0 becomes 1 and 8 becomes 5; the value is read only when
     * getExecutor creates the executor, so a later call has no effect on it.
     */
    public void setCorePoolSize(int corePoolSize) {
        if (corePoolSize <= 0) {
            corePoolSize = 1;
        }
        if (corePoolSize > MAX_POOL_SIZE) {
            corePoolSize = MAX_POOL_SIZE;
        }
        this.corePoolSize = corePoolSize;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            getExecutor().execute(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            getExecutor().remove(runnable);
        }
    }


}
