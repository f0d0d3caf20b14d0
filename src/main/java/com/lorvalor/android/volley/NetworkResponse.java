/*
 * Volley's network response as the fork's type, with a converter from the base type and a way to
 * read the body as text.
 */
package com.lorvalor.android.volley;

import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.Map;

public class NetworkResponse extends com.android.volley.NetworkResponse {
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        super(statusCode, data, headers, notModified, networkTimeMs);
    }

    /**
     * Wraps a base response by copying its status, body, headers, not-modified flag and network
     * time. Null, and instances of this class, come back unchanged.
     */
    static NetworkResponse of(com.android.volley.NetworkResponse response) {
        if (response == null || response instanceof NetworkResponse) {
            return (NetworkResponse) response;
        }
        return new NetworkResponse(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
    }

    /**
     * The body decoded with the Content-Type charset, UTF-8 when none is given; null without a body.
     */
    public String dataAsString() {
        if (data == null) {
            return null;
        }
        // parseCharset reads the charset parameter of Content-Type. A charset name the runtime
        // does not support makes Charset.forName throw.
        return new String(data, Charset.forName(HttpHeaderParser.parseCharset(headers, "UTF-8")));
    }
}
