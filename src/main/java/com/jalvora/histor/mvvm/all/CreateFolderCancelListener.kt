/*
 * Cancel button handler for a RenameDialog: it hides the soft keyboard first, then dismisses the
 * dialog.
 */
package com.jalvora.histor.mvvm.all

import android.view.View
import com.jalvora.histor.ui.view.RenameDialog

internal class CreateFolderCancelListener(private val reNameDialog: RenameDialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        reNameDialog.closeSoftInput()
        reNameDialog.dismiss()
    }

}
