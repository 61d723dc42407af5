/*
 * Failure screen for the system install. The "code" extra picks the title and hint, and retry
 * reopens HSH90InstallStep2Activity in retry mode. For format failure -2606 on devices at V1.8.0
 * or later, a button runs a disk diagnosis behind a loading animation and opens the success or
 * failure screen depending on the reply. The activity is registered on EventBus from onCreate to
 * onDestroy, so DIAGNOSE from the failure screen reruns the diagnosis here.
 */
package com.jalvora.histor.login

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvora.histor.R
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.jalvora.histor.utils.HSH100Util
import com.jalvora.histor.utils.ToolUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HSH90InstallRetryActivity : HSHDeviceGuideBaseActivity() {

    private var animation: AnimationDrawable? = null
    /**
     * Time of the last accepted retry tap. It is handed to ToolUtils.isFastDoubleClick so that
     * rapid repeat taps are dropped.
     */
    private var clickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_fail)
        EventBus.getDefault().register(this)
        setLeftBtn(0, 0)
        setCenterTitle(R.string.install_system)
        showContent()
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            if (!ToolUtils.isFastDoubleClick(clickTime)) {
                clickTime = System.currentTimeMillis()
                val intent = Intent(this, HSH90InstallStep2Activity::class.java)
                intent.putExtra("type", HSH90InstallStep2Activity.TYPE_RETRY)
                startActivity(intent)
                // Finishing here makes step two replace this screen rather than stack above it.
                finish()
            }
        }
    }

    private fun showDiskDiagnose(){
        val bean = HSDeviceInfo.ADDING_DEVICE
        // Only a device passing the V1.8.0 check gets the diagnose button shown and wired.
        // Otherwise it keeps the visibility the layout gives it.
        if (HSH100Util.isSupportVersion(bean.deviceVersion, "V1.8.0")) {
            findViewById<Button>(R.id.btnDiagnose).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnDiagnose).setOnClickListener {
                diagnose()
            }
        }
    }

    private fun diagnose() {
        loadStart()
        // Both callbacks switch to the UI thread before touching views and are dropped once the
        // activity is finishing.
        H90ActivateHttp(15000).diskDiagnose(object : H90ActivateHttp.SimpleCallback {
            override fun onSuc(json: String?) {
                if (!isFinishing) runOnUiThread {
                    loadFinish()
                    // A reply with an errcode key counts as a result and is passed on whole. Other
                    // JSON leads to the failure screen, and text that is not JSON makes this
                    // constructor throw.
                    val obj = JSONObject(json)
                    if (obj.has("errcode")) gotoDiagnoseSuc(json) else gotoDiagnoseFail()
                }
            }

            override fun onFail(err: String?) {
                if (!isFinishing) runOnUiThread {
                    loadFinish()
                    gotoDiagnoseFail()
                }
            }
        })
    }

    /**
     * The reply becomes the "info" extra that HSH90DiskSucActivity writes to a file. This screen
     * stays open beneath it.
     */
    fun gotoDiagnoseSuc(json: String?) {
        val intent = Intent(this, HSH90DiskSucActivity::class.java)
        intent.putExtra("info", json)
        startActivity(intent)
    }

    fun gotoDiagnoseFail() {
        val intent = Intent(this, HSH90DiskFailActivity::class.java)
        startActivity(intent)
    }

    private fun showContent() {
        // A missing extra gives -1, which falls to the generic install-failure text. Paired codes
        // share texts: -500 and -503 show the network text, and -2600 and -2609 the download text.
        val code = intent.getIntExtra("code", -1)
        when (code) {
            -500, -503 -> {
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.network_anomaly)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.net_error_retry_message)
            }
            -501 -> {
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.search_failed)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.sadp_fail_retry_message)
            }
            -2606->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.format_fail)
                findViewById<TextView>(R.id.tvMessage).visibility = View.INVISIBLE
                // For -2606 the hint is hidden and the diagnose button may be offered in its
                // place.
                showDiskDiagnose()
            }
            -2607 -> {
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.no_hard_disk)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.no_disk_retry_message)
            }
            -2600,-2609->{
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.download_fail)
                findViewById<TextView>(R.id.tvMessage).text = getString(R.string.download_fail_retry_message)
            }
            else -> {
                findViewById<TextView>(R.id.tvFail).text = getString(R.string.install_fail)
                findViewById<TextView>(R.id.tvMessage).visibility = View.INVISIBLE
            }
        }
    }

    fun loadStart() {
        findViewById<ImageView>(R.id.ivLoad).setBackgroundResource(R.drawable.loading)
        findViewById<RelativeLayout>(R.id.rlLoad).visibility = View.VISIBLE
        // The animation is read back from the background just set. One already running is stopped
        // first, so start() plays from the beginning.
        animation = findViewById<ImageView>(R.id.ivLoad).getBackground() as AnimationDrawable
        if (animation!!.isRunning()) {
            animation!!.stop()
        }
        animation!!.start()
    }

    fun loadFinish() {
        // The view's drawable is cleared first, but animation still points to the old one, so the
        // animation is stopped through that reference.
        findViewById<ImageView>(R.id.ivLoad).setBackgroundResource(0)
        findViewById<RelativeLayout>(R.id.rlLoad).visibility = View.GONE
        if (animation != null && animation!!.isRunning()) {
            animation!!.stop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: Message) {
        if (Message.DIAGNOSE == message.msg) {
            // HSH90DiskFailActivity posts DIAGNOSE just before it finishes, and the diagnosis here
            // starts one second later. Messages with any other text are ignored.
            Handler().postDelayed({ diagnose() }, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate. Without it, EventBus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Back is ignored, so leaving this screen goes through retry or the diagnosis screens.
     */
    override fun onBackPressed() {

    }

    /**
     * Event posted on EventBus. onMessage acts only when msg equals DIAGNOSE.
     */
    class Message(var msg: String) {
        companion object {
            const val DIAGNOSE = "diagnose"
        }
    }
}
