/*
 * Reuses the dialog_custom layout as a fixed delete prompt: the constructor hides the title, sets
 * the message and the cancel and delete labels, and installs the layout. The buttons do nothing on
 * a tap until setLeftBtn and setRightBtn are called, and those listeners must dismiss the dialog
 * themselves.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 删除确认框: asks whether the chosen tasks are to be deleted; left cancels, right deletes.
 */
public class DeleteConfirmDialog extends Dialog {
    private TextView mLeftBtn;
    private TextView mRightBtn;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        layout.findViewById(R.id.title).setVisibility(View.GONE);
        ((TextView) layout.findViewById(R.id.message)).setText(R.string.is_delete_choose_tasks);
        mLeftBtn = layout.findViewById(R.id.negativeButton);
        mLeftBtn.setText(R.string.cancel);
        mRightBtn = layout.findViewById(R.id.positiveButton);
        mRightBtn.setText(R.string.delete);
        setContentView(layout);
        // Outside touches do not close it; setCancelable is left at its default, so the back key
        // still cancels.
        setCanceledOnTouchOutside(false);
    }

    public void setLeftBtn(View.OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightBtn(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }
}
