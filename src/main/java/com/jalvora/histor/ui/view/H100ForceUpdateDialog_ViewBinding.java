/*
 * Connects the dialog's fields to views in its layout by ID and wires the retry button to
 * onViewClicked. The constructor finds each view inside the source view, which the one-argument
 * form takes as the dialog window's decor view, and throws when a required view is missing or has
 * the wrong type. unbind reverses this by clearing every field and the click listener, and it
 * refuses a second call.
 */
package com.jalvora.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class H100ForceUpdateDialog_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, and that null marks the bindings as already released.
     */
    private H100ForceUpdateDialog target;

    /**
     * Kept on its own because unbind nulls target.btnUpdate before it removes the click listener
     * from this view.
     */
    private View btnUpdateView;

    @UiThread
    public H100ForceUpdateDialog_ViewBinding(H100ForceUpdateDialog target) {
        // Reads from the decor view, so the dialog's setContentView must already have run, or
        // every lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public H100ForceUpdateDialog_ViewBinding(final H100ForceUpdateDialog target, View source) {
        this.target = target;

        View view;
        // Each typed lookup throws IllegalStateException naming the field when the ID is absent or
        // the view is not of the requested class.
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
        target.tvUpdateContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvUpdateContent'", TextView.class);
        target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", CircleProgressView.class);
        target.ivDownloadStatus = Utils.findRequiredViewAsType(source, R.id.iv_download_status, "field 'ivDownloadStatus'", ImageView.class);
        target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", RelativeLayout.class);
        target.fl1 = Utils.findRequiredViewAsType(source, R.id.fl_1, "field 'fl1'", FrameLayout.class);
        target.pbRestart = Utils.findRequiredViewAsType(source, R.id.pb_restart, "field 'pbRestart'", CircleProgressView.class);
        target.rlRestart = Utils.findRequiredViewAsType(source, R.id.rl_restart, "field 'rlRestart'", RelativeLayout.class);
        target.fl2 = Utils.findRequiredViewAsType(source, R.id.fl_2, "field 'fl2'", FrameLayout.class);
        target.rlSuccess = Utils.findRequiredViewAsType(source, R.id.rl_success, "field 'rlSuccess'", RelativeLayout.class);
        target.fl3 = Utils.findRequiredViewAsType(source, R.id.fl_3, "field 'fl3'", FrameLayout.class);
        // These fields are plain View, so only presence is checked, with no class check.
        target.lineLeft = Utils.findRequiredView(source, R.id.line_left, "field 'lineLeft'");
        target.lineRight = Utils.findRequiredView(source, R.id.line_right, "field 'lineRight'");
        target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", TextView.class);
        target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_restart, "field 'tvRestart'", TextView.class);
        target.tvSuccess = Utils.findRequiredViewAsType(source, R.id.tv_success, "field 'tvSuccess'", TextView.class);
        // The button is looked up once and serves as both the field and the click source; the
        // description names both, so a missing ID reports each of them.
        view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
        target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
        btnUpdateView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled
        // and reset, so a fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.ivDownloadDot = Utils.findRequiredViewAsType(source, R.id.iv_download_dot, "field 'ivDownloadDot'", ImageView.class);
        target.ivRestartDot = Utils.findRequiredViewAsType(source, R.id.iv_restart_dot, "field 'ivRestartDot'", ImageView.class);
        target.ivSuccessDot = Utils.findRequiredViewAsType(source, R.id.iv_success_dot, "field 'ivSuccessDot'", ImageView.class);
        target.ivRestartStatus = Utils.findRequiredViewAsType(source, R.id.iv_restart_status, "field 'ivRestartStatus'", ImageView.class);
        target.ivSuccessStatus = Utils.findRequiredViewAsType(source, R.id.iv_success_status, "field 'ivSuccessStatus'", ImageView.class);
        target.imgUpdateTitle = Utils.findRequiredViewAsType(source, R.id.img_update_title, "field 'imgUpdateTitle'", ImageView.class);
        target.dot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'dot1'");
        target.dot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'dot2'");
        target.dot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'dot3'");
    }

    @Override
    @CallSuper
    public void unbind() {
        H100ForceUpdateDialog target = this.target;
        // Clearing target before anything else makes any second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDeviceName = null;
        target.tvVersionNum = null;
        target.tvUpdateContent = null;
        target.pbDownload = null;
        target.ivDownloadStatus = null;
        target.rlDownload = null;
        target.fl1 = null;
        target.pbRestart = null;
        target.rlRestart = null;
        target.fl2 = null;
        target.rlSuccess = null;
        target.fl3 = null;
        target.lineLeft = null;
        target.lineRight = null;
        target.tvDownload = null;
        target.tvRestart = null;
        target.tvSuccess = null;
        target.btnUpdate = null;
        target.ivDownloadDot = null;
        target.ivRestartDot = null;
        target.ivSuccessDot = null;
        target.ivRestartStatus = null;
        target.ivSuccessStatus = null;
        target.imgUpdateTitle = null;
        target.dot1 = null;
        target.dot2 = null;
        target.dot3 = null;

        // Removing the listener drops the anonymous class, which holds the dialog through the
        // captured target.
        btnUpdateView.setOnClickListener(null);
        btnUpdateView = null;

    }
}
