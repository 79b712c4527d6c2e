/*
 * Clears through reflection the static fields that several singletons and utilities keep for the
 * whole run, so calling reset between tests gives each test a fresh start. The field names are
 * given as strings, so renaming one of those fields breaks reset at run time, not at compile time.
 */
package com.belmevel.android.child;

import com.android.arsnova.utils.compatibility.ForegroundAppUtils;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.services.WatchAppsAccessibilityServiceBase;

import org.robolectric.util.ReflectionHelpers;

/**
 * A device runs one application per process; the tests run many in one. This forgets what the
 * process-wide singletons kept from an earlier test.
 */
public final class ProcessState {

    private ProcessState() {
    }

    public static void reset() {
        // the IO singletons keep the first application they saw
        for (Class<?> io : new Class<?>[]{LoadIO.class, SaveIO.class, InitIO.class}) {
            // Setting sMe to null drops the instance that was tied to an earlier test's
            // application.
            ReflectionHelpers.setStaticField(io, "sMe", null);
        }
        // the last foreground app seen
        ReflectionHelpers.setStaticField(ForegroundAppUtils.class, "lastForegroundPackage", null);
        ReflectionHelpers.setStaticField(ForegroundAppUtils.class, "lastQueryTime", 0L);
        // the last activity the accessibility service saw
        ReflectionHelpers.setStaticField(WatchAppsAccessibilityServiceBase.class, "currentActivity", null);
    }
}
