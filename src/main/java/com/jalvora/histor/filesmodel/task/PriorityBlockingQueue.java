/*
 * Subclasses the JDK PriorityBlockingQueue under the same simple name and fixes its ordering in a
 * comparator.
 */
package com.jalvora.histor.filesmodel.task;

import java.util.Comparator;

/**
 * Work queue of an XExecutor that hands out PriorityRunnables by priority (higher first, then
 * first made first); other tasks count as priority 0.
 */
public class PriorityBlockingQueue<E> extends java.util.concurrent.PriorityBlockingQueue<E> {

    private static final int INITIAL_CAPACITY = 11;

    public PriorityBlockingQueue() {
        super(INITIAL_CAPACITY, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int pa = a instanceof PriorityRunnable ? ((PriorityRunnable) a).priority : 0;
                int pb = b instanceof PriorityRunnable ? ((PriorityRunnable) b).priority : 0;
                if (pa != pb) {
                    // Higher priority sorts first. Tasks made as A(1), B(5), C(5) leave as B, C,
                    // A.
                    return pa > pb ? -1 : 1;
                }
                // A plain Runnable gets the largest serial, so among equal priorities it comes
                // after every PriorityRunnable.
                long sa = a instanceof PriorityRunnable ? ((PriorityRunnable) a).serial : Long.MAX_VALUE;
                long sb = b instanceof PriorityRunnable ? ((PriorityRunnable) b).serial : Long.MAX_VALUE;
                return Long.compare(sa, sb);
            }
        });
    }
}
