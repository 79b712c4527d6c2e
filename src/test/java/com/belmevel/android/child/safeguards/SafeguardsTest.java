/*
 * Checks the background safeguards under Robolectric: the keep-alive alarm and its receiver
 * restarting the three services, and the user-switch receiver mailing the parent through a local
 * test server. Started services are drained from the shadow application before each check, so only
 * the starts caused by the last call are counted.
 */
package com.belmevel.android.child.safeguards;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belmevel.android.child.ProcessState;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.services.SecurityService;
import com.belmevel.android.child.services.TimeService;
import com.belmevel.android.child.services.WatchAppsService;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import stubs.backend.BackendServer;

/**
 * Job 17: the session starts the background part and keeps it alive, and a switch to another user
 * is mailed to the parent.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeguardsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Empties the started-service queue and keeps the class names, so repeated calls see only
     * newer starts.
     */
    private Set<String> startedServices() {
        Set<String> names = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void aliveAlarmIsSetAndRestartsTheServices() {
        BelmeVelApp.setAppSetup(app, true);
        Session.getInstance(app).setShouldRun(true);
        // Drops the starts caused by setShouldRun, so the ones counted after AliveCheck are its
        // own.
        startedServices();
        // Turning running on must also schedule an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // the system may have stopped them meanwhile
        new AliveCheck().onReceive(app, new Intent(app, AliveCheck.class));
        Set<String> started = startedServices();
        assertTrue(started.contains(WatchAppsService.class.getName()));
        assertTrue(started.contains(TimeService.class.getName()));
        assertTrue(started.contains(SecurityService.class.getName()));
    }

    @Test
    public void userSwitchMailsTheParent() throws Exception {
        ProcessState.reset();
        BackendServer server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
        try {
            Local.saveString(app, "Configuration", "email", "parent@example.com");
            // Registers the receiver. The finally block unregisters it and clears the URL property
            // even if an assertion fails.
            UserSwitchReceiver.start(app);

            // A broadcast that the current user moved to the background is the switch the receiver
            // acts on.
            app.sendBroadcast(new Intent(Intent.ACTION_USER_BACKGROUND));
            waitFor(() -> !server.outbox().isEmpty());

            // Exactly one mail is sent, and it names the parent address stored under the email key
            // of the Configuration store.
            assertEquals(1, server.outbox().size());
            JsonObject mail = server.outbox().get(0);
            assertTrue(mail.toString().contains("parent@example.com"));
        } finally {
            UserSwitchReceiver.stop(app);
            System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
            server.stop();
        }
    }
}
