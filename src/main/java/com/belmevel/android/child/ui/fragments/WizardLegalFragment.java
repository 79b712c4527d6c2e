package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevel.android.child.R;

/**
 * Displays the legal information page of the configuration wizard.
 */
public class WizardLegalFragment extends WizardFragmentBase {

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardLegalFragment newInstance() {
		// This is a static page with no listener actions, only the layout placed in the base
		// container.
		return new WizardLegalFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Create general view structure
		View superView = super.onCreateView(inflater, container, savedInstanceState);

		// Fill container with custom view
		setContentLayout(R.layout.fragment_wizard_legal);

		// Returns the base view; the legal content is inflated inside it.
		return superView;
	}
}
