/*
 * Shows AppListFragment inside HostActivity and taps list rows. It checks the allow switch on each
 * redrawn row and the app list the activity receives in changedApps.
 */
package com.quavomex.android.lib.parentalcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AppListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	@Test
	public void tappingAnAppFlipsItsAllowSwitchButNotASubApp() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		AppListFragment fragment = AppListFragment.newInstance(false, null);
		activity.show(fragment);
		List<App> apps = new ArrayList<>(Arrays.asList(
				new App("com.example.game", "Game", false, false, false, false),
				new App("com.example.game", "Game chat", false, true, false, false)));
		fragment.setAppList(apps);
		ListView list = (ListView) fragment.getView().findViewById(R.id.fragment_applist_applist);

		// Row 0 holds the intro text, so the app rows are shifted by one: row 1 is Game and row 2
		// is Game chat.
		assertEquals(activity.getString(R.string.fragment_applist_intro_allowed),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.view_intro_text)).getText().toString());
		// Tapping Game flips it to allowed. The changed list reaches the activity, and the redrawn
		// row shows its switch checked.
		list.performItemClick(null, 1, 1);
		assertTrue(activity.changedApps.get(0).isAllowed());
		assertTrue(((CompoundButton) list.getAdapter().getView(1, null, list).findViewById(R.id.view_app_allowed)).isChecked());

		// Cleared so the next check sees only what the next tap sends.
		activity.changedApps = null;
		list.performItemClick(null, 2, 2);
		// Game chat is a sub-app: the tap still sends the list, but the sub-app stays disallowed
		// and its switch is disabled.
		assertFalse(activity.changedApps.get(1).isAllowed());
		assertFalse(((CompoundButton) list.getAdapter().getView(2, null, list).findViewById(R.id.view_app_allowed)).isEnabled());
		activity.changedApps = null;
		// Tapping the intro row sends nothing to the activity.
		list.performItemClick(null, 0, 0);
		assertNull(activity.changedApps);
	}
}
