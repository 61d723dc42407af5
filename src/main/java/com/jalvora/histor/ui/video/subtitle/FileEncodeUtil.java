/*
 * Guesses a text file's charset and escapes URL strings. getCharset first checks the opening bytes
 * for a UTF-16 or UTF-8 byte order mark. Without a mark, it scans the bytes for a UTF-8 pattern
 * and falls back to GBK. converSpecialString escapes stray percent signs and plus signs.
 */
package com.jalvora.histor.ui.video.subtitle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 获取编码方式工具类
 */

public class FileEncodeUtil {
    /**
     * 判断文件的编码格式
     * @param fileName 文件以及路径
     * @return 文件编码格式
     */
    public static String getCharset(File fileName) {
        // GBK is returned for an empty file, for a file in which no UTF-8 signal is found, and
        // when an exception is thrown before another value is set.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        BufferedInputStream bis = null;
        try {
            boolean checked = false;
            bis = new BufferedInputStream(new FileInputStream(fileName));
            // The start is marked so the scan below can rewind over the three bytes read for the
            // byte order mark check.
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                bis.close();
                return charset;
            }
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            bis.reset();
            if (!checked) {
                // read() returns 0 to 255, so the ranges below are unsigned byte values. Bytes
                // below 0x80 pass, while a lone continuation byte or a byte of 0xF0 or above ends
                // the scan. Only a lead byte 0xE0–0xEF followed by two 0x80–0xBF bytes sets UTF-8:
                // E4 B8 AD does, but C4 E3 stops at E3 and leaves GBK.
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF) // 单独出现BF以下的，也算是GBK
                        break;
                    // A two-byte pair such as C3 A9 is valid in both UTF-8 and GB encodings, so it
                    // only lets the scan continue.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) // 双字节 (0xC0 - 0xDF)
                            // (0x80 - 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return charset;
    }

    /**
     * 转换url中的百分号和加号
     */
    public static String converSpecialString(String value) {
        // Any percent sign not followed by two hex digits becomes %25, then every plus becomes
        // %2B, so "a%41%zz+b" turns into "a%41%25zz%2Bb".
        String pattern = "%(?![0-9a-fA-F]{2})";
        String replacement = "%25";
        value = value.replaceAll(pattern, replacement);
        String pattern1 = "\\+" ;
        String replacement1 = "%2B";
        value = value.replaceAll(pattern1, replacement1);
        return value;
    }
}
