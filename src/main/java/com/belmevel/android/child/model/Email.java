/*
 * Immutable holder for one outgoing mail that EmailIO serializes with Gson. Its fields are private
 * with no getters, so only reflection such as Gson's reads them.
 */
package com.belmevel.android.child.model;

/**
 * A mail the app sends through the backend (EmailIO). The fields go out under their names.
 */
public class Email
{
    private final String to;
    private final String from;
    private final String fromName;
    private final String subject;
    private final String message;

    /**
     * A mail from the app, shown as sent by fromName.
     */
    public Email(String to, String fromName, String subject, String message)
    {
        // Passes a null sender. The argument order differs between the constructors: here to comes
        // first, while in the other it comes second, after from.
        this(null, to, fromName, subject, message);
    }

    /**
     * A mail from the given address, e.g. the user's for a feedback, which may be empty.
     */
    public Email(String from, String to, String fromName, String subject, String message)
    {
        this.from = from;
        this.to = to;
        this.fromName = fromName;
        this.subject = subject;
        this.message = message;
    }
}
