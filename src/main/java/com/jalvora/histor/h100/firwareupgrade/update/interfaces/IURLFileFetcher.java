package com.jalvora.histor.h100.firwareupgrade.update.interfaces;

import com.jalvora.histor.bean.HSRepairFirmwareBean;

import java.io.File;

/**
 * 描述：根据远程 URL 拿到数据后，将在这个接口中已经拿到对应的文件
 */
public interface IURLFileFetcher {
    /**
     * 传入APK信息获取APK文件
     *
     * @param updateInfo APK信息
     * @return 下载下来的APK
     */
    public File fetchURLFile(HSRepairFirmwareBean.DataBean updateInfo);
}
