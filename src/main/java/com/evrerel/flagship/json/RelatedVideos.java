/*
 * A related-videos entry holding a title, a target url and an image url; each may be null, and
 * there are no setters.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class RelatedVideos implements Serializable {
    private String title;
    private String url;
    private String imageURL;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageURL() {
        return imageURL;
    }
}
