/*
 * Builds a row of the ask list that remembers the App and listener it was last bound with, so a
 * tap anywhere on the row can hand that app back. The constructor inflates view_ask_app and makes
 * the row its own click listener. setData stores the app and listener, then fills the icon and
 * name.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * App row of the ask list: icon and name. A tap on the row asks for the app.
 */
public class AskAppView extends LinearLayout implements View.OnClickListener {

	public interface AskAppViewListener {
		void onAppAsked(App app);
	}
	private App app;
	private AskAppViewListener askAppViewListener;
	private ImageView iconView;
	private TextView nameView;

	public AskAppView(final Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_ask_app, this, true);
		iconView = (ImageView) findViewById(R.id.view_ask_app_icon);
		nameView = (TextView) findViewById(R.id.view_ask_app_name);
		setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		// A row that was never bound, or was bound with a null app or listener, ignores taps.
		if (askAppViewListener != null && app != null) {
			askAppViewListener.onAppAsked(app);
		}
	}

	public void setData(final App app, final List<InnerApp> innerApps, final AskAppView.AskAppViewListener listener) {
		// Stored even when null, so binding with a null app turns taps off while the icon and name
		// keep their old values.
		this.app = app;
		this.askAppViewListener = listener;
		if (app != null) {
			iconView.setImageDrawable(AppUtils.getAppIcon(getContext(), app.getPackageName(), innerApps));
			nameView.setText(app.getName());
		}
	}
}
