/*
 * Tests the pdlpTv IO singletons InitIO, LoadIO, UserIO, SendIO and SaveIO against a PdlpServer
 * that is started fresh for each test, with PdlpBackendCore pointed at its URL. setUp clears every
 * singleton and the stored installation, so no test inherits another test's server or state.
 * Listeners append labelled strings to the shared events list, and waitFor polls until the
 * expected labels appear. The test then reads the server's configurations, users, installations
 * and outbox directly, as well as the local store, to check what the IO layer sent and what it
 * kept.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.evberel.backend.client.android.PdlpBackendCore;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.push.RegistrationIntentService;
import com.quavomex.android.lib.parentalcontrol.push.RegistrationLocalIntentService;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.pdlp.PdlpServer;

/**
 * The second IO layer against the PHP backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PdlpTvIOTest {

    private Context context;
    private PdlpServer server;
    /**
     * Shared by every listener in a test. Each entry is a label followed by ok, an error code or
     * error, so one list can hold the answers of several calls running at once.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared before the server starts, so the next getInstance builds objects for this test's
        // server rather than reusing an earlier one.
        InitIO.sMe = null;
        LoadIO.sMe = null;
        UserIO.sMe = null;
        SendIO.sMe = null;
        SaveIO.sMe = null;
        // Removes the stored installation, so a test that waits for an installation id does not
        // find one left from an earlier test.
        CustomInstallation.clear(context);
        server = PdlpServer.start(0);
        // Points the backend client at this test's server for every request made in the test.
        PdlpBackendCore.init(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a login listener whose events carry the given name, so calls running at the same time
     * can be told apart. A server error adds its error code after the name.
     */
    private UserIO.OnLoginListener loginListener(final String name) {
        return new UserIO.OnLoginListener() {
            public void onSuccess() {
                events.add(name + " ok");
            }

            public void onServerError(String errorCode, String errorMsg) {
                events.add(name + " " + errorCode);
            }

            public void onError() {
                events.add(name + " error");
            }
        };
    }

    @Test
    public void connectingCreatesAConfigurationThatLoadsBack() throws Exception {
        UserIO.getInstance(context).saveMail("parent@example.com", false, null);
        // The device name is stored in the Configuration store before connecting. Connecting is
        // expected to copy it into the store named by the new configuration id.
        Local.saveString(context, "Configuration", "device_name", "Tom's phone");
        // One-slot array so the anonymous listener can hand the id back to the test.
        final String[] configurationId = {null};
        InitIO.getInstance(context).connectChildToBackend(new InitContract.OnRegisteredOnlineListener() {
            @Override
            public void registeredOnline(String id) {
                configurationId[0] = id;
                events.add("registered");
            }
        });
        waitFor(() -> events.contains("registered"));

        JsonObject configuration = server.configuration(configurationId[0]);
        String userExeId = UserIO.getInstance(context).getUser().getUserExeId();
        assertEquals("parent@example.com", server.user(userExeId).get("mail").getAsString());
        assertEquals(userExeId, configuration.get("user_exe_id").getAsString());
        assertEquals("[\"" + CustomInstallation.getCurrentInstallation(context).getId() + "\"]",
                configuration.get("install_list").getAsString());
        assertEquals("Tom's phone", Local.loadString(context, configurationId[0], "device_name"));

        // the parent renames the device and switches filtering on
        configuration.addProperty("device_name", "Tom's tablet");
        configuration.addProperty("filtering_enabled", true);
        // Both loads run at once with true as their flag, and the wait accepts them completing in
        // either order.
        LoadIO.getInstance(context).loadDeviceName(configurationId[0], true, name -> events.add("name " + name));
        LoadIO.getInstance(context).loadFilteringEnabled(configurationId[0], true, on -> events.add("filtering " + on));
        waitFor(() -> events.contains("name Tom's tablet") && events.contains("filtering true"));
        // After the online load, the offline read is expected to give the new value, which shows
        // that the loaded result was also stored locally.
        assertTrue(LoadIO.getInstance(context).loadBooleanOffline(configurationId[0], "filtering_enabled"));
    }

    @Test
    public void initSavesTheInstallationThenItsGcmId() throws Exception {
        // init is expected to save an installation on the server and then start the registration
        // service.
        InitIO.getInstance(context).init(server.url());
        // Polls until the installation id is set, which marks the save as done.
        waitFor(() -> CustomInstallation.getCurrentInstallation(context).getId() != null);
        String id = CustomInstallation.getCurrentInstallation(context).getId();
        assertEquals(context.getPackageName(), server.installation(id).get("app_package").getAsString());
        // getNextStartedService returns the oldest service intent not yet read, and it is expected
        // to start RegistrationIntentService.
        Intent registration = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The default here is 0, so a missing PROJECT extra fails the check instead of passing it.
        assertEquals(1, registration.getIntExtra("PROJECT", 0));

        // Saving the id is expected to answer true and then to appear on the same installation
        // record.
        InitIO.getInstance(context).saveGCMID("gcm-1", success -> events.add("saved " + success));
        waitFor(() -> events.contains("saved true"));
        assertEquals("gcm-1", server.installation(id).get("gcmid").getAsString());
    }

    @Test
    public void aUserSignsUpLogsInAndLinksTheDeviceTokenToTheirs() throws Exception {
        UserIO userIO = UserIO.getInstance(context);
        // The PIN is saved before any user exists, and the test expects this save to fail while
        // the signup succeeds.
        userIO.saveString("pin", "1234", true, new UserIO.OnStringSavedListener() {
            public void onSuccess() {
                events.add("pin saved");
            }

            public void onError() {
                events.add("pin not saved");
            }
        });
        userIO.create("parent@example.com", "secret", loginListener("signup"));
        waitFor(() -> events.contains("signup ok") && events.contains("pin not saved"));
        // Three calls run at once: a second signup with the same mail, a login with a wrong
        // password and a checkLogin with a wrong password. Each is expected to report its own
        // server error code.
        userIO.create("parent@example.com", "other", loginListener("signup again"));
        userIO.login("parent@example.com", "wrong", loginListener("wrong login"));
        userIO.checkLogin("parent@example.com", "wrong", loginListener("check"));
        waitFor(() -> events.contains("signup again mail_taken") && events.contains("wrong login wrong_credentials")
                && events.contains("check wrong_credentials"));
        // Logging in with the right password is expected to set the current user, whose exe id is
        // then found on the server.
        userIO.login("parent@example.com", "secret", loginListener("login"));
        waitFor(() -> events.contains("login ok"));
        String userExeId = userIO.getUser().getUserExeId();
        assertNotNull(server.user(userExeId));

        // Links the token to the logged-in user's exe id. Success is awaited before the service
        // below uses the token.
        userIO.pairToken("user-token", userExeId, new UserIO.InitUserListener() {
            public void onSuccess() {
                events.add("paired");
            }

            public void onError() {
                events.add("not paired");
            }
        });
        waitFor(() -> events.contains("paired"));
        // The registration service is expected to read the token from this store and key, so it is
        // written before the service runs.
        Local.saveString(context, RegistrationLocalIntentService.STORE_WIZARD, RegistrationLocalIntentService.KEY_USER_TOKEN, "user-token");
        // handleIntent runs the service's work on the test thread with an empty intent.
        Robolectric.buildIntentService(RegistrationLocalIntentService.class, new Intent()).create().handleIntent();
        String gcmId = InstanceID.getInstance(context).getToken("982378754284", "GCM");
        // The token fetched above is expected to equal the gcmid the service stored on the user.
        waitFor(() -> server.user(userExeId).has("gcmid"));
        assertEquals(gcmId, server.user(userExeId).get("gcmid").getAsString());
    }

    @Test
    public void aBackendOutOfReachIsAnError() throws Exception {
        // The server is stopped before any call, so no request gets an answer and each listener is
        // expected to end in onError rather than onServerError.
        server.stop();
        UserIO.getInstance(context).login("parent@example.com", "secret", loginListener("login"));
        UserIO.getInstance(context).create("parent@example.com", "secret", loginListener("signup"));
        UserIO.getInstance(context).loginWithExeId("12", loginListener("exe login"));
        waitFor(() -> events.contains("login error") && events.contains("signup error") && events.contains("exe login error"));
    }

    @Test
    public void nothingStoredYetLoadsAsNothing() {
        // No wait follows. With false and nothing stored, both callbacks are expected to run
        // before these calls return, in call order, with null and 0.
        UserIO.getInstance(context).loadMail(false, mail -> events.add("mail " + mail));
        LoadIO.getInstance(context).loadFilteringStatus(null, false, status -> events.add("status " + status));
        assertEquals(Arrays.asList("mail null", "status 0"), events);
        assertNull(UserIO.getInstance(context).loadPinOffline());
    }

    @Test
    public void subAppsOfOneMainAppAreAllSaved() throws Exception {
        // Under package p, Main is followed by A and B, which have the fourth argument true. The
        // saved list is expected to hold A and B with ;Main appended, and no entry for Main on its
        // own.
        SaveIO.getInstance(context).saveAppList("c", Arrays.asList(new App("q", "Other", true, false, false, false),
                new App("p", "Main", true, false, false, false), new App("p", "A", true, true, false, false),
                new App("p", "B", true, true, false, false)), false, null);
        // The save is expected to write the list to the local store under c, so the test polls
        // until it is there.
        waitFor(() -> LoadIO.getInstance(context).loadStringOffline("c", "applist") != null);
        List<String> names = new ArrayList<>();
        for (App app : App.loadListFromJson(LoadIO.getInstance(context).loadStringOffline("c", "applist"))) {
            names.add(app.getName());
        }
        assertEquals(Arrays.asList("Other", "A;Main", "B;Main"), names);
    }

    @Test
    public void securityMailsNeedAUserAndADeviceId() {
        // The first two sends happen with no exe id saved, and the third after an exe id is saved
        // but before any ANDROID_ID is set by this test. None of them is expected to reach the
        // outbox.
        SendIO.getInstance(context).sendTimeChanged();
        SendIO.getInstance(context).sendUserSwitch();
        UserIO.getInstance(context).saveExeId("12", false, null);
        SendIO.getInstance(context).sendTimeChanged();
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void aSecurityMailReachesTheBackend() throws Exception {
        // Set so the mail carries a device id, which the test expects back in the mac field of the
        // record.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UserIO.getInstance(context).saveExeId("12", false, null);
        SendIO.getInstance(context).sendAdmin("Protection switched off");
        waitFor(() -> server.outbox().size() == 1);
        JsonObject mail = server.outbox().get(0);
        // Each outbox entry pairs the method name with the mail record, which holds the exe id,
        // the text passed in and the device id.
        assertEquals("send_admin_disabled_mail", mail.get("method").getAsString());
        JsonObject record = mail.getAsJsonObject("mail");
        assertEquals("12", record.get("user_exe_id").getAsString());
        assertEquals("Protection switched off", record.get("name").getAsString());
        assertEquals("9774d56d682e549c", record.get("mac").getAsString());
    }
}
