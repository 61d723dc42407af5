package com.jalvora.histor.ui.activities.ezipc;

/**
 * One page of the found-DVR pager: the recorder ("bean" argument) with its model, serial number
 * and address, shown like a found camera.
 */
public class HSDVRSadpInfoFragment extends HSIPCSadpInfoFragment {
}
