/*
 * Gson-mapped game entry; the JSON keys title, image, description and gameUrl fill the fields, and
 * absent values default to empty strings.
 */
package com.evrerel.flagship.features.viewModel

import com.google.gson.annotations.SerializedName

data class GameModel(
    @SerializedName("title")
    val gameTitle: String = "",
    @SerializedName("image")
    val gameImage: String = "",
    @SerializedName("description")
    val gameDescription: String = "",
    @SerializedName("gameUrl")
    val gameUrl: String = ""
)
