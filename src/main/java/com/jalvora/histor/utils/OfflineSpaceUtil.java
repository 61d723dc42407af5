/*
 * Both public download methods end in download. It checks that a network is present and that the
 * Wi-Fi-only setting allows it, then hands the items to HSH100DBTransferDownloadManager.saveData.
 * isHasSpace is a separate check that shows its own toast when storage runs short.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;

import java.io.File;
import java.util.List;

/**
 * Downloads selected device files to the phone, into the photo album folder or into the
 * "downloaded" (offline) space, as tasks of the transfer list. Message 9900 then tells the screen
 * to leave its selection mode.
 */
public class OfflineSpaceUtil {

    public static final int MSG_QUIT_EDIT = 9900;

    /** Enough free phone storage for size bytes; otherwise the user is told so. */
    public static boolean isHasSpace(Context context, long size) {
        // What counts is the free space on the external storage root.
        if (FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath()) >= size) {
            return true;
        }
        ToastUtil.showShortToast(R.string.copy_fail_no_free);
        return false;
    }

    /** Queues the downloads into savePath (the album folder). */
    public static void h100DownloadToMobile(Context context, List<HSFileItemForOperation> items, Object unused,
                                            String savePath, Handler handler) {
        download(context, items, savePath, handler);
    }

    /** Queues the downloads into the offline (downloaded files) space. */
    public static void h100DownloadToOfflineSpace(Context context, List<HSFileItemForOperation> items, Handler handler) {
        File dir = new File(HSApplication.OFFLINE_SPACE);
        // The offline folder is created before any task points into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        download(context, items, HSApplication.OFFLINE_SPACE, handler);
    }

    private static void download(Context context, List<HSFileItemForOperation> items, String savePath, Handler handler) {
        // A null or empty selection does nothing: no toast and no quit message, so the screen
        // stays in selection mode.
        if (items == null || items.isEmpty()) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network stops here with a request-failed toast, before anything is queued.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            ToastUtil.showShortToast(R.string.request_fail);
            return;
        }
        // with "Wi-Fi only" set, nothing is downloaded over mobile data
        if (SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload()
                && info.getType() != ConnectivityManager.TYPE_WIFI) {
            ToastUtil.showShortToast(R.string.no_wifi_tip1);
            return;
        }
        // saveData joins the folder and the file name as given
        new HSH100DBTransferDownloadManager().saveData(context, items, savePath + "/");
        // The toast says the tasks were added; the downloads themselves run later in the transfer
        // list.
        ToastUtil.showShortToast(R.string.add_task_tip);
        if (handler != null) {
            // Sent only after queuing, so a refused download leaves the selection as it was.
            handler.sendEmptyMessage(MSG_QUIT_EDIT);
        }
    }
}
