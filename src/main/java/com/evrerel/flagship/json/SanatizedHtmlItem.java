/*
 * Adds a subtype to the content and mime inherited from TextItem; JSON_NAME holds the item type
 * name.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

/**
 * A paragraph of sanitized html ("sanitized_html" items).
 */
public class SanatizedHtmlItem extends TextItem {
    public static final String JSON_NAME = "sanitized_html";

    @SerializedName("subtype")
    private String subType;

    public String getSubType() {
        return subType;
    }
}
