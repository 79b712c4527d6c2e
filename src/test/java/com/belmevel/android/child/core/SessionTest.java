/*
 * Checks when the session starts and stops its three background services, using Robolectric's
 * shadow application to see which service intents went out. Each step drains the started or
 * stopped queue, so every assertion sees only what the calls just before it caused.
 */
package com.belmevel.android.child.core;

import android.app.Application;
import android.content.Intent;

import com.belmevel.android.child.services.SecurityService;
import com.belmevel.android.child.services.TimeService;
import com.belmevel.android.child.services.WatchAppsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Empties one queue of the shadow and keeps the component class names. It returns a set, so
     * the checks compare which services were started, not how often.
     */
    private static Set<String> services(ShadowApplication shadow, boolean started) {
        Set<String> names = new HashSet<>();
        Intent intent;
        while ((intent = started ? shadow.getNextStartedService() : shadow.getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theBackgroundPartRunsOnceTheAppIsSetUpAndShouldRun() {
        Session session = Session.getInstance(app);
        ShadowApplication shadow = shadowOf(app);
        Set<String> background = new HashSet<>();
        background.add(WatchAppsService.class.getName());
        background.add(TimeService.class.getName());
        background.add(SecurityService.class.getName());

        session.setShouldRun(true);
        // Running is wanted but the app is not yet marked as set up, so nothing may start.
        assertTrue(services(shadow, true).isEmpty());

        BelmeVelApp.setAppSetup(app, true);
        session.start();
        assertEquals(background, services(shadow, true));
        // Started once: the minute tick starts it again for nothing
        session.start();
        assertTrue(services(shadow, true).isEmpty());

        // Switching running off stops exactly the same three services.
        session.setShouldRun(false);
        assertEquals(background, services(shadow, false));
    }
}
