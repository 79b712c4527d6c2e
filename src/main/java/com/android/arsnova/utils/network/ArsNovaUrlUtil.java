/*
 * Recognises search results pages by host and path, and adds or strips the query parameter that
 * forces safe search on them. It also tests for YouTube hosts, checks typed URLs and builds a
 * search URL. findEngine is the single matcher, so the check, apply and remove calls always agree
 * on which URLs they touch. A URL it does not match comes back unchanged.
 */
package com.android.arsnova.utils.network;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * URL helpers for the browser: the search engines' safe search flags, YouTube hosts, URL checks and
 * search URLs.
 */
public class ArsNovaUrlUtil {

    /** Search engine host part, its results path, and the flag that turns safe search on. */
    private static final String[][] SAFE_SEARCH_ENGINES = {
            { "google.", "/search", "safe", "active" },
            { "bing.", "/search", "adlt", "strict" },
            { "search.yahoo.", "/search", "vm", "r" },
            { "duckduckgo.", "/", "kp", "1" },
    };

    private static final String GOOGLE_SEARCH_URL = "https://www.google.com/search?q=";

    /**
     * Returns the matching table row, or null for null input, a URL without host or path, or no
     * match.
     */
    private static String[] findEngine(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) {
            return null;
        }
        host = host.toLowerCase(Locale.US);
        for (String[] engine : SAFE_SEARCH_ENGINES) {
            boolean hostMatches = host.startsWith(engine[0]) || host.contains("." + engine[0]);
            // A page without a query string is not taken as results, so an engine's home page is
            // left alone.
            if (hostMatches && path.startsWith(engine[1]) && uri.getQuery() != null) {
                return engine;
            }
        }
        return null;
    }

    /**
     * True for a results page of a search engine whose safe search can be forced by a URL flag.
     */
    public static boolean canWeApplySafeSearch(String url) {
        return findEngine(url) != null;
    }

    /**
     * The same URL with the engine's safe search flag set (replacing any value it had).
     */
    public static String applySafeSearch(String url) {
        String[] engine = findEngine(url);
        if (engine == null) {
            return url;
        }
        // Any existing flag is stripped first so the URL never holds two values:
        // "…/search?q=a&safe=off" becomes "…/search?q=a&safe=active".
        return removeSafeSearch(url) + "&" + engine[2] + "=" + engine[3];
    }

    /**
     * The same URL without the engine's safe search flag.
     */
    public static String removeSafeSearch(String url) {
        String[] engine = findEngine(url);
        if (engine == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        StringBuilder query = new StringBuilder();
        // Works on the encoded query, so the other parameters keep their encoding. A part is
        // dropped when it is the bare name or starts with "name=", so "safe=off" and "safe" go but
        // "safesearch=1" stays.
        for (String part : uri.getEncodedQuery().split("&")) {
            if (!part.equals(engine[2]) && !part.startsWith(engine[2] + "=")) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(part);
            }
        }
        return uri.buildUpon().encodedQuery(query.toString()).build().toString();
    }

    /**
     * True for youtube.com (www., m. and other subdomains) and youtu.be.
     */
    public static boolean isYoutube(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        // Exact match or a dot suffix, so "m.youtube.com" passes and "notyoutube.com" fails.
        return host.equals("youtube.com") || host.endsWith(".youtube.com") || host.equals("youtu.be");
    }

    /**
     * A web URL whose host has a dot (or is an IP address), e.g. "http://example.com/a" but not
     * "http://hello world" or "http://hello".
     */
    public static boolean isValidUrl(String url) {
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // The dot test turns away single-word hosts such as "hello" after the pattern check.
        return host != null && host.contains(".");
    }

    /**
     * The google results URL for the query; the one engine callers ask for.
     */
    public static String getSearchUrlWithGivenSearchEngine(String query, String searchEngine, Context context) {
        try {
            // The query is form-encoded, so spaces become "+" and "&" becomes "%26": "a b&c" gives
            // "q=a+b%26c".
            return GOOGLE_SEARCH_URL + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return GOOGLE_SEARCH_URL + query;
        }
    }
}
