/*
 * Plain holder describing a bottom operation bar: a display or enabled state for each operation
 * button and an array of label texts.
 */
package com.jalvora.histor.mvvm.bean;

import java.util.HashMap;

public class OperateBean {
    /**
     * Null until setOperateState is called; the setters store the map and the array as given.
     */
    private HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> operateState;
    private String[] operateText;
    public enum OPERATE_BOTTOM {
        COPY,
        MOVE,
        DOWNLOAD,
        MORE
    }
    public enum OPERATE_BOTTOM_VISIBLE {
        VISIBLE,
        GONE,
        INVISIBLE,
        ENABLE,
        DISABLE
    }

    public HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> getOperateState() {
        return operateState;
    }

    public void setOperateState(HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> operateState) {
        this.operateState = operateState;
    }

    public String[] getOperateText() {
        return operateText;
    }

    public void setOperateText(String[] operateText) {
        this.operateText = operateText;
    }
}
