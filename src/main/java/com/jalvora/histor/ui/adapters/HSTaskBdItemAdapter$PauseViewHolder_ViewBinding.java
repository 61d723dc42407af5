/*
 * Ties a pause row holder to its layout: the constructor finds rl_operate under source and stores
 * it in the holder's rlOperate field, and unbind later clears both that field and the stored
 * holder.
 */
package com.jalvora.histor.ui.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.histor.R;

public class HSTaskBdItemAdapter$PauseViewHolder_ViewBinding implements Unbinder {
    private HSTaskBdItemAdapter.PauseViewHolder target;

    @UiThread
    public HSTaskBdItemAdapter$PauseViewHolder_ViewBinding(HSTaskBdItemAdapter.PauseViewHolder target,
                                                              View source) {
        this.target = target;
        target.rlOperate = Utils.findRequiredViewAsType(source, R.id.rl_operate, "field 'rlOperate'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSTaskBdItemAdapter.PauseViewHolder target = this.target;
        // The holder reference is nulled on the first unbind, so a second call reaches this check
        // and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlOperate = null;
    }
}
