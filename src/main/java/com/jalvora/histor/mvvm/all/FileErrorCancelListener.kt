/*
 * When the file error dialog is cancelled, this dismisses it and clears the fragment's
 * restoreDiaog reference.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

internal class FileErrorCancelListener(private val outer: SendFileErrorStatusCallback) : DialogInterface.OnCancelListener{
    override fun onCancel(dialog: DialogInterface) {
        dialog.dismiss()
        outer.fragment.restoreDiaog = null

    }

}
