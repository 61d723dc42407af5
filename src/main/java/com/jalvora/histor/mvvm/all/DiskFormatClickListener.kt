/*
 * Click handler that opens the disk format dialog with export and format options, and passes
 * itself to ExportOrFormatClickListener so the chosen option can reach the fragment.
 */
package com.jalvora.histor.mvvm.all

import android.view.View

import com.jalvora.histor.R
import com.jalvora.histor.utils.DialogUtil

/**
 * fragment is internal so ExportOrFormatClickListener can read its view model through outer.
 */
internal class DiskFormatClickListener(internal val fragment:HSFileItemsFragment):View.OnClickListener{
    override fun onClick(v: View?) {
        DialogUtil.DiskFormatDialog(fragment.activity,R.string.disk_format,fragment.getString(R.string.confirm_format_disk_message),R.string.export,R.string.format,ExportOrFormatClickListener(this))
    }


}
