/*
 * Picture page of the W100 frame browser: the constructor switches to grid mode and builds the
 * view for W_PICTURE, and the first resume fetches pictures by frames in the sort order currently
 * stored for that kind.
 */
package com.jalvora.histor.ui.filebrowser.w100new;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

// Picture list of a W100 with the frame list interface

public class HSW100ImageBrowser extends HSW100BaseBrowser {

    /**
     * Per-instance flag, false until the first resume has started the fetch; the application's
     * file items are still cleared on every resume.
     */
    private boolean onResume = false;

    public HSW100ImageBrowser(Context context) {
        super(context);
        // Pictures show as a grid grouped by day; the mode is set before initView picks its refresh layout.
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        initView(HSFileManager.FileTypeFilter.W_PICTURE);
    }

    /**
     * The list is fetched from the device by frames on the first resume only; later resumes keep
     * it, and pull-to-refresh reloads it with the same sort order.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadDataByFrame(getCurrentSortordType(HSFileManager.FileTypeFilter.W_PICTURE), HSFileManager.FileTypeFilter.W_PICTURE);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }
}
