/*
 * Supplies the two planning pages and manages their fragments directly. instantiateItem adds the
 * fragment from getItem to the container, and destroyItem removes it and empties its cache slot.
 * getItem builds a fragment only when that slot is empty. The planning given to setPlanning is
 * stored, pushed to cached fragments and applied to fragments created later.
 */
package com.quavomex.android.lib.parentalcontrol.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.android.arsnova.utils.stats.Slots;
import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragment;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningFragmentBase;
import com.quavomex.android.lib.parentalcontrol.ui.fragments.PlanningSimpleFragment;

/**
 * Two pages, classic at 0 and advanced at 1. Each fragment is cached in fragments until its page is
 * destroyed, so that a later setPlanning can reach it.
 */
public class PlanningFragmentPagerAdapter extends FragmentPagerAdapter {
    public static final int PLANNING_CLASSIC_POSITION = 0;
    public static final int PLANNING_ADVANCED_POSITION = 1;

    private int[] pageTitleIds = new int[]{
            R.string.adapter_planning_classic_title,
            R.string.adapter_planning_advanced_title
    };

    private Context context;
    private FragmentManager fragmentManager;
    private Slots planning;
    private PlanningFragmentBase[] fragments;

    public PlanningFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        fragmentManager = fm;
        // One cache slot per title keeps the cache and getCount the same size.
        fragments = new PlanningFragmentBase[pageTitleIds.length];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Does not call super. The fragment is removed in a transaction of its own, and clearing
        // the slot makes the next getItem build a fresh fragment.
        if (position >= 0 && position < fragments.length) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragments[position]);
            ft.commit();

            fragments[position] = null;
        }
    }

    @Override
    public int getCount() {
        return pageTitleIds == null ? 0 : pageTitleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be 0 or 1; any other value fails at this array read, before the switch.
        PlanningFragmentBase fragment = fragments[position];

        switch (position) {
            case PLANNING_CLASSIC_POSITION:
                if (fragment == null) {
                    fragment = PlanningSimpleFragment.newInstance();

                    // A fragment built after setPlanning still gets the stored planning here.
                    if (planning != null) {
                        fragment.setPlanning(planning);
                    }

                    fragments[position] = fragment;
                }
                break;

            case PLANNING_ADVANCED_POSITION:
                if (fragment == null) {
                    fragment = PlanningFragment.newInstance();

                    if (planning != null) {
                        fragment.setPlanning(planning);
                    }

                    fragments[position] = fragment;
                }
                break;

            default:
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for a position with no title.
        return (context != null && pageTitleIds != null && position >= 0 && position < pageTitleIds.length) ? context.getString(pageTitleIds[position]) : null;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Adds the fragment into the container by its id, in a transaction of its own.
        ft.add(container.getId(), fragment);
        ft.commit();
        return fragment;
    }

    public void setPlanning(Slots planning) {
        this.planning = planning;

        // A null planning is stored but not pushed. Cached fragments keep the planning they
        // already had, while fragments built later get none.
        if (this.planning != null && fragments != null && fragments.length > 0) {
            for (PlanningFragmentBase fragment : fragments) {
                if (fragment != null) {
                    fragment.setPlanning(this.planning);
                }
            }
        }
    }
}
