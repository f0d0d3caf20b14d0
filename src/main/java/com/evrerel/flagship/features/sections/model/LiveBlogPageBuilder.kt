/*
 * Passes the alignment and name straight to Feature and adds no state.
 */
package com.evrerel.flagship.features.sections.model

class LiveBlogPageBuilder(textAlignment: Alignment?,
                          featureName: String): Feature(textAlignment, featureName)
