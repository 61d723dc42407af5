/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package com.jalvora.histor.mvvm.all

import android.content.DialogInterface

internal object ShareDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
