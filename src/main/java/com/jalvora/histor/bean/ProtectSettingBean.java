/*
 * Describes one row of a grouped list, either a header row or a normal row. Through
 * MultiItemEntity, getItemType hands itemTag to the list adapter, so TAG_HEADER and TAG_NORMAL
 * decide which kind of row is shown. The other fields hold a name, a time, two counts, a disk
 * code, a flag and file path and status values. The class does not tie any of these to one row
 * kind.
 */
package com.jalvora.histor.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ProtectSettingBean implements MultiItemEntity {
    /**
     * itemTag defaults to 0, which equals TAG_HEADER, so a row whose tag is never set is reported
     * as a header.
     */
    public static final int TAG_HEADER = 0;
    public static final int TAG_NORMAL = 1;
    /**
     * These are the values for belongDisk. The default of 0 matches neither of them.
     */
    public static final int BELONG_DIKS_A = 1;
    public static final int BELONG_DIKS_B = 2;
    //标记分组
    private int itemTag;
    //空间名称
    private String itemName;
    //创建时间
    private long itemTime;
    //开启保护数
    private int openedCount;
    //所有空间数
    private int allCount;
    //所属磁盘
    private int belongDisk;
    //分组是否展开
    private boolean isSpand;


    /**
     * file_attr, double_backup_status and filePath have the same names and types as fields in
     * HSFileItem, but nothing here reads from or updates that class.
     */
    private int file_attr;


    private int double_backup_status;


    private String filePath;

    public int getFile_attr() {
        return file_attr;
    }

    public void setFile_attr(int file_attr) {
        this.file_attr = file_attr;
    }



    public int getDouble_backup_status() {
        return double_backup_status;
    }

    public void setDouble_backup_status(int double_backup_status) {
        this.double_backup_status = double_backup_status;
    }

    public int getItemTag() {
        return itemTag;
    }

    public void setItemTag(int itemTag) {
        this.itemTag = itemTag;
    }
    // Item保护开启状态高亮
    private boolean itmePortectStatus;
    public boolean getItmePortectStatus() {
        return itmePortectStatus;
    }

    public void setItmePortectStatus(boolean itmePortectStatus) {
        this.itmePortectStatus = itmePortectStatus;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemTime() {
        return itemTime;
    }

    public void setItemTime(long itemTime) {
        this.itemTime = itemTime;
    }

    /**
     * openedCount is not checked against allCount, so nothing stops it from exceeding the total.
     */
    public int getOpenedCount() {
        return openedCount;
    }

    public void setOpenedCount(int openedCount) {
        this.openedCount = openedCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getBelongDisk() {
        return belongDisk;
    }

    public void setBelongDisk(int belongDisk) {
        this.belongDisk = belongDisk;
    }

    /**
     * The adapter calls this to choose a row layout, so any value given to setItemTag must be a
     * type the adapter knows.
     */
    @Override
    public int getItemType() {
        return itemTag;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public boolean isSpand() {
        return isSpand;
    }

    public void setSpand(boolean spand) {
        isSpand = spand;
    }
}
