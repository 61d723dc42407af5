/*
 * Converts 16-bit values to and from two-byte arrays in both byte orders, joins and slices byte
 * arrays, and drains streams or readers into byte arrays. shortToByte and byteToShort form a
 * little-endian pair, and toHH and bytesToShort form a big-endian pair, so a value must be decoded
 * by the partner of the method that encoded it. All methods are static and keep no state.
 */
package com.jalvora.histor.network.mqtt.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class HSByteUtil {
    public HSByteUtil() {
    }

    /**
     * Writes the low byte first, so 0x1234 becomes {0x34, 0x12}. Only two bytes are taken, so the
     * sign extension of a negative short into temp never reaches the output.
     */
    public static byte[] shortToByte(short number) {
        int temp = number;
        byte[] b = new byte[2];

        for(int i = 0; i < b.length; ++i) {
            b[i] = (new Integer(temp & 255)).byteValue();
            temp >>= 8;
        }

        return b;
    }

    /**
     * Writes the high byte first, so 0x1234 becomes {0x12, 0x34}.
     */
    public static byte[] toHH(short number) {
        byte[] b = new byte[2];
        b[1] = (byte)(number & 255);
        b[0] = (byte)(number >> 8 & 255);
        return b;
    }

    /**
     * Reads bytes[0] as the low byte, which undoes shortToByte. The & 255 masks stop negative
     * bytes from sign-extending into the high bits. The array needs at least two elements.
     */
    public static short byteToShort(byte[] bytes) {
        short sum = (short)(bytes[0] & 255);
        short value = (short)(bytes[1] & 255);
        return (short)(sum | value << 8);
    }

    /**
     * Reads bytes[0] as the high byte, which undoes toHH. {0x12, 0x34} gives 0x12 * 256 + 0x34 =
     * 4660. {-1, -1} gives 65535, and the cast turns that into -1.
     */
    public static short bytesToShort(byte[] bytes) {
        int sum = (bytes[0] >= 0 ? bytes[0] : 256 + bytes[0]) * 256;
        sum += bytes[1] >= 0 ? bytes[1] : 256 + bytes[1];
        return (short)sum;
    }

    /**
     * Both the size pass and the copy pass skip null arrays, so no arguments, or only nulls, give
     * an empty array.
     */
    public static byte[] byteMerge(byte[]... byteList) {
        int sum = 0;

        for(int i = 0; i < byteList.length; ++i) {
            if (byteList[i] != null) {
                sum += byteList[i].length;
            }
        }

        byte[] result = new byte[sum];
        int pos = 0;

        for(int i = 0; i < byteList.length; ++i) {
            if (byteList[i] != null) {
                byte[] tempByte = byteList[i];
                System.arraycopy(tempByte, 0, result, pos, tempByte.length);
                pos += tempByte.length;
            }
        }

        return result;
    }

    /**
     * Throws if start plus length runs past the end of input, and throws
     * NegativeArraySizeException for a negative length.
     */
    public static byte[] subBytes(byte[] input, int start, int length) {
        byte[] bt = new byte[length];
        System.arraycopy(input, start, bt, 0, length);
        return bt;
    }

    /**
     * Reads until the end of the stream and leaves the stream open for the caller to close.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];

        int n;
        while(-1 != (n = input.read(buffer, 0, buffer.length))) {
            output.write(buffer, 0, n);
        }

        return output.toByteArray();
    }

    /**
     * The chunk is encoded with the platform default charset, so the byte count can differ from
     * the char count. An empty reader gives an empty array. An IOException leaves the initial 1024
     * zero bytes as the result.
     */
    public static byte[] readStreamToByteArray(Reader inputStreamReader) {
        char[] tempchars = new char[1024];
        StringBuffer buffer = new StringBuffer();
        byte[] result = new byte[tempchars.length];

        try {
            Log.e("readStreamToByteArray", "开始读数据");

            // Reads a single chunk of at most 1024 chars
            int charRead = inputStreamReader.read(tempchars);
            if (charRead != -1) {
                String value = new String(tempchars, 0, charRead);
                buffer.append(value);
                Log.e("readStreamToByteArray", "数据读取完成");
            }

            Log.e("readStreamToByteArray", buffer.toString());
            String content = buffer.toString();
            result = content.getBytes();
        } catch (IOException e) {
            Log.e("readStreamToByteArray", e.toString());
        }

        return result;
    }

    /**
     * Stops as soon as available() reports zero, which can happen before the end of the stream.
     * The first pass writes nothing because len starts at -1. Any exception is logged and the
     * bytes gathered so far are returned.
     */
    public static byte[] readStreamToByteArray(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;

        try {
            do {
                if (len != -1) {
                    outStream.write(buffer, 0, len);
                }

                if (inStream.available() == 0) {
                    break;
                }
            } while(-1 != (len = inStream.read(buffer)));
        } catch (Exception e) {
            Log.e("readStreamToByteArray", e.toString());
        }

        byte[] data = outStream.toByteArray();
        return data;
    }

    public static void main(String[] args) {
    }
}
