/*
 * Provides the home menu of the app. Fixed ActionItem constants pair a position with a label and
 * an icon, and two arrays order them for the standard and premium menus. MainFragment reports the
 * tapped position back through onItemClicked, which compares it with each item's getPosition() and
 * opens the matching screen. start can ask onCreate to open PremiumActivity on top of the menu.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belmevel.android.child.R;
import com.belmevel.android.child.model.ActionItem;
import com.belmevel.android.child.ui.fragments.MainFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.BelmeVelUtils;

public class MainActivity extends BaseActivity implements MainFragment.MainEventListener {

    // Constants
    private static final String EXTRA_LAUNCH_PREMIUM_AD = "com.belmevel.android.child.ui.activities.MainActivity.EXTRA_LAUNCH_PREMIUM_AD";
    
    // Constants
    protected static final ActionItem add_parent = new ActionItem(0, R.string.activity_add_parent_label, R.drawable.ic_add_parent);
    /**
     * Together with add_parent above, the items carry distinct positions 0 to 8. onItemClicked
     * dispatches on these positions, not on array indexes, so two items must never share a number.
     */
    protected static final ActionItem planning = new ActionItem(1, R.string.activity_planning_label, R.drawable.ic_planning);
    protected static final ActionItem apps = new ActionItem(2, R.string.activity_apps_label, R.drawable.ic_apps);
    protected static final ActionItem filtering = new ActionItem(3, R.string.activity_filtering_label, R.drawable.ic_filtering, true);
    protected static final ActionItem location = new ActionItem(4, R.string.activity_location_label, R.drawable.ic_location, true);
    protected static final ActionItem remote = new ActionItem(5, R.string.activity_remote_label, R.drawable.ic_remote, true);
    protected static final ActionItem settings = new ActionItem(6, R.string.activity_settings_label, R.drawable.ic_settings);
    protected static final ActionItem feedback = new ActionItem(7, R.string.activity_feedback_label, R.drawable.ic_feedback);
    protected static final ActionItem uninstall = new ActionItem(8, R.string.activity_settings_uninstall_title, R.drawable.ic_uninstall, false, true);
    /**
     * The standard menu leaves out add_parent and puts remote last; the premium menu drops remote
     * and puts add_parent first.
     */
    public static final ActionItem[] S_ACTION_ITEMS = { planning, apps, filtering, location, settings, feedback, uninstall, remote };
    public static final ActionItem[] S_ACTION_ITEMS_PREMIUM = { add_parent, planning, apps, filtering, location, settings, feedback, uninstall };
 

    private static Intent createIntent(final Context context) {
        // A null context gives null, so start returns without launching anything.
        return (context == null) ? null : new Intent(context, MainActivity.class);
    }

    public static void start(final Context context) {
    	start(context, false);
    }
    
    public static void start(final Context context, boolean launchPremiumAd) {
        final Intent intent = createIntent(context);
        if (intent == null) return;

        // The extra is always set; start(context) passes false.
        intent.putExtra(MainActivity.EXTRA_LAUNCH_PREMIUM_AD, launchPremiumAd);
        context.startActivity(intent);
    }

    // Life cycle.

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setHomeAsUp(false);
        disableElevation();
        // MainFragment is added only on first creation; after recreation the FragmentManager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, MainFragment.getInstance())
                    .commit();
        }
        // PremiumActivity is started after the menu fragment transaction is committed, so it opens
        // over the menu.
        if(getIntent().getBooleanExtra(EXTRA_LAUNCH_PREMIUM_AD, false)) {
        	PremiumActivity.start(this);
        }
    }

    // UI callback.

    @Override
    public void onItemClicked(final int position) {        

    	// The position is checked against each item in turn, and the first match wins; a position
    	// that matches no item does nothing. Example: 4 matches location and calls
    	// LocationActivity.startFromMenu, which itself sends offline sessions to
    	// PremiumInstallActivity.
    	if (position == MainActivity.planning.getPosition()) {        	
            PlanningActivity.startFromMenu(this);
        } 
    	else if (position == MainActivity.apps.getPosition()) {          
            AppListActivity.startFromMenu(this, false);
        } 
    	else if (position == MainActivity.remote.getPosition()) {        	
            // The remote item does not open a screen of its own; it goes straight to
            // PremiumInstallActivity with code 3.
            PremiumInstallActivity.start(this, 3);
        } 
    	else if (position == MainActivity.filtering.getPosition()) {         	
            FilteringActivity.startFromMenu(this);
        } 
    	else if (position == MainActivity.location.getPosition()) {     
            LocationActivity.startFromMenu(this);
        } 
    	else if (position == MainActivity.settings.getPosition()) {          
        	SettingsActivity.startFromMenu(this);
        } 
    	else if (position == MainActivity.feedback.getPosition()) {          
            FeedbackActivity.startFromMenu(this);
        } 
    	else if (position == MainActivity.uninstall.getPosition()) {     
    		// The analytics event is sent before the uninstall dialog opens, so the event counts
    		// taps even when the dialog is dismissed.
    		AnalyticsUtils.send("navigation", "menu_uninstall", "menu_uninstall");
    		BelmeVelUtils.openUninstallDialog(this);
        }
    	else if(position == MainActivity.add_parent.getPosition()) {
    		AnalyticsUtils.send("navigation", "menu_add_parent", "menu_add_parent");
    		PairingActivity.start(this);
    	}
    }
}
