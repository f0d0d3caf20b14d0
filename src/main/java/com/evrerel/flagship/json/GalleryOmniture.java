/*
 * Immutable, serializable set of four tracking strings for a gallery page: page name, channel,
 * content type and content source. The constructor sets all of them, and only getters expose them,
 * so they cannot change after construction.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

public class GalleryOmniture implements Serializable {
    private final String pageName;
    private final String channel;
    private final String contentType;
    private final String contentSource;

    public GalleryOmniture(String pageName, String channel, String contentType, String contentSource) {
        this.pageName = pageName;
        this.channel = channel;
        this.contentType = contentType;
        this.contentSource = contentSource;
    }

    public String getPageName() {
        return pageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentSource() {
        return contentSource;
    }
}
