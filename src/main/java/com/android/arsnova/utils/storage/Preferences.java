/*
 * Reads and writes strings, longs and booleans in one private SharedPreferences file. The file is
 * looked up again from the given context on every call, so this class holds no state of its own.
 */
package com.android.arsnova.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers over the library's own SharedPreferences file. Arguments come as key, [value or
 * default], context.
 */
public class Preferences {

    private static final String FILE_NAME = "arsnova_utils_preferences";

    /**
     * MODE_PRIVATE restricts the file to this app. Every call asks for the same file name, so all
     * the getters and setters share one store.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unset key gives "".
     */
    public static String getStringValue(String key, Context context) {
        return get(context).getString(key, "");
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is saved, so the
     * value is on disk when this returns. Its boolean result is not used.
     */
    public static void setStringValue(String key, String value, Context context) {
        get(context).edit().putString(key, value).commit();
    }

    /**
     * An unset key gives 0.
     */
    public static long getLongValue(String key, Context context) {
        return get(context).getLong(key, 0L);
    }

    public static void setLongValue(String key, long value, Context context) {
        get(context).edit().putLong(key, value).commit();
    }

    /**
     * Unlike the string and long getters, this one lets the caller choose the value returned for
     * an unset key.
     */
    public static boolean getBooleanValue(String key, boolean defaultValue, Context context) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(String key, boolean value, Context context) {
        get(context).edit().putBoolean(key, value).commit();
    }
}
