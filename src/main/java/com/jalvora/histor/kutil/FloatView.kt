/*
 * Adds a subclass's content view to the activity window's decor view at match-parent size and
 * removes it again. The isShow flag makes repeated show or hide calls do nothing, so the view is
 * never added twice.
 */
package com.jalvora.histor.kutil

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class FloatView(activity: Activity) {

    /**
     * Held weakly so that keeping the overlay does not keep the activity from being collected.
     */
    protected var weakActivity: WeakReference<Activity> = WeakReference(activity)
    abstract fun getContent(): View?
    private var isShow = false

    fun show() {
        if (!isShow) {
            (weakActivity?.get()?.window?.decorView as ViewGroup?)?.addView(
                    getContent(),
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            isShow = true
        }
    }

    fun hide() {
        if (isShow) {
            (weakActivity?.get()?.window?.decorView as ViewGroup?)?.removeView(getContent())
            isShow = false
        }
    }

}
