/*
 * Lets a field report pastes made through the text context menu. onTextContextMenuItem first runs
 * the normal action. On a paste it then reads the clipboard's first item and hands it to the
 * listener as text, so the field already holds the pasted text when the listener runs.
 */
package com.jalvora.histor.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells its listener what was pasted into it (after the paste), so a pasted
 * "address:port" can be split over two fields.
 */
public class MyEditText extends AppCompatEditText {

    public interface OnPasteListener {
        void onPaste(String text);
    }

    /**
     * While null, pastes are not reported.
     */
    private OnPasteListener pasteListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPasteListener(OnPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Runs first so the paste is done before the listener sees it.
        boolean handled = super.onTextContextMenuItem(id);
        // Only the paste menu item is reported; other items such as cut or copy end after super.
        if (id == android.R.id.paste && pasteListener != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText also turns items holding a URI or an intent into text; a null
                // result is passed on as "".
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                pasteListener.onPaste(text == null ? "" : text.toString());
            }
        }
        // The caller gets super's result whether or not the listener ran.
        return handled;
    }
}
