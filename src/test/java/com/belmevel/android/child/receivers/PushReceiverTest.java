/*
 * Checks push handling under Robolectric against a local test server: the registration token saved
 * on the installation record, and how the app reacts to a parent's edit message. Each test resets
 * the static singletons, pairs a configuration, then delivers a RECEIVE broadcast and runs by hand
 * the service it resolves to. Results are read from the server's records, local storage,
 * broadcasts, notifications and started activities, polled through waitFor where they arrive
 * later.
 */
package com.belmevel.android.child.receivers;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.activities.LocationSettingsActivity;
import com.belmevel.android.child.utils.LocationHelper;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.android.gms.iid.InstanceID;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.push.BelmeVelInstanceIDListenerService;
import com.quavomex.android.lib.parentalcontrol.push.RegistrationIntentService;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.PushHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Push: the registration token saved to the backend, and the messages a parent's edit sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application context;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the IO singletons keep the context of the test that made them
        for (Class<?> io : new Class<?>[]{InitIO.class, LoadIO.class, SaveIO.class, LocationHelper.class}) {
            // Clears each class's static sMe field by reflection, so the next getInstance call is
            // not handed an object made for an earlier test's application.
            Field field = io.getDeclaredField("sMe");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The current installation is cached in a static instance field too, and it is cleared the
        // same way so none from an earlier test is reused.
        Field installation = CustomInstallation.class.getDeclaredField("instance");
        installation.setAccessible(true);
        installation.set(null, null);
        server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    /** A configuration on the backend that this device is registered under. */
    private String register(CustomConfiguration configuration) {
        // save writes the configuration to the server and returns it with its id, and the session
        // then keeps that id as the paired user.
        String id = configuration.save(context).getId();
        Session.getInstance(context).setUserId(id);
        return id;
    }

    /** Delivered as Play services does: the RECEIVE broadcast to the app, then the service the system resolves. */
    private void receiveParentEdit(String configurationId) throws Exception {
        // The broadcast is categorised with this package, and its message extra holds an EDIT from
        // a parent for the given configuration id.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("from", "58922637611")
                .putExtra("message", "{\"key\":\"EDIT\",\"type\":\"parent\",\"from\":\"parent-1\",\"configuration_id\":\"" + configurationId + "\"}"));
        // A one-slot array lets the lambda keep the intent it found, because a captured local must
        // be effectively final.
        Intent[] message = new Intent[1];
        // Waits for a started service whose action is RECEIVE, dropping any other intents pulled
        // off the queue meanwhile.
        waitFor(() -> (message[0] = shadowOf(context).getNextStartedService()) != null
                && "com.google.android.c2dm.intent.RECEIVE".equals(message[0].getAction()));
        // Resolving through the package manager checks that the manifest routes the action to
        // PushReceiver.
        ResolveInfo service = context.getPackageManager().resolveService(message[0], 0);
        assertEquals(PushReceiver.class.getName(), service.serviceInfo.name);
        // Robolectric queues started services without running them, so the receiver is created and
        // given the intent here.
        Robolectric.buildService(PushReceiver.class, message[0]).create().startCommand(0, 1);
    }

    /** Registers this device's installation with the backend. */
    private void connectToBackend() throws Exception {
        // A mutable holder for the flag that the callback sets from inside the lambda.
        final boolean[] registered = {false};
        InitIO.getInstance(context).connectChildToBackend(id -> registered[0] = true);
        waitFor(() -> registered[0]);
    }

    /** Runs the registration service as the system does; the token then stands on the installation. */
    private void assertRegistrationSavesTheToken(Intent registration) throws Exception {
        // The intent must target the registration service, and handleIntent runs its work on this
        // thread.
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String installationId = CustomInstallation.getCurrentInstallation(context).getId();
        // Fetches the token InstanceID gives for the same arguments, to compare with what the
        // server holds.
        String token = InstanceID.getInstance(context).getToken("58922637611", "GCM");
        // The gcmid field may land after handleIntent returns, so the test waits for it before
        // comparing.
        waitFor(() -> server.record("installation", installationId).has("gcmid"));
        assertEquals(token, server.record("installation", installationId).get("gcmid").getAsString());
    }

    @Test
    public void registeringWithTheBackendSavesThePushToken() throws Exception {
        connectToBackend();

        // Connecting queues the registration service as the next started service.
        assertRegistrationSavesTheToken(shadowOf(context).getNextStartedService());
    }

    @Test
    public void aTokenRefreshSavesTheTokenToTheBackend() throws Exception {
        connectToBackend();
        // Clears the registration started by connecting, so the next started service can only come
        // from the refresh.
        shadowOf(context).clearStartedServices();

        // Delivers the instance-id refresh intent to the listener service, which must start the
        // registration service again.
        Robolectric.buildService(BelmeVelInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertRegistrationSavesTheToken(shadowOf(context).getNextStartedService());
    }

    @Test
    public void aParentsEditReloadsTheEditedField() throws Exception {
        CustomConfiguration configuration = new CustomConfiguration();
        // The server's planning differs from the local one written below, so a reload shows as the
        // local value changing.
        configuration.put("planning", "0W0/7200|J1/3600");
        String id = register(configuration);
        Local.saveString(context, id, "planning", "0W0/3600|J1/1800");

        receiveParentEdit(id);
        waitFor(() -> "0W0/7200|J1/3600".equals(Local.loadString(context, id, "planning")));

        // only the field that changed is told about
        List<String> edited = new ArrayList<>();
        for (Intent broadcast : shadowOf(context).getBroadcastIntents()) {
            if (PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED.equals(broadcast.getAction())) {
                edited.add(broadcast.getStringExtra(PushHelper.BROADCAST_PUSH_CONFIGURATION_EDITED));
            }
        }
        assertEquals(Collections.singletonList("planning"), edited);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your time planning was changed", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.text"));
    }

    @Test
    public void locationSwitchedOnWhileTheDeviceLocationIsOffOpensTheLocationSettings() throws Exception {
        // Location is off on the device while the pushed configuration switches it on.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.put("location_enabled", true);

        receiveParentEdit(register(configuration));
        Intent[] screen = new Intent[1];
        // The first activity started after the push must be the location settings screen.
        waitFor(() -> (screen[0] = shadowOf(context).getNextStartedActivity()) != null);
        assertEquals(LocationSettingsActivity.class.getName(), screen[0].getComponent().getClassName());
    }

    @Test
    public void aLocationRequestSendsTheNextFixAndIsCleared() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        CustomConfiguration configuration = new CustomConfiguration();
        // The pending request has code location, and once it is handled the server's requests
        // field goes back to an empty list.
        configuration.put("requests", "[{\"code\":\"location\",\"times\":1700000000}]");
        configuration.put("location_enabled", true);
        String id = register(configuration);

        receiveParentEdit(id);
        waitFor(() -> "[]".equals(server.record("configuration", id).get("requests").getAsString()));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(1700000100000L);
        // A fix fed through the shadow manager must reach the server's last_locations, which is
        // checked by its latitude text.
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> server.record("configuration", id).has("last_locations"));
        assertTrue(server.record("configuration", id).get("last_locations").getAsString().contains("48.85"));
    }
}
