/*
 * Holds the fixed minimum and maximum handle Y that the position and progress calculators map
 * between. Both are set once; if max is not above min, the calculators return min and 0.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation;

/**
 * The range of Y positions the scroller's handle may take: from the top of the bar to its
 * bottom less the handle's height.
 */
public class VerticalScrollBoundsProvider {
    private final float minimumScrollY;
    private final float maximumScrollY;

    public VerticalScrollBoundsProvider(float minimumScrollY, float maximumScrollY) {
        this.minimumScrollY = minimumScrollY;
        this.maximumScrollY = maximumScrollY;
    }

    public float getMinimumScrollY() {
        return minimumScrollY;
    }

    public float getMaximumScrollY() {
        return maximumScrollY;
    }
}
