/*
 * Copies the tail of a downloaded package, from a byte offset to its end, into a file of the same
 * name in the temp upload folder, so that a resumed upload can send only the bytes the device is
 * missing. Both methods delete any earlier file at that path and create its parent folders. They
 * then seek a read-only RandomAccessFile to the offset and stream the rest through a 1024-byte
 * buffer. Each returns the new file, or null after printing an IOException. The uploader calls
 * generateAimFile with the byte count the device already holds.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import com.socks.library.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstallPacFileHelper {

    /**
     * Example: a 5000-byte download with startPosition 3000 yields a 2000-byte file at
     * getPartTempFilePath(download name).
     */
    public static File generateAimFile(long startPosition,File filedDownload) {
        File file = new File(InstallationPackagePathGenerator.getPartTempFilePath(filedDownload.getName()));
        if (file.exists()) {
            file.delete();
        }

        file.getParentFile().mkdirs();
        BufferedOutputStream bufferedOutputStream = null;
        RandomAccessFile srcFile = null;
        try {
            file.createNewFile();
            srcFile = new RandomAccessFile(filedDownload, "r");
            // Seeking past the end is allowed, and the first read then returns -1, so an offset
            // beyond the file length gives an empty file.
            srcFile.seek(startPosition);
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
            byte[] buff = new byte[1024];

            int read;
            while ((read = srcFile.read(buff)) != -1) {
                bufferedOutputStream.write(buff, 0, read);
            }
            bufferedOutputStream.close();
            srcFile.close();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static File test(long startPosition, File source) {
        File target = new File(InstallationPackagePathGenerator.getPartTempFilePath(source.getName()));
        if (target.exists()) {
            target.delete();
        }

        target.getParentFile().mkdirs();
        BufferedOutputStream bufferedOutputStream = null;
        RandomAccessFile srcFile = null;
        // Bytes from the offset to the current end of the source; this is negative if
        // startPosition is past the end.
        long len = source.length() - startPosition;
        try {
            target.createNewFile();
            srcFile = new RandomAccessFile(source, "r");
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(target));
            srcFile.seek(startPosition);
            byte[] buff = new byte[1024];
            // bytes still to copy from the start position to the end of the source
            long totalStorage = len;
            int len2;
            while (-1 != (len2 = srcFile.read(buff))) {
                // left goes negative only when a read returns more than the remaining count; then
                // only totalStorage bytes are written and the loop stops, e.g. 300 remaining and
                // 1024 read writes 300.
                long left = totalStorage - len2;
                if (left < 0) {
                    bufferedOutputStream.write(buff,0,(int) totalStorage);
                    break;
                } else {
                    bufferedOutputStream.write(buff, 0, len2);
                    KLog.i("jwz_len",len2);
                    totalStorage = left;
                }
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Runs on success and on failure alike, so both streams are closed before the file or
            // null is returned.
            try {
                if(srcFile != null) srcFile.close();
                if(bufferedOutputStream!= null) bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
