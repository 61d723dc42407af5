/*
 * Adds nothing to the phone grid adapter. The file set and edit flag go straight to its
 * constructor, so all layout and selection behavior is inherited.
 */
package com.jalvora.histor.ui.adapters.ezcloud;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.ui.adapters.HSPhoneAllFileGridAdapter;

/**
 * Grid of every file in a browser's data set, drawn like the phone's all-files grid.
 */
public class HSAllFileGridAdapter extends HSPhoneAllFileGridAdapter {

    public HSAllFileGridAdapter(Context context, HSFileItemSet item, boolean edit) {
        super(context, item, edit);
    }
}
