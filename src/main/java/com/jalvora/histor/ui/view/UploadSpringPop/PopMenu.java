/*
 * Shows a full-screen translucent dialog that lays out the builder's items in rows of four above a
 * close button, then animates them in. All views are built once in the constructor from the
 * builder, which is kept for its tension, friction and listener. show() slides each entry up from
 * below with a staggered overshoot. Every way out goes through hide(), which dismisses the dialog.
 * A tap on an entry closes the menu first, then calls the listener with the entry's index.
 */
package com.jalvora.histor.ui.view.UploadSpringPop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传弹出菜单: a full-screen layer whose entries spring up from the bottom, four to a row. A tap
 * on an entry closes the menu and reports its position; a tap elsewhere closes it.
 */
public class PopMenu extends Dialog {
    /**
     * Entries per row. Each row's weight sum is this value, so every entry takes a quarter of the
     * width, even in a short last row.
     */
    private static final int COLUMNS = 4;

    protected final Builder builder;
    /**
     * The entry views in item order, kept so show() can animate them.
     */
    private final List<View> itemViews = new ArrayList<>();

    public PopMenu(Builder builder) {
        // The translucent theme with no title bar lets the window cover the screen. The builder's
        // activity must already be set.
        super(builder.activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.builder = builder;
        buildView();
    }

    private void buildView() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0xE6FFFFFF);
        // A tap anywhere on the backdrop that no entry or the close button takes closes the menu.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding keeps the rows clear of the 64 dp close button drawn at the bottom
        // centre.
        rows.setPadding(0, 0, 0, (int) (80 * density));
        LinearLayout row = null;
        for (int i = 0; i < builder.items.size(); i++) {
            // A new row starts at every fourth item. i is 0 on the first pass, so row is never
            // null below. With 6 items, row one holds items 0–3 and row two holds 4 and 5, each a
            // quarter wide and packed to the left.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            PopMenuItem item = builder.items.get(i);
            TextView itemView = new TextView(context);
            itemView.setText(item.getTitle());
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(0xFF444444);
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getDrawable(), null, null);
            itemView.setCompoundDrawablePadding((int) (8 * density));
            itemView.setPadding(0, (int) (16 * density), 0, (int) (16 * density));
            // A final copy of the index for the anonymous listener, so each entry reports its own
            // position.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before calling out, so the menu is already gone when the listener
                    // runs.
                    hide();
                    if (builder.onItemClickListener != null) {
                        builder.onItemClickListener.onItemClick(PopMenu.this, position);
                    }
                }
            });
            row.addView(itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            itemViews.add(itemView);
        }
        root.addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView close = new TextView(context);
        close.setText("\u00D7");
        close.setTextSize(30);
        close.setTextColor(0xFF888888);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams((int) (64 * density), (int) (64 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // Clearing the window background and forcing MATCH_PARENT leaves the root's own colour as
        // the only backdrop and stretches it over the whole screen.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** The entries rise one after another with a spring-like overshoot. */
    @Override
    public void show() {
        // The dialog is shown first, so the entry views are attached before their animations
        // start.
        super.show();
        // Each entry starts a third of the screen height below its place and springs back to 0.
        float distance = getContext().getResources().getDisplayMetrics().heightPixels / 3f;
        // A stiffer, less damped spring overshoots more.
        float overshoot = (float) Math.max(0.5, builder.tension / (builder.friction * 5));
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            view.setTranslationY(distance);
            // Each entry starts 40 ms after the one before and moves for 400 ms, so with 6 entries
            // the last one begins at 200 ms.
            view.animate().translationY(0).setStartDelay(i * 40L).setDuration(400)
                    .setInterpolator(new OvershootInterpolator(overshoot)).start();
        }
    }

    /** Closes the menu, so isShowing() turns false. */
    @Override
    public void hide() {
        // Removes the window; the backdrop, the close button and the entries all close through
        // here.
        dismiss();
    }

    public static class Builder {
        /**
         * Package-private so PopMenu and the baby builder can read the fields directly.
         */
        Activity activity;
        final List<PopMenuItem> items = new ArrayList<>();
        /**
         * Spring defaults; show() turns tension and friction into the overshoot.
         */
        double tension = 40;
        double friction = 7;
        PopMenuItemListener onItemClickListener;

        public Builder attachToActivity(Context activity) {
            // The cast throws ClassCastException for a Context that is not an Activity.
            this.activity = (Activity) activity;
            return this;
        }

        public Builder tension(double tension) {
            this.tension = tension;
            return this;
        }

        public Builder friction(double friction) {
            this.friction = friction;
            return this;
        }

        public Builder addMenuItem(PopMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(PopMenuItemListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public PopMenu build() {
            // The views are built here from the items present at this moment; items added after
            // build() never appear.
            return new PopMenu(this);
        }
    }
}
