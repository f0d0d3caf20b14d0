/*
 * A Volley request that decodes a response body into a PageBuilderAPIResponse with the shared Gson
 * instance and hands it to the given listener. The charset of the body comes from the Content-Type
 * header. Entries are cached under the section name.
 */
package com.selrator.content;

import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.RxHelperRequest;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;

public abstract class SectionRequest extends RxHelperRequest<PageBuilderAPIResponse> {
    private final Response.Listener<PageBuilderAPIResponse> responseListener;
    private final String section;

    public SectionRequest(String url, String section, Response.Listener<PageBuilderAPIResponse> listener, Response.ErrorListener errorListener) {
        // 0 is Volley's GET method; the error listener goes to the base class.
        super(0, url, errorListener);
        this.section = section;
        this.responseListener = listener;
    }

    @Override
    protected Response<PageBuilderAPIResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from Content-Type, with UTF-8 as the default; for example,
            // "application/json; charset=ISO-8859-1" decodes as ISO-8859-1.
            PageBuilderAPIResponse sectionResponse = Mapper.INSTANCE.getGson().fromJson(new String(response.data, Utils.getCharSetOrDefault(response.headers.get("Content-Type"), "UTF-8")), PageBuilderAPIResponse.class);
            // The entry from the response's caching headers stores the page in the cache.
            return Response.success(sectionResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Any exception becomes a VolleyError, so Volley reports it through the error listener
            // instead of the success path. That includes an unknown charset name or malformed
            // JSON.
            return Response.error(new VolleyError(ex));
        }
    }

    @Override
    protected void deliverResponse(PageBuilderAPIResponse response) {
        responseListener.onResponse(response);
    }

    @Override
    public String getCacheKey() {
        // The cache key is the section name, not the URL, so different URLs for one section share
        // a cache entry.
        return section;
    }

    public String getSection() {
        return section;
    }
}
