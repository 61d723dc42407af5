/*
 * Lists videos from the HSApplication.SD root through the local browser with the VIDEO filter: on
 * the first resume, and again on every refresh.
 */
package com.jalvora.histor.ui.filebrowser;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

import java.io.File;

public class HSVideoFileBrowser extends HSLocalBaseFileBrowser {

    public HSVideoFileBrowser(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        // The application's file items are cleared on every resume, though the list itself loads
        // only once per browser.
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.VIDEO);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.VIDEO);
        toggleMode();
    }
}
