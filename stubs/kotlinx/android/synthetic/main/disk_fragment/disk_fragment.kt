// Stand-in for the Kotlin Android Extensions synthetic properties of layout disk_fragment
// (kotlinx.android.synthetic.main.disk_fragment), which the discontinued compiler plugin generated:
// each property finds its view in the fragment's view by id.
package kotlinx.android.synthetic.main.disk_fragment

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalvora.histor.R

/**
 * requireView throws when the fragment has no view; the plugin's code used getView, kept found
 * views in a cache and gave null then.
 */
val Fragment.header: View get() = requireView().findViewById<View>(R.id.header)!!
val Fragment.diskList: ListView get() = requireView().findViewById<ListView>(R.id.diskList)!!
val Fragment.back: View get() = requireView().findViewById<View>(R.id.back)!!
val Fragment.search: View get() = requireView().findViewById<View>(R.id.search)!!
val Fragment.load_data_tips_layout: View get() = requireView().findViewById<View>(R.id.load_data_tips_layout)!!
val Fragment.load_layout: View get() = requireView().findViewById<View>(R.id.load_layout)!!
val Fragment.load_img: ImageView get() = requireView().findViewById<ImageView>(R.id.load_img)!!
val Fragment.img_load_tip: ImageView get() = requireView().findViewById<ImageView>(R.id.img_load_tip)!!
val Fragment.tv_load_tip: TextView get() = requireView().findViewById<TextView>(R.id.tv_load_tip)!!
val Fragment.tv_reload: View get() = requireView().findViewById<View>(R.id.tv_reload)!!
