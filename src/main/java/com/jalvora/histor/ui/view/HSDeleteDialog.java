/*
 * Builds a deletion-progress dialog on the shared dialog_custom layout, adding a horizontal bar
 * and a count line to its content area in code. While deleting, callers feed updateDelProgress and
 * updateDelCount. At the end they call delFail or delError, which swap the bar for the message
 * line. A later progress update swaps them back. Back and outside taps never close it, so the
 * cancel button or the caller must dismiss it.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 删除进度框: a progress bar (0-100), "done/total" and a cancel button. delFail / delError replace
 * the progress text with the failure, and the button then only closes the dialog.
 */
public class HSDeleteDialog extends Dialog {
    private ProgressBar mProgressBar;
    private TextView mCountText;
    private TextView mMessage;
    private TextView mCancelBtn;

    public HSDeleteDialog(Context context) {
        super(context, R.style.Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        ((TextView) layout.findViewById(R.id.title)).setText(R.string.deleting);
        mMessage = layout.findViewById(R.id.message);
        // Hidden until showResult puts a failure text in it.
        mMessage.setVisibility(View.GONE);
        LinearLayout content = layout.findViewById(R.id.content);
        // 20 dp in px, e.g. density 2 gives 40 px at the sides and bottom and 20 px on top.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, padding);
        // The horizontal style is needed for a determinate bar; the default style is a spinner
        // that ignores setProgress.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Callers pass a percentage; ProgressBar clamps values outside 0 to 100.
        mProgressBar.setMax(100);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCountText = new TextView(context);
        content.addView(mCountText);
        mCancelBtn = layout.findViewById(R.id.negativeButton);
        mCancelBtn.setText(R.string.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only the cancel button is used, so the positive button and the line between the buttons
        // are hidden.
        layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
        layout.findViewById(R.id.button_divider).setVisibility(View.GONE);
        setContentView(layout);
        // Back and outside touches are both blocked, so the dialog closes only through a dismiss
        // call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the default dismiss listener, so the new listener must dismiss the dialog itself if
     * it should close.
     */
    public void setCancelBtnListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    /**
     * Hides any failure message shown earlier, so progress can resume after a result.
     */
    public void updateDelProgress(int progress) {
        mMessage.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
    }

    public void updateDelCount(int current, int total) {
        // Shown as given, e.g. (3, 10) gives "3/10"; current is not checked against total.
        mCountText.setText(current + "/" + total);
    }

    public void delFail() {
        showResult(R.string.delete_fail);
    }

    public void delError() {
        showResult(R.string.delete_file_fail);
    }

    /**
     * Only the bar is hidden; the count line stays visible next to the message.
     */
    private void showResult(int text) {
        mProgressBar.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(text);
    }
}
