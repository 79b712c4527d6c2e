/*
 * An OK/Cancel dialog around one text field. The field starts with the email given to newInstance;
 * OK trims and checks the entry and passes a valid one to the listener set with setListener. The
 * fragment is retained across configuration changes, which keeps the email and listener fields
 * that are not saved in a bundle.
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
import android.widget.EditText;
import android.widget.Toast;

import com.android.arsnova.utils.network.URLUtils;
import com.quavomex.android.lib.parentalcontrol.R;

/**
 * Edits the parent's email, starting from the current one. Only a valid address reaches the
 * listener; any other shows a toast and the dialog closes.
 */
public class SettingsEditEmailDialogFragment extends DialogFragment {
	private String email;
	private EditText emailEntry;
	private SettingsEditEmailFragmentListener listener;

	public interface SettingsEditEmailFragmentListener {
		public void onValidEmailEntered(String email);
	}

	public static final String TAG = SettingsEditEmailDialogFragment.class.getSimpleName();

	public static SettingsEditEmailDialogFragment newInstance(String email) {
		SettingsEditEmailDialogFragment fragment = new SettingsEditEmailDialogFragment();
		fragment.email = email;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retention keeps email and listener, which are set outside the arguments bundle; a
		// fragment recreated without it would show an empty field and have no listener.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_settings_email_title)
			.setPositiveButton(android.R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Trimmed first, so spaces around the address never make it fail and never
					// reach the listener.
					String newEmail = emailEntry.getText().toString().trim();

					if (!URLUtils.isValidEmail(newEmail)) {
						// The activity may be gone when the click arrives; the error toast is then
						// skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.dialog_settings_email_error, Toast.LENGTH_LONG).show();
						}
					} else if (listener != null) {
						listener.onValidEmailEntered(newEmail);
					}
				}
			}).setNegativeButton(android.R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

		// Inflated with no parent because the dialog provides the parent once the view is set.
		@SuppressLint("InflateParams") View view =
			getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_settings_email, null);

		emailEntry = (EditText)view.findViewById(R.id.dialog_settings_email);
		emailEntry.setText(email);

		builder.setView(view);

		return builder.create();
	}

	public void setListener(SettingsEditEmailFragmentListener listener) {
		this.listener = listener;
	}
}
