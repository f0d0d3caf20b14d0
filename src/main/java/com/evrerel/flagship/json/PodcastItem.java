/*
 * Data item extending BaseItem that describes a podcast episode. It holds series and episode slugs
 * and names, a media id, a series image URL, a podtrac URL, a subtype and a duration. Each field
 * has a plain getter and setter.
 */
package com.evrerel.flagship.json;

public class PodcastItem extends BaseItem {

	/**
	 * The key string "podcast" is exposed for other code to match this item type.
	 */
	public static final String JSON_NAME = "podcast";

	private String mediaID;
	private String seriesSlug;
	private String episodeSlug;
	private String seriesName;
	private String episodeName;
	private String seriesImageURL;
	private String podtracURL;
	private String subtype;
	/**
	 * Boxed Long, so the duration is null when it was never set, and unboxing it then throws a
	 * NullPointerException.
	 */
	private Long duration;

	public PodcastItem() {
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtypeParam) {
		subtype = subtypeParam;
	}

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaIDParam) {
		mediaID = mediaIDParam;
	}
	
	public String getSeriesSlug() {
		return seriesSlug;
	}

	public void setSeriesSlug(String seriesSlugParam) {
		seriesSlug = seriesSlugParam;
	}

	public String getEpisodeSlug() {
		return episodeSlug;
	}

	public void setEpisodeSlug(String episodeSlugParam) {
		episodeSlug = episodeSlugParam;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesNameParam) {
		seriesName = seriesNameParam;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeNameParam) {
		episodeName = episodeNameParam;
	}

	public String getSeriesImageURL() {
		return seriesImageURL;
	}

	public void setSeriesImageURL(String seriesImageURLParam) {
		seriesImageURL = seriesImageURLParam;
	}

	public String getPodtracURL() {
		return podtracURL;
	}

	public void setPodtracURL(String podtracURLParam) {
		podtracURL = podtracURLParam;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long durationParam) {
		duration = durationParam;
	}
}
