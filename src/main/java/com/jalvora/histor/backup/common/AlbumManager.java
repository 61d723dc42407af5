/*
 * Keeps the chosen photo albums for the current device and user as a JSON list inside the type-0
 * BackupInfo row, read and written through HSHBackupDao. savesSelectAlbums writes the list and
 * inserts a row when none exists, and getSelectAlbums reads it back. When nothing is stored yet,
 * getSelectAlbums picks a default camera folder, saves it through savesSelectAlbums and then
 * returns it. Both methods need a current device.
 */
package com.jalvora.histor.backup.common;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.AlbumInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.HSEventManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册管理器
 */
public class AlbumManager {
    final String TAG = getClass().getSimpleName();
    public static AlbumManager mInstance;

    /**
     * Lazily creates the shared instance with a check, a lock on HSEventManager.class and a second
     * check, so two threads racing here still build one instance.
     */
    public static AlbumManager getInstance() {
        if (mInstance == null) {
            synchronized (HSEventManager.class) {
                if (mInstance == null) {
                    mInstance = new AlbumManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Does nothing when no device is current. Otherwise the row is keyed by serial number, user
     * name and type 0, and an existing row keeps its other fields and only has its album JSON
     * replaced.
     */
    public void savesSelectAlbums(List<AlbumInfo> albums) {

        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device == null) {
            return;
        }
        String deviceSerialNum = device.getSn();
        String user = device.getUserName();

        BackupInfo info = HSHBackupDao.getInstance().query(deviceSerialNum,user, 0);
        Gson gson = new Gson();
        String albumString = gson.toJson(albums);
        if (info == null) {
            info = new BackupInfo();
            info.setType(0);
            info.setSlect_albums(albumString);
            info.setDeviceSerialNum(deviceSerialNum);
            info.setUser(user);
            info.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
            HSHBackupDao.getInstance().add(info);
        } else {
            info.setSlect_albums(albumString);
            HSHBackupDao.getInstance().update(info);
        }

    }

    /**
     * Returns an empty list when there is no current device, or when nothing is saved and no
     * default folder exists; otherwise it returns the parsed stored list.
     */
    public ArrayList<AlbumInfo> getSelectAlbums() {
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device == null) {
            return albums;
        }
        String user = device.getUserName();
        String deviceSerialNum = device.getSn();
        BackupInfo info = HSHBackupDao.getInstance().query(deviceSerialNum,user, 0);
        String albumString = null;
        if (info == null) {
            info = new BackupInfo();
        } else {
            albumString = info.getSlect_albums();
        }

        String path = Environment.getExternalStorageDirectory().toString();
        String buckeName = "Camera";
        String buckeId = path + "/DCIM/Camera";
        File directory = new File(buckeId);

        // When DCIM/Camera is missing, vivo devices fall back to a top-level 相机 folder and Meizu
        // devices to DCIM itself. Other brands keep the Camera path, which then fails the exists
        // check below.
        if (!directory.exists()) {
            String brand = Build.BRAND;
            //vivo相册位置
            if (brand.equals("vivo")) {
                buckeName = "相机";
                buckeId = path + "/" + "相机";
            } else if (brand.equals("Meizu")) {
                buckeName = "DCIM";
                buckeId = path + "/DCIM";
            }

            directory = new File(buckeId);
        }

        // The album id is the hash code of the lowercased folder path, turned into a string so it
        // can be compared with MediaStore bucket_id values.
        String id = String.valueOf(buckeId.toLowerCase().hashCode());
        if (ToolUtils.isEmpty(albumString)) {
            if (!ToolUtils.isEmpty(id) && directory.exists()) {
                AlbumInfo album = new AlbumInfo();
                album.setBucketId(id);

                album.setBucketName(buckeName);
                albums.add(album);
                info.setDeviceSerialNum(deviceSerialNum);
                info.setUser(user);
                Gson gson = new Gson();
                albumString = gson.toJson(albums);
                info.setSlect_albums(albumString);
                // 默认将Camera相册返回给用户并保存在数据库中
                AlbumManager.getInstance().savesSelectAlbums(albums);

            } else {
                Log.d(TAG, "not found"+"  "+buckeId);

            }

        }
        // Gson builds an ArrayList for a List target, which the cast relies on.
        if (!ToolUtils.isEmpty(albumString)) {
            Type type = new TypeToken<List<AlbumInfo>>() {
            }.getType();
            Gson gson = new Gson();
            albums = (ArrayList<AlbumInfo>) gson.fromJson(albumString, type);
        }
        return albums;
    }


}
