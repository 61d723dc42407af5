/*
 * Builds a themed dialog from the dialog_custom layout. Builder setters only store texts, colours,
 * listeners and a type. create() inflates a fresh layout, fills or hides each part from those
 * values, and installs it in the one CustomDialog the builder keeps. Parts with no value are set
 * to GONE, so the layout shrinks to what was given. Buttons route taps through bindButton, which
 * passes the kept dialog to the caller's listener or dismisses it. Setters take effect only at the
 * next create(), and calling create() again swaps a newly filled layout into the same dialog.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 通用提示框: title, message (or a content view, or a list of choices) and up to two buttons.
 */
public class CustomDialog extends Dialog {

    /**
     * Chosen with setDialogType; create() treats TPYE_MUTI_CHOICE specially only when choices were
     * also given.
     */
    public enum DialogType {
        /** title, message and buttons */
        TYPE_NORMAL,
        /** a close icon and one tappable line per choice */
        TPYE_MUTI_CHOICE
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects texts and listeners; create() fills the dialog from them. The builder keeps the
     * dialog it made, so a later create() refills and returns the same dialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Passed to setCancelable on every create(), so it decides whether the back key cancels;
         * outside touches never cancel, because create() turns that off.
         */
        private boolean canCancelAble = true;
        /** -1: keep the layout's colour */
        private int negTextColor = -1;
        /**
         * Same -1 rule as negTextColor; opaque white (0xFFFFFFFF) is -1 as an int, so passing it
         * leaves the layout's colour.
         */
        private int posTextColor = -1;
        private View contentView;
        private DialogType dialogType = DialogType.TYPE_NORMAL;
        private String[] choices;
        private View.OnClickListener choiceListener;
        private String checkBoxText;
        private CompoundButton.OnCheckedChangeListener checkBoxListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * Made on the first create() and reused afterwards; button clicks read this field, so
         * listeners always receive this dialog.
         */
        private CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegTextColor(int negTextColor) {
            this.negTextColor = negTextColor;
            return this;
        }

        protected Builder setPosTextColor(int posTextColor) {
            this.posTextColor = posTextColor;
            return this;
        }

        public Builder setCancleAble(boolean canCancelAble) {
            this.canCancelAble = canCancelAble;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /** A checkbox under the message, shown only with text; the listener follows its state. */
        public Builder setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxText = text;
            this.checkBoxListener = listener;
            return this;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /** Shown in place of the message when no message is set. */
        public void setContentView(LinearLayout contentView) {
            this.contentView = contentView;
        }

        public void setDialogType(DialogType dialogType) {
            this.dialogType = dialogType;
        }

        /**
         * For TPYE_MUTI_CHOICE: one TextView per choice; the listener gets the tapped TextView, or
         * the close ImageView.
         */
        public void setChoiceOnclickListener(String[] choices, View.OnClickListener listener) {
            this.choices = choices;
            this.choiceListener = listener;
        }

        /**
         * Must run before show(), because it builds the views. Each call inflates a new layout and
         * replaces the dialog's content, so setter changes made after showing appear only after
         * another create().
         */
        public CustomDialog create() {
            if (dialog == null) {
                dialog = new CustomDialog(context, R.style.Dialog);
            }
            // Local copy used by the setters below; bindButton's click handler reads the field
            // instead, which holds the same dialog.
            final CustomDialog dialog = this.dialog;
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            TextView titleView = layout.findViewById(R.id.title);
            // A null or empty title hides the title view rather than showing a blank line.
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView messageView = layout.findViewById(R.id.message);
            LinearLayout content = layout.findViewById(R.id.content);
            // The message wins over contentView: when both are set, the content view is never
            // attached.
            if (message != null && message.length() > 0) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
                if (contentView != null) {
                    // A view can have only one parent, and addView throws if it already has one.
                    // On a second create(), contentView still sits in the previous layout, so it
                    // is detached first.
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }
                    content.addView(contentView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            CheckBox checkBox = layout.findViewById(R.id.checkbox);
            // The checkbox listener is attached only when the checkbox is shown.
            if (checkBoxText != null && checkBoxText.length() > 0) {
                checkBox.setText(checkBoxText);
                checkBox.setOnCheckedChangeListener(checkBoxListener);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            TextView posBtn = layout.findViewById(R.id.positiveButton);
            TextView negBtn = layout.findViewById(R.id.negativeButton);
            // Button text decides visibility: null hides the button, while an empty string still
            // shows an empty button.
            bindButton(posBtn, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(negBtn, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // Colours are applied after bindButton and only when not -1; e.g.
            // setNegTextColor(0xFFFF0000) turns the negative button red.
            if (negTextColor != -1) {
                negBtn.setTextColor(negTextColor);
            }
            if (posTextColor != -1) {
                posBtn.setTextColor(posTextColor);
            }
            // The divider separates two buttons, so it goes as soon as either is missing; the
            // whole button bar goes only when both are missing.
            if (positiveButtonText == null || negativeButtonText == null) {
                layout.findViewById(R.id.button_divider).setVisibility(View.GONE);
            }
            if (positiveButtonText == null && negativeButtonText == null) {
                layout.findViewById(R.id.buttons).setVisibility(View.GONE);
            }

            // Choice mode hides the message even if one was set, and appends to content after any
            // contentView. Choices without TPYE_MUTI_CHOICE, or the type without choices, change
            // nothing.
            if (dialogType == DialogType.TPYE_MUTI_CHOICE && choices != null) {
                messageView.setVisibility(View.GONE);
                // The close icon shares choiceListener with the items, so the listener tells them
                // apart by the view it receives: an ImageView versus a TextView.
                ImageView close = new ImageView(context);
                close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                close.setOnClickListener(choiceListener);
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                closeParams.gravity = Gravity.END;
                content.addView(close, closeParams);
                // 14 dp converted to pixels, e.g. 42 px at density 3.0, used as padding on all
                // four sides of each choice.
                int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
                // One centred 16 sp TextView per string, in array order; the listener gets the
                // TextView, so its text identifies the choice.
                for (String choice : choices) {
                    TextView item = new TextView(context);
                    item.setText(choice);
                    item.setTextSize(16);
                    item.setGravity(Gravity.CENTER);
                    item.setPadding(padding, padding, padding, padding);
                    item.setOnClickListener(choiceListener);
                    content.addView(item, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // Listeners are set again on each create(), so a null listener in the builder clears
            // any earlier one on the dialog.
            dialog.setContentView(layout);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnKeyListener(keyListener);
            dialog.setCancelable(canCancelAble);
            // Always off, whatever canCancelAble is, so touching outside never closes this dialog.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /** A button shows only with text; a tap hands the dialog and which to the listener. */
        private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener,
                                final int which) {
            // Returns before setting a click listener, so a hidden button keeps none.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, closing is left to it, and the dialog stays open unless the
                    // listener dismisses it; without one, a tap just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
