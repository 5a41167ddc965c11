/*
 * Hashes text with MD5 and formats the 16 digest bytes as hex through the HEX lookup table.
 */
package com.dorderia.haotu.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the 32 lower-case hex characters of the MD5 of the text's UTF-8 bytes.
     */
    public static String hexDigest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift drops the sign bits of a negative byte: 0xAB is -85, -85
                // >> 4 is -6, and & 0x0f gives 10, so HEX yields "ab".
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Java and Android platforms.
            throw new IllegalStateException(e);
        }
    }
}
