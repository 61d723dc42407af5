/*
 * Builds an off-screen card, a title above a QR image on a padded white background, and renders it
 * into a bitmap for sharing. The constructor creates the two children once. generatePic fills
 * them, measures the card at a fixed width with a free height, lays it out and draws it, so it
 * needs no window or parent. Each call returns a new bitmap.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The picture that is shared for a QR code: a white card with the title above the code.
 */
public class ShareQRCodeLayout extends LinearLayout {
    private static final int WIDTH_DP = 300;

    private final TextView mTitle;
    private final ImageView mQrCode;

    public ShareQRCodeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp in pixels; at density 3 this is 72 px, and half of it is the gap between the title
        // and the code.
        int padding = (int) (24 * density);
        setPadding(padding, padding, padding, padding);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFF222222);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mQrCode = new ImageView(context);
        mQrCode.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Lets the image's height follow the bitmap's aspect ratio across the full width, so the
        // unspecified height measure wraps the code.
        mQrCode.setAdjustViewBounds(true);
        LayoutParams codeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        codeParams.topMargin = padding / 2;
        addView(mQrCode, codeParams);
    }

    /** Lays the card out off screen and draws it into a new bitmap. */
    public Bitmap generatePic(Bitmap qrCode, String title) {
        mTitle.setText(title);
        mQrCode.setImageBitmap(qrCode);
        // 300 dp in pixels; at density 3 the bitmap is 900 px wide.
        int width = (int) (WIDTH_DP * getResources().getDisplayMetrics().density);
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero height, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), Math.max(1, getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
