/*
 * Streams an OkHttp response body into a file in 64 KB chunks. It appends when the server answered
 * 206, overwrites otherwise, and always closes the response. The four-argument download wraps this
 * and returns null when a known expected length differs from the file's final size; stamp only
 * labels the log line.
 */
package com.jalvora.histor.h100.firwareupgrade.update;

import com.jalvora.histor.h100.firwareupgrade.update.interfaces.IFileDownloader;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Writes a firmware package download to its local file: a partial reply (206) is added to what
 * is already there, a whole reply replaces it.
 */
public class FileDownloader implements IFileDownloader {

    @Override
    public File download(long stamp, long fileLen, Response response, File fullName) {
        File file = download(response, fullName);
        // A fileLen of 0 or less skips the check. The comparison uses the whole file's length, so
        // appended parts count together: a file that ends with 900 of 1000 bytes returns null.
        if (file != null && fileLen > 0 && file.length() != fileLen) {
            KLog.e("FileDownloader", "download " + stamp + ": got " + file.length() + " of " + fileLen);
            return null;
        }
        return file;
    }

    @Override
    public File download(Response response, File fullName) {
        // HTTP 206 Partial Content answers a range request, so its bytes continue the existing
        // file instead of replacing it.
        boolean append = response.code() == 206;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (fullName.getParentFile() != null) {
                fullName.getParentFile().mkdirs();
            }
            in = response.body().byteStream();
            out = new FileOutputStream(fullName, append);
            byte[] buf = new byte[64 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            return fullName;
        } catch (IOException e) {
            KLog.e("FileDownloader", "download: " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            // Closed in finally so the response is released on success and on failure alike.
            response.close();
        }
    }
}
