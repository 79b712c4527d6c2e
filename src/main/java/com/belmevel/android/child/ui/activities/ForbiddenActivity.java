/*
 * Shown in place of a blocked app: it names the app and lets the user ask for access or go back to
 * the home screen. It extends ActionBarActivity, not BaseActivity, so the setup, login and
 * idle-logout checks do not run here. A request loads the stored requested-apps list, adds this
 * app if it is not there, and saves the list. After any request the screen leaves for the home
 * screen. The package name and the fully-forbidden flag come from intent extras.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.fragments.ForbiddenFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;

public class ForbiddenActivity extends ActionBarActivity implements ForbiddenFragment.OnAppRequestedListener {
    public static final String EXTRA_PACKAGE_NAME = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_PACKAGE_NAME";
    public static final String EXTRA_IS_COMPLETELY_FORBIDDEN = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_IS_COMPLETELY_FORBIDDEN";
    /**
     * Display name resolved in onCreate and used in the request and toasts; it stays null when no
     * lookup matches.
     */
    private String appName;
    private String packageName;
    /**
     * When true, the fragment is told that requests are not possible.
     */
    private boolean completelyForbidden;

    /**
     * With no intent the fields keep their defaults, a null package and false.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            completelyForbidden = intent.getBooleanExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, false);
        }
    }

    public static void start(final Context context, final String packageName, final boolean fullyForbidden) {
        if (context != null) {
            final Intent intent = new Intent(context, ForbiddenActivity.class);
            // NEW_TASK allows a start from a context that is not an activity; with CLEAR_TASK any
            // existing task for this screen is cleared first, so only one such screen remains.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
            intent.putExtra(EXTRA_IS_COMPLETELY_FORBIDDEN, fullyForbidden);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAppRequested() {
        AnalyticsUtils.send("navigation", "forbidden_app", "ask");
        // Found by the TAG used when it was added in onCreate.
        final ForbiddenFragment fragment = (ForbiddenFragment) getSupportFragmentManager().findFragmentByTag(ForbiddenFragment.TAG);
        if (fragment != null) {
            fragment.setRequestState(ForbiddenFragment.STATE_LOADING);
        }
        final Session session = Session.getInstance(this);
        LoadIO.getInstance(this).loadRequestedApps(session.getUserId(), session.isOnline(), new LoadContract.RequestedAppsLoadedListener() {
            @Override
            public void onRequestedAppsLoaded(List<RequestedApp> requestedApps) {
                if (requestedApps == null) {
                    // A null result is treated as an empty list, so the first request creates it.
                    requestedApps = new ArrayList<>();
                }
                final RequestedApp app = new RequestedApp(packageName, appName);
                // contains relies on RequestedApp equality; when an equal entry exists, only the
                // already-requested toast is shown and nothing is saved.
                if (!requestedApps.contains(app)) {
                    requestedApps.add(app);
                    SaveIO.getInstance(ForbiddenActivity.this).saveRequestedApps(session.getUserId(), requestedApps, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(ForbiddenActivity.this, String.format(getString(R.string.fragment_forbidden_popup_requested), appName), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError() {
                            WSErrorUtils.onSaveError(ForbiddenActivity.this);
                        }
                    });
                } else {
                    Toast.makeText(ForbiddenActivity.this, String.format(getString(R.string.fragment_forbidden_popup_already_requested), appName), Toast.LENGTH_LONG).show();
                }
                // These run right after the save is started, not when it completes, so the success
                // toast may appear after the screen has closed.
                if (fragment != null) {
                    fragment.setRequestState(ForbiddenFragment.STATE_DONE);
                }
                onCancel();
            }
        });
    }

    @Override
    public void onCancel() {
        // A HOME intent with NEW_TASK brings up the home screen, and finish removes this screen so
        // Back does not return to it.
        final Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forbidden);

        readIntentExtras();

        // The name is looked up on every creation, since the request needs it; the fragment is
        // added only on first creation, and after recreation the restored fragment is used.
        appName = AppUtils.getAppName(this, packageName);
        if (appName == null) {
            // Fall back to the built-in apps, matched by their fake package name
            List<InnerApp> innerApps = InnerAppHelper.getInnerApps(this);
            if ((innerApps != null) && (!innerApps.isEmpty())) {
                for (InnerApp innerApp : innerApps) {
                    // The first inner app whose fake package name matches supplies the name.
                    if (innerApp.getFakePackageName().equals(packageName)) {
                        appName = innerApp.getName();
                        break;
                    }
                }
            }
        }
        if (savedInstanceState == null) {
            Session session = Session.getInstance(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_forbidden_container, ForbiddenFragment.newInstance(packageName, appName, session.isOnline() && (!completelyForbidden), session.isRestricted()), ForbiddenFragment.TAG)
                    .commit();
        }
        AnalyticsUtils.send("navigation", "forbidden_app", "forbidden_app");
    }
}
