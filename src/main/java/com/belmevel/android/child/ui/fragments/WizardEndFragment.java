package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.belmevel.android.child.R;

/**
 * Displays the end page of the configuration wizard.
 */
public class WizardEndFragment extends WizardFragmentBase implements View.OnClickListener {

	/**
	 * Kept as fields because onClick swaps their visibility.
	 */
	private Button endButton;
	private ProgressBar progressBar;

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardEndFragment newInstance() {
		return new WizardEndFragment();
	}

	@Override
	public void onClick(View view) {

		// Switch clicked view
		switch (view.getId()) {
			case R.id.fragment_wizard_end_button:

				// Notify listener
				if (mListener != null) {
					// The button is swapped for the spinner only when a listener will receive
					// onEnd; without one, the button stays usable.
					endButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					mListener.onEnd();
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
		setContentLayout(R.layout.fragment_wizard_end);

		// Set the button interaction
		endButton = (Button) superView.findViewById(R.id.fragment_wizard_end_button);
		endButton.setOnClickListener(this);
		// Visibility is reset each time the view is created, so a recreated page shows the button
		// again rather than the spinner.
		endButton.setVisibility(View.VISIBLE);

		// Hide the activity indicator
		progressBar = (ProgressBar) superView.findViewById(R.id.fragment_wizard_end_progress);
		progressBar.setVisibility(View.GONE);

		return superView;
	}
}
