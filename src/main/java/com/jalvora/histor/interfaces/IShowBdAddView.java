/*
 * Tells a view whether to show or hide its add view.
 */
package com.jalvora.histor.interfaces;

public interface IShowBdAddView {
    void showBdAddView(boolean isShow);
}
