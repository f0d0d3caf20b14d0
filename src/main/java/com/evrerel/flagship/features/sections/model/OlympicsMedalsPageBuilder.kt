/*
 * Feature subclass adding nothing, just forwarding text alignment and feature name to Feature.
 */
package com.evrerel.flagship.features.sections.model

class OlympicsMedalsPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName)
