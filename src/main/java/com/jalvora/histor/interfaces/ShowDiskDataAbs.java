/*
 * Asks the implementer to display the given DiskBean's data in its view.
 */
package com.jalvora.histor.interfaces;

public interface ShowDiskDataAbs {
    void showDiskData(DiskBean disk);
}
