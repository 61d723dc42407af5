/*
 * Holds one group of duplicate files: an integer id, a hash string and the list of file entries,
 * all set and read through plain accessors with no checks.
 */
package com.jalvora.histor.h100.filefinder.bean;

import java.util.ArrayList;

public class HSDuplicateFileGroupBean {

    private int groupId;
    private String hash;
    /**
     * Null until set; updateData calls size() on it.
     */
    private ArrayList<HSDuplicateFileBean> mDuplicateFileBeen;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public ArrayList<HSDuplicateFileBean> getmDuplicateFileBeen() {
        return mDuplicateFileBeen;
    }

    public void setmDuplicateFileBeen(ArrayList<HSDuplicateFileBean> mDuplicateFileBeen) {
        this.mDuplicateFileBeen = mDuplicateFileBeen;
    }
}
