/*
 * Turns a JSON file-status reply from a vault file operation into a dialog on the fragment's
 * shared restoreDiaog builder. It reads file_status, source and dest, then chooses the message and
 * buttons by status code. Each button gets a listener built from this callback, with dest or
 * source added for the conflict cases. Status codes not listed show nothing, and a failed request
 * leaves edit mode instead.
 */
package com.jalvora.histor.mvvm.all

import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.interfaces.Callback
import com.jalvora.histor.ui.view.CustomDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * 处理保险箱文件操作返回的文件相关错误
 */
class SendFileErrorStatusCallback(val fragment: HSFileItemsFragment, val hsFileItemForOperation: HSFileItemForOperation) : Callback<Any> {
    override fun onSuccess(bean: Any) {
        // A result that is not a JSONObject is ignored and no dialog appears.
        if (bean is JSONObject) {
            try {
                // getInt and getString throw JSONException when a key is missing; the catch below
                // then skips the dialog entirely.
                val file_status = bean.getInt("file_status")
                val source = bean.getString("source")
                val dest = bean.getString("dest")
                // The builder is created once and then reused across replies, which is why the
                // cancel listener and cancelable flag are set again on every call.
                if (fragment.restoreDiaog == null) {
                    fragment.restoreDiaog = CustomDialog.Builder(fragment.activity)
                }
                fragment.restoreDiaog!!.setCancelListener(FileErrorCancelListener(this))
                fragment.restoreDiaog!!.setCancleAble(true)
                // Codes 101 to 106 differ only by disk number and by which listener the button
                // gets.
                when (file_status) {
                    101, 103, 105 -> { //主硬盘空间不足
                        fragment.restoreDiaog!!
                                .setMessage(String.format(fragment.activity!!.getString(R.string.protect_file_not_enough_sapce),"1"))
                                .setPositiveButton(fragment.activity!!.getString(R.string.known_all_data_on_disk), FileErrorIgnoreListener(this))
                                .create().show()
                    }
                    // Same message as the first-disk case with "2", but the button uses the
                    // dismiss listener instead of the ignore listener.
                    102, 104, 106 -> { //第二硬盘空间不足
                        fragment.restoreDiaog!!
                                .setMessage(String.format(fragment.activity!!.getString(R.string.protect_file_not_enough_sapce),"2"))
                                .setPositiveButton(fragment.activity!!.getString(R.string.known_all_data_on_disk), FileErrorDismissListener(this))
                                .create().show()
                    }
                    // The message shows only the last segment of source, e.g. "/a/b/c.txt" gives
                    // "c.txt"; a source with no "/" is shown whole, since lastIndexOf returns -1
                    // and substring starts at 0.
                    107 -> { //主硬盘存在相同的文件或文件夹
                        fragment.restoreDiaog!!
                                .setMessage(String.format(fragment.activity!!.getString(R.string.protect_file_restore_tip), "1", source.substring(source.lastIndexOf("/") + 1)))
                                .setNegativeButton(fragment.activity!!.getString(R.string.protect_file_restore_rename_combin), ProtectMergeListener(this, dest))
                                .setPositiveButton(R.string.rename, FileErrorRenameListener(this))
                                .create().show()
                    }
                    // For the second disk, merge still gets dest, but rename also receives source,
                    // unlike the first-disk rename.
                    108 -> { //第二硬盘存在相同的文件或文件夹
                        fragment.restoreDiaog!!
                                .setMessage(String.format(fragment.activity!!.getString(R.string.protect_file_restore_tip), "2", source.substring(source.lastIndexOf("/") + 1)))
                                .setNegativeButton(fragment.activity!!.getString(R.string.protect_file_restore_rename_combin), ProtectMergeSecondListener(this, dest))
                                .setPositiveButton(R.string.rename, FileErrorRenameWithSourceListener(this, source))
                                .create().show()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On request failure the fragment simply leaves edit mode.
     */
    override fun onFail() {
        fragment.viewModel.quitEdit()
    }
}
