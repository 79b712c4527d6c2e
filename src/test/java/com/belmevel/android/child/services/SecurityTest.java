/*
 * Checks that the security service notices when the device admin, usage access or drawing over
 * other apps is switched off, or when the time zone changes, and that it opens the security screen
 * or overlay of the matching kind. Each test resets the process state and shapes the system
 * through Robolectric shadows for device policy, app ops, settings and the default time zone. The
 * main looper is then advanced so the service's delayed checks run. Started activities and
 * services are read back from the application's shadow queues by helpers that skip unrelated
 * entries. Tests that go through the wizard point the backend client at a local server by a system
 * property and clear that property afterwards.
 */
package com.belmevel.android.child.services;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.belmevel.android.child.ProcessState;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.ui.activities.SecurityActivity;
import com.belmevel.android.child.ui.activities.WizardActivity;
import com.belmevel.android.child.ui.services.SecurityOverlayService;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.TimeZone;

import stubs.backend.BackendServer;

/**
 * Job 16 and the time guard of job 17: what the protection rests on, switched off or changed,
 * brings the security screen of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private Application app;
    /**
     * Saved in setUp and put back in tearDown, because the tests change the JVM-wide default zone
     * and later tests in the same JVM would otherwise see the change.
     */
    private TimeZone defaultTimeZone;

    @Before
    public void setUp() {
        // ProcessState is reset before anything else, so no state from an earlier test carries
        // into this one.
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        defaultTimeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultTimeZone);
    }

    private void setAdminActive() {
        // Registers AdminReceiver as an active admin in the policy manager's shadow, which is the
        // state the admin check looks for.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
    }

    /** The request type of the next security screen started, -2 if none. */
    private int nextSecurityScreenType() {
        // Drains the started-activity queue until a SecurityActivity intent turns up, and other
        // activities read on the way are consumed. A security screen without a request type gives
        // -1, so -2 keeps that case apart from the case of no screen at all.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (SecurityActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent.getIntExtra(SecurityActivity.EXTRA_REQUEST_TYPE, -1);
            }
        }
        return -2;
    }

    @Test
    public void adminThenUsageAccessThenOverlaysSwitchedOffBringTheSecurityScreen() {
        // The app is set up and due to run, but no admin is active yet, so the service's first
        // check reports admin mode disabled.
        BelmeVelApp.setAppSetup(app, true);
        Session.getInstance(app).setShouldRun(true);
        Robolectric.buildService(SecurityService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED, nextSecurityScreenType());

        setAdminActive();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // The admin is active now but usage access is ignored; one second of looper time lets the
        // next check run and queue the usage-access screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The request type read from the queue is copied onto a fresh intent, so the activity
        // under test is built the way the service would start it.
        Intent screen = new Intent(app, SecurityActivity.class).putExtra(SecurityActivity.EXTRA_REQUEST_TYPE, nextSecurityScreenType());
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fragment_security_stats_text),
                ((TextView) activity.findViewById(R.id.fragment_security_text)).getText().toString());
        // a phone with no usage access page: the screen stays under the dialog that says so
        shadowOf(app).checkActivities(true);
        // checkActivities makes Robolectric refuse intents that resolve to no activity, so the
        // correct-it click cannot reach a settings page.
        activity.findViewById(R.id.fragment_security_correctit).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());

        // with usage access back, drawing over other apps not allowed opens its screen, no overlay
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Usage access is allowed again and one more second passes, so the next check moves on to
        // the overlay permission, which this test never granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SecurityActivity.REQUEST_TYPE_OVERLAY_DISABLED, nextSecurityScreenType());
        // nextSecurityOverlay drains the started-service queue, so null means no overlay service
        // was started since the queue was last read.
        assertNull(nextSecurityOverlay());
    }

    /** Sets up through the wizard, whose end starts the background part. */
    private void setUpThroughTheWizard() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // The server's URL reaches the backend client through this property, and the finally block
        // clears it so later tests do not inherit it.
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        try {
            WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
            // onEnd is called directly instead of walking the wizard's pages; the started activity
            // is waited for because the end of the wizard completes off the main thread.
            wizard.onEnd();
            waitFor(() -> shadowOf(wizard).getNextStartedActivity() != null);
        } finally {
            System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
            backend.stop();
        }
    }

    /** The intent of the next security overlay started, null if none. */
    private Intent nextSecurityOverlay() {
        Intent intent;
        // Works like nextSecurityScreenType but on the service queue; services read before the
        // match are consumed.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SecurityOverlayService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void adminSwitchedOffShowsTheOverlayWhoseButtonOpensTheAdminPage() throws Exception {
        // The admin is active and overlays are allowed while the wizard runs, and the admin is
        // removed only after setup.
        setAdminActive();
        ShadowSettings.setCanDrawOverlays(true);
        setUpThroughTheWizard();
        ((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // After a full setup the lost admin is reported by the overlay service, so no
        // SecurityActivity is queued and the helper gives -2.
        Robolectric.buildService(SecurityService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, nextSecurityScreenType());

        ServiceController<SecurityOverlayService> overlay =
                Robolectric.buildService(SecurityOverlayService.class, nextSecurityOverlay()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.get().getSystemService(Context.WINDOW_SERVICE));
        // The most recently added view is taken, which is the overlay this service just added.
        View view = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(app.getString(R.string.fragment_security_admin_text),
                ((TextView) view.findViewById(R.id.fragment_security_text)).getText().toString());
        view.findViewById(R.id.fragment_security_correctit).performClick();

        // The button starts SecurityActivity with a shortcut extra instead of a request type, and
        // built from that intent the activity goes straight on to the system's add-device-admin
        // page.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SecurityActivity.SHORTCUT_OPEN_ADMIN, screen.getIntExtra(SecurityActivity.EXTRA_SHORTCUT, -1));
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, screen).setup().get();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        // After SECONDS_BEFORE_CLOSING of looper time the overlay service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SecurityOverlayService.SECONDS_BEFORE_CLOSING));
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
    }

    /** The device's zone changes, as the system tells the app. */
    private void changeTimeZone(String id) {
        // The JVM default changes first, so the receiver already sees the new zone when it handles
        // the broadcast; the zone id also travels in the extra, as the system's own broadcast
        // carries it.
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", id));
        // One second of looper time delivers the broadcast and runs any work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTimeZoneWithOtherRulesLocksAndGoingBackUnlocks() throws Exception {
        setAdminActive();
        ShadowSettings.setCanDrawOverlays(true);
        // The zone is set before setup, so New York is the zone the later changes are compared
        // against.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        setUpThroughTheWizard();
        // The service is created before the changes so that it can react to them.
        Robolectric.buildService(SecurityService.class).create();

        // another name of the same zone: same rules
        changeTimeZone("US/Eastern");
        assertNull(nextSecurityOverlay());

        // Paris follows other offset rules than New York, so the time-changed overlay is started.
        changeTimeZone("Europe/Paris");
        assertEquals(SecurityOverlayService.REQUEST_TYPE_TIME_CHANGED,
                nextSecurityOverlay().getIntExtra(SecurityOverlayService.EXTRA_REQUEST_TYPE, -1));

        // Back in the first zone, lock mode is cleared; this is read from the lock state rather
        // than from an overlay.
        changeTimeZone("America/New_York");
        assertFalse(TimeChangedUtils.isInTimeZoneLockMode(app));
    }
}
