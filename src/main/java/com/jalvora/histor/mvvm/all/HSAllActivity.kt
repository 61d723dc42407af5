/*
 * Fills R.id.container with the file-items fragment when the intent carries a PATH that
 * isPathValid accepts, and with the disk fragment otherwise. createDiskFragment swaps the
 * container back to the disk fragment later. Back presses go to the current fragment, and onResume
 * and onPause report to MobclickAgent.
 */
package com.jalvora.histor.mvvm.all

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalvora.histor.R
import com.jalvora.histor.mvvm.base.BaseFragment
import com.jalvora.histor.mvvm.base.getCurrentFragment
import com.jalvora.histor.mvvm.base.isPathValid
import com.umeng.analytics.MobclickAgent

class HSAllActivity : AppCompatActivity() {

    companion object {
        const val EXPORT = "EXPORT"
        const val PATH = "PATH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all)
        val path = intent.getStringExtra(PATH)
        if (path.isPathValid()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, HSFileItemsFragment.newInstance(path!!)).commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, HSDiskFragment.newInstance()).commit()
        }
    }

    fun createDiskFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, HSDiskFragment.newInstance()).commit()
    }

    override fun onBackPressed() {
        // Without calling super, the current BaseFragment alone decides what Back does, and
        // nothing happens if no fragment is found.
        val baseFragment = getCurrentFragment() as BaseFragment<*>?
        baseFragment?.onBackPress()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
