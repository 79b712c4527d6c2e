/*
 * Sets a new PIN in two steps inside a ViewSwitcher: the PIN is typed on the first page, then
 * typed again on the second. One TextWatcher on both fields runs validatePins after every edit.
 * Once the first PIN reaches the system_pin_code_length length, the switcher moves to the confirm
 * page. When both fields are full and equal, the listener gets the PIN and the dialog closes. A
 * mismatch shows the error text and reset returns to the first page with both fields cleared. The
 * dialog has only a cancel button, so finishing depends entirely on typing.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

public class SettingsEditPinDialogFragment extends DialogFragment {
	private SettingsEditPinFragmentListener listener;
	private PinEntryView pinEntry;
	private PinEntryView confirmPinEntry;
	private ViewSwitcher switcher;
	private TextView errorView;

	public interface SettingsEditPinFragmentListener {
		public void onValidPinEntered(String pin);
	}

	public static final String TAG = SettingsEditPinDialogFragment.class.getSimpleName();

	/**
	 * Runs on every change to either field, and picks its step from the two lengths alone.
	 */
	private void validatePins() {
		String pin = pinEntry.getText().toString();
		String confirmPin = confirmPinEntry.getText().toString();

		if (pin == null || confirmPin == null) {
			return;
		}

		int pinLength = getResources().getInteger(R.integer.system_pin_code_length);

		// Both fields are full, so the keyboard is hidden whether or not they match.
		if (pin.length() == pinLength && confirmPin.length() == pinLength) {
			if (pin.equals(confirmPin)) {
				if (listener != null) {
					listener.onValidPinEntered(pin);
					// The dialog closes only when a listener is set; with none, it stays open with
					// both fields full.
					getDialog().dismiss();
				}
			} else {
				errorView.setVisibility(View.VISIBLE);
				// The error text stays visible until a branch below hides it, which happens once
				// the first digit of a new PIN is typed.
				reset();
			}
			
			if (getActivity() != null) {
				InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(confirmPinEntry.getWindowToken(), 0);
			}
		} else if (pin.length() == pinLength) {
			// Edits in the confirm field also land here while the first PIN is full. Checking the
			// page avoids advancing twice.
			if (switcher.getCurrentView().getId() == R.id.dialog_fragment_settings_pin_pin) {
				switcher.showNext();
				// Clears leftover digits from an earlier attempt so they cannot count toward the
				// new confirmation.
				confirmPinEntry.clearText();
			}

			errorView.setVisibility(View.GONE);
		} else if (pin.length() != 0) {
			errorView.setVisibility(View.GONE);
		}
	}

	public static SettingsEditPinDialogFragment newInstance() {
		return new SettingsEditPinDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_settings_pin_title)
			.setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});

		@SuppressLint("InflateParams") View view =
			getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_settings_pin, null);

		// Only onTextChanged does any work. The same watcher instance serves both fields.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				validatePins();
			}
		};

		switcher = (ViewSwitcher)view.findViewById(R.id.dialog_fragment_settings_pin_switcher);

		pinEntry = (PinEntryView)view.findViewById(R.id.dialog_settings_pin);
		pinEntry.addTextChangedListener(watcher);

		confirmPinEntry = (PinEntryView)view.findViewById(R.id.dialog_settings_pin_confirm);
		confirmPinEntry.addTextChangedListener(watcher);

		errorView = (TextView)view.findViewById(R.id.dialog_fragment_settings_pin_error);
		// The error text starts hidden and appears only after a mismatch.
		errorView.setVisibility(View.GONE);

		builder.setView(view);

		return builder.create();
	}

	public void reset() {
		// Goes back to the first page only when the confirm page is showing. The null checks let
		// reset be called before the dialog has been built.
		if (switcher != null && switcher.getCurrentView().getId() == R.id.dialog_fragment_settings_pin_confirm) {
			switcher.showPrevious();
		}

		if (pinEntry != null && confirmPinEntry != null) {
			pinEntry.clearText();
			confirmPinEntry.clearText();
		}
	}

	public void setListener(SettingsEditPinFragmentListener listener) {
		this.listener = listener;
	}
}
