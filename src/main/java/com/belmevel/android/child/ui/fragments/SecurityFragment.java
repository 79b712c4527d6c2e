/*
 * Shows a warning screen for one of several protection problems, chosen by requestType, and routes
 * the user's choice back to the hosting activity, which must implement SecurityEventListener.
 * getInstance sets the type on the new object. onSaveInstanceState writes it into the state bundle
 * and onCreate reads it back, so a recreated fragment keeps its type. onCreateView picks the
 * message and main-button label for the type, and onClick sends that button to the matching
 * settings request. The PIN, recheck-time and uninstall buttons go to their own callbacks whatever
 * the type.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.arsnova.utils.compatibility.LollipopUtils;
import com.belmevel.android.child.R;

public class SecurityFragment extends Fragment implements View.OnClickListener {

    /**
     * Used only as the key in the saved-state bundle; the type is not passed through fragment
     * arguments.
     */
    public static final String REQUEST_TYPE_KEY = "com.belmevel.android.child.ui.fragments.SecurityFragment.REQUEST_TYPE_KEY";
    public static final int REQUEST_TYPE_ADMIN_MODE_DISABLED = 0;
    public static final int REQUEST_TYPE_TIME_CHANGED = 1;
    public static final int REQUEST_TYPE_STATS_DISABLED = 2;

    public static final int REQUEST_TYPE_OVERLAY_DISABLED = 3;
    public static final int REQUEST_TYPE_ACCESS_DISABLED = 4;

    /**
     * No case in onCreateView or onClick handles this value, so the layout's own text stays and
     * the main button does nothing.
     */
    public static final int REQUEST_TYPE_NONE = -1;



    /**
     * Starts at the int default 0, which equals REQUEST_TYPE_ADMIN_MODE_DISABLED, until
     * getInstance sets it or onCreate restores it.
     */
    private int requestType;
    private SecurityEventListener listener;

    public SecurityFragment() {
    }

    private void setRequestType(int type){
        this.requestType = type;
    }
    public static SecurityFragment getInstance(int type){
        SecurityFragment result = new SecurityFragment();
        result.setRequestType(type);
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            listener = (SecurityEventListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement " +
                    "SecurityEventListener");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fragment_security_correctit){
            // Each type maps to exactly one settings request; REQUEST_TYPE_NONE and unknown values
            // match no case, so the click is ignored.
            switch (requestType){
                case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                    if(listener != null){
                        listener.onAdminModeSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_TIME_CHANGED:
                    if(listener != null){
                        listener.onTimeSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_STATS_DISABLED:
                    if(listener != null){
                        listener.onStatsSettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_OVERLAY_DISABLED:
                    if(listener != null){
                        listener.onOverlaySettingsRequested();
                    }
                    break;
                case REQUEST_TYPE_ACCESS_DISABLED:
                    if (listener != null) {
                        listener.onAccessSettingsRequested();
                    }
            }
        } else if(v.getId() == R.id.fragment_security_pin_button){
            if(listener != null){
                listener.onPinRequested();
            }
        } else if (v.getId() == R.id.fragment_security_recheck_time) {
            if (listener != null) {
                listener.onRecheckTime();
            }
        } else if(v.getId() == R.id.fragment_security_uninstall){
            if(listener!=null){
                listener.onUninstallRequested();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here, before onCreateView runs, lets a recreated view show the same problem;
        // without it the type would fall back to 0, the admin-mode case.
        if(savedInstanceState!=null){
            requestType = savedInstanceState.getInt(REQUEST_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_security, container, false);
        Button pinNew = (Button) result.findViewById(R.id.fragment_security_pin_button);
        pinNew.setOnClickListener(this);
        // Hidden by default; only the time-changed case shows it, together with the recheck
        // button.
        pinNew.setVisibility(View.GONE);
        Button correctIt = (Button) result.findViewById(R.id.fragment_security_correctit);
        correctIt.setOnClickListener(this);
        Button recheckTime = (Button) result.findViewById(R.id.fragment_security_recheck_time);
        recheckTime.setOnClickListener(this);
        TextView textView = (TextView) result.findViewById(R.id.fragment_security_text);
        Button uninstall = (Button) result.findViewById(R.id.fragment_security_uninstall);
        uninstall.setOnClickListener(this);
        switch (requestType){
            case REQUEST_TYPE_ADMIN_MODE_DISABLED:
                textView.setText(R.string.fragment_security_admin_text);
                correctIt.setText(R.string.fragment_security_admin_button);
                break;
            case REQUEST_TYPE_TIME_CHANGED:
                textView.setText(R.string.fragment_security_time_text);
                correctIt.setText(R.string.fragment_security_time_button);
                pinNew.setVisibility(View.VISIBLE);
                recheckTime.setVisibility(View.VISIBLE);
                break;
            case REQUEST_TYPE_STATS_DISABLED:
                textView.setText(R.string.fragment_security_stats_text);
                correctIt.setText(R.string.fragment_security_stats_button);
                break;
            case REQUEST_TYPE_OVERLAY_DISABLED:
                textView.setText(R.string.fragment_security_overlay_text);
                correctIt.setText(R.string.fragment_security_overlay_button);
                break;
            case REQUEST_TYPE_ACCESS_DISABLED:
                // Two wordings are used, one when LollipopUtils.amIRegisteredForStats returns true
                // and another when it returns false.
                if (LollipopUtils.amIRegisteredForStats(getActivity())) {
                    textView.setText(R.string.fragment_security_access_new_text);
                    correctIt.setText(R.string.fragment_security_access_new_button);
                } else {
                    textView.setText(R.string.fragment_security_access_text);
                    correctIt.setText(R.string.fragment_security_access_button);
                }
                break;
            // Any other type keeps the text and button label from the layout.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null outState is replaced by a fresh bundle so putInt cannot fail; that bundle then
        // goes only to super.
        Bundle stateBundle = outState;
        if(stateBundle==null){
            stateBundle = new Bundle();
        }
        stateBundle.putInt(REQUEST_TYPE_KEY, requestType);
        super.onSaveInstanceState(stateBundle);
    }

    /**
     * The first five methods answer the main button for each request type; onPinRequested,
     * onUninstallRequested and onRecheckTime answer their own buttons.
     */
    public interface SecurityEventListener {
        void onAdminModeSettingsRequested();
        void onTimeSettingsRequested();
        void onStatsSettingsRequested();
        void onOverlaySettingsRequested();
        void onAccessSettingsRequested();
        void onPinRequested();
        void onUninstallRequested();
        void onRecheckTime();
    }

}
