/*
 * Dialog button handler that dismisses the file error dialog and clears the fragment's
 * restoreDiaog reference.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

internal class FileErrorDismissListener(private val outer:SendFileErrorStatusCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        outer.fragment.restoreDiaog = null
    }

}
