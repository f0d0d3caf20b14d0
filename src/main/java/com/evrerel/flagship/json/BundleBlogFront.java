/*
 * Decodes a JSON blog front with Gson into tracking info, an ad key and an array of native content
 * read from the "data" key. parse sets up custom deserializers before decoding. adKey has no
 * SerializedName, so it matches the JSON key "adKey" exactly.
 */
package com.evrerel.flagship.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;

public class BundleBlogFront {

    @SerializedName("tracking_info")
    private TrackingInfo trackingInfo = null;

    private String adKey = null;

    @SerializedName("data")
    private NativeContent[] artilces;

    public static BundleBlogFront parse(String str) {

        // Any Date goes through DateTimeDeserializer with default date and time styles, and any
        // field typed Item is built by ArticleItemDeserializer.
        GsonBuilder gb = new GsonBuilder().registerTypeAdapter(Date.class,
                new DateTimeDeserializer(DateFormat.DEFAULT, DateFormat.DEFAULT))
                .registerTypeAdapter(Item.class, new ArticleItemDeserializer());

        Gson mapper = gb.serializeNulls().create();
        return mapper.fromJson(str, BundleBlogFront.class);
    }

    public NativeContent[] getArtilces() {
        return artilces;
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public String getAdKey() {
        return adKey;
    }
}
