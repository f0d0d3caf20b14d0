/*
 * Config data classes that turn themselves into the JSON carried by the player's render tag;
 * ElementsConfig nests the app and player settings as the app and settings objects. Required
 * values use put, and nullable ones use putOpt, which leaves the key out when the value is null,
 * so unset options never appear.
 */
package com.quadator.connatixplayersdk.external

import org.json.JSONArray
import org.json.JSONObject

/**
 * storeUrl also serves as the page's base URL in ElementsPlayer, where an empty value means none.
 */
data class AppSettings(
    val appName: String,
    val storeUrl: String,
    val keywords: List<String>,
    val isChildDirected: Boolean,
    val isLimitAdTracking: Boolean,
    val contentUrl: String,
    val privacyString: String?,
    val customParams: Map<String, String>?
) {
    /**
     * Renames on the way out: isChildDirected becomes coppa, isLimitAdTracking lmt and
     * privacyString usPrivacy; keywords become a JSON array.
     */
    internal fun toJson(): JSONObject = JSONObject()
        .put("appName", appName)
        .put("storeUrl", storeUrl)
        .put("keywords", JSONArray(keywords))
        .put("coppa", isChildDirected)
        .put("lmt", isLimitAdTracking)
        .put("contentUrl", contentUrl)
        .putOpt("usPrivacy", privacyString)
        .putOpt("customParams", customParams?.let { JSONObject(it) })
}

/**
 * Every option is nullable, and any option left null is absent from the JSON.
 */
data class Customization(
    val showTitle: Boolean?,
    val aspectRatioWidth: Int?,
    val aspectRatioHeight: Int?,
    val backgroundColor: String?,
    val textColor: String?,
    val accentColor: String?,
    val fontFamily: String?,
    val fontSize: Int?,
    val logoUrl: String?,
    val logoPosition: String?,
    val showControls: Boolean?,
    val showDescription: Boolean?,
    val showShareButton: Boolean?,
    val showFullscreenButton: Boolean?,
    val showVolumeButton: Boolean?,
    val showPlaylist: Boolean?
) {
    /**
     * Width and height merge into one aspectRatio string, so 16 and 9 give "16:9"; if either is
     * null the key is left out.
     */
    internal fun toJson(): JSONObject = JSONObject()
        .putOpt("showTitle", showTitle)
        .putOpt("aspectRatio", if (aspectRatioWidth != null && aspectRatioHeight != null) "$aspectRatioWidth:$aspectRatioHeight" else null)
        .putOpt("backgroundColor", backgroundColor)
        .putOpt("textColor", textColor)
        .putOpt("accentColor", accentColor)
        .putOpt("fontFamily", fontFamily)
        .putOpt("fontSize", fontSize)
        .putOpt("logoUrl", logoUrl)
        .putOpt("logoPosition", logoPosition)
        .putOpt("showControls", showControls)
        .putOpt("showDescription", showDescription)
        .putOpt("showShareButton", showShareButton)
        .putOpt("showFullscreenButton", showFullscreenButton)
        .putOpt("showVolumeButton", showVolumeButton)
        .putOpt("showPlaylist", showPlaylist)
}

/**
 * Map fields become nested JSON objects of string values.
 */
data class PlayerSettings(
    val playbackMode: PlaybackMode,
    val defaultSoundMode: String?,
    val nextVideoMode: NextVideoMode,
    val customization: Customization?,
    val startTime: Int?,
    val maxAdsPerVideo: Int?,
    val advertising: Map<String, String>?,
    val loop: Boolean?,
    val autoPlayDelay: Int?,
    val volume: Int?,
    val language: String?,
    val playlistId: String?,
    val storyId: String?,
    val customParams: Map<String, String>?
) {
    /**
     * Enums go out by constant name, such as CLICK_TO_PLAY; with no customization set, the
     * customization key is left out.
     */
    internal fun toJson(): JSONObject = JSONObject()
        .put("playbackMode", playbackMode.name)
        .putOpt("defaultSoundMode", defaultSoundMode)
        .put("nextVideoMode", nextVideoMode.name)
        .putOpt("customization", customization?.toJson())
        .putOpt("startTime", startTime)
        .putOpt("maxAdsPerVideo", maxAdsPerVideo)
        .putOpt("advertising", advertising?.let { JSONObject(it) })
        .putOpt("loop", loop)
        .putOpt("autoPlayDelay", autoPlayDelay)
        .putOpt("volume", volume)
        .putOpt("language", language)
        .putOpt("playlistId", playlistId)
        .putOpt("storyId", storyId)
        .putOpt("customParams", customParams?.let { JSONObject(it) })
}

/**
 * scriptUrl is not serialized; ElementsPlayer reads it to choose the player script.
 */
data class ElementsConfig(
    val playerId: String,
    val customerId: String,
    val appSettings: AppSettings,
    val playerSettings: PlayerSettings,
    val mediaId: String?,
    val playlistId: String?,
    val storyId: String?,
    val videoUrl: String?,
    val title: String?,
    val description: String?,
    val thumbnailUrl: String?,
    val macros: Map<String, String>?,
    val scriptUrl: String?
) {
    /**
     * playlistId and storyId are top-level keys here, separate from the keys of the same name
     * inside settings.
     */
    internal fun toJson(): JSONObject = JSONObject()
        .put("playerId", playerId)
        .put("customerId", customerId)
        .put("app", appSettings.toJson())
        .put("settings", playerSettings.toJson())
        .putOpt("mediaId", mediaId)
        .putOpt("playlistId", playlistId)
        .putOpt("storyId", storyId)
        .putOpt("videoUrl", videoUrl)
        .putOpt("title", title)
        .putOpt("description", description)
        .putOpt("thumbnailUrl", thumbnailUrl)
        .putOpt("macros", macros?.let { JSONObject(it) })
}
