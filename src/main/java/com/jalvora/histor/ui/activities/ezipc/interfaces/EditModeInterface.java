/*
 * Lets the holding screen ask whether a page is in multi-select mode, and put it into or take it
 * out of that mode.
 */
package com.jalvora.histor.ui.activities.ezipc.interfaces;

/**
 * A page of the DVR management screen that has an edit (multi-select) mode.
 */
public interface EditModeInterface {

    boolean getEditMode();

    void enterEditMode();

    void quitEditMode();
}
