/*
 * Holds a link's content and target url, with the item type name kept in JSON_NAME.
 */
package com.evrerel.flagship.json;

/**
 * In-article link to another story.
 */
public class InterstitialLinkItem extends BaseItem {
    public static final String JSON_NAME = "interstitial_link";

    private String content;
    private String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
