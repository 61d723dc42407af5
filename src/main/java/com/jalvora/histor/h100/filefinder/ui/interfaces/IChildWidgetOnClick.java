/*
 * Callback for a tapped widget inside a child row, identified by its view id and its group and
 * child positions, plus a signal that drawing has ended.
 */
package com.jalvora.histor.h100.filefinder.ui.interfaces;

/**
 * Clicks on the widgets inside a duplicate-file row, and the list's end of drawing.
 */
public interface IChildWidgetOnClick {

    void onChildWidgetClick(int childId, int groupPosition, int childPosition);

    void viewDrawFinished();
}
