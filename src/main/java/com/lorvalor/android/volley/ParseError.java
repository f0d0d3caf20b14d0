/*
 * Error for a response that could not be parsed, wrapping the cause.
 */
package com.lorvalor.android.volley;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
