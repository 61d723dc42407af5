package com.jalvora.histor.ui.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Strategy for putting either a decoded bitmap or a drawable resource into an ImageView.
 */
public interface BitmapDisplayer {
    /**
     * 根据Bitmap设置ImageView
     * @param mBitmap
     * @param imageView
     */
    void display(Bitmap mBitmap,ImageView imageView);
    /**
     * 根据resId设置ImageView
     * @param resId
     * @param imageView
     */
    void display(int resId,ImageView imageView);
}
