/*
 * Asks for a PIN in an alert dialog and, on OK, passes it to the listener only when its length
 * equals the system_pin_code_length integer resource. A PIN of any other length shows an error
 * toast instead. The listener arrives through setListener, not through arguments, and
 * setRetainInstance keeps the fragment instance when the activity is recreated.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;

public class EnterPinDialogFragment extends DialogFragment {
	private EnterPinFragmentListener listener;
	private PinEntryView pinEntryView;

	public interface EnterPinFragmentListener {
		public void onPinEntered(String pin);
	}

	public static final String TAG = EnterPinDialogFragment.class.getSimpleName();

	public static EnterPinDialogFragment newInstance() {
		return new EnterPinDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;

		// With no attached activity no dialog is built, and null is returned.
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_enter_pin_title)
				.setPositiveButton(android.R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pinEntryView is assigned below, when the layout is inflated. This
						// handler runs only later, on a button click.
						String pin = pinEntryView.getText().toString();
						
						// On a wrong length the dialog still closes after the toast, since
						// AlertDialog buttons dismiss it by default.
						if (pin == null || pin.length() != getResources().getInteger(R.integer.system_pin_code_length)) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.dialog_enter_pin_error, Toast.LENGTH_LONG).show();
							}
						} else if (listener != null) {
							listener.onPinEntered(pin);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

			if (getActivity() != null) {
				@SuppressLint("InflateParams") View view =
					getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_enter_pin, null);
				pinEntryView = (PinEntryView)view.findViewById(R.id.dialog_enter_pin);
				builder.setView(view);
			}

			dialog = builder.create();
		}

		return dialog;
	}

	public void setListener(EnterPinFragmentListener listener) {
		this.listener = listener;
	}
}
