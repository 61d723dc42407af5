/*
 * Adds the reverse direction: a touch Y on the bar, in the bounds' coordinates, gives the progress
 * to scroll the list to.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress;

/**
 * A scroll progress calculator that can also say which progress a touch on the bar means.
 */
public interface TouchableScrollProgressCalculator extends ScrollProgressCalculator {

    float calculateScrollProgress(float touchY);
}
