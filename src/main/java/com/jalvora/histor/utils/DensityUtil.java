/*
 * Converts dp to pixels by the screen density, adding 0.5 before truncating: 10 dp at density 2.75
 * is 27.5, which gives 28.
 */
package com.jalvora.histor.utils;

import android.content.Context;

/**
 * dp/px conversion.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
