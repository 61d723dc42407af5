/*
 * Converts dp to pixels using the system display density and rounding half up. For example, 30 dp
 * at density 2.75 is 82.5, which becomes 83 px.
 */
package com.jalvora.histor.h100.newVideo.helper;

import android.content.res.Resources;

/**
 * 界面尺寸换算
 */
public class UIHelper {

    /**
     * dp 转 px（按屏幕密度，四舍五入）
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
