/*
 * Plain click callback without arguments, for item taps that carry no data.
 */
package com.jalvora.histor.interfaces;

public interface IItemClick {
    void onItemClick();

}
