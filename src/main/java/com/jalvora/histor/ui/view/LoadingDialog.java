/*
 * Builds a modal loading panel in code: a rounded, translucent dark box holding a spinner and,
 * when asked, a white "loading" line. The withTip flag is chosen only through the constructors, so
 * LoadingDialogNoTip reuses the same layout without the text.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * Loading dialog: a spinner over a "loading" line. It cannot be cancelled by back or an outside
 * touch, so code must call dismiss().
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    /**
     * Package-private; LoadingDialogNoTip passes false here.
     */
    LoadingDialog(Context context, boolean withTip) {
        super(context, R.style.LoadingDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp in px, e.g. density 3 gives 48 px of padding and a 24 px corner radius.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xCC, so the screen behind stays faintly visible.
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);
        // A ProgressBar with the default style is an indeterminate spinner.
        layout.addView(new ProgressBar(context));
        if (withTip) {
            TextView tip = new TextView(context);
            tip.setText(R.string.loading);
            tip.setTextColor(0xFFFFFFFF);
            layout.addView(tip);
        }
        setContentView(layout);
        // Neither back nor an outside tap closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
