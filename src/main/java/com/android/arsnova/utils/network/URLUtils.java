/*
 * Checks text against the platform's email address pattern, with null giving false.
 */
package com.android.arsnova.utils.network;

import android.util.Patterns;

public class URLUtils {

    /**
     * False for null or empty text.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
