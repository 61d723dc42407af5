/*
 * Music page of the W100 frame browser: the constructor builds the view for W_MUSIC, and the first
 * resume fetches that kind by frames in the sort order currently stored for it.
 */
package com.jalvora.histor.ui.filebrowser.w100new;

import android.content.Context;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;

// Music list of a W100 with the frame list interface

public class HSW100MusicBrowser extends HSW100BaseBrowser {

    /**
     * Per-instance flag, false until the first resume has started the fetch.
     */
    private boolean onResume = false;

    public HSW100MusicBrowser(Context context) {
        super(context);
        initView(HSFileManager.FileTypeFilter.W_MUSIC);
    }

    /**
     * The list is fetched from the device by frames on the first resume only; later resumes keep
     * it, and pull-to-refresh reloads it with the same sort order.
     */
    @Override
    public void onResume() {
        HSApplication.getInstance().clearFileItem();
        if (!onResume) {
            loadDataByFrame(getCurrentSortordType(HSFileManager.FileTypeFilter.W_MUSIC), HSFileManager.FileTypeFilter.W_MUSIC);
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }
}
