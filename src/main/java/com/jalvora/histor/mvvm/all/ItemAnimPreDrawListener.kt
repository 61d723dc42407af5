/*
 * Plays a one-shot background animation on a RecyclerView row, once layout has produced a view
 * holder for that row.
 */
package com.jalvora.histor.mvvm.all

import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.jalvora.histor.R
import com.jalvora.histor.utils.ToolUtils

class ItemAnimPreDrawListener(private val recyclerView: RecyclerView, private val pos: Int) : ViewTreeObserver.OnPreDrawListener{

    // Runs once: animates the background of the item at pos after the next layout
    override fun onPreDraw(): Boolean {
        // The listener removes itself before doing any work, so later frames never trigger it
        // again.
        recyclerView.viewTreeObserver.removeOnPreDrawListener(this)
        val holder = recyclerView.findViewHolderForAdapterPosition(pos)
        // The holder is null when the position has no laid-out view, for example when the row is
        // off screen; in that case no animation runs.
        if (holder != null) {
            val itemView: View = holder.itemView
            ToolUtils.itemBgAnim(itemView.findViewById<RelativeLayout>(R.id.rl_file_item))
        }
        // Returning true lets the current frame draw.
        return true
    }

}
