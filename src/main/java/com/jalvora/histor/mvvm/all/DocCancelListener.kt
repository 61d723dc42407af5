/*
 * Cancels a document download dialog: marks the view model cancelled, then dismisses the dialog.
 */
package com.jalvora.histor.mvvm.all

import android.view.View

internal class DocCancelListener(val owner: FileItemClickListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.fragment.viewModel.isCancel = true
        owner.fragment.docDownloadDialog.dismiss()
    }
}
