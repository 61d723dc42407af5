/*
 * Passes everything to HSFileRecyclerAdapter and changes only the filter: H_PICTURE becomes
 * W_PICTURE, and any other filter is passed through unchanged.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.app.Activity;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;

import java.util.List;

/**
 * H100 grid of files. H100 pictures come grouped by day with header ids, the same way the W100
 * picture grid groups its items, so that grid's day headers and range selection are used as is.
 */
public class HSH100FileRecycleAdapter extends HSFileRecyclerAdapter {

    /**
     * Only the picture filter is swapped, and the item list is passed on as given.
     */
    public HSH100FileRecycleAdapter(Activity context, HSFileManager.FileTypeFilter fileTypeFilter, List<HSFileItemForOperation> itemList) {
        super(context, fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE
                ? HSFileManager.FileTypeFilter.W_PICTURE : fileTypeFilter, itemList);
    }
}
