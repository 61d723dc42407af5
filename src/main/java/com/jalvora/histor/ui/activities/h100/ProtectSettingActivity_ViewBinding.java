/*
 * Connects the views of ProtectSettingActivity's layout to its fields with ButterKnife. The
 * constructor looks up six views by id in the given root and assigns them to the activity; unbind
 * sets the same fields back to null. The one-argument constructor uses the window's decor view as
 * the root, so it needs the content view to be set first.
 */
package com.jalvora.histor.ui.activities.h100;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class ProtectSettingActivity_ViewBinding implements Unbinder {
    private ProtectSettingActivity target;

    @UiThread
    public ProtectSettingActivity_ViewBinding(ProtectSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProtectSettingActivity_ViewBinding(ProtectSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, naming
        // the field in the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_protect_list, "field 'recyclerView'", RecyclerView.class);
        target.rlData = Utils.findRequiredViewAsType(source, R.id.rl_data, "field 'rlData'", RelativeLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'llData'", LinearLayout.class);
        target.llNodata = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNodata'", LinearLayout.class);
        target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProtectSettingActivity target = this.target;
        // A second call to unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the binding no longer holds the activity.
        this.target = null;

        target.recyclerView = null;
        target.rlData = null;
        target.llData = null;
        target.llNodata = null;
        target.tvTag = null;
        target.ivClose = null;
    }
}
