/*
 * Drives a pull-to-refresh header for SuperSwipeRefreshLayout made of a label and an image. During
 * a pull, onPullEnable shows a release or pull prompt with an up or down arrow. onRefresh runs the
 * callback first, then shows a refreshing label and a looping frame animation.
 */
package com.jalvora.histor.mvvm.base

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jalvora.histor.R
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout

class RefreshListener(
    val tv: TextView,
    val img: ImageView,
    val refresh: () -> Unit
) : SuperSwipeRefreshLayout.OnPullRefreshListener {
    override fun onRefresh() {
        refresh()
        tv.text = getString(R.string.refreshing)
        img.setImageBitmap(null)
        img.setBackgroundResource(R.drawable.animation_refreshing_list)
        // The cast holds only because the background set just above is an animation drawable.
        val animatiionDrawable: AnimationDrawable = img.background as AnimationDrawable
        animatiionDrawable.isOneShot = false
        // Stopping first makes start restart from the first frame.
        if (animatiionDrawable.isRunning) {
            animatiionDrawable.stop()
        }
        animatiionDrawable.start()
    }

    override fun onPullEnable(enable: Boolean) {
        tv.text =
            if (enable) getString(R.string.release_to_refresh) else getString(R.string.pull_to_refresh)
        img.setImageBitmap(null)
        // Replaces any running refresh animation so only the arrow shows.
        img.setBackgroundResource(R.drawable.translucent)
        img.visibility = View.VISIBLE
        if (enable) {
            img.setImageResource(R.mipmap.refresh_up)
        } else {
            img.setImageResource(R.mipmap.refresh_down)
        }
    }

    override fun onPullDistance(distance: Int) {
    }
}
