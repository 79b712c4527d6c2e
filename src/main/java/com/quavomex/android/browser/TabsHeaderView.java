/*
 * Inflates the add-tab header layout into this LinearLayout and turns a click on its header
 * element into one onAddTabRequested call on the listener. Both constructors inflate the same
 * layout and attach the click handler.
 */
package com.quavomex.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Simple view, displaying the add tab XML.
 */
public class TabsHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Listener interface for bubbling up the click event to the controlling view.
     */
    public interface TabsHeaderListener {
        void onAddTabRequested();
    }

    private TabsHeaderListener listener;

    public TabsHeaderView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public TabsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Inflating with attachToRoot true makes the header a child of this view, so the findViewById
     * below can find it.
     */
    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_tabs_header, this, true);

        this.findViewById(R.id.view_tabs_header).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_tabs_header:
                // Clicks that arrive before setListener, or after a null listener is set, are
                // dropped.
                if (this.listener != null) {
                    this.listener.onAddTabRequested();
                }
                break;
        }
    }

    public void setListener(TabsHeaderListener listener) {
        this.listener = listener;
    }

}
