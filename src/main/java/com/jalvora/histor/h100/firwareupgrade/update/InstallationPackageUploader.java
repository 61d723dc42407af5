/*
 * Uploads a downloaded installation package to the device for the current serial number, choosing
 * between skipping, a full upload, resuming or overwriting. It first asks for the size of the file
 * at the formal remote path. A negative size fails, a size equal to the local length means done,
 * zero leads to the temporary-file check, and any other size overwrites. The per-SN timestamp
 * names the temporary file, so it is stored before uploading and read back to resume.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import com.jalvora.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IInstallPacTimeStampStorage;
import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IInstallationPackageUploader;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.HSOkHttp;
import com.socks.library.KLog;

import java.io.File;

public class InstallationPackageUploader implements IInstallationPackageUploader{
    //存储不同SN的安装包的上次保存时间
    IInstallPacTimeStampStorage localStorage;
    public InstallationPackageUploader() {
        localStorage = new InstallPacTimeStampSP();
    }

    @Override
    public boolean uploadIfNeed(File fileDownLoad,String uniqueCode) {
        // An empty or missing local file returns false before any network request.
        if(fileDownLoad == null || fileDownLoad.length() == 0)
            return false;
        // Both the stored timestamp and the temporary file are keyed by this serial number, so
        // nothing is done without it.
        if(HSDeviceInfo.CURRENT_SN == null)
            return false;
        //目标文件名也是下载文件的名称
        String aimFileName = HSFirwareUpgradeUtil.UpgradePackageName;
        //文件在服务器要上传到的地方
        String remotePath = InstallationPackagePathGenerator.getFormalFilePath(uniqueCode, aimFileName);
        //查询对应已有文件的大小
        int remoteFileSize = HSOkHttp.getInstance().getUploadedFileSize(remotePath);
        // A negative size means the size query itself failed, not that the file is absent.
        if(remoteFileSize < 0) {
            KLog.i("cym7","查询已有安装包大小的请求失败");
            return false;
        }
        if(remoteFileSize == 0){
            KLog.i("cym7","请求成功,同时确认安装包不存在");
            long timeStamp = localStorage.getTimeStamp(HSDeviceInfo.CURRENT_SN);
            // -1 means no timestamp is stored for this serial number, so no earlier temporary
            // upload can be found.
            if (timeStamp == -1) {
                //安装包没有上传过临时文件,应该将整个安装包全部上传
                timeStamp = System.currentTimeMillis();
                //获取将要上次的时间戳
                localStorage.setTimeStamp(HSDeviceInfo.CURRENT_SN, timeStamp);
                //获取临时文件的安装路径
                String tempPath = InstallationPackagePathGenerator.getTemporaryFilePath(uniqueCode, aimFileName);
                KLog.i("cym7", "没有上传过安装包临时文件,应该将整个安装包全部上传");
                return HSOkHttp.getInstance().upload(tempPath, fileDownLoad, timeStamp, false, false);
            }
            //找到H100上次保存的临时文件具体路径
            String tempPath = InstallationPackagePathGenerator.getTemporaryFilePath(uniqueCode, aimFileName);
            //判断临时文件仍在
            KLog.i("cym7", "检测H100上临时安装包文件是否存在");
            // The temporary file is looked up as tempPath + ".temptd_" + timestamp, e.g. the
            // suffix ".temptd_1700" for a stored 1700.
            remoteFileSize = HSOkHttp.getInstance().getUploadedFileSize(tempPath + ".temptd_" + timeStamp);
            if (remoteFileSize == -1) {
                KLog.i("cym7", "检测H100上临时安装包文件是否存在请求失败");
                return false;
            } else if (remoteFileSize == 0) {
                KLog.i("cym7", "之前上传的临时文件已经不存在了,需要上传完整的安装包");
                return HSOkHttp.getInstance().upload(tempPath, fileDownLoad, timeStamp, false, false);
            } else {
                KLog.i("cym7", "根据之前上传的位置进行断点续传");
                // Builds the file to send from the byte count already on the device, and the
                // upload passes true as the fourth flag.
                File file = InstallPacFileHelper.generateAimFile(remoteFileSize, fileDownLoad);
                return HSOkHttp.getInstance().upload(tempPath, file, timeStamp, true, false);
            }
        }
        else if(remoteFileSize == fileDownLoad.length()){
            KLog.i("cym7","应该上传的安装包已经完整的存在于设备上");
            return true;
        }else{
            //目标文件不为0 但是安装包不完整，应该覆盖上传
            long timeStamp = System.currentTimeMillis();
            localStorage.setTimeStamp(HSDeviceInfo.CURRENT_SN, timeStamp);
            String tempPath = InstallationPackagePathGenerator.getTemporaryFilePath(uniqueCode, aimFileName);
            KLog.i("cym7","覆盖上传当前安装包");
            // Only this path passes true as the last flag.
            return HSOkHttp.getInstance().upload(tempPath, fileDownLoad, timeStamp, false, true);
        }
    }
}
