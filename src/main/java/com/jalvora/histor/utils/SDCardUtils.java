/*
 * Finds writable storage paths and probes for an SD card. getExtSDCardPaths joins the primary
 * external storage directory with mount points parsed from the output of the mount command. The
 * other methods reach hidden StorageManager, VolumeInfo and DiskInfo members through reflection,
 * so where those members are absent they log the exception and fall back to their default result.
 * getAllPath supplies the volume list that isExitSD walks, while getSdUuid fetches the same list
 * itself.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SDCardUtils {
    private SDCardUtils() {
    }

    /**
     * 获取SDCard的目录路径功能
     * @return
     */
    public static List<String> getExtSDCardPaths() {
        // The primary external directory comes first if it qualifies, then mount points in the
        // order mount prints them.
        List<String> sTeam = new ArrayList<String>();
        String sExtVolumeStateString = Environment.getExternalStorageState();
        File sExtDirFile = Environment.getExternalStorageDirectory();
        //如果外置SD卡是存在的话，添加进外置SD卡的路径
        if (sExtVolumeStateString.equals(Environment.MEDIA_MOUNTED)
                && sExtDirFile.exists() && sExtDirFile.isDirectory()
                && sExtDirFile.canWrite()) {
            sTeam.add(sExtDirFile.getAbsolutePath());
        }

        String sLineStr;
        try {
            // Runs the shell mount command and reads its stdout line by line; an IOException keeps
            // the paths gathered so far and the list is still returned.
            Process sProcess = Runtime.getRuntime().exec("mount");
            InputStream sInputStream = sProcess.getInputStream();
            InputStreamReader sInputStreamReader = new InputStreamReader(sInputStream);
            BufferedReader sBufferedReader = new BufferedReader(sInputStreamReader);
            while ((sLineStr = sBufferedReader.readLine()) != null) {
                KLog.e("SDCardScanner" + sLineStr);
                // 这里只是列出因为扫描的木目录过多，限定了那些是从sdcard进行的mount动作，原理是包含fat就可以，至于是否能读写，是其他的方法进行的判定。高版本中该方式显然不适合内部存储一块的多个文件系统的。
                if ((sLineStr.contains("fat") || sLineStr.contains("fuse") || sLineStr
                        .contains("storage"))
                        && !sLineStr.contains("secure") && !sLineStr.contains("asec")
                        && !sLineStr.contains("firmware") && !sLineStr.contains("shell")
                        && !sLineStr.contains("obb") && !sLineStr.contains("legacy") && !sLineStr.contains("data")) {
                    // The mount point is the second space-separated field, so "/dev/fuse
                    // /storage/1234 fuse rw" yields "/storage/1234"; lines with fewer than two
                    // fields are skipped.
                    String[] sStrings = sLineStr.split(" ");
                    if (1 < sStrings.length) {
                        String str = sStrings[1];
                        if (str.contains("/") && !str.contains("data") && !str.contains("Data")) {
                            File sMountFile = new File(str);
                            // The path must be an existing writable directory and differ from the
                            // primary external directory, which was already added; no other
                            // repeats are filtered, so a mount point printed twice is added twice.
                            if (sMountFile.exists() && sMountFile.isDirectory()
                                    && sMountFile.canWrite()
                                    && !str.equals(sExtDirFile.getAbsolutePath())) {
                                sTeam.add(str);
                            }
                        }
                    }
                }
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return sTeam;
    }

    /**
     * Looks up hidden StorageManager.getVolumeList plus StorageVolume and DiskInfo methods by
     * reflection, then reads path, removability, uuid, SD flag and state for each volume; every
     * lookup must succeed before the loop starts, and any exception, including one thrown through
     * invoke, ends the scan in the catch block.
     */
    private void getStoragePath(Context context){
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumeListMethod = null;
        try {
            getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            Class<?> StorageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Class<?> clazz = Class.forName("android.os.storage.DiskInfo");
            Method getPath = StorageVolumeClazz.getMethod("getPath");
            Method isRemovable = StorageVolumeClazz.getMethod("isRemovable");
            Method getUuidMethod = StorageVolumeClazz.getMethod("getUuid");

            Method isSdMethod = clazz.getMethod("isSd");

            Method getState = null;
            // getState is only looked up above API 19; if it is missing there, it stays null and
            // the loop uses the fallback below.
            if(Build.VERSION.SDK_INT > 19){
                try{
                    getState = StorageVolumeClazz.getMethod("getState");
                } catch ( NoSuchMethodException e ) {
                    e.printStackTrace();
                }
            }

            Object result = getVolumeListMethod.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {

                Object storageVolumeElement =  Array.get(result, i);

                String path = (String) getPath.invoke(storageVolumeElement);

                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                String uuid = (String) getUuidMethod.invoke(storageVolumeElement);
                boolean isSdCard = (Boolean) isSdMethod.invoke(storageVolumeElement);

                String state = null;
                if (getState != null) {
                    state = (String) getState.invoke(storageVolumeElement);
                }else{
                    // Fallback when getState is null: API 19 and up asks Environment for the state
                    // of the volume path, while below 19 only removable volumes get a state,
                    // through EnvironmentCompat, and the rest keep null.
                    if (Build.VERSION.SDK_INT >= 19) {
                        state = Environment.getStorageState(new File(path));
                    } else {
                        if (removable) {
                            state = EnvironmentCompat.getStorageState(new File(path));
                        }
                        Log.e("video_record","externalStorageDirectory=="+Environment.getExternalStorageDirectory());
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of the hidden StorageManager.getVolumes call as an unchecked list, or
     * null when the lookup or the call throws.
     */
    private static List<Object> getAllPath(Context context){
        List<Object> list = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getVolumes");
            list = (List<Object>) method.invoke(storageManager);
            return list;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Walks the volumes from getAllPath and stops at the first whose DiskInfo reports isSd;
     * volumes without a disk are skipped, and a null list or any of the four caught reflection
     * exceptions leaves the result false.
     */
    public static boolean isExitSD(Context context){
        boolean flag = false;

        try {
            Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            Method isSdMethod = diskInfoClass.getMethod("isSd");
            List<Object> list = getAllPath(context);
            if (list != null) {
                for (Object volume : list) {
                    final Object disk = getDiskMethod.invoke(volume);
                    if (null != disk) {
                       // flag is overwritten for each disk, but the break on true means it ends
                       // true only when an SD disk was found.
                       flag =(Boolean) isSdMethod.invoke(disk);
                       if(flag){
                           break;
                       }
                    }
                }
            }
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        } catch ( ClassNotFoundException e ) {
            e.printStackTrace();
        } catch ( InvocationTargetException e ) {
            e.printStackTrace();
        } catch ( IllegalAccessException e ) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns the filesystem uuid of the first volume that has a path and whose disk reports isSd,
     * or null when none does or one of the caught reflection exceptions occurs.
     */
    public static String getSdUuid(Context context) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumesMethod = StorageManager.class.getMethod("getVolumes");

            Method getDisksMethod = StorageManager.class.getMethod("getDisks");
            Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            Method getPathMethod = volumeInfoClass.getMethod("getPath");
            Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            Method getFsUuidMethod = volumeInfoClass.getMethod("getFsUuid");
            Method getMountUserIdMethod = volumeInfoClass.getMethod("getMountUserId");
            Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");
            Method isSdMethod = diskInfoClass.getMethod("isSd");
            Method isUsbMethod = diskInfoClass.getMethod("isUsb");
            // VolumeInfo.getPath is cast to File here, while getStoragePath casts
            // StorageVolume.getPath to String.
            List<Object> volumes = (List<Object>) getVolumesMethod.invoke(storageManager);
            for (Object volume : volumes) {
                final File path = (File) getPathMethod.invoke(volume);
                final String uuid = (String) getFsUuidMethod.invoke(volume);
                // The Object from invoke is unboxed straight to int by this cast.
                final int mountUserId = (int) getMountUserIdMethod.invoke(volume);
                Log.e("video_record", "file=" + path);
                Log.e("video_record", "test23: Uuid  =  " + uuid + "  mountUserId = " + mountUserId);
                // Volumes with no path are skipped before their disk is read, so they can never
                // supply the uuid.
                if (path == null) {
                    continue;
                }
                final Object disk = getDiskMethod.invoke(volume);
                if (null != disk) {
                    boolean isSd = (Boolean) isSdMethod.invoke(disk);
                    boolean isUsb = (boolean) isUsbMethod.invoke(disk);
                    if (isSd) {
                        return uuid;
                    } else {
                        Log.e("video_record", " isSd = " + isSd + "  isUsb = " + isUsb);
                    }
                } else {
                    Log.e("video_record", "diskInfo == null:true");
                }
            }
            Log.e("video_record", "888888888888888888888888888888888");
            // Reached only when no SD volume was found; the disk list is fetched just to log its
            // size before falling through to null.
            List<Object> disks = (List<Object>) getDisksMethod.invoke(storageManager);
            Log.e("video_record", "disks.size()=" + disks.size());
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        } catch ( ClassNotFoundException e ) {
            e.printStackTrace();
        } catch ( InvocationTargetException e ) {
            e.printStackTrace();
        } catch ( IllegalAccessException e ) {
            e.printStackTrace();
        }

        return null;
    }
}
