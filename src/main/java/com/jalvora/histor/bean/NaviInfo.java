/*
 * An immutable pair of a breadcrumb view and a list position; position is stored but has no
 * getter.
 */
package com.jalvora.histor.bean;

import android.view.View;

/**
 * 顶部路径导航栏中的一级：导航项的 View（tag 中放着该级的路径）以及进入时列表的位置
 */
public class NaviInfo {
    private View view;
    private int position;

    public NaviInfo(View view, int position) {
        this.view = view;
        this.position = position;
    }

    public View getView() {
        return view;
    }
}
