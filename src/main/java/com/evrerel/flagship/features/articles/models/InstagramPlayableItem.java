/*
 * Playable media item that adds an author name and a flag telling whether the post has video,
 * which stays false until set.
 */
package com.evrerel.flagship.features.articles.models;

public class InstagramPlayableItem extends PlayableMediaItem {

    private String authorName;
    private boolean hasVideo = false;

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
