/*
 * Sorts a video location string into local, cloud or one of two device-inner kinds, and builds the
 * download URL the inner checks parse. Local paths are recognised by the external-storage prefix.
 * http URLs are split by whether they carry the "&action=download&path=" marker, and marked URLs
 * are further divided by their decoded path. spliceH100URL produces exactly that marked form with
 * the path URL-encoded, so isHInnerVideo, isWInnerVideo and isSurveillanceVideo recognise its
 * output.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.os.Environment;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 此工具包的功能是为了
 * 提供一些是否为三种视频所对应的URL并给予相应的服务.
 */

public class VideoURLUtil {
    /**
     * 该方法用于判断传入的URL是否为本地的视频路径.
     *
     * @param URL 传入的视频URL路径
     * @return true 表示在本地, false表示不在本地.
     */
    public static boolean isLocalVideo(String URL) {
        String localPath = Environment.getExternalStorageDirectory().toString();
        // Plain prefix match on the storage root string, so any path under it counts as local.
        if (URL.startsWith(localPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 该方法是用于判断传入的URL是否为在云端的视频路径.
     * <p/>
     * 此功能逻辑是
     * 1.需满足应该有http
     * 2.需满足不具有&action=download&path=这串字符串.
     *
     * @param URL
     * @return true 表示在云端, false表示不在云端.
     */
    public static boolean isCloudVideo(String URL) {
        // Any http or https URL without the download marker counts as cloud, so a marked URL is
        // never cloud.
        if (URL.startsWith("http") && !URL.contains("&action=download&path=")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHInnerVideo(String URL) {
        if (URL.startsWith("http") && URL.contains("&action=download&path=")) {
            // Only the segment after the marker is decoded. For example,
            // "...&action=download&path=%2Fdrives%2Fdisk_a1%2Fm.mp4" decodes to
            // /drives/disk_a1/m.mp4, which is under /drives/ but not /drives/ssd. That URL returns
            // true here and false from isWInnerVideo.
            String[] results = URL.split("&action=download&path=");
            String unmalformedPath = results[1];
            String malformedPath = null;
            try {
                malformedPath = URLDecoder.decode(unmalformedPath,"UTF-8");
                if (malformedPath.startsWith("/drives/") && !malformedPath.startsWith("/drives/ssd")) {
                    return true;
                } else {
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
    }

    public static boolean isWInnerVideo(String URL) {
        if (URL.startsWith("http") && URL.contains("&action=download&path=")) {
            String[] results = URL.split("&action=download&path=");
            String unmalformedPath = results[1];
            String malformedPath = null;
            try {
                malformedPath = URLDecoder.decode(unmalformedPath,"UTF-8");
                if (malformedPath.startsWith("/drives/ssd")) {
                    return true;
                } else {
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public static String spliceH100URL(Context context, String path) {
        String ip = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100URL = null;
        try {
            // URLEncoder turns slashes into %2F and spaces into +, which URLDecoder in the checks
            // above reverses.
            String encodePath = URLEncoder.encode(path, "UTF-8");
            // The token is read fresh on each call and embedded in the query string.
            H100URL = ip + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + encodePath;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return H100URL;
    }

    //传入IPC视频URL判断是否为IPC录制视频文件
    public static boolean isSurveillanceVideo(Context context, String IPCMediaUrl) {
        KLog.i("zyqsur",IPCMediaUrl);
        String ipcDefaultFolder = context.getString(R.string.ipc_default_folder);
        KLog.i("zyqsur", "String[] folderName = " + ((IPCMediaUrl).split("/")));
        KLog.i("zyqsur","ipcDefaultFolder = "+ipcDefaultFolder);
        // Both prefixes are encoded the same way spliceH100URL encodes paths, so the "path="
        // substring match works against URLs built by that method or in the same encoding.
        String diskA = "/drives/disk_a1"+ipcDefaultFolder;
        String diskB = "/drives/disk_b1"+ipcDefaultFolder;
        try {
            diskA = URLEncoder.encode(diskA,"UTF-8");
            diskB = URLEncoder.encode(diskB,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String Spider_diskA = "path="+diskA;
        String Spider_diskB = "path="+diskB;
        if (IPCMediaUrl.contains(Spider_diskA)) {
            return true;
        } else if(IPCMediaUrl.contains(Spider_diskB)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPath(String pathStr) {
        // Short-circuits in this order; the checks do not overlap, since marked URLs are never
        // cloud and the two inner checks split on /drives/ssd.
        return isLocalVideo(pathStr) || isWInnerVideo(pathStr) || isHInnerVideo(pathStr) || isCloudVideo(pathStr);
    }
}
