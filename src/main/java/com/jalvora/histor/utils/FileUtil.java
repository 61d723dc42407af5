/*
 * Static helpers for file names, local files and the JSON log lines that the feedback report
 * collects. The name helpers build on each other: createNewFileName splits names with
 * getFileNameNoEx, and getMIMEType uses getExtensionName. Every log writer goes through appendLog,
 * which opens its file in append mode for each line and needs mounted external storage, while
 * connErrorInfo fills the fields shared by connect records. Writes to the removable disk go
 * through a DocumentFile found by walking down from the granted tree.
 */
package com.jalvora.histor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * 文件工具: names, extensions, sizes, local file operations and the log files the feedback
 * report collects.
 */
public class FileUtil {

    /** Folder of the feedback/connect error logs, ending with a separator. */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "histor" + File.separator + "Log" + File.separator;

    /**
     * Matches a name that ends in a number in brackets: for "a(3)", group 1 is "a" and group 2 is
     * "3".
     */
    private static final Pattern COPY_SUFFIX = Pattern.compile("^(.*)\\((\\d+)\\)$");

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Text after the last dot, lower-cased; a name without a dot gives "". */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // A trailing dot also gives "". ENGLISH keeps lower-casing the same under every default
        // locale, so "IMG.JPG" gives "jpg".
        if (dot < 0 || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /** Name without its extension: "a.b.jpg" gives "a.b". */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        // dot > 0 keeps whole a name whose only dot is its first character, such as ".nomedia".
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    /** Last segment of a path: "/a/b/c.txt" gives "c.txt". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        // Trailing slashes are removed first, so "/a/b/" gives "b", while "/" alone is returned
        // unchanged.
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 && p.length() > 1 ? p.substring(slash + 1) : p;
    }

    /**
     * The next copy name: "a.jpg" gives "a(1).jpg", "a(1).jpg" gives "a(2).jpg".
     */
    public static String createNewFileName(String fileName) {
        String base = getFileNameNoEx(fileName);
        // ext keeps its dot, so "a.jpg" splits into "a" and ".jpg"; a name without an extension
        // gets the number at its end, so "notes" gives "notes(1)".
        String ext = fileName.length() > base.length() ? fileName.substring(base.length()) : "";
        Matcher m = COPY_SUFFIX.matcher(base);
        if (m.matches()) {
            // Example: "a(9).txt" gives "a(10).txt". A number too long for a long throws
            // NumberFormatException.
            return m.group(1) + "(" + (Long.parseLong(m.group(2)) + 1) + ")" + ext;
        }
        return base + "(1)" + ext;
    }

    /** fileName, or its next copy name, so that no file of that name is in folder. */
    public static String createNewFileName(String folder, String fileName) {
        String name = fileName;
        // The folder is checked only at call time, and each taken name moves on to the next: with
        // a.jpg and a(1).jpg present, the result is a(2).jpg.
        while (new File(folder, name).exists()) {
            name = createNewFileName(name);
        }
        return name;
    }

    public static String getMIMEType(String fileName) {
        String ext = getExtensionName(fileName);
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // A missing extension, or one the platform map does not know, gives the wildcard type.
        return type == null ? "*/*" : type;
    }

    public static String getMimeType(String path) {
        return getMIMEType(getFileName(path));
    }

    /** Bytes free on the storage holding path. */
    public static long getSdAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // A path that StatFs rejects gives 0, the same answer as a full disk.
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Asks the media scanner to index a new file so the gallery shows it. */
    public static void updateGallery(String path) {
        // The scan broadcast goes out through the application context, so no activity is needed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        HSApplication.getContext().sendBroadcast(intent);
    }

    public static String readFileContent(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with a single newline, so the final line break is dropped and
                // \r\n endings become \n. On a read error, the text read so far is returned.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
        } catch (IOException e) {
            KLog.e("FileUtil", "readFileContent: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /** Deletes a folder with everything in it (or a single file). */
    public static void deleteDirectory(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    private static boolean deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a folder that is not empty.
        // listFiles gives null for a plain file, which is then deleted directly. The result
        // reports only the top-level delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            // Only regular files are removed; a folder path is left alone, unlike in
            // deleteDirectory.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static boolean deleteSourceFile(String path) {
        // Returns true only when path itself is gone at the end; a failure below it leaves the
        // folder non-empty, so the top-level delete fails as well.
        return path != null && deleteRecursively(new File(path));
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // Adds up every file below the folder recursively; a folder that listFiles cannot read
        // adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Gives null when the package manager does not know this package; callers in this
            // class then use an empty version.
            return null;
        }
    }

    /**
     * The writable document of a file on the removable disk (the tree the user granted), or
     * null when the file is outside that disk or not there.
     */
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        String root = JalvoraSharedPreference.getInstance().getUpath();
        String treeUri = JalvoraSharedPreference.getInstance().getDiskUri();
        if (file == null || root == null || treeUri == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        // Example: with root "/mnt/usb" and the file "/mnt/usb/DCIM/a.jpg", the walk looks up
        // "DCIM" in the tree root and then "a.jpg" inside it. A file equal to root gives the tree
        // root itself.
        if (!path.startsWith(root)) {
            return null;
        }
        DocumentFile doc = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        for (String part : path.substring(root.length()).split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            // A missing segment makes findFile return null, which either ends the walk here or,
            // for the last segment, becomes the result.
            if (doc == null) {
                return null;
            }
            doc = doc.findFile(part);
        }
        return doc;
    }

    /** Makes folder name inside parent (on the granted disk); null when that fails. */
    public static DocumentFile createDocDirectory(File parent, String name) {
        // Looks up parent on the granted disk first; if parent is outside that disk or any part of
        // its path is missing, nothing is created.
        DocumentFile parentDoc = getDocumentFileIfAllowedToWrite(parent, HSApplication.getContext());
        if (parentDoc == null) {
            return null;
        }
        DocumentFile existing = parentDoc.findFile(name);
        // An existing folder of that name is reused, so two calls give the same folder.
        if (existing != null && existing.isDirectory()) {
            return existing;
        }
        return parentDoc.createDirectory(name);
    }

    /** Writes a response body to fileDir/fileName and gives the file, or null on failure. */
    public static File saveFile(Response response, String fileDir, String fileName) throws IOException {
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // a resumed download (offset=n, n > 0) brings only the rest: it goes after the part already here
            String offset = response.request().url().queryParameter("offset");
            // Without an offset, or with offset=0, the file is truncated and written from the
            // start.
            fos = new FileOutputStream(file, offset != null && !"0".equals(offset));
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // The method either returns the file or throws: read and write errors reach the caller
            // as IOException after both streams are closed.
            return file;
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static Uri getImageContentUri(Context context, File file) {
        return getContentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri getVideoContentUri(Context context, File file) {
        return getContentUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** The media-store uri of a file, added to the store when it is not there yet. */
    private static Uri getContentUri(Context context, File file, Uri table) {
        String path = file.getAbsolutePath();
        // First looks for a media-store row whose _data column is this path and returns its id
        // uri, for example .../images/media/42.
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, "" + cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A file that is neither in the store nor on disk has no uri.
        if (!file.exists()) {
            return null;
        }
        // from Android 10 the media store refuses _data: the app's FileProvider hands the file out
        if (Build.VERSION.SDK_INT >= 29) {
            return FileProvider.getUriForFile(context, "com.jalvora.histor.fileProvider", file);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // Below SDK 29 the file is registered with only its path, and the new row's uri is
        // returned.
        return context.getContentResolver().insert(table, values);
    }

    public static String bean2Json(Object bean) {
        return new Gson().toJson(bean);
    }

    /** A report holding this phone's and the current device's details. */
    public static HSFeedBackBean write2HSFeedBackBean() {
        Context context = HSApplication.getContext();
        HSFeedBackBean bean = new HSFeedBackBean();
        HSFeedBackBean.PhoneInfo phoneInfo = new HSFeedBackBean.PhoneInfo();
        phoneInfo.setUUID(ToolUtils.getUUID(context));
        phoneInfo.setSystemVerion("Android " + Build.VERSION.RELEASE);
        phoneInfo.setPhoneName(Build.MANUFACTURER + " " + Build.MODEL);
        PackageInfo packageInfo = getPackageInfo(context);
        // A missing package info gives an empty app version instead of failing the report.
        phoneInfo.setAppVersion(packageInfo == null ? "" : packageInfo.versionName);
        bean.setPhoneInfo(phoneInfo);
        HSFeedBackBean.DeviceInfo deviceInfo = new HSFeedBackBean.DeviceInfo();
        deviceInfo.setSn(HSDeviceInfo.CURRENT_SN);
        bean.setDeviceInfo(deviceInfo);
        return bean;
    }

    private static String now() {
        // Local time in the default time zone, to the second, used as the time field of every
        // record.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** Appends one JSON line to a log file named for type in folder; nothing without storage. */
    private static void appendLog(String folder, String fileName, String line) {
        // Without mounted external storage the line is dropped silently; a write error is logged
        // and never thrown.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // true opens the file in append mode, so each call adds one line after the earlier
            // ones.
            fos = new FileOutputStream(new File(dir, fileName), true);
            fos.write((line + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            KLog.e("FileUtil", "appendLog: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Fills the fields every connect record shares: the current serial, the channel, the code, the
     * message, the time, the app version and the phone model.
     */
    private static HSFeedBackBean.ConnErrorInfo connErrorInfo(String message, int code, String connectType) {
        HSFeedBackBean.ConnErrorInfo info = new HSFeedBackBean.ConnErrorInfo();
        info.setUid(HSDeviceInfo.CURRENT_SN);
        info.setConnectType(connectType);
        info.setErrorCode(code);
        info.setErrorMsg(message);
        info.setTime(now());
        PackageInfo packageInfo = getPackageInfo(HSApplication.getContext());
        info.setAppVersion(packageInfo == null ? "" : packageInfo.versionName);
        info.setDeviceModel(Build.MODEL);
        return info;
    }

    /** Records a failed connection of the given p2p type and channel (tutk, zenvivio …). */
    public static void ConnectError2File(String message, int p2pType, String connectType) {
        // The p2p type is stored in the record's error code field.
        HSFeedBackBean.ConnErrorInfo info = connErrorInfo(message, p2pType, connectType);
        appendLog(FileConstants.TEST_CONNECT_PATH, ToolUtils.getLogName(RequestConstans.ReportType.CONNERROR), bean2Json(info));
    }

    /** Records a remote-channel connect/break event. */
    public static void MqttError2File(String message, int code, RequestConstans.ReportType type, String connectType, String logType) {
        // Writes the same record with a ping time of 0.
        MqttError2File(message, code, 0, type, connectType, logType);
    }

    public static void MqttError2File(String message, int code, int pingTime, RequestConstans.ReportType type,
                                      String connectType, String logType) {
        HSFeedBackBean.ConnErrorInfo info = connErrorInfo(message, code, connectType);
        info.setConnectLogType(logType);
        info.setPingTime(pingTime);
        info.setErrorType(type.name());
        // The ReportType name is stored as the error type and also picks the log file name.
        appendLog(FileConstants.MQTT_ERROR_PATH, ToolUtils.getLogName(type), bean2Json(info));
    }

    /**
     * Writes the report of a connect error. With toFeedback the report goes to
     * LOG_PATH/FeedBackError.log (sent with the feedback form); with toConnError it goes into
     * the connect-error folder.
     */
    public static void saveConnectError2File(String errorCode, boolean toFeedback, boolean toConnError) {
        HSFeedBackBean bean = write2HSFeedBackBean();
        if (errorCode != null) {
            // Example: "1004" becomes code 1004, while a non-numeric code such as "E12" is kept as
            // the message with code 0. A null code gives a report without connect info.
            HSFeedBackBean.ConnErrorInfo info = connErrorInfo(errorCode, parseInt(errorCode), HSApplication.CONNECT_MODE);
            bean.setConnErrorInfo(info);
        }
        String json = bean2Json(bean);
        if (toFeedback) {
            // The old file is deleted first, so FeedBackError.log holds only the newest report.
            File old = new File(LOG_PATH + "FeedBackError.log");
            old.delete();
            appendLog(LOG_PATH, "FeedBackError.log", json);
        }
        if (toConnError) {
            appendLog(FileConstants.CONN_ERROR_PATH, ToolUtils.getLogName(RequestConstans.ReportType.CONNERROR), json);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Records whether restarting the remote channel repaired it ("1") or not ("0"). */
    public static void writeRepair2File(String result) {
        // Writes a plain text line rather than JSON: the time, the serial and the result.
        appendLog(FileConstants.ZENVIVIO_REPAIR_PATH, ToolUtils.getLogName(RequestConstans.ReportType.ZENVIVIO_REPAIR),
                now() + " " + HSDeviceInfo.CURRENT_SN + " " + result);
    }

    public static void writeConent2File(Object content, String folder, RequestConstans.ReportType type) {
        // Strings are written as they are and anything else is turned into JSON, so a String is
        // not quoted.
        String line = content instanceof String ? (String) content : bean2Json(content);
        appendLog(folder, ToolUtils.getLogName(type), line);
    }

    public static void writeRequireFail2File(HSFeedBackBean.RequireFailInfo info) {
        // Each record kind has its own folder and takes its file name from its ReportType.
        writeConent2File(info, FileConstants.MQTT_REQUIRE_FAIL_PATH, RequestConstans.ReportType.MQTT_REQUIRE_FAIL);
    }

    public static void writeSpeed2File(HSFeedBackBean.SpeedInfo info) {
        writeConent2File(info, FileConstants.MQTT_SPEED_PATH, RequestConstans.ReportType.MQTT_SPEED);
    }
}
