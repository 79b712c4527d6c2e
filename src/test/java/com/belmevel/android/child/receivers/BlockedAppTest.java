/*
 * Checks the app watcher end to end under Robolectric, against a local test server whose URL
 * replaces the remote backend's. Each test writes an app list or a planning to local storage and
 * brings a package to the front by a usage event, an accessibility event or a direct check. It
 * then idles the main looper and reads which activities and services were started. A blocked-app
 * screen is found by draining the started-activity queue, and a child's request by polling the
 * server's configuration record.
 */
package com.belmevel.android.child.receivers;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.belmevel.android.child.ProcessState;
import com.belmevel.android.child.R;
import com.belmevel.android.child.browser.BrowserAct;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.services.TimeService;
import com.belmevel.android.child.services.WatchAppsAccessibilityService;
import com.belmevel.android.child.services.WatchAppsService;
import com.belmevel.android.child.ui.activities.ForbiddenActivity;
import com.belmevel.android.child.ui.services.ForbiddenOverlayService;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.quavomex.android.lib.parentalcontrol.utils.WatchAppsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubs.backend.BackendServer;

/**
 * Jobs 14 and 15: an app in the foreground is held against the app list and the planning, and a
 * forbidden one gets the blocked-app screen, from which the child asks the parent.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedAppTest {

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port. Its URL reaches the backend client through
        // the system property, which tearDown clears.
        server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        ProcessState.reset();
        BelmeVelApp.setAppSetup(app, true);
        // The session is both set up and told to run for every test, as it needs both before it
        // starts its services.
        Session.getInstance(app).setShouldRun(true);
        // no overlay permission: the blocked app gets the forbidden screen
        ShadowSettings.setCanDrawOverlays(false);
    }

    @After
    public void tearDown() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    /**
     * Saves a fresh configuration to the server and pairs the session with its id. Tests use that
     * id to key both their local app list and their server lookups.
     */
    private String pairedUser() {
        String userId = new CustomConfiguration().save(app).getId();
        Session.getInstance(app).setUserId(userId);
        return userId;
    }

    /**
     * Polls until the user's record exists and its requested_apps text contains the package. The
     * null check covers the time before the record is first written.
     */
    private void waitForRequest(String userId, String packageName) throws Exception {
        waitFor(() -> {
            JsonObject record = server.record("configuration", userId);
            return record != null && record.has("requested_apps")
                    && record.get("requested_apps").getAsString().contains(packageName);
        });
    }

    /**
     * Writes the list as JSON under the applist key of the given store, which is the paired user's
     * id in tests that pair and Configuration in the others.
     */
    private void saveAppList(String store, App... apps) {
        Local.saveString(app, store, "applist", App.saveListToJson(Arrays.asList(apps)));
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Adds a MOVE_TO_FOREGROUND usage event stamped now to the shadow usage stats manager, as if
     * the package had just been opened.
     */
    private void toForeground(String packageName) throws InterruptedException {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // the next look at the usage events comes strictly after it
        Thread.sleep(5);
    }

    /**
     * Drains started activities until it meets a ForbiddenActivity intent and returns it, or
     * returns null once the queue is empty. Any other activities are lost on the way, and a second
     * call sees only later starts.
     */
    private Intent nextForbiddenScreen() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && ForbiddenActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void forbiddenAppGetsTheBlockedScreenAndAskingTheParentSavesTheRequest() throws Exception {
        String userId = pairedUser();
        install("com.example.game", "Game");
        saveAppList(userId, new App("com.example.game", "Game", false, false, false, false));

        Robolectric.buildService(WatchAppsService.class).create();
        toForeground("com.example.game");
        // Advances the main looper a second, so delayed work posted by the freshly created service
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent screen = nextForbiddenScreen();
        assertNotNull(screen);
        assertEquals("com.example.game", screen.getStringExtra(ForbiddenActivity.EXTRA_PACKAGE_NAME));

        // the phone is turned before the child asks
        ForbiddenActivity activity = Robolectric.buildActivity(ForbiddenActivity.class, screen).setup().recreate().get();
        // The click comes after the recreate, so the package extra has to survive the
        // configuration change for the request to name com.example.game.
        activity.findViewById(R.id.fragment_forbidden_request).performClick();

        waitForRequest(userId, "com.example.game");
        assertTrue(activity.isFinishing());
        // The expected toast is the requested-popup string formatted with the label Game. waitFor
        // retries the comparison, so the toast may come later.
        String requested = String.format(activity.getString(R.string.fragment_forbidden_popup_requested), "Game");
        waitFor(() -> requested.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anotherAppInFrontWhileTheBrowserWasLastSeenIsJudgedAsItself() throws Exception {
        // The browser entry, listed under the fake browser package name, has its first flag set,
        // and the quiz has none.
        saveAppList("Configuration", new App(InnerAppHelper.BROWSER_FAKE_PACKAGE_NAME, "Safe browser", true, false, false, false),
                new App("com.example.quiz", "Quiz", false, false, false, false));
        // A window-state event for the app's own BrowserAct makes the browser the last window the
        // accessibility service saw.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(app.getPackageName());
        event.setClassName(BrowserAct.class.getName());
        Robolectric.setupService(WatchAppsAccessibilityService.class).onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        // the accessibility service sees nothing new; the app watcher finds another app in front
        toForeground("com.example.quiz");
        Robolectric.buildService(WatchAppsService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The quiz is blocked under its own package name, not judged as the browser entry. A
        // missing screen would fail here with a NullPointerException.
        assertEquals("com.example.quiz", nextForbiddenScreen().getStringExtra(ForbiddenActivity.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void planningWithNoTimeLeftBlocksTheNextApp() throws Exception {
        install("com.example.video", "Video");
        // Only the phone entry has its third flag set, and it is the one expected to keep running
        // once time is out.
        saveAppList("Configuration", new App("com.example.video", "Video", true, false, false, false),
                new App("com.example.phone", "Phone", false, false, true, false));
        // This is the full-slot planning with every /86400T allowance rewritten to /0T, which the
        // restricted check below shows leaves no time.
        Local.saveString(app, "Configuration", "planning", SlotUtils.FULL_SLOTS.replace("/86400T", "/0T"));

        Robolectric.buildService(TimeService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Session.getInstance(app).isRestricted());

        toForeground("com.example.phone");
        Robolectric.buildService(WatchAppsService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a critical app still runs
        assertNull(nextForbiddenScreen());

        // No new service is built: the watcher created above picks up this second foreground event
        // when the looper idles again.
        toForeground("com.example.video");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent screen = nextForbiddenScreen();
        assertNotNull(screen);
        assertEquals("com.example.video", screen.getStringExtra(ForbiddenActivity.EXTRA_PACKAGE_NAME));

        ForbiddenActivity activity = Robolectric.buildActivity(ForbiddenActivity.class, screen).setup().get();
        // The app-name line must read the time-over string formatted with Video, and the request
        // button stays hidden.
        assertEquals(String.format(activity.getString(R.string.fragment_forbidden_app_forbidden_over_text), "Video"),
                ((TextView) activity.findViewById(R.id.fragment_forbidden_appname)).getText().toString());
        assertFalse(activity.findViewById(R.id.fragment_forbidden_request).isShown());
    }

    @Test
    public void systemScreenThatSwitchesOffTheAdminIsCoveredWithoutRequest() {
        // Settings is listed with its first and third flags set, yet its admin screen is still
        // covered once the admin is active.
        saveAppList("Configuration", new App("com.android.settings", "Settings", true, false, true, false));
        // The event names the DeviceAdminAdd class and carries the admin receiver's description,
        // which together mark the screen that switches this app's admin.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName("com.android.settings.DeviceAdminAdd");
        event.getText().add(app.getString(R.string.admin_receiver_description));
        WatchAppsAccessibilityService service = Robolectric.setupService(WatchAppsAccessibilityService.class);

        // while the admin is off, the same screen switches it on and stays free
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextForbiddenScreen());

        // Marks AdminReceiver as an active device admin, so from here the same screen can only
        // switch it off.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();

        Intent screen = nextForbiddenScreen();
        assertNotNull(screen);
        assertTrue(screen.getBooleanExtra(ForbiddenActivity.EXTRA_IS_COMPLETELY_FORBIDDEN, false));

        // the app watcher's next look at the same screen leaves the cover in place
        while (shadowOf(app).getNextStoppedService() != null) ;
        // The stopped queue was just emptied, so any stop seen next comes from this direct check
        // of the settings package.
        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.android.settings", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void timeServiceSendsTheDailyHeartbeat() throws Exception {
        String userId = pairedUser();

        Robolectric.buildService(TimeService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        // The paired user's record must gain a last_heartbeat field after the time service is
        // created, and the session's own heartbeat time must be positive.
        waitFor(() -> server.record("configuration", userId).has("last_heartbeat"));
        assertTrue(Session.getInstance(app).getLastHeartBeat() > 0);
    }

    @Test
    public void withOverlaysAllowedTheOverlayCoversTheAppAndSavesTheRequest() throws Exception {
        // Overrides the setUp default, so blocking goes through the overlay service instead of the
        // activity.
        ShadowSettings.setCanDrawOverlays(true);
        String userId = pairedUser();
        saveAppList(userId, new App("com.example.chat", "Chat", false, false, false, false));

        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.example.chat", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextForbiddenScreen());
        Intent overlay;
        // Skips other started services until the overlay one. If none was started, the queue
        // returns null and the test fails on a NullPointerException.
        do {
            overlay = shadowOf(app).getNextStartedService();
        } while (!ForbiddenOverlayService.class.getName().equals(overlay.getComponent().getClassName()));

        // Creates the overlay service from its own start intent and delivers that intent with no
        // flags and start id 1, then asks for the app from it.
        ForbiddenOverlayService service = Robolectric.buildService(ForbiddenOverlayService.class, overlay)
                .create().startCommand(0, 1).get();
        service.onAppRequested();
        waitForRequest(userId, "com.example.chat");
    }

    @Test
    public void appMissingFromTheListRunsOnlyIfNewAppsAreAllowedOrItIsASystemScreen() {
        // Only the video app is listed. newgame gets a launcher activity in the shadow package
        // manager, while permissiondialog has none.
        saveAppList("Configuration", new App("com.example.video", "Video", true, false, false, false));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.newgame";
        launcher.activityInfo.name = "com.example.newgame.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.newgame"), launcher);

        // Of the two unlisted packages, only newgame is blocked, and the one without a launcher
        // entry is let through. The second null shows that no other screen was queued.
        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.example.permissiondialog", null, null);
        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.example.newgame", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.newgame", nextForbiddenScreen().getStringExtra(ForbiddenActivity.EXTRA_PACKAGE_NAME));
        assertNull(nextForbiddenScreen());

        // With new apps allowed, neither the listed video app nor the unlisted newgame is blocked.
        Session.getInstance(app).setNewAppsAllowed(true);
        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.example.video", null, null);
        WatchAppsUtils.checkPackageAndSendBroadcast(app, "com.example.newgame", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextForbiddenScreen());
    }
}
