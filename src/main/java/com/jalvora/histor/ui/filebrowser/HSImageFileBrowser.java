/*
 * Shows pictures under HSApplication.PHOTO in grid view, which every constructor sets; the
 * optional HSFileItemSet goes to mData and the optional span count to the base constructor.
 * onResume clears the application's file items every time but loads only on the first resume,
 * while resetDataRefresh reloads every time and then calls toggleMode.
 */
package com.jalvora.histor.ui.filebrowser;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

import java.io.File;

public class HSImageFileBrowser extends HSLocalBaseFileBrowser {

    public HSImageFileBrowser(Context context) {
        super(context);
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
    }

    public HSImageFileBrowser(Context context, HSFileItemSet data) {
        super(context);
        mData = data;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
    }

    public HSImageFileBrowser(Context context, HSFileItemSet data, int spanCount) {
        super(context, spanCount);
        mData = data;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
    }

    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.PICTURE);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        loadData(new File(HSApplication.PHOTO), HSFileManager.FileTypeFilter.PICTURE);
        toggleMode();
    }

}
