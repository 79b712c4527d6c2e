/*
 * Exercises the app's InitIO, SaveIO, LoadIO and TimeIO against one BackendServer started for the
 * whole class, with its URL handed to the backend client through a system property. Every call
 * answers through a listener, so each test collects answers in a list. await runs the looper until
 * an answer arrives and checks that there is exactly one. connect registers the child first and
 * returns the configuration id that the save and load tests use, and the server's stored records
 * are read back to check what was sent.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belmevel.android.child.io.TimeIO;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomInstallation;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The app's IO over the backend client, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendIOTest {

    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        // Set before any test runs, so the backend client in every test reaches this server.
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the list holds an answer: that one answer. */
    private static <T> T await(List<T> answers) throws Exception {
        // waitFor keeps the main looper running until the first answer lands. If more than one
        // answer is present by then, the size check fails.
        waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** As WizardActivity registers the child: the new configuration's id, or null. */
    private String connect() throws Exception {
        final List<String> ids = new ArrayList<>();
        // Registration answers with the new configuration id on this listener, and the id is
        // collected like any other answer.
        InitIO.getInstance(app).connectChildToBackend(new InitContract.OnRegisteredOnlineListener() {
            @Override
            public void registeredOnline(String deviceId) {
                ids.add(deviceId);
            }
        });
        return await(ids);
    }

    /**
     * Maps the two outcomes of a save onto true and false in the given list, so await returns
     * either one.
     */
    private static SaveContract.OnSaveCompleteListener saved(final List<Boolean> answers) {
        return new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onSuccess() {
                answers.add(true);
            }

            @Override
            public void onError() {
                answers.add(false);
            }
        };
    }

    @Test
    public void connectChildToBackendMakesANewConfigurationOfThisInstallation() throws Exception {
        String id = connect();

        // The id is passed as the failure message. It is expected to be the prefix followed by 32
        // lowercase letters or digits.
        assertTrue(id, id.matches("#tl#_[a-z0-9]{32}"));
        String installation = CustomInstallation.getCurrentInstallation(app).getId();
        assertNotNull(installation);
        // The new configuration is expected to list exactly this installation, as a JSON array
        // held in a string field.
        assertEquals("[\"" + installation + "\"]", server.record("configuration", id).get("install_list").getAsString());
        // The installation record is expected to be typed as a child's.
        assertEquals("child", server.record("installation", installation).get("type").getAsString());
    }

    @Test
    public void savedConfigurationLoadsBackFromTheBackendWithItsTypes() throws Exception {
        String id = connect();
        List<Boolean> pinSaved = new ArrayList<>();
        SaveIO.getInstance(app).savePin(id, "1234", true, saved(pinSaved));
        assertTrue(await(pinSaved));
        List<Boolean> filteringSaved = new ArrayList<>();
        SaveIO.getInstance(app).saveFilteringEnabled(id, true, true, saved(filteringSaved));
        assertTrue(await(filteringSaved));
        // Checks that the flag is stored on the server as a JSON boolean rather than as a string
        // or a number.
        assertTrue(server.record("configuration", id).get("filtering_enabled").getAsJsonPrimitive().isBoolean());

        // the local copies say otherwise, so what loads comes from the backend
        SaveIO.getInstance(app).savePin(id, "0000", false, null);
        SaveIO.getInstance(app).saveFilteringEnabled(id, false, false, null);
        final List<String> pins = new ArrayList<>();
        LoadIO.getInstance(app).loadPin(id, true, new LoadContract.PinLoadedListener() {
            @Override
            public void onPinLoaded(String pin) {
                pins.add(pin);
            }
        });
        assertEquals("1234", await(pins));
        final List<Boolean> filtering = new ArrayList<>();
        LoadIO.getInstance(app).loadFilteringEnabled(id, true, new LoadContract.FilteringEnabledLoadedListener() {
            @Override
            public void onFilteringEnabledLoaded(boolean isFilteringEnabled) {
                filtering.add(isFilteringEnabled);
            }
        });
        assertTrue(await(filtering));
    }

    @Test
    public void parentIsNotPremium() throws Exception {
        String id = connect();
        final List<Boolean> premium = new ArrayList<>();
        InitIO.getInstance(app).isParentPremium(id, new InitContract.IsInstallPremiumListener() {
            @Override
            public void isInstallPremium(boolean isInAppPurchased) {
                premium.add(isInAppPurchased);
            }
        });

        assertEquals(false, await(premium));
    }

    @Test
    public void unknownConfigurationLoadsTheLocalCopy() throws Exception {
        // No configuration with this id exists on the server, so the online load is expected to
        // answer with the value saved locally.
        SaveIO.getInstance(app).savePin("#tl#_unknown", "4321", false, null);
        final List<String> pins = new ArrayList<>();
        LoadIO.getInstance(app).loadPin("#tl#_unknown", true, new LoadContract.PinLoadedListener() {
            @Override
            public void onPinLoaded(String pin) {
                pins.add(pin);
            }
        });

        assertEquals("4321", await(pins));
    }

    @Test
    public void trustedTimeComesFromTheBackend() throws Exception {
        final List<Long> times = new ArrayList<>();
        TimeIO.getTime(new TimeIO.TimeRequestCompleteListener() {
            @Override
            public void onTimeRequestComplete(long utcTime) {
                times.add(utcTime);
            }
        });

        // The time must be within a minute of this machine's clock, which allows for request delay
        // without requiring an exact value.
        assertTrue(Math.abs(await(times) - System.currentTimeMillis()) < 60000);
    }
}
