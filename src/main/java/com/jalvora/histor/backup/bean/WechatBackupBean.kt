/*
 * Holds the WeChat backup settings that WechatBackupUtil stores as JSON: switches, a first-run
 * flag, the display text of enabled types, and per-type entries.
 */
package com.jalvora.histor.backup.bean

import com.jalvora.histor.mvvm.base.getString
import java.io.Serializable

class WechatBackupBean : Serializable {
    var wechatAllStatus: Boolean = false
    var wechatMobileStatus = false
    var wechatBackupFirst = true
    var wechatTypeShow = getString(com.jalvora.histor.R.string.all)
    var wechatTypeList: ArrayList<WechatBackupType> = arrayListOf()

    enum class BackupType {
        ALL,
        IMG,
        MUS,
        VIDEO,
        DOC,
        OTHER
    }

    class WechatBackupType {
        var wechatTypeStatus = true
        var wechatBackupType = BackupType.ALL
        var wechatBackupTime: Long = 0

        /**
         * Compares wechatBackupTime with a plain Long, e.g. 5 against 10 gives -1; it is not an
         * operator, so it must be called directly.
         */
        fun compareTo(another: Long): Int {
            return when {
                this.wechatBackupTime < another -> -1
                this.wechatBackupTime == another -> 0
                else -> 1
            }
        }
    }
}
