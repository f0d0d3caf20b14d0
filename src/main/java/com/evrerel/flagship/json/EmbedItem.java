/*
 * Holds an embed's raw content, its mime type and its subtype.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

/**
 * Embedded web content; subtype names the provider (twitter, facebook, ...).
 */
public class EmbedItem extends BaseItem {
    public static final String JSON_NAME = "embed";

    private String content;
    private String mime;
    /**
     * Maps the lowercase JSON key "subtype" onto subType; the field's name alone would not match
     * it.
     */
    @SerializedName("subtype")
    private String subType;

    public String getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubType() {
        return subType;
    }
}
