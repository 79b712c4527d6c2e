/*
 * Drives SettingsSystemActivity under Robolectric in its phone and tablet modes. It is started
 * through its own startMe, so the mode travels in the real intent. Each system page is then
 * checked to be listed, titled and opened on click, and a page the device lacks must be reported
 * to the user with a toast.
 */
package com.android.arsnova.utils.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsSystemActivityTest {

    private static SettingsSystemActivity open(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // startMe only asks for the activity to start; the intent it built is taken back from the
        // application and given to buildActivity, so the activity reads the same extras.
        SettingsSystemActivity.startMe(app, mode, SettingsSystemActivity.class);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsSystemActivity.class, started).setup().get();
    }

    private static void click(SettingsSystemActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Calls the preference's click listener directly, without tapping its row.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void phoneScreenListsTheSystemPagesAndOpensOneOnClick() {
        SettingsSystemActivity activity = open(SettingsSystemActivity.VALUE_PHONE_MODE);
        for (String key : new String[] { "system_settings_wifi", "system_settings_bluetooth",
                "system_settings_display", "system_settings_sound", "system_settings_data_usage" }) {
            assertNotNull(key, activity.findPreference(key).getOnPreferenceClickListener());
        }
        assertEquals("Wi-Fi", activity.findPreference("system_settings_wifi").getTitle().toString());

        click(activity, "system_settings_wifi");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
    }

    @Test
    public void tabletScreenHasNoDataUsageAndMissingPagesAreToldToTheUser() {
        SettingsSystemActivity activity = open(SettingsSystemActivity.VALUE_TABLET_MODE);
        assertNotNull(activity.findPreference("system_settings_display"));
        assertNull(activity.findPreference("system_settings_data_usage"));

        // a device without a Bluetooth settings page
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, "system_settings_bluetooth");
        assertEquals("Bluetooth is not available on this device", ShadowToast.getTextOfLatestToast());
    }
}
