/*
 * Shows a four-stage progress display (format, download, install, reboot) for a device system
 * install, and moves on to a retry, login or set-password screen depending on results posted over
 * EventBus. onCreate builds the icon and label lists, shows stage 0, then picks how to start from
 * the "type" extra: a deploy request, a status poll, or a retry manager after 2 seconds. onMessage
 * maps each message code to a progress stage, a new request or a navigation. The isLeave flag lets
 * only one navigation happen, and onDestroy unregisters, drops pending delayed tasks and cancels
 * the status call.
 */
package com.jalvora.histor.login

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalvora.histor.R
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.jalvora.histor.utils.HSH100Util
import com.jalvora.histor.utils.ToastUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HSH90InstallStep2Activity : HSHDeviceGuideBaseActivity() {
    /**
     * Values compared against the "type" extra; when the extra is missing the intent read falls
     * back to TYPE_NORMAL.
     */
    companion object {
        val TYPE_NORMAL = 0
        var TYPE_RETRY = 1
            private set
        var TYPE_CONTINUE = 2
            private set
    }

    /**
     * Created only inside the delayed tasks, with FAIL_RETRY from onCreate or SUC_RETRY from
     * allStepEnd.
     */
    private var manager: H90InstallRetryManager? = null
    /**
     * Created on the main thread, so delayed tasks run there; onDestroy removes every pending task
     * so none starts a manager after the screen is gone.
     */
    private val retryHandler = Handler()
    /**
     * Index i in ivList, tvList, tvTextList and tvIngTextList all refer to the same stage, so
     * updateProgress needs the four lists to stay in the same order and length.
     */
    private var ivList: List<ImageView>? = null
    private var tvList: List<TextView>? = null
    private val tvTextList = listOf(
            R.string.format_disk,
            R.string.download_package,
            R.string.install_system,
            R.string.reboot_device
    )

    private val tvIngTextList = listOf(
            R.string.formatting_disk,
            R.string.downloading_package,
            R.string.installing_system,
            R.string.rebooting_device
    )

    /**
     * Used for getDeployStatus and its cancellation, while https below sends deploySystem.
     */
    private var longHttps = H90ActivateHttp(0)
    private val https = H90ActivateHttp(60000)

    /**
     * Always replaced from the intent in onCreate.
     */
    private var type = TYPE_RETRY
    /**
     * Starts at -1 so the first updateProgress(0) passes the change check; it becomes 3 at the
     * reboot stage, which suppresses -503 retries and adds the success toast.
     */
    private var step = -1
    private var isLeave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_step2)
        EventBus.getDefault().register(this)
        setLeftBtn(0, 0)
        setRightBtn(0, 0)
        setCenterTitle(R.string.install_system)

        findViewById<TextView>(R.id.tvDuringTip).let {
            it.text = getString(R.string.install_during_tip, 10)
        }

        ivList = listOf(
                findViewById(R.id.ivFormat) as ImageView,
                findViewById(R.id.ivDownload),
                findViewById(R.id.ivInstall),
                findViewById(R.id.ivRestart)
        )

        tvList = listOf(
                findViewById(R.id.tvFormat) as TextView,
                findViewById(R.id.tvDownload),
                findViewById(R.id.tvInstall),
                findViewById(R.id.tvRestart)
        )

        // Runs before any request so stage 0 is visible at once.
        updateProgress(0)

        type = intent.getIntExtra("type", TYPE_NORMAL)
        if (type == TYPE_NORMAL) {
            https.deploySystem()
        } else if (type == TYPE_CONTINUE) {
            longHttps.getDeployStatus()
        } else {
            // Any type other than NORMAL or CONTINUE waits 2000 ms, then starts a failure retry
            // manager.
            retryHandler.postDelayed({
                manager = H90InstallRetryManager(this, H90InstallRetryManager.FAIL_RETRY)
                manager?.start()
            }, 2000)
        }
    }

    /**
     * Delivered on the main thread because the handler updates views and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: H90ActivateHttp.Message) {
        when (message.code) {
            // -2601..-2604: deploy progress steps
            -2601 -> {
                updateProgress(0)
            }
            -2602 -> {
                updateProgress(1)
            }
            -2603 -> {
                updateProgress(2)
            }
            -2604 -> {
                updateProgress(3)
                // At the last stage status polling stops and allStepEnd schedules the success
                // check.
                longHttps.cancelDeployStatusCall()
                allStepEnd()
            }
            -503 -> {
                // A -503 after reaching stage 3 is ignored instead of leaving for the retry
                // screen.
                if (step != 3) {
                    gotoRetry(message.code)
                }
            }
            -502 -> {
                gotoLogin()
            }
            // Code 0 with a status message branches on system_status: 0 goes to set password, 1
            // deploys only when network_status is 0 and otherwise retries with -2600, 2 retries
            // with -2607, 3 resumes polling; other values do nothing.
            0 -> {
                if (message is H90ActivateHttp.H90StatusMessage) {
                    when (message.system_status) {
                        0 -> {
                            gotoSetPassword()
                        }
                        1 -> {
                            if (message.network_status == 0) {
                                https.deploySystem()
                            } else {
                                gotoRetry(-2600)
                            }
                        }
                        2 -> {
                            gotoRetry(-2607)
                        }
                        3 -> {
                            longHttps.getDeployStatus()
                        }
                    }
                } else if (message is H90ActivateHttp.H90DeployMessage) {
                    longHttps.getDeployStatus()
                }
            }
            -2608 -> {
                longHttps.getDeployStatus()
            }
            else -> {
                gotoRetry(message.code)
            }
        }
    }

    private fun allStepEnd() {
        // Waits 120000 ms (two minutes) before starting the success retry manager; destroying the
        // activity first cancels it.
        retryHandler.postDelayed({
            manager = H90InstallRetryManager(this, H90InstallRetryManager.SUC_RETRY)
            manager?.start()
        }, 120000)
    }

    private fun gotoRetry(code: Int) {
        // The first navigation wins; messages arriving after isLeave is set do not start a second
        // screen.
        if (!isLeave) {
            isLeave = true
            Intent(this, HSH90InstallRetryActivity::class.java).let {
                it.putExtra("code", code)
                startActivity(it)
                finish()
            }
        }
    }

    private fun gotoLogin() {
        if (!isLeave) {
            isLeave = true
            Intent(this, HSLoginV3Activity::class.java).let {
                it.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD)
                it.putExtra("bottom_rect_num", 2)
                startActivity(it)
                finish()
            }
        }
    }

    private fun gotoSetPassword() {
        if (!isLeave) {
            isLeave = true
            if (step == 3) {
                ToastUtil.showShortToast(R.string.installed_success)
            }
            Intent(this, HSSetPwdV4Activity::class.java).let {
                // Passes whether the adding device's version is supported relative to the given
                // build string, as decided by HSH100Util.isSupportVersion.
                it.putExtra("supportDeviceName", HSH100Util.isSupportVersion(HSDeviceInfo.ADDING_DEVICE.deviceVersion, "V1.7.5_Build_180807"))
                startActivity(it)
                finish()
            }
        }
    }

    /**
     * Empty on purpose of the code path: back presses do nothing, so the user cannot leave
     * mid-install.
     */
    override fun onBackPressed() {

    }

    /**
     * Example with step 2: icons 0 and 1 show blue_finish, icon 2 the animated loader, icon 3 the
     * point; label 2 uses the "ing" text in the dark color, the others the plain text in gray.
     * Repeating the current step does nothing, so the animation is not restarted.
     */
    private fun updateProgress(step: Int) {
        if (this.step != step) {
            this.step = step
            ivList?.forEachIndexed { index, imageView ->
                if (index > step) {
                    imageView.setImageResource(R.mipmap.point)
                } else if (index == step) {
                    val drawable = resources.getDrawable(R.drawable.b_loading) as AnimationDrawable
                    imageView.setImageDrawable(drawable)
                    // An AnimationDrawable does not play until start is called.
                    drawable.start()
                } else if (index < step) {
                    imageView.setImageResource(R.mipmap.blue_finish)
                }
            }

            tvList?.forEachIndexed { index, textView ->
                if (index == step) {
                    textView.setText(tvIngTextList[index])
                    textView.setTextColor(ContextCompat.getColor(this, R.color.ff444444))
                } else {
                    textView.setText(tvTextList[index])
                    textView.setTextColor(ContextCompat.getColor(this, R.color.C999999))
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        retryHandler.removeCallbacksAndMessages(null)
        longHttps.cancelDeployStatusCall()
    }
}
