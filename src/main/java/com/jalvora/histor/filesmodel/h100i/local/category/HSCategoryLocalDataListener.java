/*
 * Gives each HSCategoryListener a fixed tag, which HSCategoryLocalData uses as the key when
 * registering and removing it.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryListener;

public abstract class HSCategoryLocalDataListener implements HSCategoryListener {
    public final Object tag;

    public HSCategoryLocalDataListener(Object tag) {
        this.tag = tag;
    }
}
