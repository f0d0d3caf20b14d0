/*
 * An immutable value holding one resource's details; the constructor sets every field and the
 * getters only read them.
 */
package com.evrerel.flagship.json;

/**
 * One downloadable resource of a bundle: its name, last modified time, size and where it lives.
 */
public class ResourceManifest {
    private final String name;
    private final long lmt;
    /**
     * Boxed, so a resource of unknown size can carry null here, unlike lmt, which is a primitive
     * long.
     */
    private final Long length;
    private final String id;
    private final String contentUrl;
    private final String url;

    /**
     * Arguments are stored as given, with no checks.
     */
    public ResourceManifest(String name, long lmt, Long length, String id, String contentUrl, String url) {
        this.name = name;
        this.lmt = lmt;
        this.length = length;
        this.id = id;
        this.contentUrl = contentUrl;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public long getLmt() {
        return lmt;
    }

    public Long getLength() {
        return length;
    }

    public String getId() {
        return id;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getUrl() {
        return url;
    }
}
