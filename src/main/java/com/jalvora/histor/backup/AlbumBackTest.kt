/*
 * Runs a timed album-backup test session. start turns on the backup switch preference and the task
 * flag, and starts the backup service. It then counts allTime minutes down on a main-thread
 * coroutine, reports leaveTime through action each minute, and calls stop at zero. stop shuts the
 * same pieces off, logs the elapsed minutes, the cur/all progress and the repeatList entries, and
 * then resets every counter and list. allTime must be set before start, and incCur and decAll
 * adjust progress from outside.
 */
package com.jalvora.histor.backup

import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.logger.XLog
import com.jalvora.histor.network.HSH100BackupOKHttp
import com.jalvora.histor.service.AlbumBackupIntentService
import com.jalvora.histor.utils.SharedPreferencesUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AlbumBackTest {

    var action: ((Int)->Unit)? = null
    var show: ((String)->Unit)? = null
    var all = 0
    var cur = 0
    var allTime = 0
    var leaveTime = 0
    var isRun = false
    /**
     * A new scope is made on each start, and stop touches it only when isRun is true, so calling
     * stop before any start never reads the uninitialized lateinit.
     */
    lateinit var scope: CoroutineScope
    var list = ArrayList<String>()
    var repeatList = ArrayList<String>()

    fun start(){
        if (!isRun){
            isRun = true
            scope = MainScope()
            SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(true, 0)
            HSApplication.hasBackupAlbumH100Task = true
            AlbumBackupIntentService.startService()
            // With allTime 3, action receives 3, 2, 1 and then 0 over three minutes.
            leaveTime = allTime
            scope.launch {
                action?.invoke(leaveTime)
                // Count down the remaining minutes, one per minute
                for (i in 0 until allTime){
                    delay(60*1000)
                    leaveTime--
                    action?.invoke(leaveTime)
                }
                show?.invoke("时间到，停止备份")
                // Here stop cancels the coroutine that is calling it, so the cancel only ends this
                // finished countdown.
                stop()
            }
        }
    }

    fun stop(){
        if (isRun){
            isRun = false
            scope.cancel()
            SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(false, 0)
            HSApplication.hasBackupAlbumH100Task = false
            HSH100BackupOKHttp.getInstance().cancel()
            AlbumBackupIntentService.stopBackupService()
            XLog.e("AlbumBackTest", "关闭相册备份测试")
            // Elapsed minutes are allTime minus leaveTime, so this log must run before the reset
            // below.
            XLog.e("AlbumBackTest", "用时${allTime - leaveTime}分钟，进度$cur/$all，还剩${all - cur}张要备份。")
            repeatList.forEachIndexed { index, s ->
                XLog.e("AlbumBackTest", "重复文件${index+1}: $s")
            }
            XLog.e("AlbumBackTest", "===================================================\n\n")
            all = 0
            cur = 0
            allTime = 0
            leaveTime = 0
            list.clear()
            repeatList.clear()
        }
    }

    fun incCur(){
        ++cur
    }

    fun decAll(){
        --all
    }
}
