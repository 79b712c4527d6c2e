/*
 * Hosts the settings screen and carries out what its fragment asks for: switching the service and
 * new-app permission in the session, copying the user id to the clipboard, editing the email and
 * PIN, and opening the overlay permission or uninstall. onCreate starts loading the email
 * asynchronously into the email field, which the email dialog later uses as its starting value.
 * Edits are saved through SaveIO with the session's user id and online flag, and save errors are
 * passed to WSErrorUtils.
 */
package com.belmevel.android.child.ui.activities;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditEmailDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.fragments.SettingsFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.BelmeVelUtils;
import com.belmevel.android.child.utils.WSErrorUtils;

public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsFragmentListener {

    /**
     * Filled by the load in onCreate and by each valid edit; it stays null until the load calls
     * back, so an email dialog opened before then receives null.
     */
    private String email;

    /**
     * Returns null for a null context, which makes both start methods do nothing.
     */
    private static Intent createIntent(Context context) {
        return context == null ? null : new Intent(context, SettingsActivity.class);
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * CLEAR_TOP brings an existing settings screen in the task to the front and removes the
     * activities above it, instead of stacking another one.
     */
    public static void startFromMenu(Context context) {
        Intent intent = createIntent(context);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onAllowNewApps(boolean isChecked) {
        // Uses the same activate and deactivate labels as onEnableService, so analytics cannot
        // tell the two switches apart.
        AnalyticsUtils.send("navigation", "menu_settings", isChecked ? "activate" : "deactivate");
        Session.getInstance(this).setNewAppsAllowed(isChecked);
    }

    @Override
    public void onClipboardCopy() {
        //COPY TO CLIPBOARD
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The copied text is the session's user id, under a label taken from a string resource.
        ClipData clip = ClipData.newPlainText(getString(R.string.fragment_settings_confid_clipboard), Session.getInstance(this).getUserId());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, R.string.fragment_settings_confid_copied, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        final Session session = Session.getInstance(this);
        // The online flag is passed to the load; the result only updates the field and is never
        // pushed to the fragment.
        LoadIO.getInstance(this).loadEmail(session.getUserId(), session.isOnline(), new LoadContract.EmailLoadedListener() {

            @Override
            public void onEmailLoaded(String loadedEmail) {
                email = loadedEmail;
            }

        });

        if (savedInstanceState == null) {
            // Skipped on recreation because the fragment manager restores the fragment; the
            // initial switch states come from the session.
            getFragmentManager().beginTransaction().add(R.id.activity_settings_container, SettingsFragment.newInstance(session.shouldRun(), session.areNewAppsAllowed())).commit();
        }

        AnalyticsUtils.send("navigation", "menu_settings", "menu_settings");

    }

    @Override
    public void onEmailRequested() {
        AnalyticsUtils.send("navigation", "menu_settings", "email");
        SettingsEditEmailDialogFragment settingsEditDialogFragment = SettingsEditEmailDialogFragment.newInstance(email);
        settingsEditDialogFragment.show(getFragmentManager(), SettingsEditEmailDialogFragment.TAG);
        settingsEditDialogFragment.setListener(new SettingsEditEmailDialogFragment.SettingsEditEmailFragmentListener() {

            @Override
            public void onValidEmailEntered(String email) {
                // Stored before saving, so a later dialog opens with the new value even if the
                // save reports an error.
                SettingsActivity.this.email = email;
                Session session = Session.getInstance(SettingsActivity.this);
                SaveIO.getInstance(SettingsActivity.this).saveEmail(session.getUserId(), SettingsActivity.this.email, session.isOnline(), new SaveContract.OnSaveCompleteListener() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        WSErrorUtils.onSaveError(SettingsActivity.this);
                    }

                });

                // Offline sessions also keep the email through InitIO, in addition to the save
                // call above.
                if (!session.isOnline()) {
                    InitIO.getInstance(SettingsActivity.this).saveFreeEmailToInstall(SettingsActivity.this.email);
                }
            }

        });

    }

    @Override
    public void onEnableService(boolean isChecked) {
        AnalyticsUtils.send("navigation", "menu_settings", isChecked ? "activate" : "deactivate");
        Session.getInstance(this).setShouldRun(isChecked);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onOverlayRequested() {
        MarshmallowUtils.launchOverlayAuth(this);
    }

    @Override
    public void onPinRequested() {
        AnalyticsUtils.send("navigation", "menu_settings", "code_pin");
        SettingsEditPinDialogFragment settingsEditDialogFragment = SettingsEditPinDialogFragment.newInstance();
        settingsEditDialogFragment.show(getFragmentManager(), SettingsEditPinDialogFragment.TAG);
        settingsEditDialogFragment.setListener(new SettingsEditPinDialogFragment.SettingsEditPinFragmentListener() {

            @Override
            public void onValidPinEntered(String pin) {
                // The PIN is saved for the current user in the same way as the email; success
                // needs no action and failures go to the shared error handler.
                Session session = Session.getInstance(SettingsActivity.this);
                SaveIO.getInstance(SettingsActivity.this).savePin(session.getUserId(), pin, session.isOnline(), new SaveContract.OnSaveCompleteListener() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        WSErrorUtils.onSaveError(SettingsActivity.this);
                    }

                });
            }

        });

    }

    /**
     * Opens the uninstall dialog directly, with no PIN check or lockout here.
     */
    @Override
    public void onUninstallRequested() {
        AnalyticsUtils.send("navigation", "menu_settings", "uninstall");
        BelmeVelUtils.openUninstallDialog(this);
    }

}
