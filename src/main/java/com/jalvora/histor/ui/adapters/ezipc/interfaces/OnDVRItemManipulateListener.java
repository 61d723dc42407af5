/*
 * Callbacks for a DVR list whose rows each hold their own channels: the DVR-level delete and
 * add-channel actions pass only the DVR bean, while every channel-level action passes both the
 * owning DVR and the tapped channel.
 */
package com.jalvora.histor.ui.adapters.ezipc.interfaces;

import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;

public interface OnDVRItemManipulateListener {

    void onDVRItemDeleteClicked(DVRBean dvrBean);

    void onDVRAddChannelClicked(DVRBean dvrBean);

    /**
     * The DVR bean comes first so the receiver can tell which device the channel in the second
     * argument belongs to.
     */
    void onDVRChannelItemClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean);

    void onDVRChannelItemNameEditTextClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean);

    void onDVRChannelItemDetectClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean);

    void onDVRChannelItemDeleteButtonClicked(DVRBean dvrBean, DVRChanelBean dvrChanelBean);
}
