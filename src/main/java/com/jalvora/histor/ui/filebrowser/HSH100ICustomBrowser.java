/*
 * Shows one file type chosen by the caller, under a title the caller gives, and always reports
 * itself as root. Each resume rereads the frame modification time that HSLocalDataSource holds for
 * time mode and key "0000". A non-negative value loads from local data and a negative one loads
 * frames; resetDataRefresh loads frames in time mode using the last value read.
 */
package com.jalvora.histor.ui.filebrowser;

import android.content.Context;

import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.ui.filebrowser.h100i.HSH100IBaseBrowser;
import com.jalvora.histor.utils.HSH100Util;

public class HSH100ICustomBrowser extends HSH100IBaseBrowser {

    private boolean onResume = false;

    private String title = "";
    private long frameMTime;
    public HSH100ICustomBrowser(Context context, HSFileManager.FileTypeFilter filter, String title) {
        super(context);
        initView(filter);
        frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");
        this.title = title;
    }

    @Override
    public void onResume() {
        frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), "0000");

        if (frameMTime >= 0) {
            h100iLoadLocal(false, mode, "0000", frameMTime, fileTypeFilter);
        } else {
            h100iLoadFrame(false, mode, "0000", frameMTime, fileTypeFilter);
        }

        callBackViewChange.shouldHideView(false);

    }

    @Override
    public void resetDataRefresh() {
        // Runs the base refresh first, then requests frames even when a local time is stored.
        super.resetDataRefresh();
        h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), "0000", frameMTime, fileTypeFilter);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
