/*
 * Gives a list's scroll progress from RecyclerView's own offset, range and extent, optionally
 * leaving out the baby album header. The touch-to-progress mapping is inherited from
 * VerticalScrollProgressCalculator.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.progress;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Scroll progress of a list laid out by a (Grid)LinearLayoutManager, from its scroll offset within
 * the scrollable range. In the baby album the album header above the pictures is left out, so
 * the handle stays at the top until the pictures start to scroll.
 */
public class VerticalLinearLayoutManagerScrollProgressCalculator extends VerticalScrollProgressCalculator {
    /**
     * False unless setFromBabyAlbum turns it on.
     */
    private boolean fromBabyAlbum;

    public VerticalLinearLayoutManagerScrollProgressCalculator(VerticalScrollBoundsProvider bounds) {
        super(bounds);
    }

    public void setFromBabyAlbum(boolean fromBabyAlbum) {
        this.fromBabyAlbum = fromBabyAlbum;
    }

    @Override
    public float calculateScrollProgress(RecyclerView recyclerView, SectionIndicator sectionIndicator) {
        float offset = recyclerView.computeVerticalScrollOffset();
        // The range is what can actually be scrolled: total content height less the visible part.
        // An offset of 500 in a range of 2000 gives 0.25.
        float range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (fromBabyAlbum) {
            // Shifting both by the header makes the offset negative while the header is still in
            // view, which clamps to 0.
            offset -= VerticalRecyclerViewFastScroller.BABY_HEADER_HEIGHT;
            range -= VerticalRecyclerViewFastScroller.BABY_HEADER_HEIGHT;
        }
        // A list that fits on screen, or whose scrollable part is no taller than the header,
        // reports 0.
        if (range <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, offset / range));
    }
}
