/*
 * Reads the ANDROID_ID secure setting through the given context's content resolver; a null context
 * throws instead of returning null.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {

    /**
     * The device's Android id, stable for this app on this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
