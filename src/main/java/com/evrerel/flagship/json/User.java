/*
 * Gson model of a user profile that maps snake_case keys such as screen_name and followers_count
 * onto fields. The counts are held as strings, so callers must parse them before doing any
 * arithmetic.
 */
package com.evrerel.flagship.json;

import com.google.gson.annotations.SerializedName;

public class User {
	private String name;
	@SerializedName("screen_name")
	private String screenName;
	private String location;
	@SerializedName("friends_count")
	private String friendsCount;
	@SerializedName("followers_count")
	private String followersCount;
	@SerializedName("profile_image_url")
	private String profileImageUrl;
	@SerializedName("id_str")
	private String idStr;
	@SerializedName("listed_count")
	private String listedCount;
	@SerializedName("favourites_count")
	private String favouritesCount;


	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocation() {
		return location;
	}

	public String getFriendsCount() {
		return friendsCount;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getIdStr() {
		return idStr;
	}

	public String getListedCount() {
		return listedCount;
	}

}
