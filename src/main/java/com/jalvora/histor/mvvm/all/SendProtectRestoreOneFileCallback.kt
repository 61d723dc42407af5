/*
 * Handles the reply to restoring one vault item. Code 0 leaves edit mode, reloads the current path
 * and shows a success toast. Code 1 reports a name conflict and opens a dialog offering merge or
 * rename. Both dialog actions read the first entry of the view model's selection, so that list
 * must still be non-empty when a button is pressed. Other codes, and results that are not JSON,
 * are ignored.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

import com.jalvora.histor.R
import com.jalvora.histor.interfaces.Callback
import com.jalvora.histor.mvvm.base.geneateHSFileItemForOperation
import com.jalvora.histor.ui.view.CustomDialog
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils

import org.json.JSONObject

/**
 * 保险箱 还原一个文件/文件夹，处理有重复文件或者文件夹冲突
 */
class SendProtectRestoreOneFileCallback(val fragment: HSFileItemsFragment) : Callback<Any> {
    override fun onSuccess(bean: Any) {
        if (bean is JSONObject) {
            // getInt throws JSONException when "code" is missing, and nothing here catches it.
            val code = bean.getInt("code")
            when (code) {
                0 -> {//success
                    fragment.viewModel.quitEdit()
                    // Reloads the path that is currently shown so the listing reflects the
                    // restore.
                    fragment.viewModel.loadPath(fragment.viewModel.currentPath.value)
                    ToastUtil.showShortToast(R.string.protect_file_restore_success)
                }
                1 -> { //冲突
                    val path = bean.getString("path")
                    // Keeps the last path segment, e.g. "/x/y/doc.pdf" gives "doc.pdf"; the tip is
                    // then formatted with an empty disk label.
                    val filename = path.substring(path.lastIndexOf("/") + 1)
                    val dialog = CustomDialog
                            .Builder(fragment.activity)
                            .setMessage(String.format(fragment.activity!!.getString(R.string.protect_file_restore_tip), "", filename))
                            .setCancleAble(true)
                            .setCancelListener(DialogInterface.OnCancelListener { dialog -> dialog.dismiss() })
                            .setNegativeButton(fragment.activity!!.getString(R.string.protect_file_restore_rename_combin)) { dialog, which ->
                                ToolUtils.runOnUiThread(Runnable {
                                    // Merge sends the path of the first selected item, posted to
                                    // the UI thread while the dialog closes.
                                    val firstSelectedFile = fragment.viewModel.selectFileItems[0].fileItem
                                    fragment.viewModel.sendProtectMergeFileReq(firstSelectedFile.filePath)
                                })
                                dialog.dismiss()
                            }
                            .setPositiveButton(R.string.rename) { dialog, which ->
                                val hsFileItemForOperation = fragment.viewModel.selectFileItems[0]
                                // The item built from the selection takes the conflicting filename
                                // and path from the reply and double_backup_status 0, then goes
                                // into the fragment's rename flow.
                                val itemCopy = geneateHSFileItemForOperation(hsFileItemForOperation)

                                val fileItem = itemCopy.fileItem
                                fileItem.setFileName(filename)
                                fileItem.double_backup_status = 0
                                fileItem.filePath = path

                                fragment.renameClicked(itemCopy)

                                dialog.dismiss()
                            }.create()
                    dialog.show()
                }
            }
        }
    }

    /**
     * A failed request only leaves edit mode.
     */
    override fun onFail() {
        fragment.viewModel.quitEdit()
    }
}
