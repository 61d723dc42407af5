/*
 * Rename button for the file error dialog: it starts a rename of the callback's
 * hsFileItemForOperation, then closes the dialog and clears restoreDiaog.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

internal class FileErrorRenameListener(private val outer:SendFileErrorStatusCallback) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.fragment.renameClicked(outer.hsFileItemForOperation)
        dialog.dismiss()
        outer.fragment.restoreDiaog = null
    }

}
