/*
 * Keeps a process-wide, lazily created LRU map of up to 100 entries from host to the URL loaded
 * for it. A pending-clean flag makes the next isInCache call swap in an empty map before it looks
 * the host up.
 */
package com.quavomex.android.browser;

import android.content.Context;

import com.android.arsnova.utils.network.LRUCache;

public class CacheUtils {

    private static LRUCache<String, String> cache = null;

    private static LRUCache<String, String> getOrCreateCache() {
        if(cache == null){
            cache = new LRUCache<String, String>(100);
        }
        return cache;
    }

    private static boolean cacheCleanPending = false;

    public static boolean isHaveToCleanBrowserCache() {
        return cacheCleanPending;
    }

    public static String isInCache(String host, Context ctx) {
        if (isHaveToCleanBrowserCache()) {
            // Clean the browser cache
            cache = new LRUCache<String, String>(100);
            setHaveToCleanBrowserCache(false);
        }
        return getOrCreateCache().get(host);
    }

    // search engine hosts and results are never cached
    public static void putInCache(String host, String url) {
        // The test matches substrings anywhere, so a host that merely contains one of these names
        // is also left out.
        if (!(host.contains("google")) && !(url.contains("google"))
                && !(host.contains("yahoo")) && !(url.contains("yahoo"))
                && !(host.contains("bing")) && !(url.contains("bing"))) {
            getOrCreateCache().put(host, url);
        }
    }

    public static void setHaveToCleanBrowserCache(boolean haveToCleanBrowserCache) {
        cacheCleanPending = haveToCleanBrowserCache;
    }
}
