/*
 * Holds the backend settings for the whole process in static fields. init stores the base URL and
 * sets the flag that isInit reports, and getUrl returns the URL last stored, or null before any
 * init call. Nothing in the class reassigns environment, so it stays DEV and isProd returns false.
 */
package com.evberel.backend.client.android;

public class PdlpBackendCore {
    private static boolean initialized = false;
    private static String url;
    public static final String URL_DEV_FR = "";
    public static final String URL_DEV_EN = "";
    public static final String URL_PROD_FR = "";
    public static final String URL_PROD_EN = "";
    public static final String FR = "fr";
    public static final String EN = "en";
    public static final int DEV = 0;
    public static final int PROD = 1;
    private static int environment = DEV;

    /**
     * Each call overwrites the previous URL, and nothing here checks it, so a null URL still marks
     * the core as initialized.
     */
    public static void init(String url){
        PdlpBackendCore.url = url;
        PdlpBackendCore.initialized = true;
    }

    public static String getUrl() {
        return url;
    }

    public static boolean isInit(){
        return initialized;
    }

    public static boolean isProd(){
        return PdlpBackendCore.environment != DEV;
    }

}
