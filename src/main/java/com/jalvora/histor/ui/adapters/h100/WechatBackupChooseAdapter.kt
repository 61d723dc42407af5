/*
 * Binds each WechatBackupType to a row: the switch shows wechatTypeStatus and the label text
 * follows the backup type. Registering the switch as a child click view lets the activity's
 * item-child listener receive switch taps.
 */
package com.jalvora.histor.ui.adapters.h100

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalvora.histor.R
import com.jalvora.histor.backup.bean.WechatBackupBean
import com.jalvora.histor.backup.bean.WechatBackupBean.BackupType

class WechatBackupChooseAdapter(layoutResId: Int, data: List<WechatBackupBean.WechatBackupType>?) : BaseQuickAdapter<WechatBackupBean.WechatBackupType, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: WechatBackupBean.WechatBackupType) {
        helper.setChecked(R.id.switch_wechat_type, item.wechatTypeStatus)
        // Any type outside these five leaves the backup_type text untouched, so a reused row keeps
        // the label it last showed.
        when(item.wechatBackupType){
            BackupType.IMG ->{
                helper.setText(R.id.backup_type, R.string.img)
            }
            BackupType.VIDEO -> {
                helper.setText(R.id.backup_type, R.string.video)
            }
            BackupType.MUS ->{
                helper.setText(R.id.backup_type, R.string.music)
            }
            BackupType.DOC ->{
                helper.setText(R.id.backup_type, R.string.doc)
            }
            BackupType.OTHER ->{
                helper.setText(R.id.backup_type, R.string.other)
            }
            else ->{
            }
        }
        helper.addOnClickListener(R.id.switch_wechat_type)
    }

}
