/*
 * Runs a limited number of SADP device searches on a Handler and reports the result over EventBus.
 * start() posts the first SADP message, which starts a search and schedules a check three seconds
 * later. The constructor's type counts down once per missed check. While it stays nonzero, the
 * search is stopped and restarted seven seconds later. At zero, H90ActivateHttp.Message(-501) is
 * posted. A found device ends the rounds: an activated one posts -502, and otherwise the manager
 * asks H90ActivateHttp for status.
 */
package com.jalvora.histor.login

import android.content.Context
import android.os.Handler
import android.os.Message
import com.jalvora.histor.bean.h100.SadpInfoBean
import com.jalvora.histor.h100.SadpConnect
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class H90InstallRetryManager(private val context: Context, private var type: Int) {

    //开始重试
    fun start() {
        // The no-argument Handler binds to the calling thread's looper, so start needs a thread
        // that has one. Each call makes a new handler with its own found flag.
        SadpHandler(this).sendEmptyMessage(SADP)
    }

    private fun getStatus() {
        val http = H90ActivateHttp(60000)
        http.getStatus()
    }

    private class SadpHandler(manager: H90InstallRetryManager) : Handler() {
        /**
         * Held weakly so that pending delayed messages do not keep the manager alive. Once it is
         * gone, the SADP and 1001 branches do nothing.
         */
        private val managerRef = WeakReference(manager)
        /**
         * Set by the first 1000 message and never reset, so any later check or restart is skipped.
         */
        private var isSadpSearched = false

        override fun handleMessage(msg: Message) {
            val manager = managerRef.get()
            when (msg.what) {
                SADP -> {
                    if (manager != null && !isSadpSearched) {
                        SadpConnect.getInstance().searchDeviceBySadp(manager.context, this)
                        // check the search result after 3 seconds
                        sendEmptyMessageDelayed(1001, 3000L)
                    }
                }
                // search timed out without finding the device
                1001 -> {
                    if (manager != null && !isSadpSearched) {
                        // With type 2, the first check leaves 1 and searches again at 10 seconds.
                        // The second check leaves 0 and posts -501 at about 13 seconds.
                        manager.type--
                        if (manager.type != 0) {//重试
                            SadpConnect.getInstance().stopSadp()
                            sendEmptyMessageDelayed(SADP, 7 * 1000L)
                        } else {
                            SadpConnect.getInstance().stopSadp()
                            EventBus.getDefault().post(H90ActivateHttp.Message(-501))
                        }
                    }
                }
                // device found, msg.obj holds its SadpInfoBean
                1000 -> {
                    isSadpSearched = true
                    // Nothing in this class sends 1000. Whatever sends it must put a SadpInfoBean
                    // in obj, or this cast throws.
                    val sadpInfo = msg.obj as SadpInfoBean
                    if (sadpInfo.isActivated) { //设备已激活
                        EventBus.getDefault().post(H90ActivateHttp.Message(-502))
                    } else {
                        if (manager != null) {
                            manager.getStatus()
                        }
                    }
                }
            }
        }
    }

    companion object {
        val SADP = 0
        var FAIL_RETRY = 1
            private set
        var SUC_RETRY = 12
            private set
    }

}
