/*
 * Wraps the view_intro layout so a list can show a header text: the constructor inflates it and
 * finds its TextView, and setData replaces that text.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;

/**
 * Header row of the app lists, explaining what a tap on a row does.
 */
public class IntroView extends LinearLayout {
	private TextView textView;

	public IntroView(final Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_intro, this, true);
		textView = (TextView) findViewById(R.id.view_intro_text);
	}

	/**
	 * Can be called again on the same view; each call replaces the shown text.
	 */
	public void setData(final String text) {
		textView.setText(text);
	}
}
