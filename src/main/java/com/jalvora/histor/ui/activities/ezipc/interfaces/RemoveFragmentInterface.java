/*
 * Callbacks from a DVR page to the screen that holds it; a page is named by its index in that
 * holder.
 */
package com.jalvora.histor.ui.activities.ezipc.interfaces;

/**
 * The screen holding the DVR pages: a page asks it to remove a page, and tells it when its edit
 * mode changes.
 */
public interface RemoveFragmentInterface {

    void removeFragment(int fragmentIndex);

    void onFragmentEditModeChanged(boolean newEditMode);
}
