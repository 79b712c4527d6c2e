/*
 * Pager adapter for the setup wizard that maps page indices to wizard fragment types. It creates
 * each fragment on its first request and caches it in an array sized to the page count. The page
 * indices depend on the Android version. On Marshmallow and later an overlay page sits at index 4
 * and the pin, mail and end pages move up by one, giving 8 pages. Otherwise the overlay index is
 * -1 and there are 7 pages.
 */
package com.belmevel.android.child.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.belmevel.android.child.ui.fragments.WizardAdminFragment;
import com.belmevel.android.child.ui.fragments.WizardAppDetectFragment;
import com.belmevel.android.child.ui.fragments.WizardEndFragment;
import com.belmevel.android.child.ui.fragments.WizardFragmentBase;
import com.belmevel.android.child.ui.fragments.WizardLegalFragment;
import com.belmevel.android.child.ui.fragments.WizardMailFragment;
import com.belmevel.android.child.ui.fragments.WizardOverlayFragment;
import com.belmevel.android.child.ui.fragments.WizardPinFragment;
import com.belmevel.android.child.ui.fragments.WizardStartFragment;

public class WizardFragmentPagerAdapter extends FragmentPagerAdapter {
	
	public static final int WIZARD_FRAGMENT_START = 0;
	public static final int WIZARD_FRAGMENT_LEGAL = 1;
	public static final int WIZARD_FRAGMENT_ADMIN = 2;
	public static final int WIZARD_FRAGMENT_APP_DETECT = 3;
	
	// The overlay page only exists on Marshmallow and later, shifting the following pages by one
	public static final int WIZARD_FRAGMENT_COUNT = (MarshmallowUtils.isMarshmallow() ? 8 : 7);
	/**
	 * -1 never equals an index that getItem can look up, so the overlay branch is unreachable
	 * before Marshmallow.
	 */
	public static final int WIZARD_FRAGMENT_OVERLAY = (MarshmallowUtils.isMarshmallow() ? 4 : -1);
	public static final int WIZARD_FRAGMENT_PIN = (MarshmallowUtils.isMarshmallow() ? 5 : 4);
	public static final int WIZARD_FRAGMENT_MAIL = (MarshmallowUtils.isMarshmallow() ? 6 : 5);
	public static final int WIZARD_FRAGMENT_END = (MarshmallowUtils.isMarshmallow() ? 7 : 6);
	
	/**
	 * One cached page per index; a slot is filled on the first getItem call for that index and the
	 * same instance is returned afterwards.
	 */
	private WizardFragmentBase[] fragments;

	public WizardFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments = new WizardFragmentBase[WIZARD_FRAGMENT_COUNT];
	}

	@Override
	public int getCount() {
		return WIZARD_FRAGMENT_COUNT;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment result;
		// The array lookup runs before the branch chain, so a position outside 0 to
		// WIZARD_FRAGMENT_COUNT - 1 throws ArrayIndexOutOfBoundsException instead of reaching the
		// null fallback.
		WizardFragmentBase currentFragment = fragments[position];
		if(position == WIZARD_FRAGMENT_START) {
			// Every branch compares against the version-dependent constants, so position 4 yields
			// the overlay fragment on Marshmallow and the pin fragment before it.
			result = (currentFragment == null ? fragments[position] = WizardStartFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_LEGAL == position) {
			result = (currentFragment == null ? fragments[position] = WizardLegalFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_APP_DETECT == position) {
			result = (currentFragment == null ? fragments[position] = WizardAppDetectFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_OVERLAY == position) {
			result = (currentFragment == null ? fragments[position] = WizardOverlayFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_ADMIN == position) {
			result = (currentFragment == null ? fragments[position] = WizardAdminFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_PIN == position) {
			result = (currentFragment == null ? fragments[position] = WizardPinFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_MAIL == position) {
			result = (currentFragment == null ? fragments[position] = WizardMailFragment.newInstance() : currentFragment);
		}
		else if(WIZARD_FRAGMENT_END == position) {
			result = (currentFragment == null ? fragments[position] = WizardEndFragment.newInstance() : currentFragment);
		}
		else {
			result = null;
		}
		return result;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The title is only the index as text, for example "3" for the app detection page.
		return String.valueOf(position);
	}

}
