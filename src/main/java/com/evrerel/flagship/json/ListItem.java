/*
 * Holds list entries as a string array, one entry per element, along with mime and subtype.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

/**
 * Bulleted or numbered list; subtype "ordered" numbers the entries.
 */
public class ListItem extends BaseItem {
    public static final String JSON_NAME = "list";

    private String[] content;
    private String mime;
    /**
     * Needed because the JSON key is lowercase "subtype" while the field is subType.
     */
    @SerializedName("subtype")
    private String subType;

    public String[] getContent() {
        return content;
    }

    public String getMime() {
        return mime;
    }

    public String getSubType() {
        return subType;
    }
}
