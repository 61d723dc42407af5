/*
 * Base activity shared by the H100 setup screens. Its setContentView override always inflates a
 * common frame (top bar, progress bars, container) and places the subclass layout inside the
 * container. It also installs a soft-keyboard watcher on the root, so an image a subclass
 * registers with setImg shrinks while the keyboard is open and is restored when it closes. The
 * close button clears the saved gateway and restarts MainActivity in a fresh task. Small helpers
 * cover dp conversion, status bar height and reordering a uid.
 */
package com.jalvora.histor.ui.activities.h100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.BottomProgressRect;
import com.jalvora.histor.ui.view.TwoBottomProgressRect;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;

import java.lang.reflect.Field;

public abstract class HSHDeviceGuideBaseActivity extends BaseActivity {

    protected BottomProgressRect bottomProgressRect;
    protected TwoBottomProgressRect twoBottomProgressRect;
    protected LinearLayout root;
    protected ImageView img;
    /**
     * Captured from the image's measured size when the keyboard opens and reused when it closes;
     * both are 0 until the first open.
     */
    protected int imgOriginalHeight;
    protected int imgOriginalWidth;
    protected int oldTopMargin;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The given layout id is not set directly; the shared frame is set first, and the subclass
        // layout is added to its container below.
        super.setContentView(R.layout.activity_hdevice_guide_base);

        //将子类的layoutResID加载进去
        bottomProgressRect = (BottomProgressRect) findViewById(R.id.bottom_progress);
        twoBottomProgressRect = (TwoBottomProgressRect) findViewById(R.id.two_bottom_progress);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        // Runs after the shared frame is in place and before the top bar buttons are set.
        initBaseActivity();
        root = (LinearLayout) findViewById(R.id.root);
        setRightBtn(R.mipmap.h100_common_close, 0);
        setLeftBtn(R.mipmap.pic_back,0);
        // Inflating with the container as parent but not attached lets the child root's layout
        // params resolve against the FrameLayout before addView.
        container.addView(LayoutInflater.from(this).inflate(layoutResID, container, false));
        //监听键盘的弹出和收起事件（调整图片的大小）
        new SoftKeyboardStateWatcher(root, this).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                onActivitySoftKeyboardOpened(keyboardHeightInPx); //键盘高度
            }

            @Override
            public void onSoftKeyboardClosed() {
                onActivitySoftKeyboardClosed();
            }
        });
        // The window resizes instead of panning when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        //在登录界面的时候退出需要清除网管
        if (this.getClass().getName().contains("login")) {
            HSDeviceManager.getInstance().clearSaveGateway();
        }
        HSDeviceManager.getInstance().clearSaveGateway();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so MainActivity
        // becomes the only screen and back does not return to setup.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    protected void setBottomProgress(int current) {
        // The step argument is ignored; the single progress bar is always hidden and
        // twoBottomProgressRect is left as it is.
        bottomProgressRect.setVisibility(View.GONE);
    }


    // 触摸界面时隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a focused view, the touch only hides the keyboard and returns whether it was
        // hidden; super handles the event only when nothing has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The image is scaled by the share of screen height left above the keyboard. Example: screen
     * 2000, keyboard 800 gives scale = 0.6, so 500×300 becomes 300×180.
     */
    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx) {

        if (img != null) {

            // The size is read before new params are applied, so the restore on close gets the
            // pre-keyboard size.
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenHeight = dm.heightPixels;

            //计算压缩的比例
            float scale = (screenHeight - keyboardHeightInPx) / (float) screenHeight;


            // New LinearLayout params replace the image's old ones, so margins become zero and the
            // image's parent must be a LinearLayout; CENTER_HORIZONTAL | CENTER acts as CENTER.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (imgOriginalWidth * scale), (int) (imgOriginalHeight * scale));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }

    }

    public void onActivitySoftKeyboardClosed() {
        //键盘关闭
        if (img != null) {

            // Restores the size recorded on open; if close arrives before any open, both values
            // are 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgOriginalWidth,
                    imgOriginalHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }

    }

    private static int getStatusBarHeight(Context context) {
        // Starts from a 25 dp fallback; the reflected internal dimension replaces it only if every
        // step succeeds, and any exception keeps the fallback.
        int result = dip2px(context, 25);
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 2.75 is 68.75, plus 0.5 is
        // 69.25, giving 69.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setImg(ImageView img) {
        // Keyboard resizing applies only to this image; while it is null both keyboard handlers do
        // nothing.
        this.img = img;
    }

    /**
     * 去掉uid的首字符后，将前10位与后10位互换
     *
     * @param mainUid 设备管理中的uid
     * @return 互换后的uid
     */
    public String getUidV(final String mainUid) {
        // Needs at least 21 characters or substring throws; characters after index 20 are dropped.
        // Example: "X" + "AAAAAAAAAA" + "BBBBBBBBBB" gives "BBBBBBBBBBAAAAAAAAAA".
        String substring = mainUid.substring(1);

        String prefix = substring.substring(0, 10);

        String sufix = substring.substring(10, 20);

        return sufix + prefix;
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
