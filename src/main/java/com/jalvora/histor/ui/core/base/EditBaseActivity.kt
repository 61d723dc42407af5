/*
 * Base activity that hides the soft keyboard and drops focus when a touch starts outside the
 * focused EditText. dispatchTouchEvent checks each ACTION_DOWN with isShouldHideInput, then passes
 * the event on as usual, so the tapped view still receives it.
 */
package com.jalvora.histor.ui.core.base

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.jalvora.histor.R

open class EditBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_base)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The !! throws on a null event. Only the down action is checked; the rest of the gesture
        // goes straight to the window, then to onTouchEvent.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v?.windowToken, 0)
                }
                v?.clearFocus()

            }
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }


    fun isShouldHideInput(v: View?, event: MotionEvent?): Boolean {
        if (v != null && v is EditText && event != null) {
            var location = IntArray(2)
            v.getLocationInWindow(location)
            var left = location[0]
            var top = location[1]
            var bottom = top + v.getHeight()
            var right = left + v.getWidth()
            // Bounds are strict and in window coordinates: an EditText at (100, 200) sized 300 by
            // 50 keeps the keyboard for a touch at (150, 220) but hides it for (400, 220), which
            // lies on the right edge.
            if (event.x > left && event.x < right
                && event.y > top && event.y < bottom) {
                // 点击EditText的事件，忽略它。
                return false
            } else {
                return true
            }
        }
        // 如果焦点不是EditText则忽略
        return false
    }
}
