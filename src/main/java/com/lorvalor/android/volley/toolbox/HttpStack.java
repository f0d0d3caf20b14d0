package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.AuthFailureError;
import com.lorvalor.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley's HttpStack for the fork's requests.
 */
public interface HttpStack extends com.android.volley.toolbox.HttpStack {
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;

    @Override
    default HttpResponse performRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Volley hands an immutable map; the fork's stacks may add headers to theirs.
        return performRequest((Request<?>) request, new HashMap<>(additionalHeaders));
    }
}
