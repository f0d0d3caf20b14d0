/*
 * Instagram item keyed as "instagram" that holds a content URL, a decoded Content, and an image
 * URL with primitive dimensions. getContentType decides between video and photo from the url of
 * the content.
 */
package com.evrerel.flagship.json;

public class InstagramItem extends BaseItem {
    public enum ContentType {

        VIDEO, PHOTO
    }

    public static final String JSON_NAME = "instagram";

    private String contenturl;
    private Content content;
    private String imageURL;
    /**
     * Primitive dimensions read as 0 when not set, never null.
     */
    private int imageWidth;
    private int imageHeight;

    public String getContenturl() {
        return contenturl;
    }

    public ContentType getContentType() {
        // Missing content or a missing URL falls back to PHOTO. Otherwise any url containing
        // ".mp4" anywhere, e.g. "a/clip.mp4?x=1", counts as VIDEO.
        if ((content == null) || (content.getUrl() == null)) {
            return ContentType.PHOTO;
        }
        return content.getUrl().contains(".mp4") ? ContentType.VIDEO : ContentType.PHOTO;
    }

    public Content getContent() {
        return content;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
