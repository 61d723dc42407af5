/*
 * Makes the positive button red in the Builder's constructor. The chained setters are overridden
 * with covariant return types, so a call chain stays typed as this Builder. Each override casts
 * the parent's result, which holds only while the parent setter returns this same builder.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * 卸载/解绑确认框: a CustomDialog whose confirming button is red, since it removes something.
 */
public class HSUninstallDialog extends CustomDialog {

    public HSUninstallDialog(Context context, int theme) {
        // The theme is passed straight to CustomDialog.
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
            // Set before any setter runs, so a later setPosTextColor call on the builder still
            // overrides the red.
            setPosTextColor(0xFFFF4444);
        }

        // The setters its callers chain hand back this Builder, so the chain can end in one.
        @Override
        public Builder setTitle(String title) {
            // The cast holds as long as CustomDialog.Builder's setter returns this; the overrides
            // below work the same way.
            return (Builder) super.setTitle(title);
        }

        @Override
        public Builder setMessage(String message) {
            return (Builder) super.setMessage(message);
        }

        @Override
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(text, listener);
        }

        @Override
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(text, listener);
        }

        @Override
        public Builder setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
            return (Builder) super.setCheckBox(text, listener);
        }

        @Override
        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            return (Builder) super.setKeyListener(keyListener);
        }
    }
}
