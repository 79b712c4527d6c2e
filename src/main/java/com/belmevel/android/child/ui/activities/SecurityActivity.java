/*
 * Shows a blocking screen when device admin, usage stats access, overlay permission or
 * accessibility is off, or the device clock was changed, and sends the user straight to the
 * matching system setting or a PIN check. Callers launch it through start with a request type and
 * an optional shortcut. onCreate reads both from the intent, maps the request type onto the
 * fragment's own constants to pick the message, and then runs the shortcut at once. The fragment
 * calls back through SecurityEventListener for the same actions. Each onStart rechecks the
 * condition behind the request type and closes the screen once that condition no longer holds.
 */
package com.belmevel.android.child.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.security.AdminDeviceHelper;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.EnterPinDialogFragment;
import com.quavomex.android.lib.parentalcontrol.utils.AccessibilityUtils;
import com.quavomex.android.lib.parentalcontrol.utils.TimeChangedUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.io.TimeIO;
import com.belmevel.android.child.safeguards.AdminReceiver;
import com.belmevel.android.child.ui.fragments.SecurityFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.BelmeVelUtils;

import java.util.Calendar;

public class SecurityActivity extends ActionBarActivity implements SecurityFragment.SecurityEventListener {

    /**
     * Values stored under these keys are the REQUEST_TYPE_* and SHORTCUT_OPEN_* constants below;
     * start writes them and readIntentExtras reads them back.
     */
    public static final String EXTRA_REQUEST_TYPE = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_REQUEST_TYPE";
    public static final String EXTRA_SHORTCUT = "com.belmevel.android.child.ui.activities.ForbiddenActivity.EXTRA_SHORTCUT";

    /**
     * Request types say what triggered the screen; onCreate translates them to SecurityFragment's
     * constants and onStart tests each one's condition. NONE, or any unknown value, shows the
     * fragment with its NONE type and is never closed automatically by onStart.
     */
    public static final int REQUEST_TYPE_NONE                        = -1;
    public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED         = 0;
    public static final int REQUEST_TYPE_TIME_CHANGED                = 1;
    public static final int REQUEST_TYPE_STATS_DISABLED              = 2;
    public static final int REQUEST_TYPE_OVERLAY_DISABLED            = 3;
    public static final int REQUEST_TYPE_ACCESS_DISABLED             = 4;

    /**
     * Shortcuts name an action to run as soon as the screen is created, each mapped in
     * handleShortcut to a listener method; NONE runs nothing.
     */
    public static final int SHORTCUT_OPEN_NONE                       = -1;
    public static final int SHORTCUT_OPEN_ADMIN                      = 0;
    public static final int SHORTCUT_OPEN_TIME                       = 1;
    public static final int SHORTCUT_OPEN_STATS                      = 2;
    public static final int SHORTCUT_OPEN_OVERLAY                    = 3;
    public static final int SHORTCUT_OPEN_ACCESS                     = 4;
    public static final int SHORTCUT_OPEN_UNINSTALL                  = 5;
    public static final int SHORTCUT_OPEN_PIN                        = 6;
    public static final int SHORTCUT_OPEN_CHECK_TIME                 = 7;

    private int requestType;
    /**
     * Starts as ADMIN, but readIntentExtras replaces it with NONE when the intent lacks the extra,
     * so ADMIN only survives when there is no intent at all.
     */
    private int shortcut = SHORTCUT_OPEN_ADMIN;

    /**
     * Dispatches to the same handlers the fragment uses. Most of them finish the activity, so a
     * shortcut can close the screen before the user sees it. NONE and unknown values match no case
     * and do nothing.
     */
    private void handleShortcut() {

        switch (shortcut) {
            case SHORTCUT_OPEN_ADMIN:
                onAdminModeSettingsRequested();
                break;
            case SHORTCUT_OPEN_STATS:
                onStatsSettingsRequested();
                break;
            case SHORTCUT_OPEN_OVERLAY:
                onOverlaySettingsRequested();
                break;
            case SHORTCUT_OPEN_ACCESS:
                onAccessSettingsRequested();
                break;
            case SHORTCUT_OPEN_TIME:
                Logger.log("------> Opening time");
                onTimeSettingsRequested();
                break;
            case SHORTCUT_OPEN_UNINSTALL:
                onUninstallRequested();
                break;
            case SHORTCUT_OPEN_PIN:
                onPinRequested();
                break;
            case SHORTCUT_OPEN_CHECK_TIME:
                this.onRecheckTime();
                break;
        }

    }

    /**
     * Must run before requestType is used in onCreate and onStart; extras that are missing fall
     * back to the NONE values.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_NONE);
            shortcut = intent.getIntExtra(EXTRA_SHORTCUT, SHORTCUT_OPEN_NONE);
        }
    }

    /**
     * Shown when the usage stats settings screen could not be launched; OK only dismisses the
     * dialog and the activity stays open.
     */
    private void showStatsNoAccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.fragment_wizard_app_detect_stats_no_access_title)
                .setMessage(getString(R.string.fragment_wizard_app_detect_stats_no_access_text))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Opens the screen with no shortcut, so only the warning fragment is shown.
     */
    public static void start(Context c, int requestType) {
        start(c, requestType, SHORTCUT_OPEN_NONE);
    }

    /**
     * Does nothing for a null context. NEW_TASK lets callers outside an activity start it, and
     * CLEAR_TASK combined with NEW_TASK clears the task first, so this screen becomes the only
     * activity in it.
     */
    public static void start(Context c, int requestType, int shortCut) {
        if (c != null) {
            Intent intent = new Intent(c, SecurityActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
            intent.putExtra(EXTRA_SHORTCUT, shortCut);
            c.startActivity(intent);
        }
    }

    /**
     * Hands off to the system accessibility settings and closes this screen.
     */
    @Override
    public void onAccessSettingsRequested() {
        AccessibilityUtils.openAccessibility(SecurityActivity.this);
        finish();
    }

    /**
     * Opens the system device admin screen for AdminReceiver and closes; onStart would also close
     * the screen once admin is enabled.
     */
    @Override
    public void onAdminModeSettingsRequested() {
        AdminDeviceHelper.launchSystemAdminActivity(SecurityActivity.this, AdminReceiver.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_security);
        readIntentExtras();
        // The fragment is only added on a fresh start; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            int type;
            // Only the admin, stats and time cases are reported to analytics; overlay and
            // accessibility map straight across without a report.
            switch (requestType) {
                case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                    AnalyticsUtils.send("navigation", "security", "admin_disabled");
                    type = SecurityFragment.REQUEST_TYPE_ADMIN_MODE_DISABLED;
                    break;
                case REQUEST_TYPE_STATS_DISABLED:
                    AnalyticsUtils.send("navigation", "security", "stats_disabled");
                    type = SecurityFragment.REQUEST_TYPE_STATS_DISABLED;
                    break;
                case REQUEST_TYPE_TIME_CHANGED:
                    AnalyticsUtils.send("navigation", "security", "time_changed");
                    type = SecurityFragment.REQUEST_TYPE_TIME_CHANGED;
                    break;
                case REQUEST_TYPE_OVERLAY_DISABLED:
                    type = SecurityFragment.REQUEST_TYPE_OVERLAY_DISABLED;
                    break;
                case REQUEST_TYPE_ACCESS_DISABLED:
                    type = SecurityFragment.REQUEST_TYPE_ACCESS_DISABLED;
                    break;
                default:
                    type = SecurityFragment.REQUEST_TYPE_NONE;
                    break;
            }
            this.getSupportFragmentManager().beginTransaction().add(R.id.activity_security_container, SecurityFragment.getInstance(type)).commit();
        }
        // Runs on every creation, including recreation with saved state, so the shortcut's action
        // repeats whenever the activity is rebuilt.
        handleShortcut();
    }

    @Override
    public void onOverlaySettingsRequested() {
        MarshmallowUtils.launchOverlayAuth(SecurityActivity.this);
        finish();
    }

    /**
     * Checks the entered PIN against the one loaded for the current user. Both must be non-null
     * and equal. A match resets the time-changed state and closes the screen, and anything else
     * shows an error toast and keeps the screen open.
     */
    @Override
    public void onPinRequested() {
        EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
        enterPinDialogFragment.setListener(new EnterPinDialogFragment.EnterPinFragmentListener() {
            @Override
            public void onPinEntered(final String pin) {
                Session session = Session.getInstance(SecurityActivity.this);
                LoadIO.getInstance(SecurityActivity.this).loadPin(session.getUserId(), false, new LoadContract.PinLoadedListener() {
                    @Override
                    public void onPinLoaded(String remotePin) {
                        if (remotePin != null && pin != null && remotePin.equals(pin)) {
                            TimeChangedUtils.reset(SecurityActivity.this);
                            finish();
                        } else {
                            Toast.makeText(SecurityActivity.this, R.string.activity_security_pin_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        enterPinDialogFragment.show(getFragmentManager(), EnterPinDialogFragment.TAG);
    }

    /**
     * Fetches the current time asynchronously and lets TimeChangedUtils decide from that value
     * whether the time lock can be lifted. If it can, the screen reports that the time is right
     * again and closes; if not, lock mode is switched on and the screen stays.
     */
    @Override
    public void onRecheckTime() {
        TimeIO.getTime(new TimeIO.TimeRequestCompleteListener() {

            @Override
            public void onTimeRequestComplete(long now) {

                if (TimeChangedUtils.checkIfWeShouldGetOutOfThisMode(SecurityActivity.this, now)) {
                    TimeChangedUtils.notifyTimeIsRightAgain(SecurityActivity.this);
                    Toast.makeText(SecurityActivity.this, R.string.fragment_security_recheck_ok, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TimeChangedUtils.setLockModeEnabled(SecurityActivity.this, true);
                    Toast.makeText(SecurityActivity.this, R.string.fragment_security_recheck_nok, Toast.LENGTH_LONG).show();
                }

            }

        });

    }

    /**
     * Closes the screen as soon as the condition it warns about is gone, for example when the user
     * returns from the admin settings with admin enabled. NONE and unknown request types never
     * close here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        switch (requestType) {
            case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                if (AdminDeviceHelper.isDeviceAdminEnabled(SecurityActivity.this)) {
                    finish();
                }
                break;
            case REQUEST_TYPE_STATS_DISABLED:
                if (LollipopUtils.amIRegisteredForStats(SecurityActivity.this)) {
                    finish();
                }
                break;
            case REQUEST_TYPE_TIME_CHANGED:
                // Stays open while either the time lock or the time zone lock is active and closes
                // only when both are off.
                if (!(TimeChangedUtils.isInTimeLockMode(SecurityActivity.this) || TimeChangedUtils.isInTimeZoneLockMode(SecurityActivity.this))) {
                    finish();
                }
                break;
            case REQUEST_TYPE_OVERLAY_DISABLED:
                if(MarshmallowUtils.isOverlayEnabled(SecurityActivity.this)){
                    finish();
                }
                break;
            case REQUEST_TYPE_ACCESS_DISABLED:
                if(AccessibilityUtils.isAccessibilityEnabled(SecurityActivity.this)){
                    finish();
                }
                break;
        }
    }

    /**
     * Closes only when the permission screen was launched; otherwise the explanatory dialog
     * appears over this screen.
     */
    @Override
    public void onStatsSettingsRequested() {
        if (!LollipopUtils.launchUsageStatsPermission(SecurityActivity.this)) {
            showStatsNoAccessDialog();
        } else {
            finish();
        }
    }

    /**
     * The date settings open only when there is a network connection; otherwise a dialog explains
     * that none is available and the screen stays open.
     */
    @Override
    public void onTimeSettingsRequested() {
        if (NetworkInfoUtil.checkNetworkState(this)) {
            Logger.log("Opening time settings?");
            AppUtils.openDateSettings(SecurityActivity.this);
            finish();
        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.activity_security_no_network_title);
            dlg.setMessage(getString(R.string.activity_security_no_network_message));
            dlg.setPositiveButton(android.R.string.ok, null);
            dlg.show();
        }
    }

    @Override
    public void onUninstallRequested() {
        // Time of the last wrong PIN entered for uninstall, written in the failure branch below.
        long lastFailedPinMillis = Local.loadLong(SecurityActivity.this,
                "com.belmevel.android.child.ui.activities.SecurityActivity.STORE_TIMESTAMP_LAST_PIN_CODE",
                "com.belmevel.android.child.ui.activities.SecurityActivity.KEY_TIMESTAMP_LAST_PIN_CODE");
        long fiveMinutesInMillis = 5 * DateUtils.MINUTE_IN_MILLIS;
        // Blocks uninstall for five minutes after a wrong PIN. A failure at 10:00 stores that
        // time, so a request at 10:03 finds 10:05 still ahead and gets the failure dialog, while
        // one at 10:06 goes on to the PIN dialog.
        if ((lastFailedPinMillis + fiveMinutesInMillis) > (Calendar.getInstance().getTimeInMillis())) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.activity_security_uninstall_failure_title);
            // The literal 5 fills the message and has to match the five minutes used in
            // fiveMinutesInMillis.
            dlg.setMessage(String.format(getString(R.string.activity_security_uninstall_failure_message), String.valueOf(5)));
            dlg.setPositiveButton(android.R.string.ok, null);
            dlg.show();
        } else {
            EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
            enterPinDialogFragment.setListener(new EnterPinDialogFragment.EnterPinFragmentListener() {
                @Override
                public void onPinEntered(final String pin) {
                    Session session = Session.getInstance(SecurityActivity.this);
                    LoadIO.getInstance(SecurityActivity.this).loadPin(session.getUserId(), false, new LoadContract.PinLoadedListener() {
                        @Override
                        public void onPinLoaded(String remotePin) {
                            // A match opens the uninstall dialog without finishing this screen; a
                            // mismatch stamps the current time, which starts the lockout checked
                            // above.
                            if (remotePin != null && pin != null && remotePin.equals(pin)) {
                                AnalyticsUtils.send("navigation", "security", "uninstall");
                                BelmeVelUtils.openUninstallDialog(SecurityActivity.this);
                            } else {
                                Local.saveLong(SecurityActivity.this,
                                        "com.belmevel.android.child.ui.activities.SecurityActivity.STORE_TIMESTAMP_LAST_PIN_CODE",
                                        "com.belmevel.android.child.ui.activities.SecurityActivity.KEY_TIMESTAMP_LAST_PIN_CODE",
                                        Calendar.getInstance().getTimeInMillis());
                                Toast.makeText(SecurityActivity.this, R.string.activity_security_pin_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });

            enterPinDialogFragment.show(getFragmentManager(), EnterPinDialogFragment.TAG);
        }
    }

}
