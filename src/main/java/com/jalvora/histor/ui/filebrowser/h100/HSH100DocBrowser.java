/*
 * Document page of the older H100 frame browser: the constructor builds the view for H_DOCUMENT,
 * and the first resume fetches that kind by frames in the sort order currently stored for it.
 */
package com.jalvora.histor.ui.filebrowser.h100;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

// Document list of an H100 with older firmware

public class HSH100DocBrowser extends HSH100BaseBrowser {

    /**
     * Per-instance flag, false until the first resume has started the fetch.
     */
    private boolean onResume = false;

    public HSH100DocBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.H_DOCUMENT);
    }

    /**
     * The list is fetched from the device by frames on the first resume only; later resumes keep
     * it, and pull-to-refresh reloads it with the same sort order.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            h100LoadDataByFrame(false, getCurrentSortordType(HSFileManager.FileTypeFilter.H_DOCUMENT), HSFileManager.FileTypeFilter.H_DOCUMENT);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }
}
