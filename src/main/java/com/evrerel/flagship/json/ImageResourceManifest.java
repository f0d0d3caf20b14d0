/*
 * Resource manifest entry for an image that adds a fixed pixel width and height and an imageFrom
 * string to the common resource fields.
 */
package com.evrerel.flagship.json;

/**
 * POJO for image resource manifest
 */
public class ImageResourceManifest extends ResourceManifest {
    private final int width;
    private final int height;
    private final String imageFrom;

    /**
     * The first six arguments go to ResourceManifest. length is boxed and may be null, while width
     * and height are primitives that can never be null.
     */
    public ImageResourceManifest(String name, long lmt, Long length, String id,
                                 String contentUrl, String url, String imagefrom, int width, int height) {
        super(name, lmt, length, id, contentUrl, url);
        this.imageFrom = imagefrom;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageFrom() {
        return imageFrom;
    }
}
