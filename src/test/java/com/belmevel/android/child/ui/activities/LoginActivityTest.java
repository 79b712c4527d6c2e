/*
 * Checks LoginActivity, the PIN screen. The PIN and parent email are written to the local
 * configuration before the activity is built, and the PIN entry view is then driven directly. A
 * right PIN logs in and opens home. A wrong one is refused with a toast, and the screen closes
 * after a timeout on the main looper. The forgotten-PIN path sends a mail through a local backend
 * server whose outbox the test reads.
 */
package com.belmevel.android.child.ui.activities;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

import com.belmevel.android.child.ProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN login in front of the parent's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;
    private PinEntryView pin;

    @Before
    public void setUp() throws Exception {
        // ProcessState is reset so that no login from an earlier test is still active.
        ProcessState.reset();
        BelmeVelApp.setAppSetup(app, true);
        // The PIN chosen in the wizard, kept in the local configuration
        Local.saveString(app, "Configuration", "pin", "1234");
        Local.saveString(app, "Configuration", "email", "parent@example.com");
        // The activity is built only after the values are stored, because the checks below compare
        // entries against them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pin = (PinEntryView) login.findViewById(R.id.fragment_login_pin_entry);
    }

    @Test
    public void rightPinOpensHome() {
        // Setting four digits is enough: the login reacts at once, with no submit button pressed.
        pin.setText("1234");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginActivity.isLoggedIn(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPinIsRefusedAndTheScreenClosesAfterItsTimeout() {
        pin.setText("9999");

        // The toast is the only feedback, and no activity is started.
        assertEquals(login.getString(R.string.fragment_login_pin_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(LoginActivity.isLoggedIn(app));
        // The entry is emptied after a wrong PIN, ready for another try.
        assertEquals("", pin.getText().toString());

        assertFalse(login.isFinishing());
        // Twenty seconds of looper time pass the screen's idle timeout, which finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aForgottenPinIsMailedToTheParent() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        try {
            // The forgot button asks first, and only the dialog's positive button sends the
            // request.
            login.findViewById(R.id.fragment_login_forgot_button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The mail is sent off the main thread, so the outbox is polled; the mail must carry
            // both the stored address and the stored PIN.
            waitFor(() -> !backend.outbox().isEmpty());
            String mail = backend.outbox().get(0).toString();
            assertTrue(mail.contains("parent@example.com"));
            assertTrue(mail.contains("1234"));
        } finally {
            System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
            backend.stop();
        }
    }
}
