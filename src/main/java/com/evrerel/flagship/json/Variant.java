/*
 * One rendition of a video, holding its URL and the content type that VideoInfo matches against
 * video/mp4.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class Variant {

    private String url;
    @SerializedName("content_type")
    private String contentType;
    private int bitrate;

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

}
