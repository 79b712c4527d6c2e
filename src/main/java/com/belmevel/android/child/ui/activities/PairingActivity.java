/*
 * Hosts PairingFragment in activity_pairing_container, and finishes when any view that uses it as
 * a click listener is clicked.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belmevel.android.child.R;
import com.belmevel.android.child.ui.fragments.PairingFragment;

public class PairingActivity extends BaseActivity implements View.OnClickListener, PairingFragment.PairingFragmentListener {

    public static void start(final Context context) {
        if (context == null) return;

        final Intent intent = new Intent(context, PairingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        // Closing returns to whichever screen started pairing; MainActivity starts it from the
        // add-parent item.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);

        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentById(R.id.activity_pairing_container);
        // When the FragmentManager has already restored a fragment into the container after
        // recreation, onCreate returns here so that no second PairingFragment is added.
        if (fragment != null) return;

        final Fragment f = PairingFragment.newInstance();
        fm.beginTransaction().add(R.id.activity_pairing_container, f).commit();
    }
}
