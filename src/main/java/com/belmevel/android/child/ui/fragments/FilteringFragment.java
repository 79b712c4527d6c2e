/*
 * Fragment with an on/off switch for filtering that reports user toggles to its host through
 * FilteringFragmentListener. The host drives the display: setLoading shows a progress bar in place
 * of the switch, and setFilteringDisplay shows the switch in a given state. displayState records
 * which of the two ran last, so onCreateView can restore the same display when the view is
 * rebuilt. Both setters skip null views, so they can be called before the view exists.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.belmevel.android.child.R;

public class FilteringFragment extends Fragment implements View.OnClickListener {
	
	private FilteringFragmentListener listener;
	private Switch statusSwitch;
	private ProgressBar loadingBar;
	
	/**
	 * Switch state applied when the view is created; it is set by newInstance(boolean) and updated
	 * by setFilteringDisplay.
	 */
	private boolean enabled;
	
	/**
	 * 0 means loading and 1 means the switch is shown. It starts at 0, so a new fragment shows the
	 * progress bar until the host calls setFilteringDisplay.
	 */
	private int displayState = 0;
	
	private void setEnabledState(boolean enabled) { this.enabled = enabled; }
	
	public static FilteringFragment newInstance() {
		return new FilteringFragment();
	}
	
	public static FilteringFragment newInstance(boolean enabled) {
		FilteringFragment fragment = new FilteringFragment();
		fragment.setEnabledState(enabled);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (FilteringFragmentListener)activity;
		} catch(ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement FilteringFragmentListener");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.fragment_filtering_status:
				if(listener != null) {
					// The switch has already toggled when onClick runs, so the listener receives
					// the new checked state.
					listener.onFilteringChanged(((Switch)v).isChecked());
				}
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_filtering, container, false);
		ImageView logoImageView = (ImageView)result.findViewById(R.id.fragment_filtering_logo);
		logoImageView.setColorFilter(getResources().getColor(R.color.primary));
		statusSwitch = (Switch)result.findViewById(R.id.fragment_filtering_status);
		statusSwitch.setOnClickListener(this);
		statusSwitch.setChecked(enabled);
		loadingBar = (ProgressBar)result.findViewById(R.id.fragment_filtering_loading);
		// Any value other than 0 or 1 leaves both views as the layout defines them.
		switch(displayState) {
			case 0:
				setLoading();
				break;
			case 1:
				setFilteringDisplay(enabled);
				break;
			default:
				break;
		}
		return result;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	public void setFilteringDisplay(boolean enabled) {
		if(loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if(statusSwitch != null) {
			statusSwitch.setVisibility(View.VISIBLE);
			statusSwitch.setChecked(enabled);
		}
		this.enabled = enabled;
		displayState = 1;
	}
	
	public void setLoading() {
		if(loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		if(statusSwitch != null) {
			statusSwitch.setVisibility(View.GONE);
		}
		displayState = 0;
	}
	
	public interface FilteringFragmentListener {
		public void onFilteringChanged(boolean enabled);
	}

}
