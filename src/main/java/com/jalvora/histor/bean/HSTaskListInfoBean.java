/*
 * Holds one task group's entries as a list of HSTaskListItemBean, stored by reference and null
 * until set.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;
import java.util.List;

public class HSTaskListInfoBean implements Serializable {

    private List<HSTaskListItemBean> list_cm;

    public List<HSTaskListItemBean> getList_cm() {
        return list_cm;
    }

    public void setList_cm(List<HSTaskListItemBean> list_cm) {
        this.list_cm = list_cm;
    }
}
