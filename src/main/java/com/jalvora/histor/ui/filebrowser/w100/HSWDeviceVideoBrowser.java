/*
 * Relies on the older W100 all-files browser for disks, navigation and paging, and changes only
 * the title shown with the disk list and the filter every folder query carries, W_VIDEO.
 */
package com.jalvora.histor.ui.filebrowser.w100;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSFileManager;

import java.io.File;

/**
 * Videos of a W100 with older firmware: the disks and folders of the all-files page, each folder
 * listed with only its subfolders and its video files.
 */
public class HSWDeviceVideoBrowser extends HSWDeviceFileBrowser {

    public HSWDeviceVideoBrowser(Context context) {
        super(context);
    }

    /**
     * The disks are listed under this page's own title rather than the all-files one.
     */
    @Override
    public void loadDiskData() {
        super.loadDiskData();
        callBackViewChange.setTitle(mContext.getString(R.string.video));
    }

    /**
     * Every folder the all-files page opens is queried with this page's kind instead.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter flag) {
        // The flag passed in is ignored, so reloads and opened folders alike are queried as
        // videos.
        super.loadData(file, HSFileManager.FileTypeFilter.W_VIDEO);
    }
}
