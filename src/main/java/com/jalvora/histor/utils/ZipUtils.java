/*
 * Zips every listed picture that is a regular file into one archive at zipPath, creating its
 * parent folders first. Each file becomes an entry named by its bare file name and is copied
 * through one 8 KB buffer. Any IOException is logged and ends the zip where it happened, and the
 * archive is still closed. A missing or non-regular path is skipped silently.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.feedback.bean.FeedbackPictureBean;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the feedback log and the picked pictures into one file.
 */
public class ZipUtils {

    public static void compressFeedbackPictures(String zipPath, List<FeedbackPictureBean> files) {
        ZipOutputStream zos = null;
        try {
            File zip = new File(zipPath);
            if (zip.getParentFile() != null) {
                zip.getParentFile().mkdirs();
            }
            zos = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buf = new byte[8192];
            for (FeedbackPictureBean bean : files) {
                File file = new File(bean.getPath());
                if (!file.isFile()) {
                    // Paths that are not regular files, such as directories or missing files, get
                    // no entry, so the zip may hold fewer entries than the list.
                    continue;
                }
                // Entries are named by file name only, so two pictures with the same name in
                // different folders make putNextEntry throw. The IOException handler then stops
                // the whole zip at that point.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    // The input is closed even when a read or write fails, before the failure
                    // reaches the outer handler.
                    in.close();
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            KLog.e("ZipUtils", "compressFeedbackPictures: " + e.getMessage());
        } finally {
            if (zos != null) {
                try {
                    // Closing writes the zip's central directory, so an archive is only complete
                    // after this runs.
                    zos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
