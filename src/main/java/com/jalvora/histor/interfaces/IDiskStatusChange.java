/*
 * Receives a DiskBean whose status has changed, for the implementer to handle.
 */
package com.jalvora.histor.interfaces;

public interface IDiskStatusChange {
    void sendDiskBean(DiskBean diskBean);
}
