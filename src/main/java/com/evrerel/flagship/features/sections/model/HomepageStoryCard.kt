/*
 * Creates a Feature that is always left-aligned, so callers pass only the feature name.
 */
package com.evrerel.flagship.features.sections.model

class HomepageStoryCard(featureName: String) :
        Feature(Alignment.LEFT, featureName)
