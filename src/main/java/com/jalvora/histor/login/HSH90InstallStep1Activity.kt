/*
 * First step of installing the system. After the user confirms the format warning in a dialog, it
 * opens HSH90InstallStep2Activity in normal mode and closes. A main-thread handler for
 * H90DeployMessage re-enables the install button. It sends codes 0 and -2608 on to step two, and
 * any other code to HSH90InstallRetryActivity, which shows the text for that code.
 */
package com.jalvora.histor.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.jalvora.histor.R
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import com.jalvora.histor.ui.view.NewDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HSH90InstallStep1Activity : HSHDeviceGuideBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hsh90_install_step1)
        setCenterTitle(R.string.install_system)
        // The 10 fills the format argument of install_during_tip.
        findViewById<TextView>(R.id.tvDuringTip).text=getString(R.string.install_during_tip,10)
        findViewById<Button>(R.id.btnInstall).setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog(){
        NewDialog.Builder(this)
            .setTitle(getString(R.string.install_format_tip))
            .setPositiveButton(getString(R.string.confirm)) { dialog,_ ->
                dialog.dismiss()
                // Confirming dismisses the dialog first, then replaces this screen with step two,
                // so back does not return here.
                val intent= Intent(this,HSH90InstallStep2Activity::class.java)
                intent.putExtra("type", HSH90InstallStep2Activity.TYPE_NORMAL)
                startActivity(intent)
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)){
                dialog,_->
                dialog.dismiss()
            }
            .create().show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(message: H90ActivateHttp.H90DeployMessage) {
        findViewById<Button>(R.id.btnInstall).isEnabled=true
        // For example, -2607 goes to the retry screen, which shows the no-hard-disk message, and
        // an unlisted code such as 1 shows the generic install failure.
        if(message.code==-2608||message.code==0){
            val intent=Intent(this,HSH90InstallStep2Activity::class.java)
            intent.putExtra("type",HSH90InstallStep2Activity.TYPE_NORMAL)
            startActivity(intent)
            finish()
        }else{
            val intent=Intent(this,HSH90InstallRetryActivity::class.java)
            intent.putExtra("code",message.code)
            startActivity(intent)
            finish()
        }
    }

}
