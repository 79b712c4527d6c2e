package com.belmevel.android.child.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * The screens the home menu opens, set up and logged in, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        BelmeVelApp.setAppSetup(app, true);
        LoginActivity.fakeLogin(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    /** Registers a configuration on the stand-in, as pairing does: the child is online. */
    private String pair() {
        String id = new CustomConfiguration().save(app).getId();
        Session.getInstance(app).setUserId(id);
        return id;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private JsonObject configuration(String id) {
        return server.record("configuration", id);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void filteringOpensWhenPairedAndItsSwitchIsSaved() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.filtering.getPosition());
        next(home, PremiumInstallActivity.class);

        final String id = pair();
        home.onItemClicked(MainActivity.filtering.getPosition());
        FilteringActivity filtering = next(home, FilteringActivity.class);
        final Switch status = (Switch) filtering.findViewById(R.id.fragment_filtering_status);
        waitFor(() -> status.isShown());
        assertFalse(status.isChecked());
        status.performClick();
        waitFor(() -> configuration(id).has("filtering_enabled"));
        assertTrue(configuration(id).get("filtering_enabled").getAsBoolean());
    }

    @Test
    public void feedbackMailReachesTheOutboxButAnEmptyOneIsRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.findViewById(R.id.fragment_feedback_send).performClick();
        assertEquals(feedback.getString(R.string.activity_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.fragment_feedback_message)).setText("Hello");
        feedback.findViewById(R.id.fragment_feedback_send).performClick();
        assertTrue(feedback.isFinishing());
        waitFor(() -> !server.outbox().isEmpty());
        JsonObject mail = server.outbox().get(0);
        assertEquals("feedback@support.example", mail.get("to").getAsString());
        assertTrue(mail.get("message").getAsString().startsWith("Hello\n\nSent by: "));
        waitFor(() -> feedback.getString(R.string.activity_feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.outbox().size());
    }
}
