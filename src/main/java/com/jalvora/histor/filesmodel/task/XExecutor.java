/*
 * Passes every setting straight to ThreadPoolExecutor and adds no behaviour of its own. remove()
 * and the queue ordering come from the inherited class and from the queue it is given.
 */
package com.jalvora.histor.filesmodel.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool of the category loaders and the MQTT message handling; queued tasks can be taken
 * back out with remove() before they start.
 */
public class XExecutor extends ThreadPoolExecutor {

    public XExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                     BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                     RejectedExecutionHandler handler) {
        // With a PriorityBlockingQueue, tasks passed to execute keep their PriorityRunnable type
        // and are ordered. Tasks wrapped by submit() are FutureTasks and count as priority 0.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}
