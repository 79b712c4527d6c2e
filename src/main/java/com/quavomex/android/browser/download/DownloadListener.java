/*
 * Forwards every download the WebView offers to the browser activity, passing on only the URL and
 * user agent; the content disposition, MIME type and length are dropped.
 */
package com.quavomex.android.browser.download;

import com.quavomex.android.browser.BrowserActivity;

/**
 * The WebView's downloads go through the activity, which asks for the storage permission before
 * DownloadHandler starts them.
 */
public class DownloadListener implements android.webkit.DownloadListener {

    private final BrowserActivity activity;

    public DownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.onDownloadImageRequested(url, userAgent);
    }
}
