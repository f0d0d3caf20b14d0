/*
 * Wraps the media array of a content object's entities and returns that array as is.
 */
package com.evrerel.flagship.json;

public class Entities {
    private TMediaItem[] media;

    public TMediaItem[] getMedia() {
        return media;
    }
}
