/*
 * Holds one row of backup_trigger_table, a date plus four integer counts, one per backup source.
 * Its constants are the column names that the DAO uses as ContentValues keys and for cursor
 * lookups, and four of them are also the source keys that updateRecord accepts.
 */
package com.jalvora.histor.statistics.backup;

/**
 * @desc 手动/自动备份数据
 */

public class HSBackupTriggerInfo {

    public static final String ID = "_id";
    public static final String DATE = "date";
    public static final String PHONE_PHOTOS_BACKUP = "phone_photos_backup";
    public static final String USB_DRIVE_BACKUP = "usb_drive_backup";
    public static final String SD_CARD_BACKUP = "sd_card_backup";
    public static final String WECHAT_BACKUP = "wechat_backup";


    /**
     * Matched as text against the date column by the DAO's queries, updates and deletes.
     */
    private String date; //日期
    /**
     * Counts are plain ints that the DAO reads from and writes to the matching columns unchanged.
     */
    private int phonePhotosBackUp; //手机照片
    private int USBDriveBackUp; //U盘
    private int SDCardBackUp; //SD卡
    private int WeChatBackUp; //微信

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPhonePhotosBackUp() {
        return phonePhotosBackUp;
    }

    public void setPhonePhotosBackUp(int phonePhotosBackUp) {
        this.phonePhotosBackUp = phonePhotosBackUp;
    }

    public int getUSBDriveBackUp() {
        return USBDriveBackUp;
    }

    public void setUSBDriveBackUp(int USBDriveBackUp) {
        this.USBDriveBackUp = USBDriveBackUp;
    }

    public int getSDCardBackUp() {
        return SDCardBackUp;
    }

    public void setSDCardBackUp(int SDCardBackUp) {
        this.SDCardBackUp = SDCardBackUp;
    }

    public int getWeChatBackUp() {
        return WeChatBackUp;
    }

    public void setWeChatBackUp(int weChatBackUp) {
        WeChatBackUp = weChatBackUp;
    }


}
