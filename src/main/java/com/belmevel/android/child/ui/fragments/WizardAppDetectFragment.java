package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belmevel.android.child.R;

/**
 * Displays the app detection setup page of the configuration wizard.
 */
public class WizardAppDetectFragment extends WizardFragmentBase implements View.OnClickListener {

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardAppDetectFragment newInstance() {
		return new WizardAppDetectFragment();
	}

	@Override
	public void onClick(View view) {

		// Switch clicked view
		switch (view.getId()) {
			case R.id.fragment_wizard_app_detect_setting:

				// Request app detect settings from container
				if (mListener != null) {
					// The container opens the system screen; without an attached listener the
					// click does nothing.
					mListener.openAppDetectSetting();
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
		setContentLayout(R.layout.fragment_wizard_app_detect);

		// Set the text
		TextView text = (TextView) superView.findViewById(R.id.fragment_wizard_app_detect_text);
		// The text and the button label are set in code and override whatever the layout defines.
		text.setText(R.string.fragment_wizard_app_detect_stats_text);

		// Set the button interaction
		Button settingBtn = (Button) superView.findViewById(R.id.fragment_wizard_app_detect_setting);
		settingBtn.setText(R.string.fragment_wizard_app_detect_stats_button);
		// The button belongs to the content inflated by setContentLayout, so this must run after
		// that call.
		settingBtn.setOnClickListener(this);

		return superView;
	}
}
