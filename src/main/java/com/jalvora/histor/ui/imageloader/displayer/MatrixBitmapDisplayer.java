/*
 * Shows an image in an ImageView and picks the scale type by source. A decoded bitmap is fitted
 * and centred, while a drawable resource is centred at its own size.
 */
package com.jalvora.histor.ui.imageloader.displayer;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class MatrixBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void display(int resId, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(resId);
    }
}
