/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and writes each of the 20 digest bytes as two
 * lowercase hex digits, giving 40 characters.
 */
package com.rd.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as lowercase hex, used to sign the licence check's parameters.
 */
public class SHA1 {
    public static String toSHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(40);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into its unsigned value, so -1 becomes
                // ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
