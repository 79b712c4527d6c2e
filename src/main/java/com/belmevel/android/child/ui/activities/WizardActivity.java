package com.belmevel.android.child.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.network.URLUtils;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.InnerAppHelper;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.core.BelmeVelApp;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.ui.adapters.WizardFragmentPagerAdapter;
import com.belmevel.android.child.ui.fragments.WizardFragmentBase;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.PartnerUtils;
import com.belmevel.android.child.utils.BelmeVelUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * In this activity user will be guided through the process of setting up
 * the app
 */
public class WizardActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, WizardFragmentBase.WizardFragmentListener {
    /**
     * Stored as false after the first wizard opening, so the first-time analytics event is sent
     * once per install.
     */
    public static final String KEY_FIRST_TIME = "com.belmevel.android.child.ui.activities.WizardActivity.KEY_FIRST_TIME";
    public static final String STORE_WIZARD = "com.belmevel.android.child.ui.activities.WizardActivity.STORE_WIZARD";

    private ViewPager viewPager;
    private WizardFragmentPagerAdapter pagerAdapter;
    private String pin;
    private String email;
    private Button nextButton;

    /**
     * Shows a dialog telling that the usage stats access screen could not be opened
     */
    private void showNoAccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.fragment_wizard_app_detect_stats_no_access_title)
                .setMessage(getString(R.string.fragment_wizard_app_detect_stats_no_access_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Save email if it's valid
     *
     * @return true if it's valid
     */
    private boolean saveEmailIfValid() {
        boolean valid;

        if (URLUtils.isValidEmail(email)) {
            Session session = Session.getInstance(this);
            SaveIO.getInstance(this).saveEmail(session.getUserId(), email, session.isOnline(), null);
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Start the activity
     *
     * @param context the caller
     */
    public static void start(Context context) {
        if (context != null) {
            // Mark the service as not supposed to run
            Session.getInstance(context).setShouldRun(false);

            context.startActivity(new Intent(context, WizardActivity.class));
        }
    }

    /**
     * Check if the User has enabled app detect
     *
     * @return true if it's enabled
     */
    public boolean checkIfAppDetectEnabled() {
        return checkIfAppDetectEnabled(true);
    }

    /**
     * Check if the User has enabled app detect
     *
     * @param gotoNext true to move the pager to the page matching the result
     *
     * @return true if it's enabled
     */
    public boolean checkIfAppDetectEnabled(boolean gotoNext) {
        boolean enabled = false;

        if (viewPager != null) {
            enabled = LollipopUtils.amIRegisteredForStats(this);

            if (gotoNext) {
                viewPager.setCurrentItem(enabled ? WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT + 1 : WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT);
            }
        }

        return enabled;
    }

    /**
     * Check if Admin permissions has been granted
     *
     * @return true if admin has been granted, false otherwise
     */
    public boolean checkIfDeviceAdminEnabled() {
        boolean enabled = false;

        if (viewPager != null) {
            if (AdminDeviceHelper.isDeviceAdminEnabled(this)) {
                enabled = true;
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT);
            } else {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN);
            }
        }

        Logger.log("How is admin? " + enabled);

        return enabled;
    }

    /**
     * Checks if overlay is enabled
     *
     * @return true if overlay is enabled
     */
    public boolean checkIfOverlayEnabled() {
        boolean enabled = false;

        if (viewPager != null) {
            if (MarshmallowUtils.isMarshmallow() && MarshmallowUtils.isOverlayEnabled(this)) {
                enabled = true;
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY + 1);
            }

            if (!enabled) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY);
            }
        }

        return enabled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_wizard_next:
                // Each gated page blocks the next button until its permission or value is present.
                // The mandatory toast explains why nothing moved.
                boolean next = true;

                if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START == viewPager.getCurrentItem()) {
                    // Ignore
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN == viewPager.getCurrentItem()) {
                    if (!AdminDeviceHelper.isDeviceAdminEnabled(this)) {
                        next = false;
                        Toast.makeText(this, R.string.activity_wizard_admin_mandatory, Toast.LENGTH_SHORT).show();
                    }
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT == viewPager.getCurrentItem()) {
                    if (!checkIfAppDetectEnabled(false)) {
                        next = false;
                        Toast.makeText(this, R.string.activity_wizard_stats_mandatory, Toast.LENGTH_SHORT).show();
                    }
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY == viewPager.getCurrentItem()) {
                    if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(this)) {
                        Toast.makeText(this, R.string.activity_wizard_overlay_mandatory, Toast.LENGTH_SHORT).show();
                        next = false;
                    }
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN == viewPager.getCurrentItem()) {
                    if (null == pin) {
                        Toast.makeText(this, R.string.activity_wizard_pin_mandatory, Toast.LENGTH_SHORT).show();
                        next = false;
                    }
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_MAIL == viewPager.getCurrentItem()) {
                    // The email is saved at the moment the user leaves the mail page.
                    if (!saveEmailIfValid()) {
                        Toast.makeText(this, R.string.activity_wizard_mail_mandatory, Toast.LENGTH_SHORT).show();
                        next = false;
                    }
                } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END == viewPager.getCurrentItem()) {
                    // Ignore
                }

                if (next && viewPager.getCurrentItem() < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_wizard_toolbar));

        viewPager           = (ViewPager) findViewById(R.id.activity_wizard_viewpager);
        pagerAdapter        = new WizardFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.activity_wizard_indicator);
        indicator.setViewPager(viewPager);
        // The listener is set on the indicator, which relays the pager's page changes to it.
        indicator.setOnPageChangeListener(this);
        indicator.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.activity_wizard_next);
        nextButton.setOnClickListener(this);

        // pin and email are not restored after the activity is recreated, so the user has to enter
        // them again.
        pin = null;
        email = null;

        if (Local.loadBoolean(this, STORE_WIZARD, KEY_FIRST_TIME, true)) {
            AnalyticsUtils.send("transformation", "open_first_time");
            Local.saveBoolean(this, STORE_WIZARD, KEY_FIRST_TIME, false);
        }
    }

    @Override
    public void onEmailEntered(String email) {
        this.email = email;
    }

    @Override
    public void onEnd() {
        // Runs once the last page is done. Everything below waits for the installed app list.
        GetApps.start(this, InnerAppHelper.getInnerApps(this), true, new GetApps.OnAppListCompleteListener() {
            @Override
            public void onAppListComplete(List<App> result) {
                Session session = Session.getInstance(WizardActivity.this);

                SaveIO.getInstance(WizardActivity.this).saveAppList(session.getUserId(), result, session.isOnline(), null);
                SaveIO.getInstance(WizardActivity.this).saveDeviceName(session.getUserId(), BelmeVelUtils.getFormatedDeviceName(), session.isOnline(), null);

                if (PartnerUtils.isPartner(WizardActivity.this)) {
                    SaveIO.getInstance(WizardActivity.this).saveFilteringEnabled(session.getUserId(), true, session.isOnline(), null);
                }

                // Now we can safely declare the APP setup to have been completed
                BelmeVelApp.setAppSetup(WizardActivity.this, true);

                // Simulate login since from now on it will be taken as such
                LoginActivity.fakeLogin(WizardActivity.this);

                // Go online
                InitIO.getInstance(WizardActivity.this).connectChildToBackend(new InitContract.OnRegisteredOnlineListener() {
                    @Override
                    public void registeredOnline(String id) {
                        Session.getInstance(WizardActivity.this).setUserId(id);

                        // Service should run at this point
                        Session.getInstance(WizardActivity.this).setShouldRun(true);

                        MainActivity.start(WizardActivity.this);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onNewPinReceived(String pin) {
        this.pin = pin;

        // The pin field is updated on every callback, but it is saved and the pager advances only
        // at the configured full length.
        if (this.pin != null && this.pin.length() == getResources().getInteger(R.integer.system_pin_code_length)) {
            Session session = Session.getInstance(this);

            SaveIO.getInstance(this).savePin(session.getUserId(), pin, session.isOnline(), null);

            if (viewPager != null) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN + 1);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        if (position == pagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Selecting a page re-checks the step before it. A failed check moves the pager back,
        // which selects a page again and repeats the check there. Analytics are sent only when the
        // check passes.
        if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_START == position) {
            AnalyticsUtils.send("navigation", "wizard", "wizard");
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_LEGAL == position) {
            AnalyticsUtils.send("navigation", "wizard", "legal");
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN == position) {
            AnalyticsUtils.send("navigation", "wizard", "admin");
            // Skips straight to page 3 if admin was already granted.
            checkIfDeviceAdminEnabled();
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT == position) {
            // Without admin the pager goes back to 2, and the stats check is not run.
            if (checkIfDeviceAdminEnabled()) {
                AnalyticsUtils.send("navigation", "wizard", "stats");
                checkIfAppDetectEnabled();
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY == position) {
            if (checkIfAppDetectEnabled()) {
                AnalyticsUtils.send("navigation", "wizard", "overlay");
                checkIfOverlayEnabled();
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN == position) {
            if (MarshmallowUtils.isMarshmallow()) {
                if (checkIfOverlayEnabled()) {
                    AnalyticsUtils.send("navigation", "wizard", "pin");
                }
            } else {
                // Before Marshmallow the overlay step does not apply, so the pin page checks the
                // stats and admin steps instead.
                if (checkIfAppDetectEnabled()) {
                    AnalyticsUtils.send("navigation", "wizard", "pin");
                } else if (checkIfDeviceAdminEnabled()) {
                    AnalyticsUtils.send("navigation", "wizard", "pin");
                }
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_MAIL == position) {
            AnalyticsUtils.send("navigation", "wizard", "email");

            // The email page cannot be reached without a pin.
            if (null == pin) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_PIN);
            }
        } else if (WizardFragmentPagerAdapter.WIZARD_FRAGMENT_END == position) {
            AnalyticsUtils.send("navigation", "wizard", "complete");

            // The email is validated and saved again here because the end page can also be reached
            // by swiping past the mail page.
            if (!saveEmailIfValid()) {
                viewPager.setCurrentItem(WizardFragmentPagerAdapter.WIZARD_FRAGMENT_MAIL);
                Toast.makeText(this, R.string.activity_wizard_mail_mandatory, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Closes the keyboard left open by the pin or email fields whenever the pager starts or
        // stops scrolling.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (viewPager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_ADMIN) {
            checkIfDeviceAdminEnabled();
        } else if (viewPager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_APP_DETECT) {
            checkIfAppDetectEnabled();
        } else if (viewPager.getCurrentItem() == WizardFragmentPagerAdapter.WIZARD_FRAGMENT_OVERLAY) {
            checkIfOverlayEnabled();
        }
    }

    @Override
    public void openAdminSetting() {
        AdminDeviceHelper.launchSystemAdminActivity(this, AdminReceiver.class);
    }

    @Override
    public void openAppDetectSetting() {
        // A false result means the usage stats settings screen could not be launched, so the user
        // is told instead.
        if (!LollipopUtils.launchUsageStatsPermission(this)) {
            showNoAccessDialog();
        }
    }

    @Override
    public void openOverlaySetting() {
        MarshmallowUtils.launchOverlayAuth(this);
    }
}
