/*
 * Shows the device's video list through the HSH100IBaseBrowser loaders with the H_VIDEO filter.
 * The frame time is always looked up with the time mode, and each resume with no headers loads
 * from the local store when that time is zero or more, or else from the device frame.
 */
package com.jalvora.histor.ui.filebrowser.h100i;

import android.content.Context;

import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.HSH100Util;

//H100i首页视频列表

public class HSH100IVideoBrowser extends HSH100IBaseBrowser {

    private boolean onResume = false;

    long frameMTime;

    public HSH100IVideoBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_VIDEO);
        frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
    }

    @Override
    public void onResume() {

        HSApplication.getInstance().clearFileItem();

        // Read again on each resume, so a frame time stored after construction switches the load
        // to the local store.
        frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        if (headerIdList.size() <= 0) {
            if (frameMTime >= 0) {
                h100iLoadLocal(false, mode, "0000", frameMTime, fileTypeFilter);
            } else {
                h100iLoadFrame(false, mode, "0000", frameMTime, fileTypeFilter);
            }
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        super.resetDataRefresh();
    }

    public void setFooterText(String text) {
        setFooterViewText(text);
    }
}
