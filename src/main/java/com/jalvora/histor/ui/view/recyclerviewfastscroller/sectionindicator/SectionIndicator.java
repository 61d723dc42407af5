/*
 * Base for the bubble beside a fast scroller. It starts invisible and is positioned from a
 * progress through the same calculator that places the handle. It fades via animateAlpha and
 * leaves drawing the section to subclasses.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator;

/**
 * The bubble beside a fast scroller that names the section under the handle. It follows the
 * handle and fades in while the handle is dragged.
 */
public abstract class SectionIndicator extends FrameLayout {

    public SectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Invisible until animateAlpha raises it.
        setAlpha(0f);
    }

    /** Puts the bubble's middle level with the handle for this progress. */
    public void setProgress(VerticalScreenPositionCalculator calculator, float progress) {
        float y = calculator.getYPositionFromScrollProgress(progress) - getHeight() / 2f;
        // A handle at y 300 with a 60 px bubble puts the bubble at 270. Near the top, a negative y
        // is held at 0 so the bubble stays inside.
        setY(Math.max(0, y));
    }

    public void animateAlpha(float targetAlpha) {
        animate().alpha(targetAlpha).setDuration(200).start();
    }

    /** Shows the section (an entry of the adapter's SectionIndexer sections). */
    public abstract void setSection(Object section);
}
