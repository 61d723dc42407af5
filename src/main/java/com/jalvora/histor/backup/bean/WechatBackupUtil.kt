/*
 * Loads, saves and summarises the WeChat backup settings, which are kept as one JSON string in
 * shared preferences. initBackupBean parses the stored bean, or builds and saves defaults through
 * initFirst when the bean is missing or marked first-run. Either path refreshes the display text
 * through generateShowType. judgeTypeIsOpen reads preferences afresh on each call, so changes take
 * effect only after saveBackupBean.
 */
package com.jalvora.histor.backup.bean

import com.google.gson.Gson
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.mvvm.base.getString
import com.jalvora.histor.utils.SharedPreferencesUtil

object WechatBackupUtil {

    const val WECHAT_BACKUP_KEY = "wechat_backup_key"
    /**
     * Matches the five type entries that initFirst creates; when all five are enabled, the display
     * text switches to the "all" string.
     */
    const val TypeTotalCount = 5

    fun initBackupBean(): WechatBackupBean {
        // The default "" makes Gson return null when nothing is stored, which routes to initFirst.
        val savedJson = SharedPreferencesUtil.getH100ContactParam(HSApplication.getContext(), WECHAT_BACKUP_KEY, "") as String
        val gson = Gson()
        val savedBean = gson.fromJson<WechatBackupBean>(savedJson, WechatBackupBean::class.java)
        if (savedBean == null || savedBean.wechatBackupFirst) {
            return initFirst()
        } else {
            // The refreshed display text is not saved back here.
            generateShowType(savedBean)
        }
        return savedBean
    }

    fun saveBackupBean(wechatBackupBean: WechatBackupBean) {
        val gson = Gson()
        val wechatJson = gson.toJson(wechatBackupBean)
        SharedPreferencesUtil.setH100ContactParam(HSApplication.getContext(), WECHAT_BACKUP_KEY, wechatJson)
    }

    fun initFirst(): WechatBackupBean {
        val wechatBackupBean = WechatBackupBean()
        val IMG = WechatBackupBean.WechatBackupType()
        val VIDEO = WechatBackupBean.WechatBackupType()
        val MUS = WechatBackupBean.WechatBackupType()
        val DOC = WechatBackupBean.WechatBackupType()
        val OTHER = WechatBackupBean.WechatBackupType()
        val list = listOf(IMG, VIDEO, MUS, DOC, OTHER)
        // The five-element list only sets the iteration count. Each pass appends a new entry,
        // enabled by default, and sets its type by index in the order IMG, VIDEO, MUS, DOC, OTHER.
        list.forEachIndexed { index, wechatBackupType ->
            wechatBackupBean.wechatTypeList.add(WechatBackupBean.WechatBackupType())
            when (index) {
                0 -> {//IMG
                    wechatBackupBean.wechatTypeList[index].wechatBackupType = WechatBackupBean.BackupType.IMG
                }
                1 -> {//VIDEO
                    wechatBackupBean.wechatTypeList[index].wechatBackupType = WechatBackupBean.BackupType.VIDEO
                }
                2 -> {//MUS
                    wechatBackupBean.wechatTypeList[index].wechatBackupType = WechatBackupBean.BackupType.MUS
                }
                3 -> {//DOC
                    wechatBackupBean.wechatTypeList[index].wechatBackupType = WechatBackupBean.BackupType.DOC
                }
                4 -> {//OTHER
                    wechatBackupBean.wechatTypeList[index].wechatBackupType = WechatBackupBean.BackupType.OTHER
                }
            }
        }
        // Cleared before saving so the next load uses the stored bean instead of rebuilding
        // defaults.
        wechatBackupBean.wechatBackupFirst = false
        generateShowType(wechatBackupBean)
        saveBackupBean(wechatBackupBean)
        return wechatBackupBean
    }

    fun judgeTypeIsOpen(fileType: WechatBackupBean.BackupType): Boolean {
        val backupBean = initBackupBean()
        backupBean.wechatTypeList.forEach { type ->
            if (type.wechatBackupType == fileType) {
                // Returns from judgeTypeIsOpen with the first matching entry's switch; a type with
                // no entry, such as ALL in the defaults, gives false.
                return type.wechatTypeStatus
            }
        }
        return false
    }

    private fun generateShowType(bean: WechatBackupBean) {
        var count = 0
        var result = ""
        for (type in bean.wechatTypeList) {
            if (type.wechatTypeStatus) {
                count++
                val backupWechatType = type.wechatBackupType
                val typeStr = when (backupWechatType) {
                    WechatBackupBean.BackupType.ALL -> ""
                    WechatBackupBean.BackupType.IMG -> getString(com.jalvora.histor.R.string.img)
                    WechatBackupBean.BackupType.VIDEO -> getString(com.jalvora.histor.R.string.video)
                    WechatBackupBean.BackupType.MUS -> getString(com.jalvora.histor.R.string.music)
                    WechatBackupBean.BackupType.DOC -> getString(com.jalvora.histor.R.string.doc)
                    WechatBackupBean.BackupType.OTHER -> getString(com.jalvora.histor.R.string.other)
                }
                // Joins enabled names with "/", e.g. with only IMG and MUS enabled the text is the
                // image string, a slash, then the music string.
                if (count == 1) {
                    result += typeStr
                } else {
                    result += "/$typeStr"
                }
            }
        }
        // No enabled type gives empty text, and all five give the "all" string instead of the
        // joined names.
        if (count == 0) {
            bean.wechatTypeShow = ""
        } else if (count == TypeTotalCount) {
            bean.wechatTypeShow = getString(com.jalvora.histor.R.string.all)
        } else {
            bean.wechatTypeShow = result
        }
    }


}
