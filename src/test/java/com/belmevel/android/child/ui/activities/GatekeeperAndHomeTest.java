/*
 * Checks the routing done by MainActivity and its home menu. On launch the activity forwards to
 * the wizard until the app is set up, then to the PIN login until the user is logged in, and it
 * finishes itself each time. Once logged in, each tile of the menu list is clicked and the screen
 * it starts is compared with a map from tile position to activity class. That map changes with
 * whether the session holds a user id.
 */
package com.belmevel.android.child.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.core.Session;

import com.belmevel.android.child.ProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gates in front of every screen, and the home menu behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class GatekeeperAndHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resets state kept across tests, so the first launch below really sees a new install.
        ProcessState.reset();
    }

    private static String nextScreen(android.app.Activity activity) {
        // Gives the class name of the next activity the given one started, or null. Reading it
        // removes it from the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void newInstallOpensTheWizardAndLoggedOutUserThePinLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WizardActivity.class.getName(), nextScreen(main));
        assertTrue(main.isFinishing());

        // Set up but not logged in, the next launch goes to the login instead.
        BelmeVelApp.setAppSetup(app, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        BelmeVelApp.setAppSetup(app, true);
        // fakeLogin marks the user as logged in, so MainActivity shows its menu rather than
        // forwarding.
        LoginActivity.fakeLogin(app);

        // Keys are the tile positions from MainActivity's entries; uninstall has no key because it
        // is checked by its dialog instead.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(MainActivity.planning.getPosition(), PlanningActivity.class);
        screens.put(MainActivity.apps.getPosition(), AppListActivity.class);
        screens.put(MainActivity.settings.getPosition(), SettingsActivity.class);
        screens.put(MainActivity.feedback.getPosition(), FeedbackActivity.class);
        screens.put(MainActivity.remote.getPosition(), PremiumInstallActivity.class);
        screens.put(MainActivity.add_parent.getPosition(), PairingActivity.class);

        // Offline the menu offers the remote control and its premium tiles lead to becoming
        // premium; online it offers adding a parent
        for (boolean online : new boolean[]{false, true}) {
            // A user id makes the session online, and null clears it.
            Session.getInstance(app).setUserId(online ? "#tl#_configuration" : null);
            screens.put(MainActivity.filtering.getPosition(), online ? FilteringActivity.class : PremiumInstallActivity.class);
            screens.put(MainActivity.location.getPosition(), online ? LocationActivity.class : PremiumInstallActivity.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = (ListView) main.findViewById(R.id.fragment_main_list);
            ListAdapter adapter = list.getAdapter();
            // The count is the same in both modes, because one tile is swapped for another rather
            // than added.
            assertEquals(8, adapter.getCount());

            for (int i = 0; i < adapter.getCount(); i++) {
                // The item id, not the row index, is the tile's position, so the map is looked up
                // by id.
                int tile = (int) adapter.getItemId(i);
                shadowOf(list).performItemClick(i);
                if (tile == MainActivity.uninstall.getPosition()) {
                    // The uninstall tile is checked only by the dialog it shows.
                    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
                } else {
                    // Reading the next screen consumes it, so each click is checked against its
                    // own start.
                    assertEquals(screens.get(tile).getName(), nextScreen(main));
                }
            }
        }
    }
}
