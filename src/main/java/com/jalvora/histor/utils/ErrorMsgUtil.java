/*
 * Turns an operation or upgrade result code into a short toast. showErrorMsg maps each known
 * constant to a string resource read from the application instance and shows it through ToastUtil.
 * Codes outside the switch produce no toast, and SUCCESS also shows one, with the success text.
 * Each code is matched by value, so a new code needs both a constant and a case in the switch.
 */
package com.jalvora.histor.utils;

import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

public class ErrorMsgUtil {
    /**
     * 操作成功
     */
    public static final int SUCCESS = 0;
    /**
     * 操作失败
     */
    public static final int FAIL = -1;
    /**
     * 无法连接到外网
     */
    public static final int CANNOTCONNECTTOINTERNET = -2100;

    /**
     * 无法连接到YS服务器
     */
    public static final int CANNOTCONNECTTOYSSERVER = -2101;

    /**
     * 检查新版本失败
     */
    public static final int CHECKNEWVERSIONFAIL = -2102;

    /**
     * 下载升级文件失败
     */
    public static final int DOWNLOADUPGRADEFILEFAIL = -2103;

    /**
     * 无磁盘或者空间不足
     */
    public static final int NODRIVESORDISKSPACENOTENOUGH = -2104;

    /**
     * 电量不足不能升级
     */
    public static final int POWERISNOTENCOUGHTOUPGRADE = -2105;

    /**
     * 显示错误信息
     */
    public static void showErrorMsg(int result) {
        // Stays empty for unknown codes, which the check below turns into no toast at all; for
        // example, 1 or -2106 shows nothing.
        String successMsg = "";
        // Strings come from the application instance rather than an Activity, so the caller passes
        // only the code.
        switch (result) {
            case SUCCESS:
                successMsg = HSApplication.getInstance().getString(R.string.operation_success);
                break;

            case FAIL:
                successMsg = HSApplication.getInstance().getString(R.string.operation_fail);
                break;

            case CANNOTCONNECTTOINTERNET:
                successMsg = HSApplication.getInstance().getString(R.string.can_not_connect_to_internet);
                break;

            case CANNOTCONNECTTOYSSERVER:
                successMsg = HSApplication.getInstance().getString(R.string.can_not_connect_to_ys_server);
                break;

            case CHECKNEWVERSIONFAIL:
                successMsg = HSApplication.getInstance().getString(R.string.check_new_version_fail);
                break;

            case DOWNLOADUPGRADEFILEFAIL:
                successMsg = HSApplication.getInstance().getString(R.string.download_upgrade_file_fail);
                break;

            case NODRIVESORDISKSPACENOTENOUGH:
                successMsg = HSApplication.getInstance().getString(R.string.no_disk_or_capacity);
                break;

            case POWERISNOTENCOUGHTOUPGRADE:
                successMsg = HSApplication.getInstance().getString(R.string.power_is_not_encough_to_upgrade);
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(successMsg)) {
            ToastUtil.showShortToast(successMsg);
        }
    }

    /**
     * Private constructor: the class holds only constants and a static method.
     */
    private ErrorMsgUtil() {

    }
}
