/*
 * Video data parsed by Gson: a YouTube id, a stream URL, a live flag and tracking fields.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The isLive default of false applies when a constructor call leaves it out.
 */
data class Video(
        @SerializedName("youtube_id")
        val youTubeId: String?,
        @SerializedName("stream_url")
        val streamUrl: String?,
        @SerializedName("is_live")
        val isLive: Boolean = false,
        val omniture: VideoTracking?
) : Serializable
