package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

/**
 * Error used by the store wrappers. It is unchecked, as CustomObject and CustomUser throw it from
 * their blocking calls into callers that do not declare it.
 */
public class CustomException extends RuntimeException {
    public CustomException(String message) {
        super(message);
    }
}
