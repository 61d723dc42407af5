/*
 * Holds an entry's label and icon, both set once in the constructor. PopMenu draws the icon above
 * the title in each entry's text view.
 */
package com.jalvora.histor.ui.view.UploadSpringPop;

import android.graphics.drawable.Drawable;

/**
 * One entry of a PopMenu: its label and icon.
 */
public class PopMenuItem {
    private String title;
    private Drawable drawable;

    public PopMenuItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
