/*
 * Builds the paths used by the package flow. The local package path is a hidden folder on external
 * storage plus a per-code subfolder. The part file for resumed uploads sits flat in that hidden
 * folder. The remote path on the device is "code/name", URL-encoded. The formal and temporary
 * remote paths are the same string, so the device is always queried and written at one location.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import android.os.Environment;

import com.jalvora.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InstallationPackagePathGenerator {
    private static final String basePath = Environment.getExternalStorageDirectory().getPath() + "/histor/.tempUploadFile/";
    private static final String installationPackageName = HSFirwareUpgradeUtil.UpgradePackageName;
    //本地存储路径

    public static String getInstallPacLocalStoragePath(String uniqueCode){
        // Null or empty codes give null, which URLFileFetcher treats as a failed fetch.
        if(uniqueCode == null || uniqueCode.equals(""))
            return null;
        String localStoragePath = basePath + uniqueCode + "/" + installationPackageName;
        return localStoragePath;
    }

    public static String getPartTempFilePath(String filedDownloadName){
        // There is no per-code subfolder here, so downloads with the same file name share one part
        // file.
        return Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + filedDownloadName;
    }

    //上传到H100的路径
    //正式文件的路径
    public static String getFormalFilePath(String uniqueCode,String installPackageName){
        String formalFile = uniqueCode + "/" + installPackageName;
        try {
            // The slash is encoded too, so "abc/x.bin" becomes "abc%2Fx.bin" and the path travels
            // as a single token.
            formalFile = URLEncoder.encode(formalFile,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            formalFile = "";
        }
        return formalFile;
    }
    //临时文件的路径
    public static String getTemporaryFilePath(String uniqueCode,String installPackageName){
        return getFormalFilePath(uniqueCode, installPackageName);
    }
}
