/*
 * Media item for playable content. It adds a styled caption, a native player id and media id, and
 * a preview image URL with its width and height.
 */
package com.evrerel.flagship.features.articles.models;

public class PlayableMediaItem extends MediaItem {

    /**
     * A CharSequence rather than a String, so the caption can keep styling spans.
     */
    private CharSequence videoCaption;

    // Native playable (connatix) info
    private String connatixPlayerId;
    /**
     * The player id and media id have separate setters, and nothing here checks that both are
     * present.
     */
    private String connatixMediaId;

    private String videoImage;      // the preview image
    /**
     * Boxed so an unknown preview size stays null; unboxing a null one throws
     * NullPointerException.
     */
    private Integer previewWidth;
    private Integer previewHeight;

    public void setConnatixPlayerId(String connatixPlayerId) {
        this.connatixPlayerId = connatixPlayerId;
    }

    public void setConnatixMediaId(String connatixMediaId) {
        this.connatixMediaId = connatixMediaId;
    }

    public String getConnatixPlayerId() {
        return connatixPlayerId;
    }

    public String getConnatixMediaId() {
        return connatixMediaId;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public CharSequence getVideoCaption() {
        return videoCaption;
    }

    public void setVideoCaption(CharSequence caption) {
        videoCaption = caption;
    }

    public Integer getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(Integer previewWidth) {
        this.previewWidth = previewWidth;
    }

    public Integer getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(Integer previewHeight) {
        this.previewHeight = previewHeight;
    }

}
