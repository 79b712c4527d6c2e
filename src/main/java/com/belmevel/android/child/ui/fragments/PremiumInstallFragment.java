/*
 * Shows install instructions with a Next button and one tappable phrase in the text. Next calls
 * onContinue and the phrase calls onShare on the hosting activity, which must implement
 * EventListener. onCreateView strips the square brackets from the resource string and attaches a
 * ClickableSpan to the text they enclosed.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belmevel.android.child.R;

public class PremiumInstallFragment extends Fragment implements View.OnClickListener{

    private EventListener listener;

    public interface EventListener{
        void onContinue();
        void onShare();
    }

    public PremiumInstallFragment() {
    }

    public static PremiumInstallFragment getInstance(){
        return new PremiumInstallFragment();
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
            case R.id.fragment_premium_install_next:
                if(listener!=null){
                    listener.onContinue();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_premium_install, container, false);
        TextView textView = (TextView) result.findViewById(R.id.fragment_premium_install_text);
        String text = isAdded() ? getString(R.string.fragment_premium_install_text) : "";
        // The text between "[" and "]" becomes the clickable share link
        int startIndex = text.indexOf("[");
        String newText = text.replace("[","");
        // Example: for "Tap [here] now", startIndex is 4. Removing "[" gives "Tap here] now",
        // where "]" is at 8, so stopIndex is 7 and the span covers 4 to 8 of "Tap here now",
        // exactly "here". indexOf finds only the first bracket of each kind, while replace removes
        // every one.
        int stopIndex = newText.indexOf("]")-1;
        newText = newText.replace("]","");
        // Without LinkMovementMethod a ClickableSpan in a TextView does not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(listener!=null){
                    listener.onShare();
                }
            }
        };
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
        // line relies on.
        textView.setText(newText, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        spannable.setSpan(clickableSpan, startIndex, stopIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Button button = (Button) result.findViewById(R.id.fragment_premium_install_next);
        button.setOnClickListener(this);
        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener=null;
    }
}
