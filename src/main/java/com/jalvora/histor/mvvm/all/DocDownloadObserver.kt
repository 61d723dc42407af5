/*
 * Observes the docMessage LiveData of the files view model, which carries the messages for a
 * document being downloaded to open it. The messages act on the fragment's shared
 * docDownloadDialog: progress updates the dialog and wires its cancel button, completion dismisses
 * it and launches a viewer, and failure either shows the error in the dialog or, when the login
 * expired, passes to the app's failure handling.
 */
package com.jalvora.histor.mvvm.all

import android.os.Message
import androidx.lifecycle.Observer
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.R
import com.jalvora.histor.utils.HSFileUtil
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.HSH100Util

/**
 * Follows the download of a document that is opened in place (FileItemsViewModel.docMessage):
 * 102 progress (the dialog's cancel then also stops the transfer), 101 done (the file opens),
 * 103 failed (-1118: the login ran out).
 */
class DocDownloadObserver(val fragment: HSFileItemsFragment) : Observer<Message> {
    override fun onChanged(msg: Message?) {
        // Nothing is done once the fragment is detached, because every branch touches the
        // fragment's dialog, strings or activity.
        if (msg == null || !fragment.isAdded) return
        when (msg.what) {
            102 -> {
                // A new listener is set on every progress message, so the cancel button always
                // acts on this download.
                fragment.docDownloadDialog.setCancelBtnListener(DocDownloadCancelListener(this))
                fragment.docDownloadDialog.updateDownloadProgress(msg.arg1)
            }
            101 -> {
                fragment.docDownloadDialog.dismiss()
                // The downloaded copy opens in an app of the phone that can show it.
                try {
                    // msg.obj is the local path of the downloaded copy. With no app able to open
                    // it, startActivity throws, and the toast below shows instead.
                    fragment.startActivity(HSFileUtil.openFile(HSApplication.getContext(), msg.obj as String, true))
                } catch (e: Exception) {
                    ToastUtil.showLongToast(fragment.getString(R.string.no_app_to_open_file))
                }
            }
            103 -> {
                // For -1118 the dialog is closed and the expired login is handled by HSH100Util;
                // any other code leaves the dialog open showing the error.
                if (msg.arg1 == -1118) {
                    fragment.docDownloadDialog.dismiss()
                    HSH100Util.responseFailureProc(fragment.activity, "-1118")
                } else {
                    fragment.docDownloadDialog.downloadError()
                }
            }
        }
    }
}
