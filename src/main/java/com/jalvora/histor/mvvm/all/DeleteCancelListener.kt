/*
 * Stateless singleton button handler that only dismisses the dialog it belongs to.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

internal object DeleteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
