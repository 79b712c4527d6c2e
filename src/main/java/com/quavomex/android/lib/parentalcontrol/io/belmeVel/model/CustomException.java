/*
 * Checked exception carrying only a message, raised by these model classes on null inputs or
 * failed remote calls.
 */
package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

public class CustomException extends Exception {

	public CustomException(String message) {
		super(message);
	}

}
