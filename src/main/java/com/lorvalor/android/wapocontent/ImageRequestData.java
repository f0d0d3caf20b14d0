package com.lorvalor.android.wapocontent;

/**
 * An image to load: its url, the size wanted and an optional category the caller tags it with.
 */
public class ImageRequestData {
    private final String originalUrl;
    private final int width;
    private final int height;
    private final String category;

    public ImageRequestData(String originalUrl, int width, int height, String category) {
        this.originalUrl = originalUrl;
        this.width = width;
        this.height = height;
        this.category = category;
    }

    public ImageRequestData(String originalUrl, int width, int height) {
        this(originalUrl, width, height, null);
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCategory() {
        return category;
    }
}
