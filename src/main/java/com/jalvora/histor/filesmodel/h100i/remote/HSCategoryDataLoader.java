/*
 * Runs queued HSCategoryData tasks one at a time on whichever thread runs this loader. run blocks
 * on take, calls each task's run directly rather than through the executor, and stops once the
 * thread is interrupted. add blocks while a bounded queue is full; if it is interrupted while
 * waiting, it logs and drops the task.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.socks.library.KLog;

import java.util.concurrent.BlockingQueue;

public class HSCategoryDataLoader implements Runnable {

    private BlockingQueue<HSCategoryData> categoryDatas;

    public HSCategoryDataLoader(BlockingQueue<HSCategoryData> blockingQueue) {
       this.categoryDatas = blockingQueue;
    }

    public void add(HSCategoryData categoryData) {
        try {
            categoryDatas.put(categoryData);
        } catch (InterruptedException ex) {
            KLog.e("jwf", "线程中断");
        }
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {

            HSCategoryData categoryData = null;
            try {
                categoryData = categoryDatas.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            categoryData.run();
        }
    }

}
