/*
 * Shows the premium install screen and remembers which of the four FROM_ origins opened it, so
 * that each analytics event is labeled by origin. The origin is read from the intent on a fresh
 * creation and from the saved state after recreation. onCreate, onContinue and onShare each map it
 * to event names. Continuing logs the event, opens PairingActivity and finishes, while sharing
 * logs the event and then calls share().
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belmevel.android.child.R;
import com.belmevel.android.child.ui.fragments.PremiumInstallFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;

public class PremiumInstallActivity extends BaseActivity implements PremiumInstallFragment.EventListener {

    private static final String EXTRA_FROM_WHERE ="com.belmevel.android.child.ui.activities.PremiumInstallActivity.EXTRA_FROM_WHERE";
    /**
     * Origin codes passed through EXTRA_FROM_WHERE; each one selects its own analytics labels in
     * the switches below.
     */
    public static final int FROM_POPUP = 0;
    public static final int FROM_FILTERING = 1;
    public static final int FROM_GEOLOC = 2;
    public static final int FROM_REMOTE = 3;

    /**
     * Origin code; it holds FROM_POPUP (0) both by field default and when the extra or saved value
     * is absent.
     */
    private int fromWhere;

    /**
     * The origin travels as an int extra and is read back in onCreate.
     */
    public static void start(Context context, int fromWhere) {
        final Intent intent = new Intent(context, PremiumInstallActivity.class);
        intent.putExtra(EXTRA_FROM_WHERE, fromWhere);
        context.startActivity(intent);
    }

    @Override
    public void onContinue() {
        // A code outside the four constants matches no case, so nothing is logged, but
        // PairingActivity still opens.
        switch (fromWhere) {
            case FROM_POPUP:
                AnalyticsUtils.send("transformation", "become_premium_home", "next_home");
                break;
            case FROM_FILTERING:
                AnalyticsUtils.send("transformation", "become_premium_filtering", "next_menu");
                break;
            case FROM_GEOLOC:
                AnalyticsUtils.send("transformation", "become_premium_geoloc", "next_menu");
                break;
            case FROM_REMOTE:
                AnalyticsUtils.send("transformation", "become_premium_remote", "next_menu");
                break;
        }
        // Finishing after the launch means going back from pairing skips this screen.
        PairingActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_install);
        disableElevation();

        // Fresh creation: the origin comes from the intent, defaulting to FROM_POPUP when the
        // extra is missing, and the fragment is added once.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, FROM_POPUP);
            }
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment fragment = PremiumInstallFragment.getInstance();
            fm.beginTransaction()
                    .add(R.id.activity_premium_install_container, fragment)
                    .commit();
        } else {
            // After recreation the origin comes from onSaveInstanceState; the default 0 equals
            // FROM_POPUP.
            fromWhere = savedInstanceState.getInt(EXTRA_FROM_WHERE, 0);
        }
        // Logs the display on every onCreate, so a recreation logs it again.
        switch (fromWhere) {
            case FROM_POPUP:
                AnalyticsUtils.send("transformation", "become_premium_home", "become_premium_home");
                break;
            case FROM_FILTERING:
                AnalyticsUtils.send("transformation", "become_premium_filtering", "become_premium_filtering");
                break;
            case FROM_GEOLOC:
                AnalyticsUtils.send("transformation", "become_premium_geoloc", "become_premium_geoloc");
                break;
            case FROM_REMOTE:
                AnalyticsUtils.send("transformation", "become_premium_remote", "become_premium_remote");
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Stored before calling super, so the origin survives recreation and is read back in the
        // else branch of onCreate.
        outState.putInt(EXTRA_FROM_WHERE, fromWhere);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onShare() {
        // Same origin mapping with receive_link labels; an unknown code logs nothing, but share()
        // still runs.
        switch (fromWhere) {
            case FROM_POPUP:
                AnalyticsUtils.send("transformation", "become_premium_home", "receive_link_home");
                break;
            case FROM_FILTERING:
                AnalyticsUtils.send("transformation", "become_premium_filtering", "receive_link_filtering");
                break;
            case FROM_GEOLOC:
                AnalyticsUtils.send("transformation", "become_premium_geoloc", "receive_link_geoloc");
                break;
            case FROM_REMOTE:
                AnalyticsUtils.send("transformation", "become_premium_remote", "receive_link_remote");
                break;
        }
        share();
    }
}
