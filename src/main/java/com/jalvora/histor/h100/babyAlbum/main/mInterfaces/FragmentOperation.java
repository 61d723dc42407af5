/*
 * Single callback for asking an implementing fragment to refresh itself.
 */
package com.jalvora.histor.h100.babyAlbum.main.mInterfaces;

public interface FragmentOperation {

    /**
     * 刷新Fragment
     */
    void fRefresh();

}
