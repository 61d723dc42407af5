/*
 * Adds nothing to AppCompatImageView beyond its two usual constructors and the declaration of the
 * single-tap callback type that callers implement.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture view of the viewers; OnSingleTapListener is how a viewer page tells its screen that the
 * picture was tapped once (to show or hide the bars).
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
