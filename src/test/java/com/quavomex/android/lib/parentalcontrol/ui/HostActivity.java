/*
 * A bare FragmentActivity that hosts the library's fragments in tests. Its whole content is one
 * FrameLayout, and show attaches a fragment there at once. The listener callbacks store what they
 * receive in public fields, which tests read after driving the UI. Each field keeps only the
 * latest value and stays null until its callback runs.
 */
package com.quavomex.android.lib.parentalcontrol.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AppListFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningDayFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragmentBase;

import java.util.List;

/**
 * Stands in for the app's screens that host the library's fragments and dialogs; keeps what they
 * report.
 */
public class HostActivity extends FragmentActivity implements PlanningFragmentBase.PlanningFragmentListener,
		PlanningDayFragment.PlanningDayFragmentListener, AppListFragment.AppListFragmentListener {
	/**
	 * The id given to the content FrameLayout in onCreate; show adds fragments under it, so the
	 * activity must be created first.
	 */
	public static final int CONTAINER_ID = 0x7f0f0001;
	public Slots changedPlanning;
	public SlotItem clickedDay;
	public SlotItem modifiedDay;
	public List<App> changedApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
	}

	public void show(Fragment fragment) {
		// commitNow attaches synchronously, so the fragment's view exists when show returns and
		// tests can call getView straight away.
		getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commitNow();
	}

	@Override
	public void onPlanningChanged(Slots slots) {
		changedPlanning = slots;
	}

	@Override
	public void onDayClick(SlotItem day, Slots global) {
		// Only the day is kept; the global planning passed with it is ignored.
		clickedDay = day;
	}

	@Override
	public void onEssentialAppsRequested() {
	}

	@Override
	public void onPlanningDayModified(SlotItem slotItem) {
		modifiedDay = slotItem;
	}

	@Override
	public void onAppListChanged(List<App> appList) {
		changedApps = appList;
	}

	@Override
	public void onAppListEmpty() {
	}
}
