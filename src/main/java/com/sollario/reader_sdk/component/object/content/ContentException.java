/*
 * Carries a Reason code and an optional origin string. A cause can be kept in internalException,
 * set by the three-argument constructor or by its setter, and it is not handed to the Exception
 * superclass. The message is built once, in the two-argument constructor, which the other two
 * constructors call.
 */
package com.sollario.reader_sdk.component.object.content;

public class ContentException extends Exception {
    public enum Reason implements com.sollario.downloads.components.BaseError {
        EXCEPTION, CONNECTION_ERROR, CANCELLED, INVALID_EDITION, INVALID_PAGES, INVALID_URL, ZIP_ERROR,
        NOT_FOUND, PARSE_ERROR, ACCESS_DENIED
    }

    private final Reason reason;
    private final String origin;
    private Throwable internalException;

    public ContentException(Reason reason) {
        this(reason, null);
    }

    public ContentException(Reason reason, String origin) {
        // The message is the reason's enum name, followed by the origin in parentheses when the
        // origin is non-null. For example, CANCELLED with origin "feed" gives "CANCELLED (feed)".
        super(reason + (origin != null ? " (" + origin + ")" : ""));
        this.reason = reason;
        this.origin = origin;
    }

    public ContentException(Reason reason, String origin, Throwable internalException) {
        this(reason, origin);
        this.internalException = internalException;
    }

    public Reason getReason() { return reason; }
    public String getOrigin() { return origin; }
    /**
     * getError and getSource return the same fields as getReason and getOrigin.
     */
    public Reason getError() { return reason; }
    public String getSource() { return origin; }
    public Throwable getInternalException() { return internalException; }
    public void setInternalException(Throwable internalException) { this.internalException = internalException; }
}
