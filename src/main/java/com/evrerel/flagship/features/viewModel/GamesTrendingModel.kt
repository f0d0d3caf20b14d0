/*
 * Gson-mapped settings for a games entry in the trending bar: whether it shows, where it is
 * inserted, its type and its title.
 */
package com.evrerel.flagship.features.viewModel

import com.google.gson.annotations.SerializedName

data class GamesTrendingModel(
    @SerializedName("isEnabled")
    val isEnabled: Boolean,
    @SerializedName("position")
    val position: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String,
)
