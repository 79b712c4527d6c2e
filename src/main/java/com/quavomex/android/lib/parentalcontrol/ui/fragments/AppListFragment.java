/*
 * Shows a list of apps whose allowed state the user toggles by tapping, backed by an AppAdapter
 * built from the innerApps passed to newInstance. onlyCritical sets both the adapter's mode and
 * its intro text, and it is the only field saved in the instance-state bundle. The list stays
 * hidden until the host calls setAppList: a non-empty list is shown, while a null or empty one
 * reveals a refresh button that hides itself and asks the host for another load through
 * onAppListEmpty. The host activity must implement AppListFragmentListener, and each toggle
 * reports the adapter's whole updated list to it.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.AppAdapter;

import java.util.List;

public class AppListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private AppListFragmentListener listener;
	private AppAdapter adapter;
	private ListView listView;
	private Button errorRefreshButton;
	private List<InnerApp> innerApps;
	private boolean onlyCritical;

	private void setInnerApps(List<InnerApp> innerApps) {
		this.innerApps = innerApps;
	}

	public static AppListFragment newInstance(boolean onlyCritical, List<InnerApp> innerApps) {
		AppListFragment fragment = new AppListFragment();
		fragment.setOnlyCritical(onlyCritical);
		fragment.setInnerApps(innerApps);
		return fragment;
	}

	/**
	 * Sizes the list so that every row shows without scrolling: each row is measured at the list's
	 * width and the heights are summed, plus one divider between each pair of rows. The list is
	 * hidden during the work and shown again only if it has an adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView != null) {
			listView.setVisibility(View.GONE);
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
				View view = null;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Passes the previous row back in as the convert view, so the adapter can
					// reuse one view for the measurement.
					view = listAdapter.getView(i, view, listView);
					if (i == 0) {
						view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
					totalHeight += view.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Example: three rows of 48 px with 2 px dividers give 144 + 2 × 2 = 148 px.
				params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity is the only listener source; attaching to an activity that does
			// not implement the interface fails at once.
			listener = (AppListFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AppListFragmentListener");
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.fragment_applist_error_refresh) {
			errorRefreshButton.setVisibility(View.GONE);
			if (listener != null) {
				listener.onAppListEmpty();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the saved flag replaces whatever newInstance set; innerApps is not saved
		// and stays as held by the instance.
		if (savedInstanceState != null) {
			onlyCritical = savedInstanceState.getBoolean("com.belmevel.android.child.ui.fragments.AppListFragment.ONLY_CRITICAL_KEY");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_applist, container, false);
		if (getActivity() != null) {
			listView = (ListView) view.findViewById(R.id.fragment_applist_applist);
			listView.setOnItemClickListener(this);
			adapter = new AppAdapter(getActivity(), innerApps);
			adapter.setOnlyCritical(onlyCritical);
			listView.setAdapter(adapter);
			listView.setVisibility(View.GONE);
			errorRefreshButton = (Button) view.findViewById(R.id.fragment_applist_error_refresh);
			errorRefreshButton.setOnClickListener(this);
			errorRefreshButton.setVisibility(View.GONE);
			if (onlyCritical) {
				adapter.setTextIntro(getActivity().getString(R.string.fragment_applist_intro_essentials));
			} else {
				adapter.setTextIntro(getActivity().getString(R.string.fragment_applist_intro_allowed));
			}
		}
		return view;
	}

	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 never toggles anything. Any other tap, such as position 3, flips that app and
		// then sends the adapter's full list, not just the changed app.
		if (adapter != null && listener != null && position != 0) {
			adapter.toggleAppAllowed(position);
			listener.onAppListChanged(adapter.getAppList());
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putBoolean("com.belmevel.android.child.ui.fragments.AppListFragment.ONLY_CRITICAL_KEY", onlyCritical);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Must be called after onCreateView, since errorRefreshButton and listView are assigned there.
	 */
	public void setAppList(List<App> appList) {
		if (appList == null || appList.isEmpty()) {
			errorRefreshButton.setVisibility(View.VISIBLE);
		} else {
			if (adapter != null) {
				adapter.setAppList(appList);
			}
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnlyCritical(boolean onlyCritical) {
		this.onlyCritical = onlyCritical;
	}

	public interface AppListFragmentListener {
		void onAppListChanged(List<App> appList);
		void onAppListEmpty();
	}
}
