package com.belmevel.android.child.ui.activities;

import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomInstallation;

import java.lang.reflect.Field;

/**
 * Each test has an application of its own, while the IO singletons keep the context of the test
 * that made them: they are dropped before a test.
 */
final class FreshApp {

    static void reset() throws Exception {
        for (Class<?> io : new Class<?>[]{InitIO.class, LoadIO.class, SaveIO.class}) {
            clear(io, "sMe");
        }
        clear(CustomInstallation.class, "instance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
