/*
 * Builds a bottom-sheet menu. showMoreDialog turns a list of TextInfo into one TextView per entry,
 * gives each view its list index as its id, and shows them in a DialogCanDetectTouchOutside kept
 * in the static dialog field. refreshMoreDialog later finds those views through that field by the
 * same indices and re-applies enabled state and colours. It therefore needs the list in the same
 * order and no longer than the one shown. A single click listener serves every row, and the view
 * id tells the rows apart.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.DialogCanDetectTouchOutside;

import java.util.List;

public class DialogBdUtil {
    private static final int TEXT_SIZE = 16;
    /**
     * Holds only the most recent dialog; a second showMoreDialog replaces it, and
     * refreshMoreDialog then works on the new one.
     */
    public static DialogCanDetectTouchOutside dialog;

    public static void showMoreDialog(Activity context, List<TextInfo> textInfoList, View.OnClickListener onClickListener) {

         /*底部对话框*/
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < textInfoList.size(); i++) {
            TextInfo textInfo = textInfoList.get(i);
            /*item*/
                TextView text = new TextView(context);
                // The index doubles as the view id that the shared click listener and
                // refreshMoreDialog use to find this row.
                text.setId(i);
                text.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_bd_selector));

                if (textInfo.isEnable) {
                    text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                    text.setGravity(Gravity.CENTER);
                    text.setText(textInfo.text);
                    text.setTextSize(16);
                    // The row whose text equals the cancel string gets a 2-pixel divider above it
                    // and blue text. The divider is added only if the row is enabled at show time,
                    // and refreshMoreDialog never adds or removes it.
                    if (textInfo.text.equals(context.getString(R.string.cancel))) {
                        View v = new View(context);
                        v.setBackgroundColor(context.getResources().getColor(R.color.C_f3f7ff));
                        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                        layout.addView(v);
                        text.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                    } else {
                        text.setTextColor(context.getResources().getColor(R.color.C333333));
                    }
                    text.setOnClickListener(onClickListener);
                    layout.addView(text);
                } else {
                    text.setTextColor(context.getResources().getColor(R.color.C5c5c5));
                    text.setGravity(Gravity.CENTER);
                    text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, DensityUtil.dip2px(context, 50)));
                    text.setText(textInfo.text);
                    text.setTextSize(16);
                    text.setOnClickListener(onClickListener);
                    // Disabled rows are shown grey and still carry the listener, but a disabled
                    // view does not report clicks until refreshMoreDialog enables it.
                    text.setEnabled(false);
                    layout.addView(text);
                }

        }


        dialog = new DialogCanDetectTouchOutside(context, R.style.Dialog);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        // Touching outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    public static void refreshMoreDialog(Activity context, List<TextInfo> textInfoList) {
        // Does nothing unless the last dialog is still showing. Only enabled state and colour are
        // updated, never the text, and an entry beyond the shown rows would find no view.
        if (dialog != null && dialog.isShowing()) {
            for (int i = 0; i < textInfoList.size(); i++) {
                TextInfo textInfo = textInfoList.get(i);
                TextView textView = (TextView) dialog.findViewById(i);
                textView.setEnabled(textInfo.isEnable);
                if (textInfo.isEnable) {
                    if (textInfo.text.equals(context.getString(R.string.cancel))) {
                        textView.setTextColor(context.getResources().getColor(R.color.bule_51a3ff));
                    } else {
                        textView.setTextColor(context.getResources().getColor(R.color.C333333));
                    }
                }else {
                    textView.setTextColor(context.getResources().getColor(R.color.C5c5c5));
                }
            }
        }
    }

    /**
     * The fields are package-private and read directly by the methods above. text is also compared
     * with the cancel string to choose the styling.
     */
    public static class TextInfo {
        String text;
        boolean isEnable;

        public TextInfo(String text, boolean isEnable) {
            this.text = text;
            this.isEnable = isEnable;
        }
    }
}
