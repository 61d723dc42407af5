/*
 * Shows the WeChat backup categories as switches, saves every switch change at once, and starts a
 * backup on leaving only when a switch was changed. init loads the bean from WechatBackupUtil and
 * hands its type list to the adapter, and the click listener changes entries of that same list by
 * row position. The checked flag links the listener to the two exit paths, the top-bar left button
 * and the hardware back key, and each of them starts the backup before finish.
 */
package com.jalvora.histor.ui.activities.h100

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvora.histor.R
import com.jalvora.histor.backup.WechatBackupDataManager
import com.jalvora.histor.backup.bean.WechatBackupBean
import com.jalvora.histor.backup.bean.WechatBackupUtil
import com.jalvora.histor.ui.adapters.h100.WechatBackupChooseAdapter
import com.jalvora.histor.ui.core.base.BaseActivity

class WXChooseTypeActivity : BaseActivity() {

    private lateinit var wechatAdapter: WechatBackupChooseAdapter
    private var wechatBackupBean: WechatBackupBean? = null
    /**
     * Set on the first switch change and never cleared, so turning a switch off and back on still
     * starts a backup on exit.
     */
    private var checked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_backup_album)
        init()
    }

    private fun init() {
        initBaseActivity()
        setCenterTitle(getString(R.string.wechat_choose_type))
        wechatBackupBean = WechatBackupUtil.initBackupBean()
        val wechatTip = findViewById<TextView>(R.id.wechat_tip)
        wechatTip.visibility = View.VISIBLE
        setLeftBtn(R.mipmap.back, 0)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The !! throws if initBackupBean returned null; position in the listener indexes
        // wechatTypeList directly, so the rows must stay in that list's order.
        wechatAdapter = WechatBackupChooseAdapter(R.layout.wechat_choose_type_item, wechatBackupBean!!.wechatTypeList)
        wechatAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view!!.id) {
                // 切换该类型的备份开关
                R.id.switch_wechat_type
                -> {
                    // Flips the switch state, stamps the wall-clock time in microseconds (5,000 ms
                    // gives 5,000,000) and saves the bean at once, so each toggle persists even if
                    // no backup starts.
                    wechatBackupBean!!.wechatTypeList[position].wechatTypeStatus = !wechatBackupBean!!.wechatTypeList[position].wechatTypeStatus
                    wechatBackupBean!!.wechatTypeList[position].wechatBackupTime  = System.currentTimeMillis() * 1000
                    WechatBackupUtil.saveBackupBean(wechatBackupBean!!)
                    checked = true
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view)
                .adapter = wechatAdapter
    }


    override fun onTopBarClickLeft() {
        super.onTopBarClickLeft()
        //当发生数据变化后开始备份
        if (checked) {
            WechatBackupDataManager.getInstance().startWechatBackup()
        }
        finish()
    }


    /**
     * Returning true consumes the back key so the default back handling does not also run; every
     * other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) : Boolean{
        when {
            keyCode == KeyEvent.KEYCODE_BACK ->{
                if (checked) {
                    WechatBackupDataManager.getInstance().startWechatBackup()
                }
                finish()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}
