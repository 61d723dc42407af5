/*
 * Forwards a tap to the upload action on the observer's fragment.
 */
package com.jalvora.histor.mvvm.all

import android.view.View

internal class UploadClickListener (val observer: StateObserver<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        observer.fragment.uploadClicked()
    }
}
