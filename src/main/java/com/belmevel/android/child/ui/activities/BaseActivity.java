/*
 * Common base for screens that puts each subclass layout under a shared toolbar and, on start,
 * sends the user to setup or login when needed. Started screens are counted in a static list
 * guarded by lock: onStart adds an entry and onStop removes one. When the list is empty after a
 * stop and the session asks for it, the user is logged out. Subclasses must call super.onCreate
 * before setContentView so the base layout and its stub exist.
 */
package com.belmevel.android.child.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.ShareDialogFragment;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.core.BelmeVelApp;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    public static final int SHARE_REQUEST_CODE = 54;
    protected Toolbar mToolbar;
    /**
     * Guards displayedActivities, which every instance shares.
     */
    private static Object lock = new Object();
    /**
     * Every entry is the same string, BaseActivity's simple name, so the list works as a count of
     * started screens; it is created lazily.
     */
    private static List<String> displayedActivities;
    /**
     * When false, onStart skips the login redirect; subclasses change it through checkForPin
     * before onStart runs.
     */
    private boolean pinCheckEnabled = true;
    private View elevationView;

    /**
     * A null toolbar or listener leaves the navigation handler unchanged.
     */
    private void setNavigationListener(final View.OnClickListener listener) {
        if (mToolbar != null) {
            if (listener != null) {
                mToolbar.setNavigationOnClickListener(listener);
            }
        }
    }

    protected static void addDisplayedActivity(final String activityName) {
        if (activityName != null) {
            synchronized (lock) {
                if (displayedActivities == null) {
                    displayedActivities = new LinkedList<>();
                }
                displayedActivities.add(activityName);
            }
        }
    }

    /**
     * Runs after this screen's entry is removed. When one screen opens another, the new one starts
     * before the old one stops, so the list is empty only when no screen of the app is still
     * started.
     */
    private void autoLogoutIfIdle() {
        if (Session.getInstance(this).doesAutoLogout()) {
            if (!isActivityDisplaying()) {
                LoginActivity.logout(this, false);
            }
        }
    }

    protected static boolean isActivityDisplaying() {
        synchronized (lock) {
            return !displayedActivities.isEmpty();
        }
    }

    protected static void removeDisplayedActivity(final String activityName) {
        synchronized (lock) {
            if (displayedActivities == null) {
                displayedActivities = new LinkedList<>();
            }
            // LinkedList.remove drops one matching entry; when none is present, as after a
            // redirected onStart, nothing changes.
            displayedActivities.remove(activityName);
        }
    }

    protected void checkForPin(boolean check) {
        pinCheckEnabled = check;
    }

    protected void disableElevation() {
        if (elevationView != null) {
            elevationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly to bypass the override below, which would inflate into the
        // stub instead of setting the base layout.
        super.setContentView(R.layout.activity_base);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        elevationView = findViewById(R.id.activity_base_toolbar_elevation);
        // The toolbar must already be the action bar, because setHomeAsUp calls
        // getSupportActionBar.
        setHomeAsUp(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both redirects finish this screen before it registers, so no entry is added for it.
        if (!BelmeVelApp.isAppSetup(this)) {
            WizardActivity.start(this);
            this.finish();
        } else {
            if ((!LoginActivity.isLoggedIn(this)) && pinCheckEnabled) {
                LoginActivity.start(this);
                this.finish();
            } else {
                addDisplayedActivity(BaseActivity.class.getSimpleName());
            }
        }
        // Cleared on every start, which ends the state that share() turns on.
        Session.getInstance(this).setTemporarilyNotBlocking(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeDisplayedActivity(BaseActivity.class.getSimpleName());
        autoLogoutIfIdle();
    }

    protected void pair() {
        PairingActivity.start(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // A ViewStub can be inflated only once; if the stub is not found, nothing is inflated.
        ViewStub viewStub = (ViewStub) findViewById(R.id.activity_base_container);
        if (viewStub != null) {
            viewStub.setLayoutResource(layoutResID);
            viewStub.inflate();
        }
    }

    protected void setHomeAsUp(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        getSupportActionBar().setDisplayShowHomeEnabled(enabled);
        // Passing false clears the action bar flags but keeps a navigation listener set earlier.
        if (enabled) {
            setNavigationListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setToolbarVisible(boolean visible) {
        if (mToolbar != null) {
            mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void share() {
        // Set before the dialog is shown; the next onStart clears it again.
        Session.getInstance(this).setTemporarilyNotBlocking(true);
        ShareDialogFragment.newInstance(0, SHARE_REQUEST_CODE).show(getFragmentManager(), SettingsEditPinDialogFragment.TAG);
    }
}
