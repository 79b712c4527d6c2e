/*
 * Screen for switching web filtering on or off. The menu entry opens it only when the session is
 * online or the device is a partner, and otherwise shows a premium install screen. On creation the
 * fragment is put in a loading state, and the stored flag is loaded and shown. Each toggle the
 * fragment reports is saved through SaveIO.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.fragments.FilteringFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;
import com.belmevel.android.child.utils.PartnerUtils;
import com.belmevel.android.child.utils.WSErrorUtils;

public class FilteringActivity extends BaseActivity implements FilteringFragment.FilteringFragmentListener {
    /**
     * Kept so the load callback can update it; after recreation it is found again by tag.
     */
    private FilteringFragment fragment;

    private static Intent createIntent(final Context context) {
        return (context == null ? null : new Intent(context, FilteringActivity.class));
    }

    private void loadFilteringEnabled() {
        Session session = Session.getInstance(this);
        LoadIO.getInstance(this).loadFilteringEnabled(session.getUserId(), session.isOnline(), new LoadContract.FilteringEnabledLoadedListener() {
            @Override
            public void onFilteringEnabledLoaded(boolean enabled) {
                // Reached only from onCreate after the null check, so the fragment is set here.
                fragment.setFilteringDisplay(enabled);
            }
        });
    }

    public static void startFromMenu(final Context context) {
        if (context != null) {
            final Session session = Session.getInstance(context);
            if (session.isOnline() || PartnerUtils.isPartner(context)) {
                Intent intent = createIntent(context);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                // Taken when the session is offline and the device is not a partner.
                PremiumInstallActivity.start(context, 1);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtering);
        if (savedInstanceState == null) {
            fragment = FilteringFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_filtering_container, fragment, FilteringFragment.class.getSimpleName())
                    .commit();
        } else {
            // The tag given when adding is what makes this lookup work after recreation.
            fragment = (FilteringFragment) getSupportFragmentManager().findFragmentByTag(FilteringFragment.class.getSimpleName());
        }
        // Null only when no fragment with the tag was restored; the load is then skipped.
        if (fragment != null) {
            fragment.setLoading();
            loadFilteringEnabled();
        }
        AnalyticsUtils.send("navigation", "menu_internet", "menu_internet");
    }

    @Override
    public void onFilteringChanged(boolean enabled) {
        AnalyticsUtils.send("navigation", "menu_internet", enabled ? "activate" : "deactivate");
        Session session = Session.getInstance(this);
        // A failure is reported through WSErrorUtils; the fragment's display is not changed back.
        SaveIO.getInstance(this).saveFilteringEnabled(session.getUserId(), enabled, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                WSErrorUtils.onSaveError(FilteringActivity.this);
            }
        });
    }
}
