package com.quavomex.android.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;

/**
 * Custom {@link android.webkit.WebViewClient} for processing the tabs' {@link android.webkit.WebView}s.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    interface WebViewFilterCallback {

        /**
         * @return True, if safe search should be applied.
         */
        boolean shouldApplySafeSearch();

        /**
         * @return True, if URLs should be filtered.
         */
        boolean shouldFilter();

        /**
         * @return True, if the host is one of our own hosts.
         */
        boolean isOurHost(String shortHost);

        /**
         * Displays the given URL of one of our own hosts.
         */
        void displaySafeUrl(String url);

        /**
         * Sets the current URL.
         */
        void setURL(String url);

        /**
         * Builds a forbid URL for the given URL and host.
         */
        String buildForbidUrl(String url, String shortHost);

        /**
         * Requests a check of the URL, given together with its host.
         */
        void checkURL(String[] urls);

        /**
         * Displays that the URL is forbidden.
         */
        void displayForbidden(boolean show);

        /**
         * Turns the loading state on or off.
         */
        void setLoadingEnabled(boolean enabled);


    }

    private static final String tag = WebViewClient.class.getSimpleName();

    private Context context;
    private WebViewFilterCallback filterCallback;

    /**
     * Together these decide whether onPageFinished turns loading off. A check after the first one
     * sets suppressFinish, so the next finish event is skipped once.
     */
    private boolean initialLoad;
    private boolean suppressFinish;

    public WebViewClient(Context context, WebViewFilterCallback callback) {
        this.context = context;
        this.filterCallback = callback;
        this.initialLoad = true;
        this.suppressFinish = false;
    }

    private String readPrefCookie(CookieManager cookieManager, String baseUrl) {

        String cookies;

        String prefCookie = "";

        cookies = cookieManager.getCookie(baseUrl);

        if (cookies != null) {
            for (String cookie : (cookies.split(";"))) {
                // The last segment containing PREF wins. The result is an empty string when there
                // are no cookies or no match, so callers can use contains without a null check.
                prefCookie = (cookie.contains("PREF") ? cookie : prefCookie);
            }
        }

        return prefCookie;
    }

    /**
     * Checks according to the filter mechanisms, if this URL may be loaded by the
     * {@link WebView} or not.
     *
     * @param view The webview triggering this check.
     * @param url The url to check
     * @return False, if there is nothing to load and the URL is left to the WebView.
     *
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String)
     */
    public boolean checkUrl(final WebView view, String url) {
        Log.d(tag, "Am i going in webview client?");

        // The first check after a finish leaves suppressFinish false. Any further check before the
        // next finish makes that finish be swallowed.
        if (!initialLoad) {
            suppressFinish = true;
        }
        initialLoad = false;

        // A URL starting with about:blank returns false. True means this client has taken over
        // loading; false leaves the URL to the WebView.
        if(url != null && !url.startsWith("about:blank")){
            if(!this.filterCallback.shouldFilter()){

                this.filterCallback.setURL(url);

                if (view != null) {
                    view.loadUrl(url);
                }
            } else {

                final String shortHost = BrowserUtils.getHostFromUrl(url);

                Log.d(tag, "getHostFromUrl : " + shortHost);

                if(shortHost == null){
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.niqqel_url_error), Toast.LENGTH_LONG).show();
                    }
                    // The host could not be parsed: the user gets an error and nothing is loaded.
                    return true;
                }


                if(this.filterCallback.isOurHost(shortHost)){

                    this.filterCallback.displaySafeUrl(url);

                    if (view != null) {
                        view.loadUrl(url);
                    }

                    Log.d(tag, "Our host, we display");

                } else if (shortHost.equalsIgnoreCase("about:blank")) {
                    Log.d(tag, "Galaxy Note bug");
                    return false;
                } else {

                    // A null result means this host has no cached entry yet.
                    String cachedUrl = CacheUtils.isInCache(shortHost, context);

                    // Safe search is rewritten before the check, so the checked and the loaded URL
                    // are the rewritten one.
                    if (ArsNovaUrlUtil.canWeApplySafeSearch(url)) {
                        if (this.filterCallback.shouldApplySafeSearch()) {
                            url = ArsNovaUrlUtil.applySafeSearch(url);
                        } else {
                            url = ArsNovaUrlUtil.removeSafeSearch(url);
                        }
                    }

                    if (ArsNovaUrlUtil.isYoutube(url)) {
                        if (this.filterCallback.shouldApplySafeSearch()) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            cookieManager.setCookie(shortHost, "PREF=f2=8000000&fms1=10000&fms2=10000&f1=50000000; Domain=" + shortHost);
                        }
                    }

                    if (cachedUrl == null) {
                        // Not cached: loading is left to the callback, and the view is not loaded
                        // here.
                        this.filterCallback.checkURL(new String[]{url, shortHost});
                    } else {

                        // A cached entry on another host shows the forbidden page
                        // and loads the cached URL instead.
                        if (!shortHost.equals(BrowserUtils.getHostFromUrl(cachedUrl))) {
                            this.filterCallback.displayForbidden(true);
                            url = cachedUrl;
                        }

                        if (view != null) {
                            view.loadUrl(url);
                        }
                    }
                }
            }
        } else{
            return false;
        }

        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        String host = BrowserUtils.getHostFromUrl(url);

        // Only while filtering. After the cookie is set it is found on the next resource, so the
        // reload happens once rather than looping.
        if ((this.filterCallback.shouldFilter()) && (ArsNovaUrlUtil.isYoutube(url))) {

            if (this.filterCallback.shouldApplySafeSearch()) {

                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.setAcceptCookie(true);

                String prefCookie = readPrefCookie(cookieManager, host);

                // if we don't find our key we set the cookie and reload
                if (!prefCookie.contains("f2=8000000&fms1=10000&fms2=10000&f1=50000000")) {

                    cookieManager.setCookie(host, "PREF=f2=8000000&fms1=10000&fms2=10000&f1=50000000; Domain=" + host);
                    view.reload();
                }
            }

        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Example: a single navigation leaves suppressFinish false, so loading is turned off. A
        // second check before the finish makes this finish only clear the flag.
        if (!this.suppressFinish) {
            this.initialLoad = true;
        }

        if (this.initialLoad && !this.suppressFinish) {
            this.filterCallback.setLoadingEnabled(false);
        } else {
            this.suppressFinish = false;
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.filterCallback.setLoadingEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Guards against a null context when showing the toast.
        try {

            if (description != null) {
                Toast.makeText(context, "Error! " + description, Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // API 21+ entry point, sharing checkUrl with the older overload. A null request returns
        // false.
        return request != null && checkUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return checkUrl(view, url);
    }

}
