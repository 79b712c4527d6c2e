/*
 * Sets up an EditText for PIN entry once, in its constructor: its input type, length limit and
 * single line; clearText empties it.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavomex.android.lib.parentalcontrol.R;

/**
 * Hidden numeric field for a PIN of system_pin_code_length digits. Text watchers hear every digit.
 */
public class PinEntryView extends EditText {

	public PinEntryView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		// The password variation of the number class hides the digits as they are typed.
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// setFilters replaces any filters set from the XML attributes, so this length filter is
		// the only one, and input past the resource's limit is dropped.
		setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(context.getResources().getInteger(R.integer.system_pin_code_length))
		});
		setSingleLine(true);
	}

	/**
	 * Empties the field. Text watchers are told, like for any other change.
	 */
	public void clearText() {
		setText("");
	}
}
