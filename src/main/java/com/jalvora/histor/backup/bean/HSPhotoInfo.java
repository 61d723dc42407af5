/*
 * Holds one backup record: the source and target device names, the target device's serial number,
 * the file's path and name, its last modification and completion times, a status code and an
 * attached AutoBackupItemBean. The String constants give key names for these fields and the int
 * constants give status codes. The class only stores values through getters and setters and checks
 * none of them. It is Serializable, so an instance can be passed whole.
 */
package com.jalvora.histor.backup.bean;

import com.jalvora.histor.bean.AutoBackupItemBean;

import java.io.Serializable;

/**
 * 首页数据表类
 */
public class HSPhotoInfo implements Serializable {

    /**
     * Key names paired with the fields; FILE_MODIFY_TIME holds "backup_file_time", and there is no
     * key for fileName or the completion time.
     */
    public static final String ID = "_id";
    public static final String DEVICE_FROM_NAME = "device_from_name";
    public static final String DEVICE_TO_NAME="device_to_name";
    public static final String BACKUP_FILE_PATH = "backup_file_path";
    public static final String FILE_MODIFY_TIME = "backup_file_time";
    public static final String DEVICE_SERIAL_NUM = "device_serial_num";  //目标设备的序列号
    public static final String BACKUP_STATE = "backup_state";


    /**
     * Status codes for backupStatus are 0, 2, 3, 4 and 5, and none of them uses 1. setBackupStatus
     * accepts any int.
     */
    public static final int RUNNING = 0;
    public static final int PAUSE = 2;
    public static final int WAITING = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;



    /**id*/
    private int id;

    /**字段含义：备份来源的设备名称*/
    private String deviceFrom;

    /**字段含义：备份去向的设备名称*/
    private String deviceTo;

    /**字段含义：目标设备的sn**/
    private String deviceSerialNum;

    /**字段含义：备份文件在设备的路径*/
    private String filePath;

    /**字段含义：备份文件的名字**/
    private String fileName;

    /**字段含义：文件最后的修改日期*/
    private long modifyDate = 0;

    /**字段含义：文件完成时间**/
    private long completTime = 0;

    /**字段含义：备份的具体状态**/
    private int backupStatus;

    /**照片信息*/
    private AutoBackupItemBean autoBackupItemBean;


    public AutoBackupItemBean getAutoBackupItemBean() {
        return autoBackupItemBean;
    }

    public void setAutoBackupItemBean(AutoBackupItemBean autoBackupItemBean) {
        this.autoBackupItemBean = autoBackupItemBean;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceFrom() {
        return deviceFrom;
    }

    public void setDeviceFrom(String deviceFrom) {
        this.deviceFrom = deviceFrom;
    }

    public String getDeviceTo() {
        return deviceTo;
    }

    public void setDeviceTo(String deviceTo) {
        this.deviceTo = deviceTo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public long getCompletTime() {
        return completTime;
    }

    /**
     * completTime and modifyDate start at 0 and keep that value until their setters are called.
     */
    public void setCompletTime(long completTime) {
        this.completTime = completTime;
    }


    public int getBackupStatus() {
        return backupStatus;
    }

    public void setBackupStatus(int backupStatus) {
        this.backupStatus = backupStatus;
    }

    /**
     * Prints every field except fileName; the nested bean is shown through its own toString, or as
     * null.
     */
    @Override
    public String toString() {
        return "HSPhotoInfo{" +
                "id=" + id +
                ", deviceFrom='" + deviceFrom + '\'' +
                ", deviceTo='" + deviceTo + '\'' +
                ", deviceSerialNum='" + deviceSerialNum + '\'' +
                ", filePath='" + filePath + '\'' +
                ", modifyDate=" + modifyDate +
                ", completTime=" + completTime +
                ", backupStatus=" + backupStatus +
                ", autoBackupItemBean=" + autoBackupItemBean +
                '}';
    }
}
