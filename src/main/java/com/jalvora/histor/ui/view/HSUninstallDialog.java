package com.jalvora.histor.ui.view;

import android.content.Context;

/**
 * 卸载/解绑确认框: a CustomDialog whose confirming button is red, since it removes something.
 */
public class HSUninstallDialog extends CustomDialog {

    public HSUninstallDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            setPosTextColor(0xFFFF4444);
        }
    }
}
