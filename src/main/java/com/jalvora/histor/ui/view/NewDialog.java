/*
 * Builds a styled dialog from the dialog_new layout. Builder setters only record text, listeners,
 * colors and flags, and create() inflates the layout, applies them all in one pass and returns a
 * NewDialog. Each button, the tip and the title are shown only when their text was given. For the
 * body, a message string takes precedence over a custom content view. Button and tip listeners
 * receive the built dialog plus a DialogInterface button constant, and nothing here dismisses the
 * dialog on click.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 普通提示框
 */

public class NewDialog extends Dialog {

    public NewDialog(Context context) {
        super(context);
    }

    public NewDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fluent builder: each setter returns this so calls chain, and a later call to the same setter
     * overwrites the earlier value. Settings take effect only when create() runs; a dialog already
     * returned by create() is not changed by later setter calls.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private String tip;
        private View contentView;

        private DialogInterface.OnClickListener tipClickListener;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Passed to Dialog.setCancelable in create(); cancelling by touching outside is switched
         * off there regardless of this flag.
         */
        private boolean canCancelAble = true;
        /**
         * Assigned only inside create() and only when a non-empty title is set, so it stays null
         * until then.
         */
        private TextView mTitle;
        private TextView mTip;
        /**
         * -1 marks these three styling values as unset, which leaves the layout's own color or
         * size. Since -1 is also the int value of opaque white, that color cannot be chosen
         * through these setters.
         */
        private int posTextColor = -1;
        private int negTextColor = -1;
        private int btnTextSize = -1;

        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // Resolves the string resource through the builder's context at call time, not at
            // create() time.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Controls whether the back key can cancel the dialog; the Boolean is unboxed here, so it
         * must not be null.
         */
        public Builder setCancleAble(Boolean canCancelAble) {
            this.canCancelAble = canCancelAble;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Applies the text_14_444444 appearance to the title view captured by create(), so it has
         * an effect only when called after create() on a builder whose title was non-empty.
         */
        public Builder setTitleStyle() {
            mTitle.setTextAppearance(context, R.style.text_14_444444);
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // Stores both the label and the listener; a null listener still shows the button but
            // attaches no click handler.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPosTextColor(int posTextColor) {
            this.posTextColor = posTextColor;
            return this;
        }

        public Builder setNegTextColor(int negTextColor) {
            this.negTextColor = negTextColor;
            return this;
        }

        public Builder setBtnTextSize(int textSize) {
            this.btnTextSize = textSize;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * The tip is an extra clickable text line. Its listener is invoked with BUTTON_NEGATIVE as
         * the which value, so a shared listener cannot tell it apart from the negative button by
         * that argument alone.
         */
        public Builder setTip(int tip, DialogInterface.OnClickListener cl) {
            this.tip = (String) context.getText(tip);
            this.tipClickListener = cl;
            return this;
        }

        public Builder setTip(String tip, DialogInterface.OnClickListener cl) {
            this.tip = tip;
            this.tipClickListener = cl;
            return this;
        }

        /**
         * Builds a new dialog on every call from the current builder state, so two calls yield two
         * independent dialogs with separately inflated layouts.
         */
        public NewDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final NewDialog dialog = new NewDialog(context, R.style.Dialog);
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // dialog is given MATCH_PARENT width and WRAP_CONTENT height instead.
            View layout = inflater.inflate(R.layout.dialog_new, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //set buttons
            TextView posBtn = layout.findViewById(R.id.positiveButton);
            // The color is applied before the visibility check, so it is set even on a button that
            // is then hidden.
            if(posTextColor != -1) {
                posBtn.setTextColor(posTextColor);
            }
            if (positiveButtonText != null) {
                posBtn.setText(positiveButtonText);
                // The wrapper passes the outer dialog rather than the clicked view, so the
                // listener can call dismiss() on it; clicking does not close the dialog by itself.
                if (positiveButtonClickListener != null) {
                    posBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // GONE rather than INVISIBLE, so a missing button takes no space in the row.
                posBtn.setVisibility(View.GONE);
            }
            TextView negBtn = layout.findViewById(R.id.negativeButton);
            if(negTextColor != -1) {
                negBtn.setTextColor(negTextColor);
            }
            // One size is applied to both buttons, and setTextSize treats the value as scaled
            // pixels.
            if(btnTextSize != -1) {
                posBtn.setTextSize(btnTextSize);
                negBtn.setTextSize(btnTextSize);
            }
            if (negativeButtonText != null) {
                negBtn.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negBtn.setVisibility(View.GONE);
            }
            // The divider between the buttons is made visible only when both labels exist;
            // otherwise it keeps whatever visibility the layout declares.
            if(negativeButtonText != null && positiveButtonText != null) {
                layout.findViewById(R.id.verticl_line).setVisibility(View.VISIBLE);
            }

            // An empty title string counts as no title, and the title view then keeps its layout
            // default visibility.
            if (title != null && title.length() > 0) {
                mTitle = layout.findViewById(R.id.title);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(title);
            }

            // Unlike the title, an empty tip string still shows the tip view, since only null
            // hides it.
            if (tip != null) {
                mTip = layout.findViewById(R.id.tv_tip);
                mTip.setText(tip);
                if(tipClickListener != null) {
                    mTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                mTip.setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.tv_tip).setVisibility(View.GONE);
            }

            // set the message
            if (message != null && message.length() > 0) {
                // A non-empty message wins over contentView. Otherwise a contentView, if set, is
                // first detached from any current parent (a view can have only one parent) and
                // then replaces every child of the content container. The message view is hidden
                // only when message is null and no contentView exists, so an empty string with no
                // contentView leaves the message view at its layout default.
                TextView mMess = layout.findViewById(R.id.message);
                mMess.setVisibility(View.VISIBLE);
                mMess.setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (message == null) {
                TextView mMess = layout.findViewById(R.id.message);
                mMess.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // Runs when the dialog is cancelled, not when a button listener merely dismisses it.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            dialog.setCancelable(canCancelAble);
            // Outside touches never cancel, whatever setCancleAble chose; with cancelable true,
            // the back key still cancels and fires cancelListener.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

}
