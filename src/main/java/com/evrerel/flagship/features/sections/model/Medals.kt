package com.evrerel.flagship.features.sections.model

import com.evrerel.flagship.json.CountryMedalItem
import java.io.Serializable

/**
 * The medal table of an olympics feature.
 */
data class Medals(val title: String? = null, val countries: List<CountryMedalItem>? = null) : Serializable
