/*
 * Shows or hides the launcher entries for the main screen and the browser activity when
 * device-admin rights for this app are granted or revoked. Both callbacks act only once the app is
 * set up and the session says it should run; otherwise the icons are left as they are. Revoking
 * hides both entries, and granting shows them again.
 */
package com.belmevel.android.child.safeguards;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AdminReceiver extends DeviceAdminReceiver {
    /**
     * Builds a new two-entry list on each call. The second entry is whatever activity class
     * InnerAppHelper reports as the browser.
     */
    private List<Class<?>> getLauncherClasses() {
        List<Class<?>> launcherClasses = new ArrayList<>();
        launcherClasses.add(MainActivity.class);
        launcherClasses.add(InnerAppHelper.getBrowserActivity());
        return launcherClasses;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        if (BelmeVelApp.isAppSetup(context)) {
            Session session = Session.getInstance(context);

            if (session.shouldRun()) {
                AppUtils.setAppIconEnabled(context, getLauncherClasses(), false);
            }
        }
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        if (BelmeVelApp.isAppSetup(context)) {
            Session session = Session.getInstance(context);

            if (session.shouldRun()) {
                AppUtils.setAppIconEnabled(context, getLauncherClasses(), true);
            }
        }
    }
}
