package com.belmevel.android.child.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevel.android.child.R;
import com.belmevel.android.child.model.ActionItem;

/**
 * One row of the home menu: icon, label and a premium mark for the premium-only tiles.
 */
public class ActionView extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private TextView premium;

    public ActionView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_action, this, true);
        icon = (ImageView) findViewById(R.id.view_action_icon);
        label = (TextView) findViewById(R.id.view_action_label);
        premium = (TextView) findViewById(R.id.view_action_premium);
    }

    public void setData(ActionItem item) {
        icon.setImageResource(item.getIcon());
        label.setText(item.getLabel());
        label.setTextColor(ContextCompat.getColor(getContext(), item.isWarning() ? R.color.action_warning : R.color.action_text));
        premium.setVisibility(item.isPremium() ? View.VISIBLE : View.GONE);
    }
}
