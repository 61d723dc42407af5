/*
 * Builds a single-field input dialog on the shared dialog_custom layout, adding an EditText into
 * its content area. The type picks the title, and only TYPE_ZIP_PASSWORD masks the input. Both
 * buttons hide the keyboard and dismiss by default. Callers replace the confirm listener and read
 * getFilename. The two short constructors decide whether a given name is treated as a file, which
 * has its extension cut, or left whole.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 输入框弹窗: one text field with cancel and confirm. The type decides the title and what the
 * field starts with: 10002 rename (a file shows its name without the extension), 10003 and 10007
 * new folder, 10005 custom relation, 10006 archive password.
 */
public class RenameDialog extends Dialog {
    /**
     * Type codes checked by the constructor and getTitle; any other value gets the rename title.
     */
    public static final int TYPE_RENAME = 10002;
    public static final int TYPE_NEW_FOLDER = 10003;
    public static final int TYPE_RELATION = 10005;
    public static final int TYPE_ZIP_PASSWORD = 10006;
    public static final int TYPE_BD_NEW_FOLDER = 10007;

    private EditText mEditText;
    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    public RenameDialog(Context context, int type) {
        // Starts empty; with no name the isDirectory flag has no effect.
        this(context, true, null, type);
    }

    public RenameDialog(Context context, String name, int type) {
        // The name is treated as a file's, so its extension is cut.
        this(context, false, name, type);
    }

    public RenameDialog(Context context, boolean isDirectory, String name, int type) {
        super(context, R.style.Dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        ((TextView) layout.findViewById(R.id.title)).setText(getTitle(type));
        layout.findViewById(R.id.message).setVisibility(View.GONE);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        if (type == TYPE_ZIP_PASSWORD) {
            // The password variation needs TYPE_CLASS_TEXT to mask the text.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (name != null) {
            // Only the base name of a file is edited; callers add the extension back.
            int dot = name.lastIndexOf('.');
            // A dot at -1 (none) or 0 (e.g. ".profile") keeps the whole name. "photo.jpg" gives
            // "photo" and "a.tar.gz" gives "a.tar".
            mEditText.setText(isDirectory || dot <= 0 ? name : name.substring(0, dot));
            // Puts the cursor after the prefilled text.
            mEditText.setSelection(mEditText.getText().length());
        }
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = layout.findViewById(R.id.content);
        // No top padding, since the title sits right above the field.
        content.setPadding(padding, 0, padding, padding);
        content.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCancelBtn = layout.findViewById(R.id.negativeButton);
        mCancelBtn.setText(R.string.cancel);
        mConfirmBtn = layout.findViewById(R.id.positiveButton);
        mConfirmBtn.setText(R.string.confirm);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before dismiss, while the field still has its window token.
                closeSoftInput();
                dismiss();
            }
        };
        mCancelBtn.setOnClickListener(close);
        mConfirmBtn.setOnClickListener(close);
        setContentView(layout);
        // An outside tap does not close it; back still cancels, as setCancelable is left
        // unchanged.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // Asks for the keyboard to open when the dialog shows.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private int getTitle(int type) {
        switch (type) {
            case TYPE_NEW_FOLDER:
            case TYPE_BD_NEW_FOLDER:
                return R.string.new_folder;
            case TYPE_RELATION:
                return R.string.custom_relation;
            case TYPE_ZIP_PASSWORD:
                return R.string.input_password;
            default:
                // TYPE_RENAME reaches this default as well.
                return R.string.rename;
        }
    }

    public void setConfirmBtnListener(View.OnClickListener listener) {
        // Replaces the closing listener, so the new one must call closeSoftInput and dismiss
        // itself.
        mConfirmBtn.setOnClickListener(listener);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    /** The entered text without surrounding blanks. */
    public String getFilename() {
        // An all-blank entry gives "", so callers can treat it as empty.
        return mEditText.getText().toString().trim();
    }

    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
