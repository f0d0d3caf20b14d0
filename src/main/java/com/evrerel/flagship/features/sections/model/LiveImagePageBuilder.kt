/*
 * Passes the alignment and name straight to Feature, adding nothing.
 */
package com.evrerel.flagship.features.sections.model

class LiveImagePageBuilder(textAlignment: Alignment?,
                           featureName: String): Feature(textAlignment, featureName)
