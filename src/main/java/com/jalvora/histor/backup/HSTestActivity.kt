/*
 * Screen that drives AlbumBackTest from a switch and a minutes field. It installs the callbacks,
 * restores the running state, and maps switch toggles to start or stop.
 */
package com.jalvora.histor.backup

import android.os.Bundle
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.jalvora.histor.R
import com.jalvora.histor.mvvm.base.BaseCoroutineActivity

class HSTestActivity: BaseCoroutineActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        initAlbumBackup()
    }

    private fun initAlbumBackup(){
        // At zero, unchecking the switch fires the listener, which stops the session, so the
        // countdown's own later stop call finds isRun false.
        AlbumBackTest.action = {
            findViewById<TextView>(R.id.leaveTime).text = AlbumBackTest.leaveTime.toString()
            if (AlbumBackTest.leaveTime == 0){
                findViewById<Switch>(R.id.switcher).isChecked = false
            }
        }
        AlbumBackTest.show = {
            findViewById<TextView>(R.id.msg).text = it
        }
        // A non-zero leaveTime means a session is still running from before. The switch is set
        // here, before its listener exists, so the session is not started again.
        if (AlbumBackTest.leaveTime != 0){
            findViewById<TextView>(R.id.leaveTime).text = AlbumBackTest.leaveTime.toString()
            findViewById<EditText>(R.id.input).setText(AlbumBackTest.allTime.toString())
            findViewById<EditText>(R.id.input).isEnabled = false
            findViewById<Switch>(R.id.switcher).isChecked = true
        }
        findViewById<Switch>(R.id.switcher).setOnCheckedChangeListener { _, isChecked ->
            try {
                // Input that is not a number returns early and leaves the switch toggled without
                // starting or stopping anything.
                AlbumBackTest.allTime = findViewById<EditText>(R.id.input).text.toString().toInt()
            }catch (e: Exception){
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                if (AlbumBackTest.allTime > 0){
                    startBackup()
                }else{
                    // Flipping back off runs stopBackup, which does nothing to a session that is
                    // not running.
                    findViewById<Switch>(R.id.switcher).isChecked = false
                }
            } else {
                stopBackup()
            }
        }
    }

    private fun startBackup(){
        findViewById<EditText>(R.id.input).isEnabled = false
        AlbumBackTest.start()
    }

    private fun stopBackup(){
        findViewById<EditText>(R.id.input).isEnabled = true
        findViewById<TextView>(R.id.leaveTime).text = "0"
        findViewById<TextView>(R.id.msg).text = ""
        AlbumBackTest.stop()
    }
}
