/*
 * Runs submitted thumbnail tasks on one worker thread of a ThreadPoolExecutor built once when the
 * class loads. The unbounded queue holds further tasks, so they run one at a time in submission
 * order.
 */
package com.jalvora.histor.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoThumbnailThreadPool {
    /**
     * Unbounded, so execute never rejects for capacity and the pool never grows past its single
     * core thread.
     */
    static private final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    private static ThreadPoolExecutor threadPoolExecutor;
    private static final int NUMBER_OF_CORES = 1;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    static
    {
        threadPoolExecutor =
                new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES,
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
    }

    public static void addTask(Runnable task)
    {
        // Going through the executor makes sure a worker thread exists to take the task
        threadPoolExecutor.execute(task);
    }
}
