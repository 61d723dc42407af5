/*
 * Keeps one process-wide holder for a file item, an integer device value and a content flag, so
 * every caller that obtains the instance sees whatever was last set. Nothing clears these values;
 * they stay until a setter overwrites them.
 */
package com.jalvora.histor.bt;

import com.jalvora.histor.bean.HSFileItem;

public class BTAddFileManager {
    private static BTAddFileManager instance;

    private HSFileItem btFileItem;
    private int btDevice;

    /**
     * Starts false on construction, and only setHaveContent changes it.
     */
    private boolean haveContent = false;

    private BTAddFileManager(){}

    /**
     * Synchronized so that two threads calling it first at the same moment still share one
     * instance. The field accessors take no lock.
     */
    public synchronized static BTAddFileManager getInstance(){
        if(instance == null){
            instance = new BTAddFileManager();
        }
        return instance;
    }

    public HSFileItem getBtFileItem() {
        return btFileItem;
    }

    public void setBtFileItem(HSFileItem btFileItem) {
        this.btFileItem = btFileItem;
    }

    public int getBtDevice() {
        return btDevice;
    }

    public void setBtDevice(int btDevice) {
        this.btDevice = btDevice;
    }

    public boolean isHaveContent() {
        return haveContent;
    }

    public void setHaveContent(boolean haveContent) {
        this.haveContent = haveContent;
    }
}
