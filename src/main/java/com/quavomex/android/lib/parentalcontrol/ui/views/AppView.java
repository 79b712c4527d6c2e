/*
 * Builds one row of the app list from the view_app layout and fills it from an App on each setData
 * call, so the same row can be bound to another app later. The constructor inflates the layout and
 * finds the three child views once, so setData can always reach them.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * App row: icon, name and a switch. The switch only shows the state; a tap on the row toggles it
 * through the adapter.
 */
public class AppView extends LinearLayout {
	private ImageView iconView;
	private TextView nameView;
	private CompoundButton allowedSwitch;

	public AppView(final Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the layout's children go under this LinearLayout, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.view_app, this, true);
		iconView = (ImageView) findViewById(R.id.view_app_icon);
		nameView = (TextView) findViewById(R.id.view_app_name);
		allowedSwitch = (CompoundButton) findViewById(R.id.view_app_allowed);
	}

	/**
	 * The switch shows isCritical in critical mode, isAllowed otherwise. Sub apps follow their
	 * parent, so their switch is disabled.
	 */
	public void setData(final App app, final boolean onlyCritical, final List<InnerApp> innerApps) {
		// A null app leaves the row as it was, still showing the app it was last bound to.
		if (app != null) {
			iconView.setImageDrawable(AppUtils.getAppIcon(getContext(), app.getPackageName(), innerApps));
			nameView.setText(app.getName());
			allowedSwitch.setChecked(onlyCritical ? app.isCritical() : app.isAllowed());
			allowedSwitch.setEnabled(!app.isSubApp());
		}
	}
}
