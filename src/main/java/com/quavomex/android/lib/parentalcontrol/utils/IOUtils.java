/*
 * Turns a text into a Base64 token with AES, under a key derived from a fixed string. Each call
 * derives the key and builds the cipher again, and nothing is kept between calls.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IOUtils {
    /**
     * The key the web filter service shares with the app.
     */
    private static final String KEY = "YOUR_APPLICATION_KEY";

    /**
     * Token for the web filter service: the text encrypted with AES (ECB, PKCS5 padding) under
     * the first 16 bytes of the key's SHA-256, in Base64 without line breaks. A failure gives "".
     */
    public static String encrypt(String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(KEY.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES takes a 16, 24 or 32 byte key, so the 32-byte SHA-256 digest is cut to its first
            // 16 bytes, giving AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
