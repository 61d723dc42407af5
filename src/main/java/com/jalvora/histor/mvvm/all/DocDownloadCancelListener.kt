/*
 * On click, flags the view model as cancelled, cancels requests tagged "downLoadTag", then
 * dismisses the download dialog.
 */
package com.jalvora.histor.mvvm.all

import android.view.View

import com.jalvora.histor.network.HSOkHttp

class DocDownloadCancelListener(val listener: DocDownloadObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        listener.fragment.viewModel.isCancel = true
        HSOkHttp.getInstance().cancel("downLoadTag")
        listener.fragment.docDownloadDialog.dismiss()
    }
}
