/*
 * Shows a successful disk diagnosis and lets the user share the JSON it received in the "info"
 * extra. Send writes that text to a fixed file name in HSApplication.CACHE, overwriting any
 * earlier report, and share() offers the file to other apps through a chooser.
 */
package com.jalvora.histor.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import androidx.core.content.FileProvider
import com.jalvora.histor.R
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity
import java.io.File

class HSH90DiskSucActivity : HSHDeviceGuideBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disk_suc)
        setLeftBtn(0, 0)
        setCenterTitle(R.string.disk_diagnose)
        val info = intent.getStringExtra("info")
        findViewById<Button>(R.id.btnSend).setOnClickListener {
            val dir = File(HSApplication.CACHE)
            if (!dir.exists()) {
                // mkdir creates only the last directory level. If the parent is missing, the write
                // below throws and is caught, so nothing is shared.
                dir.mkdir()
            }
            val file = File(HSApplication.CACHE, "H90DiskDiagnoseReport_Android.txt")
            try {
                file.writeText(info)
                share(file)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun share(file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(this, "com.jalvora.histor.fileProvider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, getString(R.string.share)))
    }

    /**
     * Back is ignored, so the screen stays until it is replaced or closed elsewhere.
     */
    override fun onBackPressed() {

    }
}
