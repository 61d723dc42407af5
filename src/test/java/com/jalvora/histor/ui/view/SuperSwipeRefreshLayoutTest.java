/*
 * Feeds synthetic touch gestures to a SuperSwipeRefreshLayout that holds one child view and a
 * TextView header, laid out at 480×800, and records the listener's onPullEnable and onRefresh
 * calls. A long drag that is released fires refresh and keeps the layout refreshing until
 * setRefreshing(false). A short drag past the touch slop springs back with neither call, and a
 * disabled layout gives no callbacks at all.
 */
package com.jalvora.histor.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SuperSwipeRefreshLayoutTest {

    private SuperSwipeRefreshLayout layout;
    /**
     * Listener calls in the order they arrive; onPullDistance is left out because it fires on
     * every move.
     */
    private final List<String> calls = new ArrayList<>();
    private int slop;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The slop comes from the activity's configuration, so the first move lands just past it
        // at any screen density.
        slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        layout = new SuperSwipeRefreshLayout(activity);
        layout.addView(new View(activity));
        layout.setHeaderView(new TextView(activity));
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                calls.add("enable " + enable);
            }
        });
        // Measured and laid out before any touch, so the gestures act on a sized view with its
        // header in place.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * One gesture at x=100: down at y=100, then a move slop+5 px lower to start the drag, then a
     * move to toY, then up at toY, all with down time t and 10 ms steps.
     */
    private void pull(float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + slop + 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullPastTheHeaderAndReleaseRefreshes() {
        pull(600);

        // The last two calls are enable true and then refresh, so the pull is reported as enabled
        // before refresh fires on release.
        assertEquals("enable true", calls.get(calls.size() - 2));
        assertEquals("refresh", calls.get(calls.size() - 1));
        assertTrue(layout.isRefreshing());
        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void shortPullSpringsBackWithoutRefresh() {
        // slop+40 px is past the slop but too short to reach refresh, so enable true never
        // appears.
        pull(100 + slop + 40);

        assertFalse(calls.contains("refresh"));
        assertFalse(calls.contains("enable true"));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void disabledLayoutIgnoresPulls() {
        layout.setEnabled(false);
        pull(600);

        assertTrue(calls.isEmpty());
    }
}
