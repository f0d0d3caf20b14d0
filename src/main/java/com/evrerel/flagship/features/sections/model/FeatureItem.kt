/*
 * Holds one feature entry parsed from JSON. Gson maps each key named in @SerializedName onto its
 * property, and unannotated properties use their own names as keys. Being Serializable, the whole
 * object can travel through Java serialization.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import com.evrerel.flagship.features.pagebuilder.FeedModifier
import java.io.Serializable

/**
 * Most fields are nullable, so readers must handle a missing link, media, headline or text. The
 * class and headline are open so subclasses can override them. subItemType goes only to
 * BaseFeatureItem and is not kept here. The last three arguments default to null when a Kotlin
 * caller omits them.
 */
open class FeatureItem(val link: Link?,
                       var media: Media?,
                       open var headline: Headline?,
                       val source: String?,
                       val audio: Audio?,
                       @SerializedName("offline_link") val offlineLink: Link?,
                       @SerializedName("signature") var signature: Signature?,
                       @SerializedName("deck") val deckText: String?,
                       @SerializedName("blurb") val blurbText: String?,
                       @SerializedName("blurbs") val blurbs: Blurbs?,
                       @SerializedName("kicker_label_text") val kickerLabelText: String?,
                       @SerializedName("display_date") val displayDate: String?,
                       @SerializedName("bottom_border") val bottomBorder: String?,
                       @SerializedName("text_alignment") val textAlignment: String?,
                       @SerializedName("commercial_node") val commercialNode: String?,
                       @SerializedName("top_story") val isTopStory: Boolean,
                       @SerializedName("transparency_label") val transparencyLabel: TransparencyLabel?,
                       subItemType: String?,
                       @SerializedName("related_links") val relatedLinks: RelatedLinks? = null,
                       var layoutType: FeedModifier.LayoutType? = null,
                       @SerializedName("label") val label: Label? = null
) : BaseFeatureItem(subItemType), Serializable
