/*
 * Removes emoji code points from the range being inserted, stepping by code point so a surrogate
 * pair is tested as one character.
 */
package com.jalvora.histor.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that drops emoji (and other characters outside the basic plane or in the symbol
 * blocks used by emoji) from typed or pasted text.
 */
public class HSEmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null while nothing has been removed; returning null tells the framework to keep
        // the source as is, so ordinary typing allocates nothing.
        StringBuilder kept = null;
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(source, i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                if (kept == null) {
                    // On the first removal, copies the prefix accepted so far; later kept code
                    // points are appended after it.
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.appendCodePoint(cp);
            }
            i += len;
        }
        return kept;
    }

    static boolean isEmoji(int cp) {
        // Any code point above 0xFFFF (any surrogate pair) counts, along with the listed ranges
        // and the two single code points.
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
