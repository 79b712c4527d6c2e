/*
 * Checked exception storing the caller's message in its own field for getMessage, with a fixed
 * serialVersionUID.
 */
package com.belmevel.backend.client.android.exception;

public class StoreObjectAttributeWrongNameException extends Exception {

	private static final long serialVersionUID = -5303253632295015538L;

	protected String message;

	    public StoreObjectAttributeWrongNameException(String message) {
	        this.message = message;
	    }

	    @Override
	    public String getMessage() {
	        return message;
	    }
}
