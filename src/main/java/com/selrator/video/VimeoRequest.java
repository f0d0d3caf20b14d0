/*
 * Volley GET request that parses a Vimeo config body into VimeoMeta with Gson and passes it to the
 * caller's success listener; failures go to the error listener given to the base class.
 */
package com.selrator.video;

import com.google.gson.Gson;
import com.evrerel.flagship.json.VimeoMeta;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class VimeoRequest extends Request<VimeoMeta> {
    private final Gson gson = new Gson();
    private final Response.Listener<VimeoMeta> listener;

    public VimeoRequest(String url, Response.Listener<VimeoMeta> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<VimeoMeta> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the platform default charset. Any parse failure becomes a VolleyError,
            // so the caller's error listener runs instead of the success one.
            ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
            Reader reader = new InputStreamReader(bais);
            VimeoMeta meta = gson.fromJson(reader, VimeoMeta.class);
            // The response's cache headers decide whether the queue may reuse it.
            return Response.success(meta, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Throwable error) {
            return Response.error(new VolleyError(error));
        }
    }

    @Override protected void deliverResponse(VimeoMeta response) {
        listener.onResponse(response);
    }
}
