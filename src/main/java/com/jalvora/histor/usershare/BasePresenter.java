/*
 * Presenter contract with a single start method that begins its work.
 */
package com.jalvora.histor.usershare;

public interface BasePresenter {
    void start();
}
