/*
 * Turns DLNA result codes into toast messages and builds a DlnaPathBean holding the last path
 * segment of each selected file item.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.DlnaPathBean;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class DLNAUtil {

    public static final int CODE_OK = 0;

    public static final int CODE_NO_DISK_ERROR = -2001;

    public static final int CODE_CONFIG_PARSE_ERROR =-4150;

    public static final int CODE_CONFIG_FILE_FAIL =-4151;

    public static final int CODE_SERVER_TUN_ERROR =-4152;

    public static final int CODE_READ_FILE_ERROR =-4153;

    public static final int CODE_WRITE_FILE_ERROR =-4154;

    public static final int CODE_PARAM_ERROR =-4155;

    public static final int CODE_FORMAT_ERROR =-4156;

    //dlna目录 0-未设置 1-全部 2-部分
    public static final int IS_DLNA_NONE = 0;

    public static final int IS_DLNA_ALL = 1;

    public static final int IS_NLNA_PORTION  = 2;

    public static void handleErrorCode(int errorCode){
        switch (errorCode){
            case CODE_CONFIG_PARSE_ERROR:
            case CODE_CONFIG_FILE_FAIL:
            case CODE_SERVER_TUN_ERROR:
            case CODE_READ_FILE_ERROR:
            case CODE_WRITE_FILE_ERROR:
            case CODE_PARAM_ERROR:
            case CODE_FORMAT_ERROR:
                // These configuration and file codes are ignored without any user feedback.
                break;
            case CODE_NO_DISK_ERROR:
                ToastUtil.showShortToast(R.string.no_available_disk);
                break;
            default:
                // Any code not listed above, which includes CODE_OK, is logged and shown as a
                // generic operation failure.
                KLog.e("errorCode"+":"+errorCode);
                ToastUtil.showShortToast(R.string.operation_fail);
                break;
        }
    }

    public static DlnaPathBean convertFileToDlnaPathBean(List<HSFileItemForOperation> lists){
        DlnaPathBean dlnaPathBean = new DlnaPathBean();
        List<String> dirList = new ArrayList<>();
        for (int i = 0;i < lists.size();i++){
            String file_path = lists.get(i).getFileItem().getFilePath();
            // Keeps the text after the last slash: "/disk1/Movies" gives "Movies", a path without
            // a slash is kept whole, and a trailing slash gives an empty string.
            dirList.add(file_path.substring(file_path.lastIndexOf("/")+1,file_path.length()));
        }
        dlnaPathBean.setDir_list(dirList);
        return dlnaPathBean;
    }

}
