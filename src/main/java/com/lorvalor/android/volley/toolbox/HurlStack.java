/*
 * Runs requests through Volley's HurlStack and rethrows Volley's auth failure as this package's
 * AuthFailureError, keeping the original as cause.
 */
package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public class HurlStack extends com.android.volley.toolbox.HurlStack {
    public HurlStack() {
    }

    public HurlStack(UrlRewriter urlRewriter) {
        super(urlRewriter);
    }

    /**
     * Only calls made with this package's Request type land here, and the rewrap lets their
     * callers catch one auth failure type.
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        try {
            return super.performRequest(request, additionalHeaders);
        } catch (com.android.volley.AuthFailureError e) {
            throw new AuthFailureError(e.getMessage(), e);
        }
    }
}
