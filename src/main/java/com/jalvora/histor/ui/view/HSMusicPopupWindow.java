/*
 * Bottom-anchored popup holding four image buttons, inflated from music_window_player and sized to
 * full width and content height. Each button's listener only dismisses the popup, and
 * showPopupWindow toggles between showing and dismissing on repeated calls.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalvora.histor.R;

public class HSMusicPopupWindow extends PopupWindow {
    private View view;
    private LayoutInflater mInflater;

    public HSMusicPopupWindow(Context context) {
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.music_window_player, null);
        setContentView(view);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable together lets a tap outside the popup or the back
        // key close it.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setAnimationStyle(R.style.Animation);
        // A fully transparent background; PopupWindow needs a background drawable for outside
        // touches to dismiss it on older platform versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        ImageView playpause = (ImageView) view.findViewById(R.id.copy);
        ImageView prev = (ImageView) view.findViewById(R.id.move);
        ImageView next = (ImageView) view.findViewById(R.id.rename);
        ImageView quit = (ImageView) view.findViewById(R.id.delete);
        // Every one of the four listeners below just calls dismiss().
        playpause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        quit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Works as a toggle: the first call shows the popup at the bottom of parent's window with
        // no offset, and the next call hides it.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

}
