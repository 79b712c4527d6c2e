/*
 * Builds the list of InnerApp entries for screens that live inside this app. Today that is only
 * the browser.
 */
package com.belmevel.android.child.core;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.belmevel.android.child.R;
import com.belmevel.android.child.browser.BrowserAct;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps built into this app, listed among the installed apps under a package name of their
 * own (so a parent can allow or forbid them): the browser.
 */
public abstract class InnerAppHelper {
    /**
     * The browser's id in app lists. Its real launch target is this app's own package together
     * with the BrowserAct class name passed beside it.
     */
    public static final String BROWSER_FAKE_PACKAGE_NAME = "com.belmevel.android.child.browser";

    public static Class<?> getBrowserActivity() {
        return BrowserAct.class;
    }

    public static List<InnerApp> getInnerApps(Context context) {
        List<InnerApp> innerApps = new ArrayList<>();
        // A null context gives an empty list, because the browser's label string cannot be
        // resolved without one.
        if (context != null) {
            innerApps.add(new InnerApp(context.getString(R.string.inner_app_browser_name),
                    context.getPackageName(),
                    getBrowserActivity().getName(),
                    BROWSER_FAKE_PACKAGE_NAME,
                    R.drawable.ic_inner_app_browser));
        }
        return innerApps;
    }
}
