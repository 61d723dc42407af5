/*
 * Retries loading by calling the view model's loadPath from the observer's fragment.
 */
package com.jalvora.histor.mvvm.all

import android.view.View

internal class ReloadClickListener (val observer: StateObserver<*>) : View.OnClickListener {
    override fun onClick(view: View?) {
        observer.fragment.viewModel.loadPath()
    }
}
