package com.jalvora.histor.ui.filebrowser.w100;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSFileManager;

import java.io.File;

/**
 * Music of a W100 with older firmware: the disks and folders of the all-files page, each folder
 * listed with only its subfolders and its music files.
 */
public class HSWDeviceMusicBrowser extends HSWDeviceFileBrowser {

    public HSWDeviceMusicBrowser(Context context) {
        super(context);
    }

    /**
     * Every folder the all-files page opens is queried with this page's kind instead.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter flag) {
        super.loadData(file, HSFileManager.FileTypeFilter.W_MUSIC);
    }
}
