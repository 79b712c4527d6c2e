/*
 * Fragment with a message box and a send button that hands the typed text to its host activity.
 * onAttach requires the host to implement FeedbackFragmentListener, and onDetach drops the
 * reference. Pressing Done on the keyboard only hides the soft keyboard and does not send
 * anything.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevel.android.child.R;

public class FeedbackFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
	
	private EditText messageInput;
	private FeedbackFragmentListener listener;
	
	public static FeedbackFragment newInstance() {
		return new FeedbackFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Replaces the bare cast failure with a message naming the interface the host activity
			// lacks.
			listener = (FeedbackFragmentListener)activity;
		} catch(ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement FeedbackFragmentListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_feedback_send:
				if(listener != null) {
					// messageInput is assigned in onCreateView, so a click before the view exists
					// would pass null instead of text.
					String message = (messageInput != null ? messageInput.getText().toString() : null);
					listener.onFeedbackSent(message);
				}
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_feedback, container, false);
		Button button = (Button)result.findViewById(R.id.fragment_feedback_send);
		button.setOnClickListener(this);
		messageInput = (EditText)result.findViewById(R.id.fragment_feedback_message);
		messageInput.setOnEditorActionListener(this);
		return result;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference means clicks after detachment are not forwarded to a host that is
		// gone.
		listener = null;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// Only the Done action is handled and consumed by returning true. Other actions return
		// false and keep their default behavior.
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			if(getActivity() != null) {
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
			}
			result = true;
		}
		return result;
	}
	
	public interface FeedbackFragmentListener {
		public void onFeedbackSent(String message);
	}

}
