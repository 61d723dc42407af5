/*
 * Wraps a Runnable and stamps each wrapper with the next value of a process-wide counter.
 */
package com.jalvora.histor.filesmodel.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A runnable with a priority for the PriorityBlockingQueue of an XExecutor: a higher priority
 * runs first, equal priorities in the order they were made.
 */
public class PriorityRunnable implements Runnable {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public final int priority;
    final long serial;
    private final Runnable runnable;

    public PriorityRunnable(int priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
        // Taken when the wrapper is made, not when it is submitted, so equal priorities run in
        // creation order.
        this.serial = SEQUENCE.getAndIncrement();
    }

    @Override
    public void run() {
        // A null runnable gives a task that does nothing.
        if (runnable != null) {
            runnable.run();
        }
    }
}
