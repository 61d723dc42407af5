/*
 * Gson fills list_cm from the task list reply; HSH100ProtectTaskManager posts this object on
 * EventBus only when list_cm is non-empty.
 */
package com.jalvora.histor.transferlist.dataprotect;

import java.io.Serializable;
import java.util.List;

public class HSTaskProtectListInfoBean implements Serializable {
        private List<HSTaskProtectItemBean> list_cm;

        public List<HSTaskProtectItemBean> getList_cm() {
            return list_cm;
        }

        public void setList_cm(List<HSTaskProtectItemBean> list_cm) {
            this.list_cm = list_cm;
        }
    }
