/*
 * Reuses the phone's all-files browser: the first resume points both root and current path at the
 * stored U-disk path and loads it, and the loadData override turns every ALL query the base makes
 * into a UD_ALL one.
 */
package com.jalvora.histor.ui.filebrowser.udisk;

import android.content.Context;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.filebrowser.HSAllFileBrowser;
import com.jalvora.histor.utils.JalvoraSharedPreference;

import java.io.File;

/**
 * All files of the U disk: the phone's all-files page rooted at the stored U-disk path, with no
 * storage picker, each folder queried as a U-disk folder.
 */
public class HSUdiskFileBrowser extends HSAllFileBrowser {

    /**
     * Set after the first load; later resumes keep whichever folder the user has opened.
     */
    private boolean loaded = false;

    public HSUdiskFileBrowser(Context context) {
        super(context);
        mView.findViewById(R.id.external_storage_list).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!loaded) {
            String uPath = JalvoraSharedPreference.getInstance().getUpath();
            // Root and current path are set before loading, so isRoot and the navigation bar treat
            // the U-disk path as the top.
            setRootPath(uPath);
            setCurrentPath(uPath);
            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }
            loadData(new File(uPath), HSFileManager.FileTypeFilter.UD_ALL);
            loaded = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    /**
     * The all-files page queries every folder it opens as a phone folder; here it is a U-disk one.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter filter) {
        // Example: opening a subfolder asks for ALL, which becomes UD_ALL; any other filter passes
        // unchanged.
        super.loadData(file, filter == HSFileManager.FileTypeFilter.ALL ? HSFileManager.FileTypeFilter.UD_ALL : filter);
    }

    /**
     * The U-disk root is the only root; the phone's storage picker never shows here.
     */
    @Override
    public boolean isRoot() {
        return getCurrentPath().equals(getRootPath());
    }
}
