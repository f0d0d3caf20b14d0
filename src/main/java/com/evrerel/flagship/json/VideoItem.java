/*
 * Video item whose subtype, player ID and media ID come from camelCase JSON keys and stay empty
 * strings when those keys are absent. getType returns the inherited type field rather than
 * JSON_NAME.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class VideoItem extends VideoContentBaseItem implements Item {

	public final static String JSON_NAME = "video";

	@SerializedName("subType")
	private String subType ="";
	@SerializedName("playerId")
	private String playerId ="";
	@SerializedName("mediaId")
	private String mediaId ="";
	private RelatedVideos[] relatedVideos;

	@Override
	public String getType() {
		return type;
	}

	public String getConnatixSubType(){
		return subType;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public RelatedVideos[] getRelatedVideos(){
		return relatedVideos;
	}
}
