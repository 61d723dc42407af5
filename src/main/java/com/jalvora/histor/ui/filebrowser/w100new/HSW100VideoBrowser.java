/*
 * Video page of the W100 frame browser: the constructor builds the view for W_VIDEO, and the first
 * resume fetches that kind by frames in the sort order currently stored for it.
 */
package com.jalvora.histor.ui.filebrowser.w100new;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

// Video list of a W100 with the frame list interface

public class HSW100VideoBrowser extends HSW100BaseBrowser {

    /**
     * Per-instance flag, false until the first resume has started the fetch.
     */
    private boolean onResume = false;

    public HSW100VideoBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.W_VIDEO);
    }

    /**
     * The list is fetched from the device by frames on the first resume only; later resumes keep
     * it, and pull-to-refresh reloads it with the same sort order.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadDataByFrame(getCurrentSortordType(HSFileManager.FileTypeFilter.W_VIDEO), HSFileManager.FileTypeFilter.W_VIDEO);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }
}
