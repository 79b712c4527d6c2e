/*
 * Shows the device's apps in a list fragment and saves the changes the user makes to that list.
 * Each start reloads the stored list through LoadIO. In essential-apps mode that list is shown as
 * it is. Otherwise it is held in appList while GetApps builds the authorized list with the inner
 * apps, and the two are merged for display. Edits reported by the fragment are written back
 * through SaveIO, keyed by the session's user id and online state, and the mode is read once in
 * onCreate.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.AppListFragment;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.WSErrorUtils;

import java.util.List;

public class AppListActivity extends BaseActivity implements View.OnClickListener, GetApps.OnAppListCompleteListener,
        LoadContract.AppListLoadedListener, AppListFragment.AppListFragmentListener {
    private static final String EXTRA_ONLY_CRITICAL = "com.belmevel.android.child.ui.activities.AppListActivity.EXTRA_ONLY_CRITICAL";
    /**
     * Holds the stored list between onAppListLoaded and onAppListComplete; it is null after a
     * merge until the next load.
     */
    private List<App> appList;

    private ProgressBar progressBar;
    /**
     * Set from EXTRA_ONLY_CRITICAL; when true the GetApps step is skipped and the screen closes if
     * no stored apps exist.
     */
    private boolean onlyCritical;

    /**
     * Returns null when context is null, which makes both start methods do nothing.
     */
    private static Intent createIntent(final Context context, boolean onlyCritical) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, AppListActivity.class);
            intent.putExtra(EXTRA_ONLY_CRITICAL, onlyCritical);
        }
        return intent;
    }

    /**
     * The fragment is looked up by container id, so one restored after recreation also gets the
     * list; if none is attached the list is dropped but the spinner is still hidden.
     */
    private void showAppList(List<App> appList) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        AppListFragment fragment = (AppListFragment) getSupportFragmentManager().findFragmentById(R.id.activity_applist_container);
        if (fragment != null) {
            fragment.setAppList(appList);
        }
    }

    private void loadAppList() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Session session = Session.getInstance(this);
        // The result arrives in onAppListLoaded.
        LoadIO.getInstance(this).loadAppList(session.getUserId(), session.isOnline(), this);
    }

    private void fetchInnerApps() {
        // Completion comes back to onAppListComplete, which merges with appList, so appList must
        // be set before this call.
        GetApps.start(this, InnerAppHelper.getInnerApps(this), true, this);
    }

    public static void start(final Context context, boolean onlyCritical) {
        Intent intent = createIntent(context, onlyCritical);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void startFromMenu(final Context context, boolean onlyCritical) {
        Intent intent = createIntent(context, onlyCritical);
        if (intent != null) {
            // With CLEAR_TOP an existing instance in the task comes to the front and the screens
            // above it are closed, so menu navigation does not stack copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAppListChanged(List<App> apps) {
        Session session = Session.getInstance(this);
        // Saves the whole list the fragment reports; success needs no action, and a failure is
        // handed to WSErrorUtils.
        SaveIO.getInstance(this).saveAppList(session.getUserId(), apps, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                WSErrorUtils.onSaveError(AppListActivity.this);
            }
        });
    }

    @Override
    public void onAppListComplete(List<App> authorizedApps) {
        List<App> fullList = AppUtils.merge(authorizedApps, this.appList);
        // Emptying and dropping the stored list means the next load starts again from freshly
        // loaded data.
        if (this.appList != null) {
            this.appList.clear();
            this.appList = null;
        }
        showAppList(fullList);
    }

    @Override
    public void onAppListEmpty() {
        // Requests the stored list again, which restarts the flow at onAppListLoaded.
        loadAppList();
    }

    @Override
    public void onAppListLoaded(List<App> apps) {
        // Essential mode shows the stored list directly, or closes with a toast when it is null or
        // empty; the full mode keeps it for the merge.
        if (onlyCritical) {
            if (apps == null || apps.isEmpty()) {
                Logger.toast(this, "You must define authorized apps first");
                finish();
            } else {
                showAppList(apps);
            }
        } else {
            this.appList = apps;
            fetchInnerApps();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);

        onlyCritical = getIntent().getBooleanExtra(EXTRA_ONLY_CRITICAL, false);

        if (onlyCritical) {
            AnalyticsUtils.send("navigation", "menu_planning", "essentials");
            setTitle(getString(R.string.activity_applist_essential_apps));
        } else {
            AnalyticsUtils.send("navigation", "menu_apps", "menu_apps");
        }
        progressBar = (ProgressBar) findViewById(R.id.activity_applist_progress);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would put two in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_applist_container, AppListFragment.newInstance(onlyCritical, InnerAppHelper.getInnerApps(this)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                finish();
                break;
        }
        // Only the toolbar home item is handled here; any other item goes to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reloads the shown data.
        loadAppList();
    }
}
