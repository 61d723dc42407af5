/*
 * Makes sure a complete copy of the firmware package exists in local storage, under a path keyed
 * by the repair version code, and downloads it from the bean's URL when it is missing or has the
 * wrong length. A file whose length equals the advertised size is returned as is. Otherwise the
 * HTTP response and the local target go to FileDownloader, whose result is returned. The method
 * returns null for a negative size, no version code, a failed file creation, or a failed or
 * bodiless response.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import com.jalvora.histor.bean.HSRepairFirmwareBean;
import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IFileDownloader;
import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IURLFileFetcher;
import com.jalvora.histor.network.HSOkHttp;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class URLFileFetcher implements IURLFileFetcher {
    IFileDownloader fileDownloader;

    public URLFileFetcher() {
        fileDownloader = new FileDownloader();
    }

    @Override
    public File fetchURLFile(HSRepairFirmwareBean.DataBean dataBean) {
        File fileDownLoad = null;
        long targetFileSize = dataBean.getRepairFirmwareSize();
        String remoteURLPath = dataBean.getRepairFirmwareUrl();
        // A size of 0 passes this check; an existing empty file then matches and is returned, and
        // the uploader rejects it as empty.
        if (targetFileSize < 0)
            return null;

        //安装包在本地的存储路径
        String installationPackageLocalStoragePath = InstallationPackagePathGenerator.getInstallPacLocalStoragePath(dataBean.getRepairVersionCode());
        if (installationPackageLocalStoragePath == null)
            return null;
        //本地安装包文件
        File target = new File(installationPackageLocalStoragePath);
        //判断目标路径是否已经存在
        if (target.exists()) {
            //判断文件的大小和远程文件是否相等
            target.getTotalSpace();
            target.getFreeSpace();
            target.getUsableSpace();
            // Completeness is judged by length alone.
            if (target.length() == targetFileSize) {
                KLog.i("cym7", "本地文件是完整的,直接返回");
                return target;
            } else {
                target.length();
                //下载不完整的部分, 获取本地文件的所有字节数,：
                Response remoteFileResponse = HSOkHttp.getInstance().getRemoteFileResponse(remoteURLPath);
                if (remoteFileResponse == null)
                    return null;
                if (!remoteFileResponse.isSuccessful() || remoteFileResponse.body() == null || remoteFileResponse.body().source() == null)
                    return null;
                fileDownLoad = fileDownloader.download(remoteFileResponse, target);
                KLog.i("cym7", "本地文件不完整的部分已经下载完成");
            }
        } else {
            //需要进行文件创建和父文件夹的创建
            try {
                KLog.i("cym7", "本地无目标文件,从头开始下载");

                File parentFile = target.getParentFile();
                if (parentFile.exists()) {
                    KLog.i(parentFile.getName() + "  父文件已经存在");
                }
                // mkdirs also returns false when the folder already exists, so the code goes on
                // either way; a real failure surfaces as the IOException from createNewFile.
                if (!parentFile.mkdirs()) {
                    KLog.e("cym7", " 创建文件夹失败");
                }
                target.createNewFile();


            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            //远程下载文件
            Response remoteFileResponse = HSOkHttp.getInstance().getRemoteFileResponse(remoteURLPath);
            if (remoteFileResponse == null)
                return null;

            if (!remoteFileResponse.isSuccessful() || remoteFileResponse.body() == null || remoteFileResponse.body().byteStream() == null) {
                // The response is closed before giving up, so its connection is released.
                remoteFileResponse.close();
                return null;
            }

            fileDownLoad = fileDownloader.download(remoteFileResponse, target); //下载没有创建过文件的情况
            KLog.i("cym7", "文件从头下载完成");

        }

        // This holds whatever FileDownloader returned, since both download branches assign it.
        return fileDownLoad;
    }
}
