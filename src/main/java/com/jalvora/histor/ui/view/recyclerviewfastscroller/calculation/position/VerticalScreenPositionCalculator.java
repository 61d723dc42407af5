/*
 * Maps progress onto the bounds linearly, the inverse of VerticalScrollProgressCalculator's touch
 * mapping.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.position;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;

/**
 * Turns a scroll progress (0 = top of the list, 1 = bottom) into the handle's Y position.
 */
public class VerticalScreenPositionCalculator {
    private final VerticalScrollBoundsProvider bounds;

    public VerticalScreenPositionCalculator(VerticalScrollBoundsProvider bounds) {
        this.bounds = bounds;
    }

    public float getYPositionFromScrollProgress(float scrollProgress) {
        float min = bounds.getMinimumScrollY();
        float max = bounds.getMaximumScrollY();
        // With min 0 and max 500, progress 0.4 gives 200; progress 1.2 would give 600 and is
        // clamped to 500.
        return Math.max(min, Math.min(max, min + scrollProgress * (max - min)));
    }
}
