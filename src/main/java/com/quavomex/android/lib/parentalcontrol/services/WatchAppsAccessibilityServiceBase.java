/*
 * Watches window changes through the accessibility framework. Each window-state event whose class
 * resolves to an installed activity updates a static field, which the security check reads to know
 * what is in front. For windows of other packages, it searches the event text and then the active
 * window for the subclass's two description strings. On a match it broadcasts to the app watcher
 * to cover that package as completely forbidden. Subclasses can pause everything through
 * shouldRun.
 */
package com.quavomex.android.lib.parentalcontrol.services;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils;

import java.util.List;

/**
 * Follows the activities coming to the front, so that the app watcher can tell an inner app from
 * the rest of this app. It also spots the system screens that would switch off this app's device
 * admin or accessibility service (they show the descriptions of both) and reports them as
 * completely forbidden, so they get covered.
 */
public abstract class WatchAppsAccessibilityServiceBase extends AccessibilityService {

    /**
     * The system binds the service once the user switched it on in the accessibility settings; a
     * start only hands it a start command.
     */
    public static void start(Context context, Class<? extends WatchAppsAccessibilityServiceBase> classDefinition) {
        if (context != null) {
            context.startService(new Intent(context, classDefinition));
        }
    }

    public static void stop(Context context, Class<? extends WatchAppsAccessibilityServiceBase> classDefinition) {
        if (context != null) {
            context.stopService(new Intent(context, classDefinition));
        }
    }

    /**
     * Class name of the last activity that came to the front, null until the service ran.
     */
    private static String currentActivity;

    /**
     * The context is not used; every caller reads the same static value.
     */
    public static String getCurrentActivity(Context context) {
        return currentActivity;
    }

    protected abstract String getAccessDescText();

    protected abstract String getAdminDescText();

    protected abstract boolean shouldRun();

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window state changes count, and nothing is read while the subclass says it should
        // not run.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || !shouldRun()) {
            return;
        }

        CharSequence packageName = event.getPackageName();
        CharSequence className = event.getClassName();
        if (packageName == null) {
            return;
        }

        // Dialogs and popups also change the window state; only activities are kept
        if (className != null && isActivity(packageName.toString(), className.toString())) {
            // A window that is not an activity, such as a dialog, leaves the previous activity in
            // place, so the broadcast below may name that earlier one.
            currentActivity = className.toString();
        }

        // Windows of this app are never covered, whatever text they show.
        if (!getPackageName().equals(packageName.toString())) {
            // The admin screen also serves to switch the admin on: it is covered only while the
            // admin is on. This service's own page runs only while the service is on.
            if ((AdminDeviceHelper.isDeviceAdminEnabled(this) && showsText(event, getAdminDescText()))
                    || showsText(event, getAccessDescText())) {
                // Sent on every matching event, so each new window change on such a screen sends
                // the broadcast again.
                WatchAppsUtils.sendBroadcast(this, packageName.toString(), currentActivity, true, null);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private boolean isActivity(String packageName, String className) {
        try {
            // A failed lookup means the class is not a declared activity of that package, as with
            // dialogs or popups.
            getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks for the text in the event, then in the window's views.
     */
    private boolean showsText(AccessibilityEvent event, String text) {
        // A null or empty description never matches, so the subclass can turn either check off by
        // returning one.
        if (text == null || text.isEmpty()) {
            return false;
        }

        // A plain, case-sensitive substring match on the event's text.
        for (CharSequence eventText : event.getText()) {
            if (eventText != null && eventText.toString().contains(text)) {
                return true;
            }
        }

        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            // findAccessibilityNodeInfosByText matches by case-insensitive containment, so this
            // pass can find text the first pass missed.
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            return nodes != null && !nodes.isEmpty();
        }
        return false;
    }
}
