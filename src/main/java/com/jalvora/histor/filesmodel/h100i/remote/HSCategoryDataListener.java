/*
 * Adds a tag that HSCategoryData uses as its listener-map key, allowing one listener per tag.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

public abstract class HSCategoryDataListener implements HSCategoryListener {
    public final Object tag;

    public HSCategoryDataListener(Object tag) {
        this.tag = tag;
    }
}
