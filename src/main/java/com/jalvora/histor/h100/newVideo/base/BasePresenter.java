/*
 * Declares the two lifecycle calls, start and stop, that a presenter implements.
 */
package com.jalvora.histor.h100.newVideo.base;

public interface BasePresenter {

    void start();
    void stop();

}
