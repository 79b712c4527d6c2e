package com.belmevel.android.child.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.belmevel.android.child.R;

/**
 * Displays the PIN creation page of the configuration wizard.
 */
public class WizardPinFragment extends WizardFragmentBase {

	private PinEntryView pinEntry;
	private PinEntryView pinConfirmEntry;
	private TextView errorMessage;
	private ViewSwitcher switcher;

	/**
	 * Creates a new instance of this fragment.
	 * @return a new instance
	 */
	public static WizardPinFragment newInstance() {
		return new WizardPinFragment();
	}

	/**
	 * Compares the current PIN entries and displays an error message if necessary.
	 */
	private void checkPins() {

		// Get current entries
		String newPin = pinEntry.getText().toString();
		// Both fields share one watcher, so this runs after an edit in either of them.
		String newPinConfirmed = pinConfirmEntry.getText().toString();
		// Stays null unless both entries are complete and equal; in every other case the listener
		// is told there is no valid PIN yet.
		String returnedPin = null;

		// Check for valid state
		if (newPin != null && newPinConfirmed != null) {

			// Get PIN length
			int pinLength = getResources().getInteger(R.integer.system_pin_code_length);

			// With a length of 4, "1234" and "1234" yield a PIN, while "1234" and "1243" show the
			// error and clear both fields.
			if (newPin.length() == pinLength && newPinConfirmed.length() == pinLength) {

				// Compare both fields
				if (newPin.equals(newPinConfirmed)) {
					errorMessage.setVisibility(View.GONE);
					returnedPin = newPin;
				} else {
					errorMessage.setVisibility(View.VISIBLE);
					// The empty-entry case below does not hide the error, so the message stays
					// visible after both fields are cleared.
					reset();
				}

				// Hide the keyboard
				if (this.getActivity() != null) {
					InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden once both entries are complete, whether or not they
					// matched.
					inputManager.hideSoftInputFromWindow(pinConfirmEntry.getWindowToken(), 0);
				}

			} else if (newPin.length() == pinLength) {

				// Jump to confirmation field
				if (switcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin) {
					// Advances only from the first view, so later edits do not switch again; the
					// confirmation field is emptied so it starts fresh.
					switcher.showNext();
					pinConfirmEntry.clearText();
				}

				// To be sure the error message is gone
				errorMessage.setVisibility(View.GONE);
			} else if (newPin.length() != 0) {

				// To be sure the error message is gone
				errorMessage.setVisibility(View.GONE);
			}

			// Notify listener
			if (mListener != null) {
				// Called on every check, so any edit that breaks the match withdraws a previously
				// sent PIN by sending null.
				mListener.onNewPinReceived(returnedPin);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Create general view structure
		View superView = super.onCreateView(inflater, container, savedInstanceState);

		// Fill container with custom view
		setContentLayout(R.layout.fragment_wizard_pin);

		// Set up variables
		errorMessage = (TextView) superView.findViewById(R.id.fragment_wizard_pin_error_message);
		errorMessage.setVisibility(View.GONE);
		switcher = (ViewSwitcher) superView.findViewById(R.id.fragment_wizard_pin_switcher);

		// Set up the watcher
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Not needed
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Check both for length
				checkPins();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Not needed
			}
		};

		pinEntry = (PinEntryView) superView.findViewById(R.id.fragment_wizard_pin_entry);
		// With the same watcher on both fields, any change re-evaluates the pair.
		pinEntry.addTextChangedListener(watcher);

		pinConfirmEntry = (PinEntryView) superView.findViewById(R.id.fragment_wizard_pin_entry_confirm);
		pinConfirmEntry.addTextChangedListener(watcher);

		return superView;
	}

	/**
	 * Resets the pin entries.
	 * Must be called on visibility changes.
	 */
	public void reset() {

		// Reset visibility
		if (switcher != null && switcher.getCurrentView().getId() == R.id.fragment_wizard_pin_switcher_pin_confirm) {
			// Returns to the first entry view so the flow restarts at the PIN field.
			switcher.showPrevious();
		}

		// Clear entries
		if (pinEntry != null && pinConfirmEntry != null) {
			pinEntry.clearText();
			pinConfirmEntry.clearText();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView, which is why reset checks its views for null.
		if (isVisibleToUser) {

			// Reset if becoming visible
			reset();
		}
	}
}
