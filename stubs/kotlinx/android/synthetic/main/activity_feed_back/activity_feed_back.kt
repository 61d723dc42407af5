// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_feed_back
// (kotlinx.android.synthetic.main.activity_feed_back), which the discontinued compiler plugin generated:
// each property finds its view in the activity by id.
package kotlinx.android.synthetic.main.activity_feed_back

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.jalvora.histor.R

/**
 * Finds the view on every access; the plugin's code kept found views in a cache.
 */
val Activity.tvMaxNum: TextView get() = findViewById<TextView>(R.id.tvMaxNum)!!
val Activity.etFeedBackContent: EditText get() = findViewById<EditText>(R.id.etFeedBackContent)!!
val Activity.etContactInfo: EditText get() = findViewById<EditText>(R.id.etContactInfo)!!
