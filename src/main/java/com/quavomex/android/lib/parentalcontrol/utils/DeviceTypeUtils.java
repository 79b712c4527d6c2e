/*
 * Answers two separate device checks from the context: the screen size class for tablets and the
 * UI mode for televisions.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * What kind of device the app runs on.
 */
public class DeviceTypeUtils {

    /**
     * A large or extra large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, and the size constants rise from
        // small to extra large, so >= large also takes extra large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not a television.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
