/*
 * Implements the touch half of the progress calculators from the handle bounds and leaves list
 * progress to subclasses.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;

/**
 * Progress of a touch on a vertical bar: 0 at the top bound, 1 at the bottom bound.
 */
public abstract class VerticalScrollProgressCalculator implements TouchableScrollProgressCalculator {
    private final VerticalScrollBoundsProvider bounds;

    public VerticalScrollProgressCalculator(VerticalScrollBoundsProvider bounds) {
        this.bounds = bounds;
    }

    @Override
    public float calculateScrollProgress(float touchY) {
        float min = bounds.getMinimumScrollY();
        float max = bounds.getMaximumScrollY();
        if (max <= min) {
            return 0;
        }
        // With min 20 and max 420, a touch at 220 gives 0.5; touches outside the bounds clamp to 0
        // or 1.
        return Math.max(0, Math.min(1, (touchY - min) / (max - min)));
    }
}
