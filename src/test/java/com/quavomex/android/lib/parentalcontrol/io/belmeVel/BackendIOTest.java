package com.quavomex.android.lib.parentalcontrol.io.belmeVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmevel.android.child.io.EmailIO;
import com.belmevel.android.child.model.Email;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BackendIOTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void configurationSavedThenLoadedKeepsItsTypes() {
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.put("filtering_enabled", true);
        configuration.put("pin", "1234");
        String id = configuration.save(RuntimeEnvironment.getApplication()).getId();

        assertTrue(id.matches("#tl#_[a-z0-9]{32}"));
        CustomObject loaded = CustomConfiguration.load(id);
        assertEquals(true, loaded.get("filtering_enabled"));
        assertEquals("1234", loaded.get("pin"));
    }

    @Test
    public void premiumCheckAnswersNotPremium() {
        CustomConfiguration configuration = new CustomConfiguration(
                new CustomConfiguration().save(RuntimeEnvironment.getApplication()));

        assertFalse(configuration.isPremium());
        assertEquals(false, server.record("configuration", configuration.getId()).get("is_premium").getAsBoolean());
    }

    @Test
    public void emailReachesTheOutbox() throws Exception {
        final boolean[] complete = {false};
        EmailIO.sendEmail(new Email("parent@example.com", "Child app", "Subject", "Body"),
                new EmailIO.EmailRequestCompleteListener() {
                    @Override
                    public void onEmailRequestComplete() {
                        complete[0] = true;
                    }
                });

        waitFor(() -> complete[0]);
        JsonObject mail = server.outbox().get(0);
        assertEquals("parent@example.com", mail.get("to").getAsString());
        assertEquals("Body", mail.get("message").getAsString());
    }
}
