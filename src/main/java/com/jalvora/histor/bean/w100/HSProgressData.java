/*
 * One progress frame for a device task, identified by task_id. complete_size has no setter, so it
 * only arrives from parsing, while finish and task_id can also be set locally.
 */
package com.jalvora.histor.bean.w100;

/**
 * 设备任务进度（get_task_process 长连接中的一帧）
 */
public class HSProgressData {
    private boolean finish;
    private int task_id;
    private long complete_size;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public long getComplete_size() {
        return complete_size;
    }
}
