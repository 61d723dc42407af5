/*
 * Static helpers for local files: size text, recursive folder sizes, view intents for other apps,
 * mapping shared uris back to file paths, and wrapping a path in an operation item. The size
 * formatters all funnel into formatFromSizeByByte.
 */
package com.jalvora.histor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具: size texts, opening a local file in another app, and local paths from shared uris.
 */
public class HSFileUtil {

    /**
     * The unit index is the number of divisions by 1024; PB is the last, so anything larger stays
     * in PB with a bigger number.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * Bytes as text: below 1 KB in whole bytes ("512B"), above with two decimals in the largest
     * unit that keeps the value at least 1 ("1.50KB", "2.00GB").
     */
    public static String formatFromSizeByByte(long size) {
        if (size < 1024) {
            // Negative sizes are clamped to "0B".
            return Math.max(size, 0) + UNITS[0];
        }
        double value = size;
        int unit = 0;
        // E.g. 1536 becomes 1.5 after one division, giving "1.50KB"; 3221225472 becomes 3.0 after
        // three, giving "3.00GB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the phone's language.
        return String.format(Locale.ENGLISH, "%.2f%s", value, UNITS[unit]);
    }

    /** Storage, transfer and speed sizes in bytes, same text as formatFromSizeByByte. */
    public static String formatFromSize(long size) {
        return formatFromSizeByByte(size);
    }

    /** Cloud sizes are given in kilobytes. */
    public static String formatEZCLoudFromSize(long sizeInKb) {
        // E.g. 2048 KB is 2097152 bytes, giving "2.00MB".
        return formatFromSizeByByte(sizeInKb * 1024);
    }

    /** Total bytes of the files under dir. */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file counts its own length, which ends the recursion.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be listed, so that folder then adds 0.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * A view intent for a local file, typed by its extension. With grantRead the file is handed
     * over through the app's file provider with read permission.
     */
    public static Intent openFile(Context context, String path, boolean grantRead) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (grantRead) {
            // The authority must match a file provider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.jalvora.histor.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, FileUtil.getMIMEType(file.getName()));
        return intent;
    }

    /** Local path of a shared uri (file, media or document uri), or null. */
    public static String uri2Path(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids look like "primary:Download/a.txt"; only the primary volume maps to a
            // path, giving the external storage dir + "/Download/a.txt". Any other volume gives
            // null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        Cursor cursor = null;
        try {
            // For other content uris, the provider is asked for its DATA column; a provider that
            // lacks it, returns no row or throws gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** An operation item for an existing local file, or null when there is none. */
    public static HSFileItemForOperation localPath2FileItemForOperation(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFileName(file.getName());
        fileItem.setFilePath(file.getAbsolutePath());
        fileItem.setDirectory(file.isDirectory());
        fileItem.setModifyDate(file.lastModified());
        // Folders get size -1 and the extension "folder" in place of a file size and extension.
        fileItem.setFileSize(file.isDirectory() ? -1 : file.length());
        fileItem.setExtraName(file.isDirectory() ? "folder" : FileUtil.getExtensionName(file.getName()));
        HSFileItemForOperation item = new HSFileItemForOperation();
        item.setFileItem(fileItem);
        return item;
    }
}
