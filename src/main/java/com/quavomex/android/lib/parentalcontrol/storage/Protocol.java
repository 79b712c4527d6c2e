/*
 * Holds the string keys for configuration, installation, in-app and user records, plus a lookup
 * that tells whether a configuration key carries a string or a boolean. Several names share one
 * key string; CONFIGURATION_EXE_ID, INSTALLATION_EXE_ID and USER_EXE_ID are all "user_exe_id", so
 * a lookup by value cannot tell them apart.
 */
package com.quavomex.android.lib.parentalcontrol.storage;

import java.util.HashMap;
import java.util.Map;

public abstract class Protocol {
    public final static String CONFIGURATION = "Configuration",
            DEVICES = "devices";

    /**
     * Of this group, only CONFIGURATION_CUMUL_STATS, CONFIGURATION_CURRENT_ID and
     * CONFIGURATION_PRIORITY_NUMBERS are left out of FIELDS_CONFIGURATION, so get returns null for
     * them.
     */
    public final static String
            CONFIGURATION_APPLIST = "applist",
            CONFIGURATION_COMPUTER_MAC = "mac",
            CONFIGURATION_COMPUTER_NAME = "computer_name",
            CONFIGURATION_CUMUL_STATS = "cumul_stats",
            CONFIGURATION_CURRENT_ID = "current_id",
            CONFIGURATION_DEVICE_NAME = "device_name",
            CONFIGURATION_DEVICE_SETTINGS = "device_settings",
            CONFIGURATION_EXE_ID = "user_exe_id",
            CONFIGURATION_FILTERING_ENABLED = "filtering_enabled",
            CONFIGURATION_FILTER_ID = "filter_id",
            CONFIGURATION_LAST_LOCATIONS = "last_locations",
            CONFIGURATION_LOCATION_ENABLED = "location_enabled",
            CONFIGURATION_NAME = "name",
            CONFIGURATION_NEW_APPS_ENABLED = "new_apps_enabled",
            CONFIGURATION_PIN = "pin",
            CONFIGURATION_PLANNING = "planning",
            CONFIGURATION_PRIORITY_NUMBERS = "priority_numbers",
            CONFIGURATION_SECURE_SPACE = "secure_space",
            CONFIGURATION_FULL_SETTING = "full_setting",
            CONFIGURATION_REQUESTED_APPS = "requested_apps",
            CONFIGURATION_REQUESTED_WEBSITES = "requested_websites",
            CONFIGURATION_REQUESTS = "requests",
            CONFIGURATION_SCHEDULE_REQUESTS = "schedule_requests",
            CONFIGURATION_STATS = "stats",
            CONFIGURATION_WEBSITES = "websites",
            CONFIGURATION_APPS_STATS = "apps_stats",
            CONFIGURATION_HAS_PHONE_CALL = "has_phone_call",
            CONFIGURATION_YOUTUBE_SAFE_SEARCH = "youtube_safesearch_stb";

    public final static String DEVICE_PROMO_CODE = "code";
    public final static String INSTALLATION_DEVICE_TYPE_TABLET = "tablet";
    public final static String INSTALLATION_DEVICE_TYPE_PHONE = "phone";
    public final static String INSTALLATION_DEVICE_TYPE_TV = "tv";
    /**
     * None of these names is registered in the map. Where one shares a string with a configuration
     * key, such as INSTALLATION_COMPUTER_MAC and CONFIGURATION_COMPUTER_MAC ("mac"), a type lookup
     * by that string finds the configuration entry.
     */
    public final static String
            INSTALLATION_APP_NAME = "app_name",
            INSTALLATION_APP_PACKAGE = "app_package",
            INSTALLATION_APP_VERSION = "app_version",
            INSTALLATION_COMPUTER_MAC = "mac",
            INSTALLATION_COMPUTER_NAME = "computer_name",
            INSTALLATION_COUNTRY_CODE = "country_code",
            INSTALLATION_DEVICE_ID = "device_id",
            INSTALLATION_DEVICE_MANUFACTURER = "device_manufacturer",
            INSTALLATION_DEVICE_NAME = "device_name",
            INSTALLATION_DEVICE_TYPE = "device_type",
            INSTALLATION_ISO_LANGUAGE = "iso_language",
            INSTALLATION_ISO_COUNTRY = "iso_country",
            INSTALLATION_EMAIL_FREE = "email_free",
            INSTALLATION_GCMID = "gcmid",
            INSTALLATION_PURCHASE_TOKEN = "purchase_token",
            INSTALLATION_SYS_VERSION = "sys_version",
            INSTALLATION_EXE_ID = "user_exe_id",
            INSTALLATION_TIMEZONE = "timezone",
            INSTALLATION_IMEI = "imei",
    INSTALLATION_IS_PREMIUM = "is_premium";

    /**
     * Maps each configuration key string to TYPE_STRING or TYPE_BOOLEAN and is filled once, when
     * the class is initialized. final fixes only the reference, so entries can still be added or
     * replaced at run time.
     */
    public final static Map<String, Integer> FIELDS_CONFIGURATION = new HashMap<String, Integer>();

    /**
     * Map values are boxed Integers, so a key absent from the map yields null, and unboxing that
     * null into an int throws.
     */
    public final static int TYPE_BOOLEAN = 1, TYPE_STRING = 0;

    /**
     * IN_APP_IS_PREMIUM and INSTALLATION_IS_PREMIUM are the same string, "is_premium".
     */
    public final static String
            IN_APP_CONFIGURATION_ID = "configuration_id",
            IN_APP_INSTALLATION_ID = "installation_id",
    IN_APP_IS_PREMIUM = "is_premium";

    /**
     * USER_PIN equals CONFIGURATION_PIN ("pin"), so the map types it as a string as well.
     */
    public final static String
            USER_AFFILIATE = "affiliate",
            USER_EXE_ID = "user_exe_id",
            USER_PIN = "pin";

    /**
     * These three are declared after the map but are still registered in the static block below.
     */
    public final static String
            CONFIGURATION_BIRTHDAY = "birthday",
            CONFIGURATION_FILTERING_STATUS = "filtering_status",
            CONFIGURATION_MAIL = "email";

    static {
        // Static initializers run in textual order, so this block must stay below the
        // FIELDS_CONFIGURATION declaration. Placed above it, the map would still be null here.
        FIELDS_CONFIGURATION.put(CONFIGURATION_APPLIST, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_DEVICE_NAME, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_PLANNING, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_MAIL, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_PIN, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_LAST_LOCATIONS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_WEBSITES, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTED_APPS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTED_WEBSITES, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_REQUESTS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_SCHEDULE_REQUESTS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_DEVICE_SETTINGS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_STATS, TYPE_STRING);

        // Seven keys are booleans: these four plus CONFIGURATION_SECURE_SPACE,
        // CONFIGURATION_FULL_SETTING and CONFIGURATION_HAS_PHONE_CALL. Every other entry is a
        // string.
        FIELDS_CONFIGURATION.put(CONFIGURATION_NEW_APPS_ENABLED, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_YOUTUBE_SAFE_SEARCH, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_FILTERING_ENABLED, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_LOCATION_ENABLED, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_NAME, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_EXE_ID, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_COMPUTER_NAME, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_COMPUTER_MAC, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_BIRTHDAY, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_FILTERING_STATUS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_FILTER_ID, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_SECURE_SPACE, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_FULL_SETTING, TYPE_BOOLEAN);
        FIELDS_CONFIGURATION.put(CONFIGURATION_APPS_STATS, TYPE_STRING);
        FIELDS_CONFIGURATION.put(CONFIGURATION_HAS_PHONE_CALL, TYPE_BOOLEAN);
    }
}
