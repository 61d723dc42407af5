/*
 * Lists each app-specific external files folder the system reports and keeps the mounted ones.
 * Each is cut back to its volume root and measured with StatFs.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.jalvora.histor.bean.StorageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's storages: the internal shared storage ("in_sd") first, then each mounted
 * removable card ("out_sd"), with their sizes in bytes.
 */
public class StoreageHelper {

    public static List<StorageBean> getStorageData(Context context) {
        List<StorageBean> list = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            // An entry is null for a volume that is not available.
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            // the app folder lies at <root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            // Example: "/storage/emulated/0/Android/data/x/files" gives root
            // "/storage/emulated/0"; a path without that segment is used whole.
            int app = path.indexOf("/Android/data/");
            String root = app > 0 ? path.substring(0, app) : path;
            StorageBean bean = new StorageBean();
            bean.setPath(root);
            // The type comes from the position, so when the first entry is skipped no "in_sd"
            // entry appears.
            bean.setStorageType(i == 0 ? "in_sd" : "out_sd");
            try {
                StatFs stat = new StatFs(root);
                bean.setTotalSize(stat.getTotalBytes());
                bean.setAvailableSize(stat.getAvailableBytes());
            } catch (IllegalArgumentException e) {
                // StatFs throws IllegalArgumentException for a path it cannot read; that volume is
                // left out.
                continue;
            }
            list.add(bean);
        }
        return list;
    }
}
