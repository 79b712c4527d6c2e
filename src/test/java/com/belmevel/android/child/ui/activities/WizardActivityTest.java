/*
 * Drives WizardActivity under Robolectric through its ViewPager and Next button. It checks that
 * the device-admin page and the email page keep the pager in place until their condition holds,
 * and that ending the wizard registers with a local BackendServer and starts MainActivity. Each
 * test works on a fresh activity built by setUp. A refused step shows up as the page staying put,
 * together with the text of the latest toast.
 */
package com.belmevel.android.child.ui.activities;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.ui.adapters.WizardFragmentPagerAdapter;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;

import com.belmevel.android.child.ProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup wizard: its gates and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    /**
     * Robolectric's application, used to reach the DevicePolicyManager and as the context for the
     * setup, login and session checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WizardActivity wizard;
    private ViewPager pager;
    private Button next;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so anything it resets is already reset when
        // WizardActivity is created.
        ProcessState.reset();
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks are handled.
        wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        pager = (ViewPager) wizard.findViewById(R.id.activity_wizard_viewpager);
        next = (Button) wizard.findViewById(R.id.activity_wizard_next);
    }

    @Test
    public void nextIsRefusedUntilTheDeviceAdminIsOn() {
        // From the first page, two presses are expected to leave the pager on the admin page and
        // no further.
        next.performClick();
        next.performClick();
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN, pager.getCurrentItem());

        // With no active admin, a further press keeps the same page and shows the mandatory-admin
        // toast.
        next.performClick();
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN, pager.getCurrentItem());
        assertEquals(wizard.getString(R.string.activity_wizard_admin_mandatory), ShadowToast.getTextOfLatestToast());

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow reports this ComponentName as an active admin, so it must name AdminReceiver,
        // the receiver the wizard is expected to check.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        next.performClick();
        // Checked with greater-than, so the test does not fix which page follows the admin one.
        assertTrue(pager.getCurrentItem() > WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN);
    }

    @Test
    public void anInvalidEmailIsRefused() {
        // A PIN entered twice moves the wizard on to the email page
        wizard.onNewPinReceived("1234");
        // Running the queued main-looper tasks lets a page change posted after the PIN take effect
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_MAIL, pager.getCurrentItem());

        EditText email = (EditText) wizard.findViewById(R.id.fragment_wizard_mail_email);
        // An address without an at sign is expected to be refused, leaving the pager on the email
        // page.
        email.setText("parent.example.com");
        next.performClick();
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_MAIL, pager.getCurrentItem());
        assertEquals(wizard.getString(R.string.activity_wizard_mail_mandatory), ShadowToast.getTextOfLatestToast());

        email.setText("parent@example.com");
        next.performClick();
        assertEquals(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END, pager.getCurrentItem());
    }

    @Test
    public void theEndRegistersWithTheBackendAndOpensHome() throws Exception {
        // Port 0 lets the system choose a free port, and url() reports where the server listens.
        BackendServer backend = BackendServer.start(0);
        // The backend client reads its remote address from this property. The finally block clears
        // it and stops the server even when an assertion fails, so later tests do not reach a dead
        // server.
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        try {
            wizard.onEnd();

            // A lambda can only capture effectively final locals, so the started intent is passed
            // out through this one-slot array.
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept here rather than read again.
            waitFor(() -> (started[0] = shadowOf(wizard).getNextStartedActivity()) != null);
            Intent home = started[0];
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // Finishing is expected to mark the app as set up and the user as logged in before
            // home opens.
            assertTrue(BelmeVelApp.isAppSetup(app));
            assertTrue(LoginActivity.isLoggedIn(app));

            // Registered: the configuration carries the app list, the browser among the apps
            String id = Session.getInstance(app).getUserId();
            // The server record is looked up by the session's user id, so that id is expected to
            // be the configuration id the wizard registered.
            JsonObject configuration = backend.record("configuration", id);
            assertNotNull(configuration);
            assertTrue(configuration.get("applist").getAsString().contains(InnerAppHelper.BROWSER_FAKE_PACKAGE_NAME));
        } finally {
            System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
            backend.stop();
        }
    }
}
