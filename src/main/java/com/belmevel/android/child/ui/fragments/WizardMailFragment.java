package com.belmevel.android.child.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmevel.android.child.R;

/**
 * Displays the e-mail entry page of the configuration wizard.
 */
public class WizardMailFragment extends WizardFragmentBase {

	private EditText emailField;

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardMailFragment newInstance() {
		return new WizardMailFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Create general view structure
		View superView = super.onCreateView(inflater, container, savedInstanceState);

		// Fill container with custom view
		setContentLayout(R.layout.fragment_wizard_mail);

		// Set listener to text changes
		emailField = (EditText) superView.findViewById(R.id.fragment_wizard_mail_email);
		// Attached after setContentLayout, because the field is part of the inflated content.
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Not needed
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Not needed
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Notify listener
				String newEmail = emailField.getText().toString();
				// Sent on every edit, so the listener receives partial and empty addresses as they
				// are typed; no validation happens here.
				if (mListener != null) {
					mListener.onEmailEntered(newEmail);
				}
			}
		});

		return superView;
	}
}
