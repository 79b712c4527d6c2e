package com.quavomex.android.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Datatype for a tab, which represents an instance of {@link WebView}.
 */
public class Tab {

    /**
     * Transient fields are skipped by Gson, so only title, url and timestamp are persisted. A
     * restored tab has no client, no WebView and started is false.
     */
    private transient WebViewClient webViewClient;

    @SerializedName("title") private String title;
    @SerializedName("url") private String url;
    @SerializedName("timestamp") private long timestamp;

    /**
     * Null after deserialization, because Gson does not run this constructor. Call init before
     * getWebView or any load.
     */
    private transient WebView webView;

    private transient boolean started;

    /**
     * Creates a new tab using the given parameters.
     *
     * @param context The current {@link Context}.
     * @param title The tab's title.
     * @param url The URL this tab has been or should be initialized with.
     * @param timestamp The timestamp of creation of this tab.
     */
    public Tab(Context context, String title, String url, long timestamp) {
        this.title = title;
        this.url = url;
        this.timestamp = timestamp;

        this.webView = new WebView(context);
        started = false;
    }

    private static String serializeTabs(List<Tab> tabList) {
        return new Gson().toJson(tabList);
    }

    private static List<Tab> deserializeTabs(String serialized) {
        // The TypeToken keeps the element type as Tab; a plain List class would give generic maps
        // instead of tabs.
        return new Gson().fromJson(serialized, new TypeToken<List<Tab>>() {}.getType());
    }

    /**
     * Loads all previously saved tabs.
     *
     * @param context Your current {@link Context}.
     * @return A {@link List} of {@link Tab} which have been loaded. May be empty in case of no tabs
     *         or if the context is <code>null</code>.
     */
    public static List<Tab> loadTabs(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        // The preferences file and key must match saveTabs exactly, or saved tabs are not found.
        String serialized = context.getSharedPreferences(
                "com.quavomex.android.parentalcontrol.browser.Tab.BrowserPrefs",
                Context.MODE_PRIVATE
        ).getString("com.quavomex.android.parentalcontrol.browser.Tab.Tabs", null);

        List<Tab> tabs = new ArrayList<>();

        if (serialized != null) {
            tabs = deserializeTabs(serialized);
        }

        // Gson can return null, for example for a stored JSON null, so callers always get a list.
        if (tabs == null) {
            tabs = new ArrayList<>();
        }

        return tabs;
    }

    /**
     * Saves the given tabs.
     *
     * @param context Your current context.
     * @param tabList The list of tabs to save.
     */
    public static void saveTabs(Context context, List<Tab> tabList) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(
                "com.quavomex.android.parentalcontrol.browser.Tab.BrowserPrefs",
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = prefs.edit();
        // The whole list is stored as one JSON string, replacing the previous one. apply writes in
        // the background.
        editor.putString("com.quavomex.android.parentalcontrol.browser.Tab.Tabs", serializeTabs(tabList));

        editor.apply();
    }

    /**
     * Attach a {@link WebViewClient} for this tab's {@link WebView}.
     *
     * @param client The client to attach.
     */
    public void attachWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        this.webView.setWebViewClient(this.webViewClient);
    }

    /**
     * Removes the attached {@link WebViewClient}.
     */
    public void detachWebViewClient() {
        this.webViewClient = null;
        this.webView.setWebViewClient(this.webViewClient);
    }

    @Override
    public boolean equals(Object o) {
        // Tabs count as equal when their timestamps match, so the timestamp acts as identity. The
        // adapter's indexOf relies on this.
        return o != null && o instanceof Tab && ((Tab)o).timestamp == this.timestamp;
    }

    /**
     * Returns the timestamp of this tab.
     *
     * @return The timestamp as specified in the constructor.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the title of this tab.
     *
     * @return The title as passed to the constructor or later modified.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the URL this tab had been initialized with or modified later.
     *
     * @return The tab's URL.
     */
    public String getURL() {
        return this.url;
    }

    /**
     * Returns the tab's {@link WebView}.
     *
     * @return The {@link WebView}.
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Initializes tab. Wether using this method is needed or not depends on your needs.
     *
     * @param context Your current {@link Context}.
     */
    public void init(Context context) {
        // Re-init the {@link WebView} if restored from serialized data
        // and thus not really initialized itself.
        if (this.webView == null) {
            this.webView = new WebView(context);
        }
    }

    /**
     * Loads the given URL into this tab's {@link WebView}.
     *
     * @param url The URL to load.
     */
    public void loadURL(String url) {
        // The default path goes through the client's filter, so attachWebViewClient must have been
        // called first.
        loadURL(url, true);
    }

    /**
     * Loads the given URL into this tab's {@link WebView}.
     *
     * @param url The URL to load.
     * @param overrideLoading If set, another filter is being applied to the URL.
     */
    public void loadURL(String url, boolean overrideLoading) {
        this.url = url;

        if (overrideLoading) {
            // The client decides whether and what to load; its return value is ignored here.
            this.webViewClient.shouldOverrideUrlLoading(webView, this.url);
        } else {
            this.webView.loadUrl(this.url);
        }
    }

    /**
     * Sets this tab's title.
     *
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets this tab's URL.
     *
     * @param url The URL to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts this tab, which is actually loading the previously set URL.
     */
    public void start() {
        // Repeated start calls load only once. started is transient, so a restored tab loads
        // again.
        if (!started) {
            started = true;

            loadURL(this.url);
        }
    }

}
