/*
 * Offers to share an invitation text by email, SMS or any app that accepts plain text, in a dialog
 * whose buttons all route to onClick. newInstance stores the app type and request code in fields,
 * and the subject, text and all three intents are built from them on demand. onCreateDialog hides
 * the mail and SMS buttons when no installed app can handle those intents. A click first tells the
 * optional OnShareListener, then starts the chosen intent through the host activity with
 * requestCode, so the result reaches the activity rather than this fragment.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.R;

import java.util.Locale;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Only these two values are kept; setAppTypeAndRequestCode maps any other value to
	 * APP_TYPE_CHILD.
	 */
	public static final int APP_TYPE_PARENT = 1;
	public static final int APP_TYPE_CHILD = 0;
	private int appType;
	private int requestCode;
	private OnShareListener listener;

	/**
	 * Returns null when there is no activity or no installed app resolves the mailto: intent;
	 * onCreateDialog uses that null to hide the mail button.
	 */
	private Intent buildEmailIntent() {
		Intent email = null;
		if (getActivity() != null) {
			email = new Intent(Intent.ACTION_SENDTO);
			email.putExtra(Intent.EXTRA_SUBJECT, getSubject());
			email.putExtra(Intent.EXTRA_TEXT, getShareText());
			email.setType("text/plain");
			email.setData(Uri.parse("mailto:"));
			if (email.resolveActivity(getActivity().getPackageManager()) == null) {
				email = null;
			}
		}
		return email;
	}

	/**
	 * Normalises the type before storing it: appType 5 becomes APP_TYPE_CHILD (0), while 1 stays
	 * APP_TYPE_PARENT.
	 */
	private void setAppTypeAndRequestCode(int appType, int requestCode) {
		this.appType = appType;
		if (this.appType != APP_TYPE_CHILD && this.appType != APP_TYPE_PARENT) {
			this.appType = APP_TYPE_CHILD;
		}
		this.requestCode = requestCode;
	}

	private Intent buildOtherAppsIntent() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, getSubject());
		i.putExtra(Intent.EXTRA_TEXT, getShareText());
		i.setType("text/plain");
		// Wraps the send intent in a chooser, so the user picks a target app each time, even if a
		// default has been set.
		return Intent.createChooser(i, "");
	}

	private String getSubject() {
		String subject = null;
		if (appType == APP_TYPE_CHILD) {
			// getString needs the fragment to be attached, so a detached fragment yields an empty
			// subject.
			subject = isAdded() ? getString(R.string.share_intent_parent_subject) : "";
		}
		else if (appType == APP_TYPE_PARENT) {
			subject = isAdded() ? getString(R.string.share_intent_child_subject) : "";
		}
		return subject;
	}

	private String getShareText() {
		String shareText = null;
		if (appType == APP_TYPE_CHILD) {
			// Fills the format string with two store links: the first depends on whether the
			// default locale's language is French, the second is fixed.
			shareText = isAdded() ? String.format(getString(R.string.share_intent_parent_text), (Locale.getDefault()
					.getLanguage().equals("fr") ? "https://itunes.apple.com/fr/app/apple-store/idYOUR_APP_STORE_ID"
					: "https://itunes.apple.com/us/app/apple-store/idYOUR_APP_STORE_ID"),
					"https://play.google.com/store/apps/details?id=YOUR_PARENT_APP_ID")
					: "";
		}
		else if (appType == APP_TYPE_PARENT) {
			shareText = isAdded() ? String.format(getString(R.string.share_intent_child_text),
					"https://play.google.com/store/apps/details?id=YOUR_CHILD_APP_ID") : "";
		}
		return shareText;
	}

	public static ShareDialogFragment newInstance(int appType, int requestCode) {
		ShareDialogFragment fragment = new ShareDialogFragment();
		fragment.setAppTypeAndRequestCode(appType, requestCode);
		return fragment;
	}

	/**
	 * Uses the smsto: scheme with the body in the "sms_body" extra, and returns null when no app
	 * can take it, which hides the SMS button.
	 */
	public Intent getSMSIntent() {
		Intent intent = null;
		if (getActivity() != null) {
			Uri uri = Uri.parse("smsto:");
			intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", getShareText());
			if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
				intent = null;
			}
		}
		return intent;
	}

	public void onClick(View v) {
		Intent chosenIntent = null;
		// Cancel leaves chosenIntent null, so the final step starts nothing.
		if (v.getId() == R.id.dialog_fragment_share_cancel) {
			Dialog dialog = getDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		else if (v.getId() == R.id.dialog_fragment_share_mail) {
			// The listener is told before the intent is built, even when the intent then turns out
			// to be null and nothing is launched.
			if (listener != null) {
				listener.onEmailClicked();
			}
			chosenIntent = buildEmailIntent();
		}
		else if (v.getId() == R.id.dialog_fragment_share_sms) {
			if (listener != null) {
				listener.onSMSClicked();
			}
			chosenIntent = getSMSIntent();
		}
		else if (v.getId() == R.id.dialog_fragment_share_others) {
			if (listener != null) {
				listener.onOtherClicked();
			}
			chosenIntent = buildOtherAppsIntent();
		}
		// Launches through the activity so the result is delivered to the activity's
		// onActivityResult with this requestCode.
		if (chosenIntent != null && getActivity() != null) {
			getActivity().startActivityForResult(chosenIntent, requestCode);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type, request code and listener live only in fields, so the instance is retained to
		// keep them across configuration changes.
		setRetainInstance(true);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_share, null);
		builder.setView(view);
		View sendEmail = view.findViewById(R.id.dialog_fragment_share_mail);
		sendEmail.setOnClickListener(this);
		// Builds a throwaway intent only to test whether anything can handle it.
		if (buildEmailIntent() == null) {
			sendEmail.setVisibility(View.GONE);
		}
		View sendSMS = view.findViewById(R.id.dialog_fragment_share_sms);
		sendSMS.setOnClickListener(this);
		if (getSMSIntent() == null) {
			sendSMS.setVisibility(View.GONE);
		}
		view.findViewById(R.id.dialog_fragment_share_others).setOnClickListener(this);
		view.findViewById(R.id.dialog_fragment_share_cancel).setOnClickListener(this);
		return builder.create();
	}

	public void setOnShareListener(OnShareListener listener) {
		this.listener = listener;
	}

	public interface OnShareListener {
		void onEmailClicked();

		void onSMSClicked();

		void onOtherClicked();
	}
}
