/*
 * Holds the public fields describing one playable video: identity, source, playback, ad and layout
 * settings, and related videos. It extends PlayableMediaItem, whose inherited caption and image
 * accessors supply the fallback title and the image shown in the string form.
 */
package com.evrerel.flagship.features.articles.models;

public class VideoData extends PlayableMediaItem {
    public String contentId;
    public String fallbackURL;
    public String videoId;
    public String videoTitle;
    public String videoClassification;
    public String videoSubtype;
    public boolean isLive;
    public long duration;
    public String videoShareUrl;
    public String videoCredit;
    public String videoOwner;
    public String videoUrl;
    public String subtitlesUrl;
    public VideoData[] relatedVideos;
    /**
     * Looping, autoplay, animation, pre-roll-only, per-video ads, autoplay pre-roll and upscaling
     * all start off (0 or false) unless set.
     */
    public int loop = 0;
    public boolean autoPlay = false;
    public boolean animated = false;
    public String pageName;
    public String contentSource;
    public String contentSubSection;
    public String videoSlug;
    public boolean preRollOnly = false;
    public String adTagUrl;
    public boolean playAdForEachVideo = false;
    public boolean autoPlayPreRoll = false;
    public boolean isPlayAds;

    // Whether the video is in vertical format
    public boolean vertical;

    public boolean upScale = false;
    public String videoHost;
    public int widthFactor;

    public String videoSource;
    public String videoSourceId;

    public String connatixMediaId;
    public String connatixPlayerId;
    public int placement;


    /**
     * Prefers videoTitle and uses the inherited caption only when the title is null, so an empty
     * title string is still returned as is.
     */
    public CharSequence getDisplayTitle() {
        if (videoTitle == null) {
            return getVideoCaption();
        }
        return videoTitle;
    }

    @Override
    public String toString() {
        // Includes only the URL, title, autoplay flag and inherited image, not every field.
        return "VideoData{" +
                "videoUrl='" + videoUrl + '\'' +
                ", videoTitle=" + videoTitle +
                ", autoPlay=" + autoPlay +
                ", videoImage=" + getVideoImage() +
                '}';
    }
}
