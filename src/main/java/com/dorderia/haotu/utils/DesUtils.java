/*
 * Encrypts and decrypts strings with DES under one fixed key, so decrypt turns the output of
 * encrypt back into the original text. Each call builds a fresh Cipher through createCipher, and
 * any failure is printed and turned into null rather than thrown.
 */
package com.dorderia.haotu.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encoding of the file cache: UTF-8 text in, Base64 (NO_WRAP) of the cipher bytes out.
 */
public class DesUtils {

    /**
     * The key text is taken as UTF-8 bytes; DESKeySpec needs at least 8 of them or createCipher
     * throws, which both public methods turn into null.
     */
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final String ALGORITHM = "DES";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns null when encryption fails.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            byte[] bytes = cipher.doFinal(text.getBytes(UTF_8));
            // NO_WRAP keeps the output on one line, and decrypt must decode with the same flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for text that is not valid Base64 or cannot be decrypted with the key.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DESKeySpec uses the first 8 bytes of the key.
     */
    private static Cipher createCipher(int mode) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(DES_KEY.getBytes(UTF_8));
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, key);
        return cipher;
    }
}
