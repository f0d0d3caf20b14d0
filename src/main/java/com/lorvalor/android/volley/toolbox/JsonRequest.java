/*
 * Sends an optional JSON text body encoded as UTF-8 and passes the parsed result to its listener;
 * subclasses supply the parsing.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request sending an optional JSON body and delivering its parsed result to a listener.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed, and the result is then dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // No body is sent when requestBody is null; otherwise its UTF-8 bytes match the charset
        // declared in getBodyContentType.
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }
}
