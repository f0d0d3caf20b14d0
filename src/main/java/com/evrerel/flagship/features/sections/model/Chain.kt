/*
 * Container item naming a chain by type and name from JSON; mobile left-column ordering defaults
 * to false and column arrangement to null.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

class Chain(
    @SerializedName("chain_type")
    val chainType: String,
    @SerializedName("chain_name")
    val chainName: String,
    @SerializedName("is_left_column_mobile_first")
    val isLeftColumnMobileFirst: Boolean = false,
    @SerializedName("column_arrangement")
    val columnArrangement: String? = null,
) : Container()
