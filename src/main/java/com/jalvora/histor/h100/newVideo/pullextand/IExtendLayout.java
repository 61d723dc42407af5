/*
 * Contract for a pull-out layout that reports and accepts a drag State, gives its content size and
 * takes pull offsets.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

public interface IExtendLayout {

    enum State {
        NONE,
        RESET,

        beyondListHeight,
        startShowList,
        arrivedListHeight
    }

    State getState();

    void setState(final State state);

    int getContentSize();

    void onPull(int scrollValue);

}
