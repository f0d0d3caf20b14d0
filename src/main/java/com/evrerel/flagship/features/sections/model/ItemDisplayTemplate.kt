/*
 * Display templates that Gson reads from the lowercase JSON strings given in each SerializedName.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

enum class ItemDisplayTemplate {

  @SerializedName("default")
  DEFAULT,

  @SerializedName("item")
  ITEM,

  @SerializedName("hero")
  HERO,

  @SerializedName("highlight")
  HIGHLIGHT
}
