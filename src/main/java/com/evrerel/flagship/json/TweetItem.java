/*
 * Tweet item whose getVideoUrl scans the extended media for the first entry typed video, ignoring
 * case, and returns the URL of that entry's video/mp4 variant.
 */
package com.evrerel.flagship.json;

public class TweetItem extends BaseItem {

	private Content content;

	public static final String JSON_NAME = "tweet";

	/**
	 * Sets the provider name on every call, so content read through this getter reports the
	 * TWITTER source.
	 */
	public Content getContent(){
		if (content!=null) {
			content.setProviderName(VideoSource.TWITTER.name());
		}
		return content;
	}

	public String getVideoUrl() {
		if (content == null) {
			return null;
		}
		Entities extendedEntities = content.getExtendedEntities();
		if (extendedEntities!=null) {
			TMediaItem[] medias = extendedEntities.getMedia();
			if (medias!=null && medias.length > 0) {
				for (TMediaItem mediaItem : medias) {
					if (mediaItem.getType().equalsIgnoreCase("video")) {
						return mediaItem.getVideoInfo().getVideoVariant().getUrl();
					}
				}
			}
		}
		return null;
	}

	public boolean isTweetVideo() {
		return getVideoUrl() != null;
	}

}
