/*
 * Handles a tap on one option of the disk format dialog. It closes the dialog held in DialogUtil,
 * then either switches the fragment's view model into export-and-edit mode or starts formatting
 * the disk.
 */
package com.jalvora.histor.mvvm.all

import android.view.View
import android.widget.TextView

import com.jalvora.histor.R
import com.jalvora.histor.filesmodel.h100.DiskManager
import com.jalvora.histor.interfaces.DiskBean
import com.jalvora.histor.utils.DialogUtil

internal class ExportOrFormatClickListener(private val outer:DiskFormatClickListener): View.OnClickListener {
    // The clicked option is identified by its label text
    override fun onClick(view: View?) {
        DialogUtil.dialog.dismiss()
        // The clicked view is cast to TextView; any other view type throws ClassCastException.
        val text = ((view as TextView).text).toString()
        if (outer.fragment.getString(R.string.export) == text){
            // isExport is set before isEdit, so anything reacting to the isEdit change can already
            // read isExport as true.
            outer.fragment.viewModel.isExport = true
            outer.fragment.viewModel.isEdit.value = true
        } else if (outer.fragment.getString(R.string.format) == text){
            // A label matching neither string does nothing. The disk is cast to DiskBean, which
            // throws if it is not one.
            DiskManager.getInstance().formatDevice(outer.fragment.activity, outer.fragment.viewModel.disk as DiskBean)
        }

    }

}
