package com.belmevel.android.child.services;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.belmevel.android.child.ProcessState;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.ui.activities.SecurityActivity;
import com.belmevel.android.child.ui.activities.WizardActivity;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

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
    private TimeZone defaultTimeZone;

    @Before
    public void setUp() {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        defaultTimeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultTimeZone);
    }

    private void setAdminActive() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
    }

    /** The request type of the next security screen started, -2 if none. */
    private int nextSecurityScreenType() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (SecurityActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent.getIntExtra(SecurityActivity.EXTRA_REQUEST_TYPE, -1);
            }
        }
        return -2;
    }

    @Test
    public void adminThenUsageAccessSwitchedOffBringTheSecurityScreen() {
        BelmeVelApp.setAppSetup(app, true);
        Session.getInstance(app).setShouldRun(true);
        Robolectric.buildService(SecurityService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SecurityActivity.REQUEST_TYPE_ADMIN_MODE_DISABLED, nextSecurityScreenType());

        setAdminActive();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent screen = new Intent(app, SecurityActivity.class).putExtra(SecurityActivity.EXTRA_REQUEST_TYPE, nextSecurityScreenType());
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fragment_security_stats_text),
                ((TextView) activity.findViewById(R.id.fragment_security_text)).getText().toString());
    }

    /** The device's zone changes, as the system tells the app. */
    private void changeTimeZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTimeZoneWithOtherRulesLocksAndGoingBackUnlocks() throws Exception {
        setAdminActive();
        ShadowSettings.setCanDrawOverlays(true);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // set up through the wizard, whose end starts the background part
        BackendServer backend = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, backend.url());
        try {
            WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
            wizard.onEnd();
            waitFor(() -> shadowOf(wizard).getNextStartedActivity() != null);
        } finally {
            System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
            backend.stop();
        }
        Robolectric.buildService(SecurityService.class).create();

        // another name of the same zone: same rules
        changeTimeZone("US/Eastern");
        assertEquals(-2, nextSecurityScreenType());

        changeTimeZone("Europe/Paris");
        assertEquals(SecurityActivity.REQUEST_TYPE_TIME_CHANGED, nextSecurityScreenType());

        changeTimeZone("America/New_York");
        assertFalse(TimeChangedUtils.isInTimeZoneLockMode(app));
    }
}
