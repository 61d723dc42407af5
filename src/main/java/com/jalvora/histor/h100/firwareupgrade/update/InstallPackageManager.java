/*
 * Runs the whole package step: fetch or reuse the local firmware file, then upload it to the
 * device under longSN. A null fetch result makes the upload step, and so this method, return
 * false.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import com.jalvora.histor.bean.HSRepairFirmwareBean;

import java.io.File;

public class InstallPackageManager {
    public static boolean main(String longSN, HSRepairFirmwareBean.DataBean repairFirmware) {
        URLFileFetcher urlFileFetcher = new URLFileFetcher();
        File fileDownLoad = urlFileFetcher.fetchURLFile(repairFirmware);
        InstallationPackageUploader uploader = new InstallationPackageUploader();
        boolean isOk = uploader.uploadIfNeed(fileDownLoad, longSN);
        return isOk;
    }
}
