/*
 * Picture page of the older H100 frame browser: the constructor switches to grid mode and builds
 * the view for H_PICTURE, and the first resume fetches pictures by frames in the sort order
 * currently stored for that kind.
 */
package com.jalvora.histor.ui.filebrowser.h100;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

// Picture list of an H100 with older firmware

public class HSH100ImageBrowser extends HSH100BaseBrowser {

    /**
     * Per-instance flag, false until the first resume has started the fetch; the application's
     * file items are still cleared on every resume.
     */
    private boolean onResume = false;

    public HSH100ImageBrowser(Context context) {
        super(context);
        // Pictures show as a grid grouped by day; the mode is set before initView picks its refresh layout.
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        initView(HSFileManager.FileTypeFilter.H_PICTURE);
    }

    /**
     * The list is fetched from the device by frames on the first resume only; later resumes keep
     * it, and pull-to-refresh reloads it with the same sort order.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            h100LoadDataByFrame(false, getCurrentSortordType(HSFileManager.FileTypeFilter.H_PICTURE), HSFileManager.FileTypeFilter.H_PICTURE);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }
}
