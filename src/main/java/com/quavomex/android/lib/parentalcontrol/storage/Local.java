package com.quavomex.android.lib.parentalcontrol.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static wrappers over SharedPreferences. The overloads without a file name use the library's own
 * preference file. Every load returns null and every save does nothing when the context is null.
 */
public abstract class Local {
    /**
     * Loads a boolean value for a key
     *
     * @param context Application context
     * @param key     Key
     * @return Value, NULL if context is null
     */
    public static Boolean loadBoolean(Context context, String key) {
        return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", key);
    }

    /**
     * Loads a boolean value for a key inside a specified preference files, falling back to false
     *
     * @param context Application context
     * @param prefs   Preference file
     * @param key     Key
     * @return Value, NULL if context is null
     */
    public static Boolean loadBoolean(Context context, final String prefs, final String key) {
        return loadBoolean(context, prefs, key, false);
    }

    /**
     * Loads a boolean value for a key inside a specified preference files, with a default value fallback
     *
     * @param context      Application context
     * @param prefs        Preferences file
     * @param key          Key
     * @param defaultValue Default value to return
     * @return Value, NULL if context is null
     */
    public static Boolean loadBoolean(Context context, final String prefs, final String key, boolean defaultValue) {
        Boolean value = null;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // If the key holds a value of another type, getBoolean throws ClassCastException
            // instead of returning the default.
            value = settings.getBoolean(key, defaultValue);
        }

        return value;
    }

    /**
     * Loads a boolean value for a key, with a default value fallback
     *
     * @param context      Application context
     * @param key          Key
     * @param defaultValue Default value to return
     * @return Value, NULL if context is null
     */
    public static Boolean loadBoolean(Context context, String key, boolean defaultValue) {
        return loadBoolean(context, "com.quavomex.android.lib.parentalcontrol", key, defaultValue);
    }

    /**
     * Loads a long for a key
     *
     * @param context Application context
     * @param key     Key
     * @return Value, 0 if not found, NULL if context is null
     */
    public static Long loadLong(Context context, String key) {
        return loadLong(context, "com.quavomex.android.lib.parentalcontrol", key);
    }

    /**
     * Loads a long for a key inside a specified preference file
     *
     * @param context Application context
     * @param prefs   Preferences file
     * @param key     Key
     * @return Value, 0 if not found, NULL if context is null
     */
    public static Long loadLong(Context context, final String prefs, final String key) {
        Long value = null;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // A missing key yields 0, so callers cannot tell a stored 0 from an absent key.
            value = settings.getLong(key, 0L);
        }

        return value;
    }

    /**
     * Loads a string value for a key
     *
     * @param context Application context
     * @param key     Key
     * @return Value, NULL if not found or if context is null
     */
    public static String loadString(Context context, String key) {
        return loadString(context, "com.quavomex.android.lib.parentalcontrol", key);
    }

    /**
     * Loads a string value inside a specified preference file
     *
     * @param context Application context
     * @param prefs   Preference file
     * @param key     Key
     * @return Value, NULL if not found or if context is null
     */
    public static String loadString(Context context, final String prefs, final String key) {
        String value = null;

        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            // A null result means either that the key is absent or that the context was null.
            value = settings.getString(key, null);
        }

        return value;
    }

    /**
     * Saves a boolean value for a key
     *
     * @param context Application context
     * @param key     Key
     * @param value   Value
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        saveBoolean(context, "com.quavomex.android.lib.parentalcontrol", key, value);
    }

    /**
     * Saves a boolean value for a key inside a specified preference file
     *
     * @param context Application context
     * @param prefs   Preference file
     * @param key     Key
     * @param value   Value
     */
    public static void saveBoolean(Context context, final String prefs, final String key, boolean value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean(key, value);
            // commit writes synchronously and blocks the calling thread until the write is done.
            // Its boolean result is ignored, so a failed write goes unreported.
            editor.commit();
        }
    }

    /**
     * Saves a long value for a key
     *
     * @param context Application context
     * @param key     Key
     * @param value   Value
     */
    public static void saveLong(Context context, String key, long value) {
        saveLong(context, "com.quavomex.android.lib.parentalcontrol", key, value);
    }

    /**
     * Saves a long value for a key inside a specified preference file
     *
     * @param context Application context
     * @param prefs   Preference file
     * @param key     Key
     * @param value   Value
     */
    public static void saveLong(Context context, final String prefs, final String key, long value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putLong(key, value);
            // Same synchronous commit as saveBoolean, and its result is ignored here too.
            editor.commit();
        }
    }

    /**
     * Saves a string value for a key
     *
     * @param context Application context
     * @param key     Key
     * @param value   Value
     */
    public static void saveString(Context context, String key, String value) {
        saveString(context, "com.quavomex.android.lib.parentalcontrol", key, value);
    }

    /**
     * Saves a string value for a key inside a specified preference file
     *
     * @param context Application context
     * @param prefs   Preference file
     * @param key     Key
     * @param value   Value
     */
    public static void saveString(Context context, final String prefs, final String key, String value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(key, value);
            // Putting a null value removes the key, so a later loadString returns null.
            editor.commit();
        }
    }
}
