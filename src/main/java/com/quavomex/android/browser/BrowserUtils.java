/*
 * Parses URLs: one method checks for a non-null, non-empty string, and the other reads the host
 * with java.net.URL, turning about:blank into itself and any other unparseable input into null.
 */
package com.quavomex.android.browser;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserUtils {
    public final static String ABOUT_BLANK = "about:blank";

    public static boolean isValidUrl(String url) {
        return url != null && !url.equals("");
    }

    public static String getHostFromUrl(String url) {
        String host = null;
        try {
            URL newUrl = new URL(url);
            host = newUrl.getHost();
        } catch (MalformedURLException e) {
            if (url != null && url.equalsIgnoreCase(ABOUT_BLANK)) {
                host = ABOUT_BLANK;
            }
        }
        return host;
    }
}
