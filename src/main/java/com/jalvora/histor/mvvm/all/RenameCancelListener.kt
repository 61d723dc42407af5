/*
 * Cancel button of a RenameDialog: it closes the soft keyboard before dismissing the dialog.
 */
package com.jalvora.histor.mvvm.all

import android.view.View
import com.jalvora.histor.ui.view.RenameDialog

internal class RenameCancelListener(private val builder:RenameDialog):View.OnClickListener{
    override fun onClick(view: View?) {
        builder.closeSoftInput()
        builder.dismiss()
    }

}
