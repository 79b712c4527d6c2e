/*
 * Shows a list of apps with an AskAppAdapter built from the innerApps given to newInstance, so
 * that the user can ask for an app. Requests come from the adapter through onAskApp rather than
 * from list clicks, and each one is forwarded to the host activity, which must implement
 * AskAppListFragmentListener. The list stays hidden until setAppList supplies a non-empty list; a
 * null or empty list shows a refresh button that hides itself and calls onAppListEmpty. No state
 * is saved to the bundle.
 */
package com.quavomex.android.lib.parentalcontrol.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.ui.adapters.AskAppAdapter;

import java.util.List;

public class AskAppListFragment extends Fragment implements View.OnClickListener, AskAppAdapter.AskAppAdapterListener {
	private AskAppListFragmentListener listener;
	private AskAppAdapter adapter;
	private ListView listView;
	private Button errorRefreshButton;
	private List<InnerApp> innerApps;

	private void setInnerApps(List<InnerApp> innerApps) {
		this.innerApps = innerApps;
	}

	public static AskAppListFragment newInstance(List<InnerApp> innerApps) {
		AskAppListFragment fragment = new AskAppListFragment();
		fragment.setInnerApps(innerApps);
		return fragment;
	}

	/**
	 * Same measurement as in AppListFragment: the row heights measured at the list's width are
	 * summed, one divider is added between each pair of rows, and the list is hidden while this
	 * runs.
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
					view = listAdapter.getView(i, view, listView);
					if (i == 0) {
						view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
					totalHeight += view.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
				listView.requestLayout();
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called by the adapter when a row's ask action fires, and passed straight on to the host.
	 */
	public void onAskApp(App app) {
		listener.onAppAsked(app);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement AskAppListFragmentListener, or attaching fails.
			listener = (AskAppListFragmentListener) activity;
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

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_applist, container, false);
		if (getActivity() != null) {
			listView = (ListView) view.findViewById(R.id.fragment_applist_applist);
			adapter = new AskAppAdapter(getActivity(), innerApps);
			// Registers this fragment as the adapter's callback target, so onAskApp can relay
			// requests.
			adapter.setAskAppAdapterListener(this);
			listView.setAdapter(adapter);
			listView.setVisibility(View.GONE);
			errorRefreshButton = (Button) view.findViewById(R.id.fragment_applist_error_refresh);
			errorRefreshButton.setOnClickListener(this);
			errorRefreshButton.setVisibility(View.GONE);
			// getString here needs the fragment to be attached, which the getActivity check above
			// implies.
			adapter.setTextIntro(getString(R.string.ask_app_list_fragment_intro));
		}
		return view;
	}

	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Only valid after onCreateView, which assigns errorRefreshButton and listView; with no
	 * adapter the list is still made visible.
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

	public interface AskAppListFragmentListener {
		void onAppListEmpty();
		void onAppAsked(App app);
	}
}
