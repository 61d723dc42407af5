/*
 * Same dark rounded panel and spinner as LoadingDialog, built with withTip false so no text line
 * is added.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

/**
 * Loading dialog with the spinner only.
 */
public class LoadingDialogNoTip extends LoadingDialog {

    public LoadingDialogNoTip(Context context) {
        super(context, false);
    }
}
