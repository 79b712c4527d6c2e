/*
 * Shows a list of actions and forwards each tap to the hosting activity, which must implement
 * MainEventListener. onCreateView builds the adapter. onStart fills it with one of two item arrays
 * from MainActivity, chosen by whether the Session reports online, so the list is chosen again
 * each time the fragment starts. The listener is set in onAttach and cleared in onDetach, and taps
 * outside that window are ignored.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.ui.activities.MainActivity;
import com.belmevel.android.child.ui.adapters.ActionAdapter;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ActionAdapter adapter;
    private MainEventListener listener;

    public MainFragment() {
    }

    public static MainFragment getInstance() {
        return new MainFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MainEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "MainEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_main, container, false);
        ListView listView = (ListView) result.findViewById(R.id.fragment_main_list);
        adapter = new ActionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClicked((int) id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Session.getInstance(getContext()).isOnline()) {
            adapter.setData(MainActivity.S_ACTION_ITEMS_PREMIUM);
        } else {
            adapter.setData(MainActivity.S_ACTION_ITEMS);
        }
    }

    public interface MainEventListener {
        void onItemClicked(int position);
    }

}
