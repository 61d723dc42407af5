/*
 * Process-wide volatile statics: a version string plus the screen size and scale ratios written by
 * BaseActivity.onCreate.
 */
package com.jalvora.histor.ui.core.common;

public class AppConfig {

    public static volatile String version = "1.0.1";//全局版本号
    public static volatile int phoneWidth = 0;
    public static volatile int phoneHeight = 0;
    public static volatile float phoneScalingX;
    public static volatile float phoneScalingY;
}
