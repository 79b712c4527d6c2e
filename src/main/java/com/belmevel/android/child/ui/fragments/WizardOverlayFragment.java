package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belmevel.android.child.R;

/**
 * Displays the overlay permissions setup page of the configuration wizard.
 */
public class WizardOverlayFragment extends WizardFragmentBase implements View.OnClickListener {

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardOverlayFragment newInstance() {
		// No arguments are needed, because the page content comes entirely from its layout.
		return new WizardOverlayFragment();
	}

	@Override
	public void onClick(View view) {

		// Switch clicked view
		switch (view.getId()) {
			case R.id.fragment_wizard_overlay_setting:

				// Request overlay settings from container
				if (mListener != null) {
					// The container opens the system screen; without an attached listener the
					// click does nothing.
					mListener.openOverlaySetting();
				}
				break;
			default:
				// Not relevant click
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Create general view structure
		View superView = super.onCreateView(inflater, container, savedInstanceState);

		// Fill container with custom view
		setContentLayout(R.layout.fragment_wizard_overlay);

		// Set the button interaction
		Button settingBtn = (Button) superView.findViewById(R.id.fragment_wizard_overlay_setting);
		// The button belongs to the content inflated by setContentLayout, so this lookup must come
		// after that call.
		settingBtn.setOnClickListener(this);

		return superView;
	}
}
