/*
 * Shows five child views from a fixed layout as a row of step markers. setStatus(n) paints the
 * first n markers in the solid progress colour and the rest in the other progress colour.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvora.histor.R;

/**
 * @Description 底部进度矩形
 */
public class BottomProgressRect extends LinearLayout {
    /**
     * The order of these ids is the fill order: view1 is painted first and view5 last.
     */
    private int[] viewId = {R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5};
    private final int COUNT = viewId.length;
    private View[] views = new View[COUNT];

    public BottomProgressRect(Context context) {
        super(context);
        init();
    }

    public BottomProgressRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomProgressRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so views is filled before any setStatus call.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_bottom_progress_rect, this);
        for (int i = 0; i < COUNT; i++) {
            views[i] = findViewById(viewId[i]);
        }
    }

    /**
     * 设置进度条状态
     *
     * @param progress 进度
     */
    public void setStatus(int progress) {
        // progress must lie in 0..COUNT (0..5). For example, 3 paints views 0–2 solid and views
        // 3–4 plain; 0 paints all plain and 5 paints all solid.
        for (int i = 0; i < progress; i++) {
            views[i].setBackgroundColor(getResources().getColor(R.color.bottom_progress_solid));
        }
        for (int i = progress; i < views.length; i++) {
            views[i].setBackgroundColor(getResources().getColor(R.color.bottom_progress));
        }

    }
}
