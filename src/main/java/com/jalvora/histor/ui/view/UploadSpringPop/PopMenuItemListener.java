/*
 * Implemented by the menu's owner; PopMenu calls it after the menu has already closed.
 */
package com.jalvora.histor.ui.view.UploadSpringPop;

/**
 * Told which PopMenu entry was tapped; position follows the order the items were added in.
 */
public interface PopMenuItemListener {
    void onItemClick(PopMenu popMenu, int position);
}
