/*
 * Asks the implementer to update its navigation path display.
 */
package com.jalvora.histor.interfaces;

public interface IFileNavi {
    void setNaviPath();
}
