/*
 * Lets Gson turn a JSON object into the matching Item subclass. deserialize reads the item_type
 * string, looks it up in JsonNames, and hands the same JSON back to the context to decode as that
 * class. A missing or unknown item_type falls back to Feature. Gson calls this only once it is
 * registered as the adapter for Item.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ItemDeserializer : JsonDeserializer<Item> {
  override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Item? {
    if (json == null) return null
    if (context == null) throw IllegalStateException("Json serialization context is missing")
    // asJsonObject throws if the element is not a JSON object. A missing key yields null, and the
    // lookup turns that into a null type.
    val itemTypeAsString = json.asJsonObject.get(ITEM_TYPE)?.asString
    val type = typeForName(itemTypeAsString)
    return context.deserialize(json, type ?: Feature::class.java)
  }

  private fun typeForName(typeString: String?): Type? {
    return JsonNames[typeString]
  }
  companion object {
    const val ITEM_TYPE = "item_type"
    /**
     * Keys are ItemType serialized names, so several kinds can share one class: LIVE_VIDEO and
     * LIVE_VIDEO_BAR both give LiveVideoItemPageBuilder. ItemType values with no entry here decode
     * as Feature.
     */
    @JvmField
    val JsonNames = hashMapOf(
        ItemType.COLUMN.toString() to Column::class.java,
        ItemType.CHAIN.toString() to Chain::class.java,
        ItemType.BREAKING_NEWS.toString() to BreakingNewsItemPageBuilder::class.java,
        ItemType.LIVE_VIDEO.toString() to LiveVideoItemPageBuilder::class.java,
        ItemType.LIVE_VIDEO_BAR.toString() to LiveVideoItemPageBuilder::class.java,
        ItemType.LIVE_BLOG.toString() to LiveBlogPageBuilder::class.java,
        ItemType.LIVE_IMAGE.toString() to LiveImagePageBuilder::class.java,
        ItemType.BANNER.toString() to Banner::class.java,
        ItemType.AD_BIG_BOX.toString() to BigBoxAdItem::class.java,
        ItemType.AD_NATIVE.toString() to NativeBrandConnectAdItem::class.java,
        ItemType.HOMEPAGE_STORY.toString() to HomepageStory::class.java,
        ItemType.HOMEPAGE_STORY_CARD.toString() to HomepageStoryCard::class.java,
        ItemType.STORY_LIST.toString() to StoryList::class.java,
        ItemType.SUPPRESSED.toString() to Suppressed::class.java,
        ItemType.FEED_METHODE.toString() to StoryList::class.java,
        ItemType.SCOREBOARD.toString() to ScoreboardPageBuilder::class.java,
        ItemType.OLYMPICS_MEDALS.toString() to OlympicsMedalsPageBuilder::class.java,

        "feature" to Feature::class.java
    )
  }
}
