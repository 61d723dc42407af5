/*
 * Draws a large percentage number with a smaller percent sign beside it and an info line below,
 * all as white outlined text sized to the screen. setProgress stores the value, builds the info
 * text from available and total space, then invalidates. onMeasure fixes the drawing centre and
 * onDraw paints from it.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jalvora.histor.R;

/**
 * 数字百分比进度视图
 */
public class NumberProgress extends View {

    private String info;
    private int progress;
    int viewCenterX;
    int viewCenterY;
    private Paint paintText = new Paint();//绘制文字的画笔
    private Paint paintPer = new Paint();
    private Paint paintInfo = new Paint();//绘制文字的画笔
    private boolean isMeasured = false;

    /**
     * Scale from the 750 by 1334 reference design to this screen, taking the smaller of the width
     * and height ratios so text fits both.
     */
    private float RATIO;//得到屏幕分辨率和当前图片分辨率之比
    private Context context;

    private static int ABSSCRWIDTH = 750;//标准图的宽度
    private static int ABSSCRHEIGHT = 1334;//标准图的高度
    private static int ABSTEXTSIZE = 200;//标准文字大小
    private static int ABSPERSIZE = 36;//标准文字大小
    private static int ABSINFOSIZE = 30;//标准文字大小
    private static int PAINTTEXTCOLOR = 0xFFFFFFFF;//绘制文字的颜色

    public NumberProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  // 得到宽度
        int height = dm.heightPixels; // 得到高度
        // E.g. a 1080 by 1920 screen gives min(1.44, 1.439) ≈ 1.439, so the number size becomes
        // round(1.439 * 200) = 288 and the info size 43.
        RATIO = Math.min((float) width / ABSSCRWIDTH , (float) height / ABSSCRHEIGHT); //得到屏幕分辨率和当前图片分辨率之比
        initData();
    }

    private void initData() {
        // Sizes are fixed once from the screen at construction; the view's own size does not
        // affect them.
        int textSize = Math.round(RATIO * ABSTEXTSIZE);
        int perSize = Math.round(RATIO * ABSPERSIZE);
        int infoSize = Math.round(RATIO * ABSINFOSIZE);

        //初始化绘制“描边”paint的相关参数
        paintText.setColor(PAINTTEXTCOLOR);
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);
        // STROKE draws only the outlines of the glyphs.
        paintText.setStyle(Paint.Style.STROKE);//设置为描边
        paintText.setTypeface(Typeface.DEFAULT);
        paintText.setTextAlign(Paint.Align.CENTER);

        // paintPer keeps the default left alignment, so the percent sign starts at the x it is
        // given.
        paintPer.setColor(PAINTTEXTCOLOR);
        paintPer.setTextSize(perSize);
        paintPer.setAntiAlias(true);
        paintPer.setStyle(Paint.Style.STROKE);//设置为描边
        paintPer.setTypeface(Typeface.DEFAULT);

        //初始化绘制“文字”paint的相关参数
        paintInfo.setTextAlign(Paint.Align.CENTER);
        paintInfo.setColor(PAINTTEXTCOLOR);
        paintInfo.setTextSize(infoSize);
        paintInfo.setAntiAlias(true);
        paintInfo.setStyle(Paint.Style.STROKE);//设置为描边
        paintInfo.setTypeface(Typeface.DEFAULT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The centre follows every measure, so a later size moves it with the view.
        getWidthAndHeight();
        isMeasured = true;
    }

    /**
     * 计算绘制的中心点
     */
    private void getWidthAndHeight() {
        int totalWidth = getMeasuredWidth();//获得总宽度
        int totalHeight = getMeasuredHeight();//获得总高度
        // The centre sits in the upper 4/7 of the height, leaving the rest for the info line; e.g.
        // height 700 gives a centre y of 200.
        totalHeight = totalHeight * 4 / 7;
        viewCenterX = totalWidth / 2;
        viewCenterY = totalHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // progress starts at 0, so before setProgress the view shows 0 and % with "0" as its info
        // line.
        if(progress < 0) {
            return;
        }
        String progressText = progress + "";
        canvas.drawText(progressText, viewCenterX, viewCenterY, paintText);//绘制文字
        // Centre x plus half the number's width is the right edge of the centred number, where the
        // percent sign starts.
        canvas.drawText("%", viewCenterX +paintText.measureText(progressText)/2, viewCenterY, paintPer);//绘制文字
        if (info != null) {
            // Baseline three info text sizes below the number's baseline.
            canvas.drawText(info, viewCenterX, viewCenterY + 3 * paintInfo.getTextSize(), paintInfo);//绘制文字
        } else {
            canvas.drawText("0", viewCenterX, viewCenterY + 3 * paintInfo.getTextSize(), paintInfo);//绘制文字
        }
    }

    public void setProgress(int progress, String available, String total) {
        // Invalid input is ignored entirely: the old value and text stay and no redraw is
        // requested.
        if (progress < 0 || available == null || total == null) {
            return;
        }
        this.progress = progress;
        // A total of "-1" shows the no-space message instead of the sizes.
        if (total.equals("-1")) {
            info = this.context.getString(R.string.ezcloud_no_space);
        } else {
            // Strings are passed through as given; e.g. "2 GB" and "8 GB" give the available
            // label, 2 GB, a comma, then the total label and 8 GB.
            info = this.context.getString(R.string.available) +" " + available + "," + this.context.getString(R.string.total) + " " + total;
        }
        invalidate();
    }

}
