/*
 * Wraps a SupportPopupWindow around an inflated layout. The constructor fixes the order: inflate,
 * create the window, then initView, initEvent and initWindow. Because these hooks are called from
 * the base constructor, they run before a subclass's own field initializers and constructor body
 * and must not rely on them.
 */
package com.jalvora.histor.h100.filefinder.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvora.histor.ui.view.SupportPopupWindow;

/**
 * A popup built from a layout: subclasses find their views in initView, wire them in initEvent
 * and may adjust the window in initWindow (calling super first).
 */
public abstract class CustomPopupWindow {
    private final View contentView;
    private final SupportPopupWindow popupWindow;

    public CustomPopupWindow(Context context, int layoutId, int width, int height) {
        // Inflated without a parent, so the root's layout_ attributes are not applied and the
        // width and height passed to the window decide its size.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new SupportPopupWindow(contentView, width, height);
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /** Focusable, and closed by a touch outside it. */
    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public SupportPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
