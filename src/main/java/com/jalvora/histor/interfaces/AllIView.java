/*
 * Lets a view be told that its content is not displayed.
 */
package com.jalvora.histor.interfaces;

public interface AllIView {

    void noDisplayed();

}
