/*
 * Gson model of one media entry in a tweet's entities, with snake_case keys mapped through
 * @SerializedName. TweetItem reads getType and getVideoInfo to find a video URL.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class TMediaItem {

    private String id;
    @SerializedName("id_str")
    private String idStr;
    @SerializedName("media_url")
    private String mediaUrl;
    private String type;
    @SerializedName("video_info")
    private VideoInfo videoInfo;
    @SerializedName("display_url")
    private String displayUrl;
    @SerializedName("expanded_url")
    private String expandedUrl;

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getMediaUrl(){
        return mediaUrl;
    }

    public String getType(){
        return type;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

}
