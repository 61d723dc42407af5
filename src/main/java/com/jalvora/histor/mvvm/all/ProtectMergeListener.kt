/*
 * Button handler that hands a protect merge request for dest to ToolUtils.runOnUiThread, then
 * dismisses the dialog and clears the fragment's restoreDiaog reference.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

import com.jalvora.histor.utils.ToolUtils

internal class ProtectMergeListener(private val outer:SendFileErrorStatusCallback,private val dest:String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ToolUtils.runOnUiThread(Runnable {
            outer.fragment.viewModel.sendProtectMergeFileReq(dest)
        })
        dialog.dismiss()
        outer.fragment.restoreDiaog = null
    }

}
