/*
 * Immutable pair of a package name and a string resource id, returned by
 * ForbiddenForegroundServiceBase.getOverlayApp and shown in its detail line.
 */
package com.android.arsnova.utils.model;

/**
 * An app that draws over the others (e.g. chat heads), so that it shows up as in the foreground
 * while another app is the real one. The forbidden overlay tells about it with the description
 * string and does not block the app under it.
 */
public class OverlayApp {

    private String packageName;
    /**
     * An Android string resource id, passed as is to TextView.setText.
     */
    private int descriptionResId;

    public OverlayApp(String packageName, int descriptionResId) {
        this.packageName = packageName;
        this.descriptionResId = descriptionResId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
