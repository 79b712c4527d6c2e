/*
 * Edits one day of the planning. The full Slots and the chosen SlotItem arrive as strings and are
 * rebuilt, the title shows the day's localized name, and a PlanningDayFragment hosts the editing
 * for that day. Each change reported by the fragment replaces that day's entry in the full
 * planning, and the whole planning is saved through SaveIO. Both objects are written back as
 * strings to the instance state, so a recreated activity resumes with the latest edits rather than
 * the launch extras.
 */
package com.belmevel.android.child.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.arsnova.utils.info.TimeUtil;
import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.SaveIO;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningDayFragment;
import com.quavomex.android.lib.parentalcontrol.utils.SlotItemUtils;
import com.quavomex.android.lib.parentalcontrol.utils.SlotUtils;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.WSErrorUtils;

import java.util.Map;

public class PlanningDayActivity extends BaseActivity implements View.OnClickListener, PlanningDayFragment.PlanningDayFragmentListener {

    private static final String EXTRA_SLOT = "com.belmevel.android.child.ui.activities.PlanningDayActivity.EXTRA_SLOT";
    private static final String EXTRA_SLOT_ITEM = "com.belmevel.android.child.ui.activities.PlanningDayActivity.EXTRA_SLOT_ITEM";

    private SlotItem slotItem;
    private Slots slots;

    /**
     * Both objects travel as strings in the intent, and nothing happens for a null context; the
     * launch uses startActivity, so the caller refreshes through its own reload.
     */
    public static void startForResult(final Context context, final SlotItem slotItem, final Slots slots) {
        if (context == null) {
            return;
        }

        final Intent intent = new Intent(context, PlanningDayActivity.class);
        intent.putExtra(EXTRA_SLOT, SlotUtils.toString(slots));
        intent.putExtra(EXTRA_SLOT_ITEM, SlotItemUtils.toString(slotItem));

        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Any view using this listener closes the screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_planning_day);

        String day;

        // Saved state takes priority over the intent because it holds the day as last edited
        // before recreation.
        if (savedInstanceState != null) {
            slotItem = SlotItemUtils.fromString(savedInstanceState.getString(EXTRA_SLOT_ITEM));
            slots = SlotUtils.fromString(savedInstanceState.getString(EXTRA_SLOT));
        } else {
            slotItem = SlotItemUtils.fromString(getIntent().getStringExtra(EXTRA_SLOT_ITEM));
            slots = SlotUtils.fromString(getIntent().getStringExtra(EXTRA_SLOT));
        }

        // The slot's day number becomes a localized day name that fills the title's format string.
        day = TimeUtil.getDayStringLocalizedFromInt(SlotItemUtils.getDayFromSlot(slotItem));

        setTitle(String.format(getString(R.string.fragment_planning_day_title), day));

        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.activity_planning_day_container);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty, which avoids duplicates.
        if (fragment == null) {
            fragment = PlanningDayFragment.newInstance(slotItem);
            fm.beginTransaction()
                    .add(R.id.activity_planning_day_container, fragment)
                    .commit();
        }

    }

    @Override
    public void onPlanningDayModified(SlotItem slotItem) {
        this.slotItem = slotItem;
        // Without the full planning there is nothing to merge into, so the edit is kept only in
        // slotItem and is not saved.
        if (slots != null) {
            Map<String, SlotItem> items = slots.getSlotsItems();
            // Keyed by day id, so the edited day replaces that day's existing entry, or is added
            // if no entry had that id.
            items.put(this.slotItem.getDayId(), this.slotItem);
            slots.setSlotsItems(items);

            final Session session = Session.getInstance(this);
            // The whole planning is saved, not only the day; failures go to WSErrorUtils and
            // success needs no action.
            SaveIO.getInstance(this).savePlanning(session.getUserId(), slots, session.isOnline(), new SaveContract.OnSaveCompleteListener() {
                @Override
                public void onError() {
                    WSErrorUtils.onSaveError(PlanningDayActivity.this);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys as the intent extras, so onCreate reads either source in the
        // same way.
        outState.putString(EXTRA_SLOT_ITEM, SlotItemUtils.toString(slotItem));
        outState.putString(EXTRA_SLOT, SlotUtils.toString(slots));
        super.onSaveInstanceState(outState);
    }
}
