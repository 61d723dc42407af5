package com.jalvora.histor.h100.firwareupgrade.update.interfaces;

import java.io.File;

/**
 * 描述：上传 Apk、图标、更新内容 等 准备好的 更新软件包
 */

public interface IInstallationPackageUploader {

    /**
     * @param apkFile    本地的 Apk 文件
     * @param apkFileUrl 已经上传好的 Apk路径，如果返回值是true则忽略此值
     * @return 升级包是否已有
     */
    public boolean uploadIfNeed(File apkFile, String apkFileUrl);
}
