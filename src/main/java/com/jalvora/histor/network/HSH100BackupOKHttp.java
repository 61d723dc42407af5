/*
 * Lazily creates one shared client for the backup calls. cancelWechatBackup passes
 * WECHAT_BACKUP_TAG to the inherited cancel(String), so it targets only the calls that carry that
 * tag.
 */
package com.jalvora.histor.network;

/**
 * Device client of the photo-album and WeChat backups. Its own dispatcher lets cancel() stop the
 * backup calls only; the WeChat backup tags its calls with WECHAT_BACKUP_TAG.
 */
public class HSH100BackupOKHttp extends HSOkHttp {

    public static final String WECHAT_BACKUP_TAG = "wechat_backup_flag";
    private static HSH100BackupOKHttp instance;

    /**
     * Synchronized so that two threads making the first call at the same moment still get one
     * instance.
     */
    public static synchronized HSH100BackupOKHttp getInstance() {
        if (instance == null) {
            instance = new HSH100BackupOKHttp();
        }
        return instance;
    }

    public void cancelWechatBackup() {
        cancel(WECHAT_BACKUP_TAG);
    }
}
