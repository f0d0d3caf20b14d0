/*
 * Volley GET request that decodes a UTF-8 JSON body into NativeContent and adjusts its cache
 * lifetimes. It turns 415 or 206 error responses into Article415Error. The cache key is the string
 * given to the constructor, and a priority set through setPriority replaces the inherited one.
 */
package com.selrator.content;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.NativeFourFifteen;
import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.ParseError;
import com.lorvalor.android.volley.Request;
import com.lorvalor.android.volley.Response;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.HttpHeaderParser;
import com.lorvalor.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

public class ArticleRequest extends JsonRequest<NativeContent> {
	public static final int RESPONSE_CODE_206 = 206;
	private final String cahceKey;
	private Priority priority;

	public ArticleRequest(String url, String cahceKey, Response.Listener<NativeContent> listener, Response.ErrorListener errorListener) {
		// A GET sends no body, so the request body is null.
		super(Method.GET, url, null, listener, errorListener);
		this.cahceKey = cahceKey;
	}

	@Override
	protected Response<NativeContent> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			NativeContent gson = NativeContent.parse(jsonString);
			Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

			// set 5 minute ttl if none given
			if (cacheEntry != null) {
				// softTtl is an absolute time in milliseconds, so zero or below means the headers
				// gave none; the entry is then fresh until five minutes from now, e.g. now +
				// 300000 ms.
				if (cacheEntry.softTtl <= 0) {
					cacheEntry.softTtl = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
				}
				// The hard expiry is always overwritten to 72 hours from now, whatever the headers
				// said, so an entry past its softTtl can still be served from cache until then.
				cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(72);
			}
			return Response.success(gson, cacheEntry);
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			// Adding the request URL to the message identifies which article's JSON failed to
			// parse.
			return Response.error(new ParseError(new Exception("error while processing: " + getUrl(), e)));
		}
	}

	/**
	 * Turns a 415 or 206 response into an {@link Article415Error} carrying the content URL from its body.
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError.networkResponse != null && (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNSUPPORTED_TYPE || volleyError.networkResponse.statusCode == RESPONSE_CODE_206)) {
			try {
				String jsonString = new String(volleyError.networkResponse.data, "UTF-8");
				Gson gson = new Gson();
				NativeFourFifteen nativeFourFifteen = gson.fromJson(jsonString, NativeFourFifteen.class);
				return new Article415Error(nativeFourFifteen.getContentUrl());
			} catch (Exception exception) {
				// If the body can't be decoded or read as NativeFourFifteen, the error falls back
				// to Volley's default handling.
				return super.parseNetworkError(volleyError);
			}
		}
		return super.parseNetworkError(volleyError);
	}

	@Override
	public Priority getPriority() {
		// A null field means no priority was set, so the inherited one is used.
		return priority != null ? priority : super.getPriority();
	}

	@Override
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public String getCacheKey() {
		return cahceKey;
	}
}
