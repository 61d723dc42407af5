/*
 * Calls the local browser's loadData with the stored U-disk path and the UD_VIDEO filter: once on
 * the first resume, and again on every refresh.
 */
package com.jalvora.histor.ui.filebrowser.udisk;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.filebrowser.HSLocalBaseFileBrowser;
import com.jalvora.histor.utils.JalvoraSharedPreference;

import java.io.File;

/**
 * The video files of the U disk, listed from the stored U-disk path the way the phone pages list
 * theirs.
 */
public class HSUDiskVideoFileBrowser extends HSLocalBaseFileBrowser {

    public HSUDiskVideoFileBrowser(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        // The application's file items are cleared on every resume, even when the list is kept.
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadData(new File(JalvoraSharedPreference.getInstance().getUpath()), HSFileManager.FileTypeFilter.UD_VIDEO);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        // The U-disk path is read again here, so a refresh lists whatever path is stored now.
        loadData(new File(JalvoraSharedPreference.getInstance().getUpath()), HSFileManager.FileTypeFilter.UD_VIDEO);
        toggleMode();
    }
}
