/*
 * Encrypts strings to lowercase hex and back again. getKey derives the same key from the same seed
 * in both directions, and encrypt writes the IV bytes followed by the cipher text, which is the
 * layout decrypt splits at IV_LENGTH.
 */
package com.jalvora.histor.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the stored device passwords. The key is the first 16 bytes of SHA-256(seed); the
 * text is encrypted with AES/CBC/PKCS5Padding under a random IV, and the result is the hex of
 * IV followed by the cipher text. decrypt must get the seed that encrypt got.
 */
public class AESEncryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on every call means the same text and seed give different hex each
        // time, so two outputs cannot be compared to find equal texts.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
        // Example: 5 bytes of text pad to one 16-byte block, so result holds 32 bytes and the hex
        // has 64 characters.
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] data = toByte(encrypted);
        // Input no longer than the IV alone has no cipher text; a 32-character hex string, which
        // is 16 bytes, is rejected here.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("encrypted text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        byte[] decrypted = cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff", so
            // every byte gives exactly two digits.
            result.append(String.format("%02x", b & 0xff));
        }
        return result.toString();
    }

    private static byte[] toByte(String hex) {
        // Each pair of characters becomes one byte; an odd last character is dropped, and non-hex
        // characters throw NumberFormatException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
