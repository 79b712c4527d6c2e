package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.belmevel.android.child.R;

/**
 * Base fragment for the pages of the configuration wizard.
 */
@SuppressWarnings("unused")
public abstract class WizardFragmentBase extends Fragment {

	// Listener that can response to user actions
	protected WizardFragmentListener mListener;

	// View that contains the content layout
	private ViewStub containerStub;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Does the activity support interface?
			mListener = (WizardFragmentListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a readable message, so a container without the interface fails at
			// attach time rather than on the first action.
			throw new ClassCastException(activity.toString() + " must implement WizardFragmentListener");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflate base view
		View view = inflater.inflate(R.layout.fragment_wizard, container, false);

		// Find container
		containerStub = (ViewStub) view.findViewById(R.id.fragment_wizard_base_container);

		// containerStub is set here, so subclasses must call this before setContentLayout; each
		// new view gets a new stub.
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that the subclasses' null checks drop user actions after detach.
		mListener = null;
	}

	/**
	 * Sets the layout of the content container of this base fragment.
	 * This method should be called in the inheriting classes during their onCreateView method.
	 * @param resourceId the resource id of the layout
	 * @return the inflated view or null if the resource id is 0 or there is no container
	 */
	public View setContentLayout(int resourceId) {

		// Check for valid stub and resource id
		View inflated = null;
		// A ViewStub can inflate only once, because it is replaced in the hierarchy by its
		// content. A second call for the same view therefore fails. A resource id of 0, or a call
		// made before onCreateView, returns null without inflating.
		if (resourceId != 0 && containerStub != null) {

			// Set resource and inflate
			containerStub.setLayoutResource(resourceId);
			inflated = containerStub.inflate();
		}

		return inflated;
	}

	/**
	 * Interface that should be implemented by the container activities
	 */
	public interface WizardFragmentListener {
		/**
		 * Notify the listener that the e-mail address changed
		 * @param email the new e-mail address
		 */
		void onEmailEntered(String email);
		/**
		 * Notify the listener that a new PIN was entered
		 * @param pin the new PIN
		 */
		void onNewPinReceived(String pin);
		/**
		 * Notify the listener that the system settings (device admin) should be opened
		 */
		void openAdminSetting();
		/**
		 * Notify the listener that the system settings (overlay permission) should be opened
		 */
		void openOverlaySetting();
		/**
		 * Notify the listener that the system settings (app detection) should be opened
		 */
		void openAppDetectSetting();
		/**
		 * Notify the listener that the wizard flow has ended and that the child is now setup
		 */
		void onEnd();
	}
}
