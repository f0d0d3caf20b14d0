/*
 * Holds a tweet video's variants. getVideoVariant returns the first variant whose content type
 * equals video/mp4, ignoring case, or null when none matches.
 */
package com.evrerel.flagship.json;

public class VideoInfo {

    private Variant[] variants;

    public Variant getVideoVariant() {
        if (variants!=null) {
            for (Variant variant : variants) {
                if (variant.getContentType().equalsIgnoreCase("video/mp4")) {
                    return variant;
                }
            }

        }
        return null;
    }
}
