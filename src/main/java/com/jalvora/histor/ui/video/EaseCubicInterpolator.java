/*
 * Turns animation time into progress in two steps. It first inverts the curve's x with a forward
 * search in steps of 1/4096, then evaluates y at the parameter it found. mLastI keeps the search
 * position between calls, so animations that share one instance share that position.
 */
package com.jalvora.histor.ui.video;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * 三次贝塞尔缓动插值器：曲线从 (0,0) 到 (1,1)，两个控制点为 (x1,y1)、(x2,y2)，与 CSS cubic-bezier 相同。
 */
public class EaseCubicInterpolator implements Interpolator {
    private static final int ACCURACY = 4096;
    private int mLastI = 0;
    private final PointF mControlPoint1 = new PointF();
    private final PointF mControlPoint2 = new PointF();

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        mControlPoint1.x = x1;
        mControlPoint1.y = y1;
        mControlPoint2.x = x2;
        mControlPoint2.y = y2;
    }

    @Override
    public float getInterpolation(float input) {
        float t = input;
        // Find the curve parameter t whose x is the input; inputs only grow during an animation,
        // so the search continues from the last step
        if (input < cubic(mLastI * 1.0 / ACCURACY, mControlPoint1.x, mControlPoint2.x)) {
            // An input smaller than the last step's x, as at the start of a new run, restarts the
            // search from 0.
            mLastI = 0;
        }
        for (int i = mLastI; i < ACCURACY; i++) {
            t = 1.0f * i / ACCURACY;
            if (cubic(t, mControlPoint1.x, mControlPoint2.x) >= input) {
                mLastI = i;
                break;
            }
        }
        // An input of 1 or more yields exactly 1 and resets the search; a negative input stops at
        // step 0 and yields 0.
        if (input >= 1f) {
            mLastI = 0;
            return 1f;
        }
        return (float) cubic(t, mControlPoint1.y, mControlPoint2.y);
    }

    /**
     * Computes one Bezier coordinate with end points 0 and 1. For t=0.5 and p1=p2=0.25 it gives
     * 0.09375+0.09375+0.125=0.3125.
     */
    private static double cubic(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
