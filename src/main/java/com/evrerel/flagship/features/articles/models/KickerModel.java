/*
 * Text item that adds a story type string and exposes the constant name "kicker".
 */
package com.evrerel.flagship.features.articles.models;

public class KickerModel extends TextItem {

    public static final String JSON_NAME = "kicker";
    private String storyType;

    public String getStoryType() {
        return storyType;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }
}
