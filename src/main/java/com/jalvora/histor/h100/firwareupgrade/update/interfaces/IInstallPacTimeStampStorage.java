package com.jalvora.histor.h100.firwareupgrade.update.interfaces;

/**
 * 描述：记住运行过的的软件项目的进度
 */
public interface IInstallPacTimeStampStorage {
    /**
     * 获取本地记录的 升级包更新时间
     *
     * @return 返回 升级包的时间戳
     */
    public long getTimeStamp(String fileUrl);

    /**
     * 记录升级包信息
     */
    public void setTimeStamp(String localPath, long timestamp);
}
