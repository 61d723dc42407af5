/*
 * Callbacks a channel list fires when a channel row, its detect image, its name text or its delete
 * button is tapped, and one more for the add-channel entry, which has no channel bean to pass.
 */
package com.jalvora.histor.ui.adapters.ezipc.interfaces;

import com.jalvora.histor.bean.ezipc.DVRChanelBean;

public interface OnDVRChannelItemManipulateListener {
    void onAddChannelItemClicked();

    void onDVRChannelItemClicked(DVRChanelBean dvrChanelBean);

    void onDVRChannelItemDetectiveImageViewClicked(DVRChanelBean dvrChanelBean);

    void onDVRChannelItemNameTextViewClicked(DVRChanelBean dvrChanelBean);

    void onDVRChannelItemDeleteButtonClicked(DVRChanelBean dvrChanelBean);
}
