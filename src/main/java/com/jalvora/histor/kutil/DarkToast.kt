/*
 * Shows a text message in a full-screen overlay on the activity's window and removes it after a
 * delay, three seconds unless given. Each call cancels the earlier pending removal, so the latest
 * message's delay decides when the overlay goes.
 */
package com.jalvora.histor.kutil

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.jalvora.histor.R

class DarkToast(activity: Activity) : FloatView(activity) {

    // inflated once so that show() and hide() work on the same view
    private val contentView: View? = weakActivity.get()?.layoutInflater?.inflate(R.layout.dark_toast, null)

    private val handler = Handler()

    override fun getContent(): View? {
        return contentView
    }

    fun toast(text: String, during: Long) {
        contentView?.let {
            it.findViewById<TextView>(R.id.tvMsg)?.let {
                it.text = text
            }
        }
        show()
        // Without this, an older timer could hide a newer message early.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            weakActivity?.get()?.let {
                if (!it.isFinishing)
                    hide()
            }
        }, during)
    }

    fun toast(text: String) {
        toast(text, 3000)
    }

    fun toast(@StringRes resId: Int) {
        // Throws when the activity is gone, since no string can be resolved without it.
        toast(weakActivity?.get()?.getString(resId) ?: throw NullPointerException(), 3000)
    }

}
