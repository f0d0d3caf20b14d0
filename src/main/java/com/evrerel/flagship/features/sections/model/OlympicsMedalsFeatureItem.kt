/*
 * Serializable Gson-mapped feature item with link text and medals; its inherited FeatureItem
 * constructor arguments are all fixed defaults.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OlympicsMedalsFeatureItem(@SerializedName("link_text") val linkText: String?, val medals: Medals?)
    : FeatureItem(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        false, null, ""), Serializable
