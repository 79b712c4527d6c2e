/*
 * Decides from a URL's file extension whether a link points at a downloadable file, and hands such
 * links to the system DownloadManager. isMediaUrl tests the MIME type first and then a fixed
 * extension list. downloadMedia derives the same MIME type to name and label the saved file.
 */
package com.android.arsnova.utils.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.util.Locale;

/**
 * Media files the browser downloads instead of showing.
 */
public class MediaUtils {

    /**
     * True when the URL's file extension is that of an audio, video or image file, or a document
     * (pdf, office, archive).
     */
    public static boolean isMediaUrl(String url) {
        if (url == null) {
            return false;
        }
        // MimeTypeMap takes the extension from the last path segment, ignoring the query and
        // fragment. A URL without an extension gives an empty string, which returns false below.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return false;
        }
        // Lowercased because both the MimeTypeMap lookup and the switch cases expect lowercase, so
        // "PDF" must match "pdf".
        extension = extension.toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Any audio, video or image type the platform's MIME map knows is accepted here, without
        // needing an entry in the switch below.
        if (mimeType != null && (mimeType.startsWith("audio/") || mimeType.startsWith("video/")
                || mimeType.startsWith("image/"))) {
            return true;
        }
        // Documents and archives never have an audio, video or image MIME type, so they are
        // decided by this list. The listed media extensions also count when the MIME map has no
        // type for them.
        switch (extension) {
            case "mp3": case "mp4": case "m4a": case "ogg": case "wav": case "avi": case "mkv": case "webm":
            case "3gp": case "jpg": case "jpeg": case "png": case "gif": case "pdf": case "doc": case "docx":
            case "xls": case "xlsx": case "ppt": case "pptx": case "zip": case "apk":
                return true;
            default:
                return false;
        }
    }

    /**
     * Hands the URL to the system download manager, which saves the file in the public Downloads
     * folder and notifies the user.
     */
    public static void downloadMedia(Context context, String url) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        // Uses the same extension logic as isMediaUrl. An unknown extension leaves mimeType null,
        // and that null is passed on to guessFileName and the request.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US));
        // guessFileName builds the name from the URL's last segment and adds an extension from
        // mimeType when the name has none.
        String fileName = URLUtil.guessFileName(url, null, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once while the system service runs the download. The returned
        // download id is not kept.
        manager.enqueue(request);
    }
}
