package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

import com.jalvora.histor.mvvm.base.geneateHSFileItemForOperation

internal class FileErrorRenameWithSourceListener(private val outer: SendFileErrorStatusCallback, private val source:String) : DialogInterface.OnClickListener {
    // Renames a copy of the first selected item that points at the source path
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Throws if no item is selected.
        val hsFileItemForOperation =  outer.fragment.viewModel.selectFileItems[0]
        val itemCopy = geneateHSFileItemForOperation(hsFileItemForOperation)
        val fileItem = itemCopy.fileItem
        // The name is the text after the last "/". For example, "/a/b.txt" gives "b.txt". A string
        // with no "/" is used whole.
        fileItem.fileName = source.substring(source.lastIndexOf("/") + 1)
        fileItem.double_backup_status = 0
        fileItem.filePath = source
        // The rename uses itemCopy, whose name and path come from source.
        outer.fragment.renameClicked(itemCopy)
        outer.fragment.restoreDiaog = null
    }

}
