/*
 * Shows a PIN entry screen and reports what the user does to the hosting activity, which must
 * implement LoginListener. When the typed PIN reaches the length set in system_pin_code_length, it
 * goes to onLoginRequested, the soft keyboard is hidden and the field is cleared. An optional
 * countdown is read from the arguments in onCreateView. timerTask lowers it once a second through
 * a Handler and calls onClose when it runs out. startTimer and stopTimer share the handler field,
 * onDestroy stops the timer, and onDetach drops the listener.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.belmevel.android.child.R;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private LoginListener listener;
    private PinEntryView pinEntryView;
    private TextView timerText;
    /**
     * Bundle key under which newInstance stores the countdown length, counted in one-second ticks
     * of timerTask; onCreateView reads it back.
     */
    private static final String EXTRA_MAX_DISPLAY_TIME = "com.quavomex.android.lib.parentalcontrol.ui.fragments.LoginFragment.EXTRA_MAX_DISPLAY_TIME";
    /**
     * Ticks left on the countdown; it is only shown while the timer text is visible.
     */
    private long remainingTime;
    /**
     * Created lazily by startTimer and set back to null by stopTimer, so null means no countdown
     * is scheduled.
     */
    private Handler handler;

    /**
     * Zero means no countdown: onCreateView hides the timer text and never starts the timer.
     */
    public static LoginFragment newInstance() {
        return newInstance(0);
    }

    /**
     * The value is kept in the arguments so it survives recreation of the fragment; for example,
     * 30 shows 30 at first, then 29 a second later, and closes after 30 ticks.
     */
    public static LoginFragment newInstance(long maxDisplayTime) {
        LoginFragment result = new LoginFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_MAX_DISPLAY_TIME, maxDisplayTime);
        result.setArguments(args);
        return result;
    }

    /**
     * Each run lowers remainingTime, calls onClose once it reaches zero, and otherwise refreshes
     * the text and posts itself again. Example: starting from 2, the first run shows 1 and the
     * second reaches 0 and calls onClose without reposting.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (!isDetached()) {
                if (timerText != null) {
                    remainingTime--;
                    if (remainingTime <= 0 && listener != null) {
                        listener.onClose();
                        // Returning before the repost ends the chain, so no further ticks are
                        // scheduled.
                        return;
                    }
                    timerText.setText(
                            isAdded() ? getString(R.string.fragment_login_timer, remainingTime) : "");
                }
                handler.postDelayed(timerTask, 1000);
            }
        }
    };


    /**
     * Removing any pending callback before posting keeps a single chain of timerTask, even if
     * startTimer is called twice.
     */
    void startTimer() {
        if(handler==null){
            handler = new Handler();
        } else {
            handler.removeCallbacks(timerTask);
        }
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Setting handler to null lets a later startTimer build a fresh one.
     */
    void stopTimer(){
        if(handler!=null){
            handler.removeCallbacks(timerTask);
            handler = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (LoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "LoginListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_login_forgot_button) {
            if (listener != null) {
                listener.onForgotRequested();
            }
        } else if (v.getId() == R.id.fragment_login_uninstall_button) {
            if (listener != null) {
                listener.onUninstallRequested();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_login, container, false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires once the entered text has exactly the configured length; shorter input is
                // ignored.
                String pin = pinEntryView.getText().toString();
                int limit = getResources().getInteger(R.integer.system_pin_code_length);
                if (pin.length() == limit) {
                    if (listener != null) {
                        listener.onLoginRequested(pin);

                        if(getActivity()!= null){
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(pinEntryView.getWindowToken(), 0);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextWatcher calls this after onTextChanged for the same edit, so the full PIN
                // has already gone to the listener before the field is cleared for the next try.
                String pin = pinEntryView.getText().toString();
                int limit = getResources().getInteger(R.integer.system_pin_code_length);
                if (pin.length() == limit) {
                    pinEntryView.clearText();
                }
            }
        };
        pinEntryView = (PinEntryView) result.findViewById(R.id.fragment_login_pin_entry);
        pinEntryView.addTextChangedListener(textWatcher);
        Button forgotButton = (Button) result.findViewById(R.id.fragment_login_forgot_button);
        forgotButton.setOnClickListener(this);
        Button uninstallButton = (Button) result.findViewById(R.id.fragment_login_uninstall_button);
        uninstallButton.setOnClickListener(this);
        timerText = (TextView) result.findViewById(R.id.fragment_login_timer);
        // A missing argument bundle and a stored value of zero or below both hide the timer and
        // leave it stopped.
        if (getArguments() != null &&
                getArguments().getLong(EXTRA_MAX_DISPLAY_TIME, 0) > 0) {
            remainingTime = getArguments().getLong(EXTRA_MAX_DISPLAY_TIME, 0);
            timerText.setText(
                    isAdded() ? getString(R.string.fragment_login_timer, remainingTime) : "");
            timerText.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            remainingTime = 0;
            timerText.setVisibility(View.GONE);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface LoginListener {
        public boolean onLoginRequested(String pin);

        public void onForgotRequested();

        public void onUninstallRequested();

        public void onClose();
    }

}
