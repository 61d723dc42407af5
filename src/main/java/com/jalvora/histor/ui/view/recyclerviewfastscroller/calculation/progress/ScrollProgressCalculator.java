/*
 * Reports a list's scroll position as a fraction that VerticalScreenPositionCalculator turns into
 * a handle Y; the linear implementation clamps it to 0–1.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * How far a list is scrolled, from 0 (top) to 1 (bottom).
 */
public interface ScrollProgressCalculator {

    float calculateScrollProgress(RecyclerView recyclerView, SectionIndicator sectionIndicator);
}
