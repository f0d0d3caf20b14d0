package com.evrerel.flagship.json

import java.io.Serializable

/**
 * Model used to represent a country medal
 */
class CountryMedalItem(
        val rank: Int?,
        val icon: String?,
        val label: String?,
        val bronze: Int?,
        val silver: Int?,
        val gold: Int?) : Serializable
