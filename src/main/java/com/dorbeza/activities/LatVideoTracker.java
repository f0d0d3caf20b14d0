/*
 * Keeps a context and reads a video item's content id, falling back to an empty string when the
 * content or its id is absent.
 */
package com.dorbeza.activities;

import android.content.Context;

import com.evrerel.flagship.json.VideoItem;

public class LatVideoTracker {
    private final Context context;

    public LatVideoTracker(Context context) {
        this.context = context;
    }
    private String getContentId(VideoItem videoItem) {
        return (videoItem.getContent() != null && videoItem.getContent().getId() != null) ? videoItem.getContent().getId() : "";
    }
}
