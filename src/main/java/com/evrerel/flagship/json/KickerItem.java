/*
 * Text item keyed as "kicker" that adds a story type string.
 */
package com.evrerel.flagship.json;

public class KickerItem extends TextItem {
    public static final String JSON_NAME = "kicker";

    private String storyType;

    public String getStoryType() {
        return storyType;
    }
}
