/*
 * Reacts to UIState changes from the fragment's view model by switching which of the list, the
 * loading layout and the tips layout is visible. LOADING shows an animated GIF through Glide,
 * FINISH shows the list and clears that image, and FAIL and EMPTY reuse the same tips views. The
 * shared tv_reload button gets a reload action on FAIL and an upload action on EMPTY, so each
 * branch sets its own text, visibility and listener. NO_AUTH hands off to
 * HSH100Util.responseFailureProc, and null or any other state does nothing.
 */
package com.jalvora.histor.mvvm.all

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalvora.histor.R
import com.jalvora.histor.constants.Constants
import com.jalvora.histor.mvvm.base.UIState
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout
import com.jalvora.histor.utils.HSH100Util

internal class StateObserver<T>(val fragment: HSFileItemsFragment) : Observer<UIState> {
    override fun onChanged(it: UIState?) {
        when (it) {
            UIState.LOADING -> {
                // The loading view appears only when isAct is already true; setting it runs
                // after the check, so a LOADING seen while the flag is false only sets it.
                if (fragment.viewModel.isAct) {
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).visibility = View.GONE
                    fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).visibility = View.VISIBLE
                    fragment.requireView().findViewById<ImageView>(R.id.load_img).visibility = View.VISIBLE
                    // Glide loads the GIF resource into load_img with source disk caching, and
                    // FINISH later clears that image.
                    Glide.with(fragment.activity).load(R.mipmap.loading).asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(fragment.requireView().findViewById<ImageView>(R.id.load_img))
                }
                fragment.viewModel.isAct = true
            }
            UIState.FINISH -> {
                // FINISH, FAIL and EMPTY each stop the pull-to-refresh indicator first.
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).visibility = View.GONE
                // A resource id of 0 clears the image, removing the loading GIF from the view.
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
            }
            UIState.FAIL -> {
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).visibility = View.VISIBLE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip).setImageResource(R.mipmap.load_fail)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text = fragment.getString(R.string.load_data_fail)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).text = fragment.getString(R.string.reload_data)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.VISIBLE
                // A new ReloadClickListener replaces any earlier listener on this view, including
                // the upload one set by EMPTY; tapping it calls the view model's loadPath.
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).setOnClickListener(ReloadClickListener(this))
            }
            UIState.EMPTY -> {
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).visibility = View.VISIBLE
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip).setImageResource(R.mipmap.load_no_data)
                val disk= fragment.viewModel.disk
                // A null disk makes this comparison false and so gets the upload prompt; only a
                // read-only disk hides the button.
                if (disk?.getStatus() == Constants.DISK_STATUS_ONLY_READ) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text = fragment.getString(R.string.load_no_data)
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.GONE
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text = fragment.getString(R.string.empty_upload)
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).text = fragment.getString(R.string.upload_file)
                    // Tapping this calls the fragment's uploadClicked through UploadClickListener.
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).setOnClickListener(UploadClickListener(this))
                }
            }
            // Only the activity and a fixed code string are passed on; no views change in this
            // state.
            UIState.NO_AUTH -> HSH100Util.responseFailureProc(fragment.activity, "-1118")
            else -> {}
        }
    }
}
