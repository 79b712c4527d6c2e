/*
 * Turns a URL into a system download: the file name is guessed from the URL alone, and the request
 * carries the browser's user agent. DownloadManager then saves the file under Downloads and
 * reports on it, so nothing here waits for the transfer.
 */
package com.quavomex.android.browser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Hands a download to the system DownloadManager, which saves it in the public Downloads folder
 * and shows its progress in a notification.
 */
public class DownloadHandler {

    public static void onDownloadStart(Activity activity, String url, String userAgent) {
        // With a null content disposition and MIME type, the name is taken from the URL only, and
        // the same guessed name serves as both notification title and file name.
        final String fileName = URLUtil.guessFileName(url, null, null);
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Sends the WebView's user agent so the server gets the same client identity for the
        // download as it did for the page.
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and its id is dropped, so nothing here can follow or cancel the
        // download afterwards.
        manager.enqueue(request);
    }
}
