package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevel.android.child.R;

/**
 * Displays the welcome page of the configuration wizard.
 */
public class WizardStartFragment extends WizardFragmentBase {

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardStartFragment newInstance() {
		// No arguments are needed, because the page content comes entirely from its layout.
		return new WizardStartFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Create general view structure
		View superView = super.onCreateView(inflater, container, savedInstanceState);

		// Fill container with custom view
		setContentLayout(R.layout.fragment_wizard_start);

		// Returns the base view; the welcome content is inflated inside it.
		return superView;
	}
}
