/*
 * Gives planning screens a common contract: a listener taken from the host activity on attach and
 * cleared on detach, plus a setPlanning method through which a planning is pushed in.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.arsnova.utils.stats.SlotItem;
import com.android.arsnova.utils.stats.Slots;

public abstract class PlanningFragmentBase extends Fragment {

    protected PlanningFragmentListener mPlanningListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener fails at attach with a message
            // naming it.
            mPlanningListener = (PlanningFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PlanningFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so every subclass callback checks the listener for null before using it.
        mPlanningListener = null;
    }

    public interface PlanningFragmentListener {

        void onPlanningChanged(Slots slots);

        void onDayClick(SlotItem day, Slots global);

        void onEssentialAppsRequested();

    }

    public abstract void setPlanning(Slots planning);

}
