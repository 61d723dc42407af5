/*
 * Reads at most the first 64 KB of the file once and judges only that sample. A file whose invalid
 * bytes come after the sample still counts as UTF-8.
 */
package com.jalvora.histor.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Guesses the encoding of a text file for the reader: a byte-order mark decides; otherwise text
 * that is valid UTF-8 is UTF-8, and anything else is taken as GBK (Chinese text from Windows).
 */
public class HSFileCharsetDetector {

    private static final int SAMPLE = 64 * 1024;

    public String guestFileEncoding(String path) throws IOException {
        byte[] buf = new byte[SAMPLE];
        int len = 0;
        InputStream in = new FileInputStream(path);
        try {
            int n;
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // the stream ends.
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) != -1) {
                len += n;
            }
        } finally {
            in.close();
        }
        if (len >= 3 && (buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (len >= 2 && (buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (len >= 2 && (buf[0] & 0xFF) == 0xFE && (buf[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        // A full sample may stop in the middle of a character, so isUtf8 is told to trim it. An
        // empty file decodes cleanly and is reported as UTF-8.
        return isUtf8(buf, len, len == SAMPLE) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] buf, int len, boolean truncated) {
        int end = len;
        if (truncated) {
            // do not judge a character cut off at the end of the sample
            int back = 0;
            // Steps back over up to three trailing continuation bytes (10xxxxxx).
            while (back < 3 && end > 0 && (buf[end - 1] & 0xC0) == 0x80) {
                end--;
                back++;
            }
            // If a lead byte (11xxxxxx) comes before them, that whole character is left out: a
            // sample ending E4 B8 is cut by two bytes. A complete last character is dropped the
            // same way, which only shortens the check.
            if (end > 0 && (buf[end - 1] & 0xC0) == 0xC0) {
                end--;
            } else {
                // With no lead byte before them, the end is restored so the stray bytes are
                // decoded and fail.
                end += back;
            }
        }
        // REPORT makes bad or unmappable bytes throw instead of being replaced, so the catch
        // decides the answer.
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(buf, 0, end));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
