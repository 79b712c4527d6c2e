package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

/**
 * Checked error used by the store wrappers. CustomObject rethrows it unchecked from its blocking
 * calls.
 */
public class CustomException extends Exception {
    public CustomException(String message) {
        super(message);
    }
}
