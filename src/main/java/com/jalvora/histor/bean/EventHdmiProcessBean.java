/*
 * Holds progress as three ints with plain getters and setters: a total length, the current
 * position and a media type code; nothing checks ranges, so a cur_process above total_len is
 * stored as given.
 */
package com.jalvora.histor.bean;

public class EventHdmiProcessBean {
    /**
     * total_len : 1389
     * cur_process : 889
     * media_type : 2
     */

    private int total_len;
    private int cur_process;
    private int media_type;

    public int getTotal_len() {
        return total_len;
    }

    public void setTotal_len(int total_len) {
        this.total_len = total_len;
    }

    public int getCur_process() {
        return cur_process;
    }

    public void setCur_process(int cur_process) {
        this.cur_process = cur_process;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }
}
