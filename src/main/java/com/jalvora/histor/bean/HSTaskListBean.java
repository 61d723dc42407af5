/*
 * Groups a task listing into running, waiting and done parts, each an HSTaskListInfoBean. Each
 * field stays null until its setter is called, so callers need to allow for a part that was never
 * filled.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;

public class HSTaskListBean implements Serializable {
    private HSTaskListInfoBean run_list;
    private HSTaskListInfoBean wait_list;
    private HSTaskListInfoBean done_list;

    public HSTaskListInfoBean getRun_list() {
        return run_list;
    }

    public void setRun_list(HSTaskListInfoBean run_list) {
        this.run_list = run_list;
    }

    public HSTaskListInfoBean getWait_list() {
        return wait_list;
    }

    public void setWait_list(HSTaskListInfoBean wait_list) {
        this.wait_list = wait_list;
    }

    public HSTaskListInfoBean getDone_list() {
        return done_list;
    }

    public void setDone_list(HSTaskListInfoBean done_list) {
        this.done_list = done_list;
    }


}
