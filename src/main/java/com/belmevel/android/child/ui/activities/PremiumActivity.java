/*
 * Shows the premium offer popup as a full-screen fragment with the toolbar hidden, and logs its
 * display to analytics. Closing simply finishes it. Accepting opens PremiumInstallActivity with
 * the popup origin and then finishes, so going back from the install screen does not return to the
 * offer.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belmevel.android.child.R;
import com.belmevel.android.child.ui.fragments.PremiumFragment;
import com.belmevel.android.child.utils.AnalyticsUtils;

public class PremiumActivity extends BaseActivity implements PremiumFragment.EventListener {

    private static Intent createIntent(final Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, PremiumActivity.class);
    }

    public static void start(Context context) {
        final Intent intent = createIntent(context);
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        setToolbarVisible(false);
        disableElevation();

        // The fragment is added only on a fresh creation; after recreation the fragment manager
        // restores the one already added.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment fragment = PremiumFragment.getInstance();
            fm.beginTransaction()
                    .add(R.id.activity_premium_container, fragment)
                    .commit();
        }

        // Runs on every onCreate, so a recreation such as a rotation logs the display again.
        AnalyticsUtils.send("transformation", "become_premium_popup", "become_premium_popup");
    }

    @Override
    public void onOK() {
        PremiumInstallActivity.start(this, PremiumInstallActivity.FROM_POPUP);
        finish();
    }
}
