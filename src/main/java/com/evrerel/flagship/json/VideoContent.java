/*
 * Video data layered on NativeContent and filled by Gson: playback URLs, image size, ad flags,
 * analytics metadata and an optional nested fallback video. getMediaURL picks the playable URL,
 * and getFallbackURL makes the same choice on the fallback object, or on this object when there is
 * none. The ad flags read the inherited getAdConfig, so that config must be present before they
 * are called.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoContent extends NativeContent {
	public String getConnatixPlayerId()
	{
		return connatixPlayerId;
	}

	public void setConnatixPlayerId(String connatixPlayerId)
	{
		this.connatixPlayerId = connatixPlayerId;
	}

	public String getConnatixMediaId()
	{
		return connatixMediaId;
	}

	public void setConnatixMediaId(String connatixMediaId)
	{
		this.connatixMediaId = connatixMediaId;
	}

	private String connatixPlayerId;
	private String connatixMediaId;
	/**
	 * Protected, so subclasses can set it directly, but getMediaURL still prefers a matching
	 * mp4url over it.
	 */
	protected String mediaURL;
	private String streamURL;
	private String imageURL;
	private String subtitlesURL;
	private String videoSourceid;
	private String url;
	private String host;
	private Content content;
	private String placement;
	private String widthFactor;
	private Float imageWidth;
	private Float imageHeight;
	/**
	 * Read from the JSON key prerollOnly.
	 */
	@SerializedName("prerollOnly")
	private boolean preRollOnly;
	private boolean vertical;
	private boolean upscale = false;
	private String videoSlug;
	private String videoOwner;
	private String videoSource;
	private String videoClassification;
	private long duration;
	private boolean isLive;
	private String videoCategory;
	private String videoID;
	private String videoCreationDate;
	private String videoPublishDate;
    private String videoPlayLocation;
	private String videoStartType;
    private String videoKeywords;
	private String videoAdTarget;
	private long videoBitrate;
    private List<VideoTags> videoTags = null;
	/**
	 * Read from the key fullcaption and returned by getVideoCaption.
	 */
	@SerializedName("fullcaption")
	private String fullCaption;

	/**
	 * Nested video of the same shape, used only by getFallbackURL.
	 */
	private VideoContent fallback;
	private String mp4url;

	/**
	 * Prefers mp4url when it contains mp4 anywhere, matched case-sensitively. Otherwise it returns
	 * mediaURL, or streamURL when mediaURL is null. Example: mp4url clip.m3u8 with a null mediaURL
	 * returns streamURL, while mp4url a/clip.mp4 wins over both.
	 */
	public String getMediaURL() {
		if(mp4url!=null && mp4url.contains("mp4")){
			return mp4url;
		} else {
			return mediaURL == null ? streamURL : mediaURL;
		}
	}

	public String getStreamURL() {
		return streamURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getSubtitlesURL() {
		return subtitlesURL;
	}

	public String getVideoSourceid(){
		return videoSourceid;
	}

	public String getVideoCaption(){
		return fullCaption;
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public Content getContent() {
		return content;
	}

	public String getPlacement() {
		return placement;
	}

	public String getWidthFactor() {
		return  widthFactor;
	}

	/**
	 * Drops the fractional part and gives 0 when the value is absent, so this never returns null.
	 * Example: 640.9 becomes 640. getImageHeight works the same way.
	 */
	public Integer getImageWidth() {
		return imageWidth != null ? imageWidth.intValue() : 0;
	}

	public Integer getImageHeight() {
		return imageHeight != null ? imageHeight.intValue() : 0;
	}

	public boolean isPreRollOnly() {
		return preRollOnly;
	}

	public boolean isPlayAdForEachVideo(){
		return getAdConfig().isForceAd();
	}

	public boolean isAutoPlayPreRoll(){
		return getAdConfig().isAutoPlayPreroll();
	}

	public boolean isVertical() {
		return vertical;
	}

	public boolean isUpscale() {
		return upscale;
	}

	/**
	 * Example: a fallback with a null mp4url and mediaURL b.m3u8 returns b.m3u8, even when this
	 * object has its own mp4url.
	 */
	public String getFallbackURL() {
		return fallback == null ? getMediaURL() : fallback.getMediaURL();
	}
	public String getVideoSlug(){
		return videoSlug;
	}
	public String getVideoOwner(){
		return videoOwner;
	}
	public String getVideoSource(){
		return videoSource;
	}
	public String getVideoClassification(){
		return videoClassification;
	}
	public long getDuration(){
		return duration;
	}
	public boolean isLive(){
		return isLive;
	}
	public String getVideoCategory(){
		return videoCategory;
	}
	public String getVideoID(){
		return videoID;
	}
	public String getVideoCreationDate(){
		return videoCreationDate;
	}
	public String getVideoPublishDate(){
		return videoPublishDate;
	}
	public String getVideoPlayLocation() {
		return videoPlayLocation;
	}

	public void setVideoPlayLocation(String videoPlayLocation) {
		this.videoPlayLocation = videoPlayLocation;
	}

	public String getVideoStartType() {
		return videoStartType;
	}

	public void setVideoStartType(String videoStartType) {
		this.videoStartType = videoStartType;
	}

	public long getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(long videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public String getVideoKeywords() {
        return videoKeywords;
    }

	public void setVideoKeywords(String videoKeywords) {
        this.videoKeywords = videoKeywords;
    }

	public String getVideoAdTarget() {
		return videoAdTarget;
	}

	public void setVideoAdTarget(String videoAdTarget) {
		this.videoAdTarget = videoAdTarget;
	}

	public List<VideoTags> getVideoTags() {
        return videoTags;
    }

    public void setVideoTags(List<VideoTags> videoTags) {
        this.videoTags = videoTags;
    }


}
