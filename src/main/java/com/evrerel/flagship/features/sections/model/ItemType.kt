/*
 * Item kinds, each tied to the string the JSON uses for item_type.
 */
package com.evrerel.flagship.features.sections.model

enum class ItemType(private val serializedName: String) {

  BREAKING_NEWS("page/breaking-news-bar"),
  LIVE_VIDEO("posttv/live-main"),
  LIVE_VIDEO_BAR("posttv/live-bar"),
  COLUMN("column"),
  CHAIN("chain"),
  LIVE_BLOG("prime-time/promo"),
  LIVE_IMAGE("live-image"),
  SCOREBOARD("sports/scoreboard"),
  BANNER("banner"),
  AD_BIG_BOX("ad_bigbox"),
  AD_NATIVE("ad_native"),
  HOMEPAGE_STORY("homepage/story"),
  HOMEPAGE_STORY_CARD("homepage/card"),
  STORY_LIST("section/story-list"),
  FEED_METHODE("feed/methode"),
  STORY_LIST_STORY("section/story-list/story"),
  AD_STORY_LIST("ad/story-list"),
  SUPPRESSED("suppressed"),
  DYNAMIC("dynamic_view"),
  OLYMPICS_MEDALS("olympics/medals");

  /**
   * Returns the JSON string rather than the constant name, so BREAKING_NEWS gives
   * "page/breaking-news-bar". ItemDeserializer builds its lookup keys this way.
   */
  override fun toString(): String {
    return serializedName
  }
}
