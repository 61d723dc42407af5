/*
 * Abstract file-browser base for baby-album screens: it sends the h100i frame and data loads to
 * the file manager and leaves local loading empty.
 */
package com.jalvora.histor.h100.babyAlbum.data;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;

public abstract class HSBabyAlbumBaseBrowser extends HSFileBrowser {
    public HSBabyAlbumBaseBrowser(Context cxt) {
        super(cxt);
    }

    @Override
    protected void h100iLoadLocal(boolean isRefresh, int mode, String albumId, long dbMtime, HSFileManager.FileTypeFilter fileTypeFilter) {
    }

    @Override
    protected void h100iLoadFrame(boolean isRefresh, int mode, String albumId, long dbMtime, HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.getH100iBabyAlbumFrame(isRefresh, mode, albumId, dbMtime, fileTypeFilter);
    }

    @Override
    protected void h100iLoadData(int mode, HSFileManager.FileTypeFilter fileTypeFilter, String albumId, HSFileItemForOperation start, HSFileItemForOperation end) {
        // This browser is registered with the file manager before the data query starts.
        mFileManager.setmOnFileSetUpdated(this);
        mFileManager.queryH100iBabyAlbumData(mode, fileTypeFilter, albumId, start, end);
    }
}
