/*
 * Shows a premium offer screen with an OK button and a close control, and forwards each one to the
 * hosting activity, which must implement EventListener. The feature text comes from a string
 * resource parsed as HTML, so its markup shows as formatting. The listener is held only between
 * onAttach and onDetach, and clicks outside that window are dropped.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belmevel.android.child.R;

public class PremiumFragment extends Fragment implements View.OnClickListener{

    private EventListener listener; 

    public interface EventListener{
        void onOK();
        void onClose();
    }

    public PremiumFragment() {
    }

    public static PremiumFragment getInstance(){
        return new PremiumFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            listener = (EventListener) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement " +
                    "EventListener");
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.fragment_premium_ok:
                if(listener!=null){
                    listener.onOK();
                }
                break;
            case R.id.fragment_premium_close:
                if(listener!=null){
                    listener.onClose();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_premium, container, false);
        Button button = (Button) result.findViewById(R.id.fragment_premium_ok);
        button.setOnClickListener(this);

        result.findViewById(R.id.fragment_premium_close).setOnClickListener(this);
        TextView textView = (TextView) result.findViewById(R.id.fragment_premium_functionalities);
        // getString needs an attached fragment, so an empty string is used when it is not added.
        textView.setText(Html.fromHtml(isAdded() ? getString(R.string.fragment_premium_func) : ""));
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener=null;
    }
}
