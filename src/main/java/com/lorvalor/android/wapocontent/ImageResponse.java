package com.lorvalor.android.wapocontent;

/**
 * A loaded image: the url it came from, the request's category as key, and the decoded data.
 */
public class ImageResponse {
    private final String url;
    private final String key;
    private final Object data;

    public ImageResponse(String url, String key, Object data) {
        this.url = url;
        this.key = key;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }
}
