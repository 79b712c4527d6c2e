/*
 * Keeps a fixed table of overlay apps, each a package name paired with a description string
 * resource, and looks up a package in it by exact name.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import com.android.arsnova.utils.model.OverlayApp;
import com.quavomex.android.lib.parentalcontrol.R;

/**
 * The known apps that draw over the others (chat heads), which then show up as the foreground app.
 */
public abstract class OverlayAppsUtils {

    private static final OverlayApp[] OVERLAY_APPS = {
            new OverlayApp("com.facebook.orca", R.string.foreground_app_desc_messenger)
    };

    /**
     * The overlay app of that package, null if it is none.
     */
    public static OverlayApp getOverlayApp(String packageName) {
        // A null package gives null without a search; the match is exact and case-sensitive.
        if (packageName != null) {
            for (OverlayApp overlayApp : OVERLAY_APPS) {
                if (packageName.equals(overlayApp.getPackageName())) {
                    return overlayApp;
                }
            }
        }
        return null;
    }
}
