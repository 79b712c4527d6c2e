/*
 * Checks the screens reached from the home menu, with the app set up and logged in, against a
 * local backend server started before each test. The server's URL is passed to the backend client
 * through a system property and removed after each test. Most tests first pair, which saves a new
 * configuration and puts its id in the session. They then drive a screen's views and dialogs and
 * poll the server's stored configuration record until the expected field appears, since saves
 * finish off the main thread. Helpers follow started intents, find dialog fragments by tag and
 * read back the saved app list and planning.
 */
package com.belmevel.android.child.ui.activities;

import static com.belmevel.android.child.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.belmevel.android.child.ProcessState;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.QRCodeHelper;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.google.gson.JsonObject;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.Location;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningMaxDayDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.PlanningSlotDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditEmailDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.ShareDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlotPicker;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.backend.BackendServer;

/**
 * The screens the home menu opens, set up and logged in, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Started in setUp and stopped in tearDown; one test stops it early so that a save fails.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        server = BackendServer.start(0);
        System.setProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        BelmeVelApp.setAppSetup(app, true);
        // fakeLogin lets the screens open without going through the PIN.
        LoginActivity.fakeLogin(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(BelmeVelBackendCore.URL_REMOTE_PROPERTY);
        server.stop();
    }

    /** Registers a configuration on the stand-in, as pairing does: the child is online. */
    private String pair() {
        // The id comes from the saved record, so later configuration(id) reads find it on the
        // server.
        String id = new CustomConfiguration().save(app).getId();
        Session.getInstance(app).setUserId(id);
        return id;
    }

    private JsonObject configuration(String id) {
        // Gives the record as it is stored right now; callers poll it, because it changes as saves
        // complete.
        return server.record("configuration", id);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The next started intent must name the expected class. Reading it consumes it, and
        // building the activity from it passes its extras on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void anAppIsForbiddenThenAllowedAndTheListSaved() throws Exception {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.Main";
        game.activityInfo.applicationInfo = new ApplicationInfo();
        game.activityInfo.applicationInfo.packageName = "com.example.game";
        game.activityInfo.applicationInfo.nonLocalizedLabel = "Game";
        // A launcher entry makes the game one of the installed apps the list shows.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
        final String id = pair();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.apps.getPosition());
        AppListActivity apps = next(home, AppListActivity.class);
        final ListView list = (ListView) apps.findViewById(R.id.fragment_applist_applist);
        // The list loads off the main thread, and three entries are waited for before the search.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // the adapter's items are indexed by list index, its rows by position (row 0: the intro)
        int position = 1;
        while (!"com.example.game".equals(((App) list.getAdapter().getItem(position - 1)).getPackageName())) position++;

        // The row is passed as both position and id. The first tap forbids the game, and saving
        // the list adds applist to the record.
        list.performItemClick(null, position, position);
        waitFor(() -> configuration(id).has("applist"));
        // Only the tapped app changes, and the browser entry stays allowed.
        assertFalse(savedApp(id, "com.example.game").isAllowed());
        assertTrue(savedApp(id, InnerAppHelper.BROWSER_FAKE_PACKAGE_NAME).isAllowed());

        // A second tap on the same row allows the game again.
        list.performItemClick(null, position, position);
        waitFor(() -> savedApp(id, "com.example.game").isAllowed());

        // the planning's essential apps: the allowed ones, where a tap makes one essential
        AppListActivity.start(apps, true);
        // The essentials list is started from the app list, and the row position found above is
        // reused, so the game must sit at the same place here.
        AppListActivity essentials = next(apps, AppListActivity.class);
        final ListView allowed = (ListView) essentials.findViewById(R.id.fragment_applist_applist);
        waitFor(() -> allowed.getAdapter().getCount() == 3);
        allowed.performItemClick(null, position, position);
        // Marking an app as essential shows up as the critical flag in the saved list.
        waitFor(() -> savedApp(id, "com.example.game").isCritical());
    }

    private App savedApp(String id, String packageName) {
        // Parses the saved applist JSON string and returns the entry for the package, or null when
        // it is missing.
        for (App app : App.loadListFromJson(configuration(id).get("applist").getAsString())) {
            if (app.getPackageName().equals(packageName)) return app;
        }
        return null;
    }

    /** Turns the picker's wheels as a user does. */
    private static void pick(View picker, int hour, int minuteIndex) {
        SlotPicker slotPicker = (SlotPicker) picker;
        // Calls the picker's change callback for each wheel, as a scroll would, with 0 as the old
        // value. The minute argument is a wheel index, not minutes.
        slotPicker.onValueChange((NumberPicker) picker.findViewById(R.id.view_slot_picker_hour), 0, hour);
        slotPicker.onValueChange((NumberPicker) picker.findViewById(R.id.view_slot_picker_minute), 0, minuteIndex);
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        // Pending transactions run first; otherwise a fragment that was just shown would not yet
        // be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private String savedPlanning(String id) {
        JsonObject configuration = configuration(id);
        // Gives an empty string while no planning is saved, so the contains checks in waitFor are
        // false instead of throwing.
        return configuration.has("planning") ? configuration.get("planning").getAsString() : "";
    }

    @Test
    public void aDaysMaxAndASlotAreSavedInThePlanning() throws Exception {
        final String id = pair();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.planning.getPosition());
        PlanningActivity planning = next(home, PlanningActivity.class);
        final View progress = planning.findViewById(R.id.activity_planning_progress);
        // The progress view is hidden once the planning has loaded.
        waitFor(() -> progress.getVisibility() == View.GONE);
        planning.findViewById(R.id.fragment_planning_simple_essentials).performClick();
        final AppListActivity essentials = next(planning, AppListActivity.class);
        // With no allowed apps yet, the essentials list closes at once with a toast.
        waitFor(() -> essentials.isFinishing());
        assertEquals("You must define authorized apps first", ShadowToast.getTextOfLatestToast());

        planning.findViewById(R.id.fragment_planning_simple_day_max).performClick();
        AlertDialog max = dialog(planning, PlanningMaxDayDialogFragment.TAG);
        // Hour 1 at minute index 2 must save 5400 seconds, an hour and a half, so in this test
        // each index step is fifteen minutes.
        pick(max.findViewById(R.id.dialog_fragment_max_time), 1, 2);
        max.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> savedPlanning(id).contains("|J3/5400"));

        ((ViewPager) planning.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The second page loads the days, and the progress view is waited on again.
        waitFor(() -> progress.getVisibility() == View.GONE);
        ListView days = (ListView) planning.findViewById(R.id.fragment_planning_days);
        // Tapping the first day opens that day's slots.
        days.performItemClick(null, 0, 0);
        PlanningDayActivity day = next(planning, PlanningDayActivity.class);
        day.findViewById(R.id.fragment_planning_day_add_action).performClick();
        AlertDialog slot = dialog(day, PlanningSlotDialogFragment.TAG);
        // A begin of 16 at index 0 and an end of 17 at index 1 give 16:00 to 17:15, that is 75
        // minutes, saved as 4500 seconds.
        pick(slot.findViewById(R.id.dialog_fragment_slot_dialog_begin), 16, 0);
        pick(slot.findViewById(R.id.dialog_fragment_slot_dialog_end), 17, 1);
        slot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> savedPlanning(id).contains("T16:0/4500"));
        // The parsed planning gives J1 the 5400-second quota set earlier as the day max.
        assertEquals(5400, SlotUtils.fromString(savedPlanning(id)).getSlotsItems().get("J1").getQuotaDaySeconds());
    }

    @Test
    public void filteringOpensWhenPairedAndItsSwitchIsSaved() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.filtering.getPosition());
        // Unpaired, the filtering tile leads to the premium install screen.
        next(home, PremiumInstallActivity.class);

        final String id = pair();
        home.onItemClicked(MainActivity.filtering.getPosition());
        // After pairing, the same home activity opens filtering, so the tile reads the session on
        // every click.
        FilteringActivity filtering = next(home, FilteringActivity.class);
        final Switch status = (Switch) filtering.findViewById(R.id.fragment_filtering_status);
        waitFor(() -> status.isShown());
        // A fresh configuration has filtering off, so one click must save true.
        assertFalse(status.isChecked());
        status.performClick();
        waitFor(() -> configuration(id).has("filtering_enabled"));
        assertTrue(configuration(id).get("filtering_enabled").getAsBoolean());

        // the backend out of reach while the phone is online: the save fails with no network blamed
        server.stop();
        status.performClick();
        // The failure is reported by an alert dialog, which is waited for before its title is
        // read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.alert_wserror_save_unknown_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void locationOpensWhenPairedItsSwitchIsSavedAndItsFixesKept() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.location.getPosition());
        next(home, PremiumInstallActivity.class);

        // The permission is granted before the screen opens, so its warning layout stays hidden.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final String id = pair();
        home.onItemClicked(MainActivity.location.getPosition());
        LocationActivity location = next(home, LocationActivity.class);
        final Switch status = (Switch) location.findViewById(R.id.fragment_location_status);
        waitFor(() -> status.isShown());
        assertFalse(location.findViewById(R.id.fragment_location_warning_layout).isShown());
        status.performClick();
        // The first click turns location on and saves location_enabled as true.
        waitFor(() -> configuration(id).has("location_enabled"));
        assertTrue(configuration(id).get("location_enabled").getAsBoolean());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        fix.setTime(1700000000000L);
        // A GPS fix is fed through the location manager's shadow while tracking is on, and the app
        // saves it in last_locations.
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> configuration(id).has("last_locations"));
        Location saved = Location.loadListFromJson(configuration(id).get("last_locations").getAsString()).get(0);
        assertEquals(48.5, saved.getLatitude(), 0);
        // The fix's time of 1700000000000 ms is saved as 1700000000 whole seconds.
        assertEquals(1700000000L, saved.getTimestamp());

        status.performClick();
        waitFor(() -> !configuration(id).get("location_enabled").getAsBoolean());
        // Turning the switch off saves false and leaves no location listener registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationOffAndNoPermissionShowTheirWarningsAndTheirFixes() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location services are switched off and no permission is granted, so both status lines
        // show their to-do text.
        shadowOf(manager).setLocationEnabled(false);
        pair();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        LocationSettingsActivity.start(home);
        // The screen is started through its own helper from home and then built from the queued
        // intent.
        LocationSettingsActivity fixer = next(home, LocationSettingsActivity.class);
        assertFalse(fixer.findViewById(R.id.fragment_location_enable_layout).isShown());
        assertEquals(fixer.getString(R.string.fragment_location_warning_settings_todo),
                ((TextView) fixer.findViewById(R.id.fragment_location_settings_status)).getText().toString());
        assertEquals(fixer.getString(R.string.fragment_location_warning_perms_todo),
                ((TextView) fixer.findViewById(R.id.fragment_location_settings_perm_status)).getText().toString());

        fixer.findViewById(R.id.fragment_location_settings_ask).performClick();
        // The settings button goes through an intent sender and the permission button through a
        // permission request, and each is identified by its request code.
        assertEquals(12, shadowOf(fixer).getLastIntentSenderRequest().requestCode);
        fixer.findViewById(R.id.fragment_location_perms_ask).performClick();
        assertEquals(13, shadowOf(fixer).getLastRequestedPermission().requestCode);
    }

    /** Taps a preference's row, as a user does. */
    private static void tapPreference(SettingsActivity settings, int keyId) {
        // Preferences are rows of the settings fragment's list. Each row's Preference key is
        // compared with the key string, and the first match is clicked. When no key matches,
        // nothing is clicked.
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.activity_settings_container)
                .getView().findViewById(android.R.id.list);
        String key = settings.getString(keyId);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (key.equals(((Preference) list.getAdapter().getItem(position)).getKey())) {
                list.performItemClick(null, position, position);
                return;
            }
        }
    }

    @Test
    public void aNewPinAndANewEmailAreSavedFromTheSettings() throws Exception {
        final String id = pair();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onItemClicked(MainActivity.settings.getPosition());
        SettingsActivity settings = next(home, SettingsActivity.class);

        tapPreference(settings, R.string.fragment_settings_pin_key);
        // The PIN preference opens its dialog fragment under SettingsEditPinDialogFragment.TAG.
        AlertDialog pin = dialog(settings, SettingsEditPinDialogFragment.TAG);
        ((PinEntryView) pin.findViewById(R.id.dialog_settings_pin)).append("4321");
        ((PinEntryView) pin.findViewById(R.id.dialog_settings_pin_confirm)).append("4321");
        // Typing the same four digits in both PIN fields saves the PIN without any button press.
        waitFor(() -> configuration(id).has("pin"));
        assertEquals("4321", configuration(id).get("pin").getAsString());

        tapPreference(settings, R.string.fragment_settings_email_key);
        AlertDialog email = dialog(settings, SettingsEditEmailDialogFragment.TAG);
        ((EditText) email.findViewById(R.id.dialog_settings_email)).setText("parent@example.com");
        // The email dialog saves only on its positive button.
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> configuration(id).has("email"));
        assertEquals("parent@example.com", configuration(id).get("email").getAsString());
    }

    @Test
    public void becomingPremiumLeadsToPairingWhichShowsTheNewIdAsAQrCode() throws Exception {
        // Passing true to start sends home on to the premium screen; home is built from the queued
        // intent so that the extra reaches it.
        MainActivity.start(app, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PremiumActivity premium = next(home, PremiumActivity.class);
        premium.findViewById(R.id.fragment_premium_ok).performClick();
        PremiumInstallActivity install = next(premium, PremiumInstallActivity.class);
        // the text's inline link offers to share the parent app
        TextView text = (TextView) install.findViewById(R.id.fragment_premium_install_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // Clicking the span shows a dialog fragment, and transactions are run so that it can be
        // found.
        install.getFragmentManager().executePendingTransactions();
        // The share dialog is added under the same tag as the PIN dialog, which is why this lookup
        // uses that tag.
        assertTrue(install.getFragmentManager().findFragmentByTag(SettingsEditPinDialogFragment.TAG) instanceof ShareDialogFragment);
        install.findViewById(R.id.fragment_premium_install_next).performClick();
        PairingActivity pairing = next(install, PairingActivity.class);

        final ImageView qrCode = (ImageView) pairing.findViewById(R.id.pairing_fragment_qrcode);
        // The code appears only after pairing has saved a new configuration on the server.
        waitFor(() -> qrCode.isShown());
        String id = Session.getInstance(app).getUserId();
        // The session's new user id must already exist as a record on the server.
        assertNotNull(configuration(id));
        int size = pairing.getResources().getDimensionPixelSize(R.dimen.pairing_qrcode_size);
        // The shown code must match, pixel for pixel, a bitmap rendered from the same id at the
        // pairing size.
        assertTrue(QRCodeHelper.getBitmap(id, size).sameAs(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));
    }

    @Test
    public void feedbackMailReachesTheOutboxButAnEmptyOneIsRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        // An empty message is refused with a toast, and the screen stays open.
        feedback.findViewById(R.id.fragment_feedback_send).performClick();
        assertEquals(feedback.getString(R.string.activity_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.fragment_feedback_message)).setText("Hello");
        feedback.findViewById(R.id.fragment_feedback_send).performClick();
        // A non-empty message finishes the screen at once, but the mail is sent afterwards, so the
        // outbox is waited for.
        assertTrue(feedback.isFinishing());
        waitFor(() -> !server.outbox().isEmpty());
        JsonObject mail = server.outbox().get(0);
        assertEquals("feedback@support.example", mail.get("to").getAsString());
        // The body starts with the typed text, followed by a sender line.
        assertTrue(mail.get("message").getAsString().startsWith("Hello\n\nSent by: "));
        waitFor(() -> feedback.getString(R.string.activity_feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        // After the sent toast there is only one mail in the outbox, so the refused empty message
        // sent nothing.
        assertEquals(1, server.outbox().size());
    }
}
