/*
 * Picks which activity class serves as the all-files screen and caches it. On first read, an H100
 * version check on the app context chooses HSAllActivity or HSFileActivity, and later reads return
 * the stored class.
 */
package com.jalvora.histor.mvvm.base

import android.app.Activity

import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.mvvm.all.HSAllActivity
import com.jalvora.histor.ui.activities.HSFileActivity
import com.jalvora.histor.utils.HSH100Util

object Compat {
    private var current : Class<out Activity>? = null

    @JvmStatic
    val currentAll get() = run {
        if (current == null) {
            current =
                if (HSH100Util.isH100NewVersion(HSApplication.getContext(), "V1.1.0_Build_170913")) HSAllActivity::class.java
                else HSFileActivity::class.java
        }
        current!!
    }
}
