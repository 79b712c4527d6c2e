/*
 * Shows the child's time-slot planning in a two-page ViewPager (classic and advanced), loads it
 * through LoadIO whenever the activity starts, and saves edits through SaveIO. A load first shows
 * the progress bar. Its listener then passes the Slots to onPlanningLoaded, which hides the bar,
 * gives the planning to the pager adapter and, only on the first start, selects the page that
 * matches the planning's kind. The slots field holds the latest loaded or changed planning, and
 * onPageSelected reads it to decide whether moving to the classic page would discard an advanced
 * planning. Tapping a day opens PlanningDayActivity, and coming back reloads through onStart
 * without moving the page.
 */
package com.belmevel.android.child.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.PlanningFragmentPagerAdapter;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragmentBase;
import com.quavomex.android.lib.parentalcontrol.ui.views.SlidingTabLayout;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.quavomex.android.lib.parentalcontrol.utils.WalkthroughUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.WSErrorUtils;

public class PlanningActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlanningFragmentBase.PlanningFragmentListener {

    /**
     * Preference key whose stored boolean defaults to true, so the walkthrough dialog appears only
     * until onCreate first sets it to false.
     */
    private static final String FIRST_PLANNING_DISPLAY_KEY = "com.belmevel.android.child.ui.activities.PlanningActivity.FIRST_PLANNING_DISPLAY_KEY";

    private ViewPager viewPager;
    private PlanningFragmentPagerAdapter pagerAdapter;
    /**
     * Latest planning from a load, an edit or the classic conversion; it stays null until one of
     * them has happened.
     */
    private Slots slots;
    private ProgressBar progressBar;
    /**
     * True from onCreate until the first onStart, so only the first load after creation picks the
     * page from the planning and later starts keep the user's page.
     */
    private boolean initialLoadPending;

    /**
     * Returns null for a null context, so both start helpers return silently instead of launching.
     */
    private static Intent createIntent(final Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, PlanningActivity.class);
    }

    public static void start(Context context) {
        final Intent intent = createIntent(context);
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Start the activity by clearing all above activities from the stack
     *
     * @param context Context of the activity
     */
    public static void startFromMenu(Context context) {
        final Intent intent = createIntent(context);
        if (intent == null) {
            return;
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
        // above it are finished instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Load planning without changing the selected page
     */
    public void loadPlanning() {
        loadPlanning(false);
    }

    /**
     * Load planning
     * @param setupView should the page be set up
     */
    public void loadPlanning(final boolean setupView) {
        // The bar stays visible until onPlanningLoaded hides it; the null check covers calls made
        // before onCreate has found the view.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Session session = Session.getInstance(this);
        // The user id and online flag come from the Session, and the listener forwards the result
        // together with the setupView value captured from this call.
        LoadIO.getInstance(this).loadPlanning(session.getUserId(), session.isOnline(), new LoadContract.PlanningLoadedListener() {
            @Override
            public void onPlanningLoaded(Slots slots) {
                // The entry under key "J1" is read only to log its daily quota in seconds; the
                // loaded slots are then passed on unchanged.
                SlotItem monThuTest = slots.getSlotsItems().get("J1");
                Logger.log("Slots: " + monThuTest.getQuotaDaySeconds());
                PlanningActivity.this.onPlanningLoaded(slots, setupView);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_planning);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter receives the planning only through setPlanning in onPlanningLoaded.
        pagerAdapter = new PlanningFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setSelectedTextColor(getResources().getColor(R.color.white));
        slidingTabLayout.setTextColor(getResources().getColor(R.color.light_gray));
        slidingTabLayout.setDistributeEvenly(true);
        // Page-change events reach this activity through the tab strip, which is bound to the
        // pager here, rather than through the pager directly.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));

        progressBar = (ProgressBar) findViewById(R.id.activity_planning_progress);

        disableElevation();

        // Consumed by the first onStart, which then runs the page-selecting load.
        initialLoadPending = true;

        // The flag is cleared before the dialog opens, so the first-schedule walkthrough is shown
        // once for as long as the stored value lasts.
        if (Local.loadBoolean(this, FIRST_PLANNING_DISPLAY_KEY, true)) {
            Local.saveBoolean(this, FIRST_PLANNING_DISPLAY_KEY, false);
            WalkthroughUtils.openScheduleFirstDialog(this);
        }
        AnalyticsUtils.send("navigation", "menu_planning", "menu_planning");
    }

    @Override
    public void onDayClick(SlotItem slotItem, Slots slots) {
        // The day screen saves its own edits, and this screen picks them up when onStart reloads
        // after the user returns.
        PlanningDayActivity.startForResult(this, slotItem, slots);
    }


    /**
     * Required by OnPageChangeListener; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Analytics label is "basic" for the classic page and "advanced" for any other position.
        if (position == PlanningFragmentPagerAdapter.PLANNING_CLASSIC_POSITION) {
            AnalyticsUtils.send("navigation", "menu_planning", "basic");
        } else {
            AnalyticsUtils.send("navigation", "menu_planning", "advanced");
        }
        // Landing on the classic page while the current planning is not classic would lose the
        // advanced settings once simplified, so the user is asked to confirm first.
        if (!SlotUtils.isPlanningClassic(slots) && position == PlanningFragmentPagerAdapter.PLANNING_CLASSIC_POSITION) {
            // Caused by a switch to classic
            AlertDialog alertDialog = new AlertDialog.Builder(PlanningActivity.this).create();
            alertDialog.setTitle(R.string.activity_planning_alert_lose_advanced_title);
            alertDialog.setMessage(getString(R.string.activity_planning_alert_lose_advanced_message));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK converts the planning to its classic form, saves it through
                    // onPlanningChanged, then displays it without moving the page, since the
                    // classic page is already selected.
                    Slots basic = SlotUtils.simplifyPlanning(slots);
                    Logger.log("These are the slots I get: " + SlotUtils.toString(basic));
                    onPlanningChanged(basic);
                    onPlanningLoaded(basic, false);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel returns to the advanced page; that selection runs onPageSelected
                    // again, takes the else branch because the position is not classic, and
                    // reloads.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_ADVANCED_POSITION);
                    }
                    dialog.dismiss();
                }
            });
            // Touches outside the dialog do not dismiss it, so the user answers with OK or Cancel.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            // Any other selection, including the classic page with an already classic planning,
            // reloads while keeping the current page.
            loadPlanning();
        }
    }

    @Override
    public void onPlanningChanged(Slots slots) {
        // Stored before the save, so the field holds the edit even if saving fails; failures are
        // only reported through WSErrorUtils.
        this.slots = slots;
        Session session = Session.getInstance(this);
        SaveIO.getInstance(this).savePlanning(session.getUserId(), slots, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onError() {
                WSErrorUtils.onSaveError(PlanningActivity.this);
            }

            // Nothing to do on success because the field already holds the new planning.
            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onEssentialAppsRequested() {
        AppListActivity.start(this, true);
    }

    /**
     * Called from the load listener and also directly after the classic conversion in
     * onPageSelected.
     */
    public void onPlanningLoaded(Slots slots, boolean setupView) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setPlanning(slots);
        }
        // With setupView true, a classic planning selects PLANNING_CLASSIC_POSITION and any other
        // selects PLANNING_ADVANCED_POSITION.
        if (setupView) {
            if (SlotUtils.isPlanningClassic(slots)) {
                viewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_CLASSIC_POSITION);
            } else {
                viewPager.setCurrentItem(PlanningFragmentPagerAdapter.PLANNING_ADVANCED_POSITION);
            }
        }
        this.slots = slots;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first start selects the page from the loaded planning. Every later start, such as
        // returning from a day screen, reloads but leaves the page where it is.
        if (initialLoadPending) {
            initialLoadPending = false;
            loadPlanning(true);
        } else {
            loadPlanning(false);
        }
    }
}
