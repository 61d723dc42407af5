/*
 * Builds a folder-detail dialog entirely in code: a close icon at the top end, then lines for
 * name, size, count, path and date. The size and count TextViews are kept in fields, so
 * setSizeAndCount or getError can update them once an asynchronous fetch ends. The close icon
 * dismisses the dialog until setCancelBtnListener replaces it.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;

/**
 * Shows the details of one folder: name, size, path, date and how many files and folders it
 * holds. Counts of -1 mean "still being fetched": setSizeAndCount fills them in later, getError
 * shows the failure.
 */
public class HSDirDetailDialog extends Dialog {
    /**
     * Kept for the getString calls made by the later updates.
     */
    private Context context;
    private LinearLayout view;
    private ImageView ivClose;
    private TextView tvSize;
    private TextView tvCount;

    public HSDirDetailDialog(Context context, String date, String path, String name, String size,
                             int fileCount, int dirCount) {
        // Same dialog with no file item.
        this(context, null, date, path, name, size, fileCount, dirCount);
    }

    public HSDirDetailDialog(Context context, HSFileItem fileItem, String date, String path, String name,
                             String size, int fileCount, int dirCount) {
        super(context, R.style.Dialog);
        this.context = context;
        // Drops the window title so only the built layout is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setPadding(padding, padding / 2, padding, padding);
        ivClose = new ImageView(context);
        ivClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The close icon sits at the end of the row, the right side in left-to-right layouts.
        closeParams.gravity = Gravity.END;
        view.addView(ivClose, closeParams);
        addLine(R.string.dir_name, name);
        tvSize = addLine(R.string.dir_size, size);
        // A placeholder that fixes the count line's place between size and path; showCount fills
        // it or hides it.
        tvCount = addLine(0, "");
        addLine(R.string.dir_path, path);
        addLine(R.string.dir_date, date);
        // The count line is shown only when both counts are known.
        showCount(fileCount, dirCount);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // The close icon dismisses until setCancelBtnListener swaps in another listener.
        ivClose.setOnClickListener(close);
        setContentView(view);
    }

    /**
     * Each line is appended to the vertical layout in call order, so the call order in the
     * constructor is the display order.
     */
    private TextView addLine(int label, String value) {
        TextView line = new TextView(context);
        line.setTextColor(0xFF444444);
        // The padding is in raw px, not dp.
        line.setPadding(0, 6, 0, 6);
        // The label and the value are joined with no separator, e.g. "Size:" and "12 MB" give
        // "Size:12 MB". A label of 0, or a null or empty value, gives an empty line that still
        // takes its padding.
        line.setText(label == 0 || value == null || value.length() == 0 ? "" : context.getString(label) + value);
        view.addView(line);
        return line;
    }

    private void showCount(int fileCount, int dirCount) {
        // Any negative count hides the line, e.g. (-1, 3) hides it just as (-1, -1) does.
        if (fileCount < 0 || dirCount < 0) {
            tvCount.setVisibility(View.GONE);
        } else {
            tvCount.setVisibility(View.VISIBLE);
            // dir_contains is formatted with the file count first and the folder count second.
            tvCount.setText(context.getString(R.string.dir_contains, fileCount, dirCount));
        }
    }

    public void setSizeAndCount(String size, int fileCount, int dirCount) {
        // Unlike addLine, the label is always written here, even before an empty size.
        tvSize.setText(context.getString(R.string.dir_size) + size);
        showCount(fileCount, dirCount);
    }

    /** The size line shows the failure; the count line is hidden. */
    public void getError() {
        tvSize.setText(context.getString(R.string.dir_size) + context.getString(R.string.fail_to_get));
        // A failed fetch leaves no counts to show.
        tvCount.setVisibility(View.GONE);
    }

    /**
     * Replaces the dismissing listener, so the new one must dismiss the dialog itself if it should
     * close.
     */
    public void setCancelBtnListener(View.OnClickListener clickListener) {
        ivClose.setOnClickListener(clickListener);
    }
}
