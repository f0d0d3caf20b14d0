/*
 * Names a Feature subtype that adds nothing to Feature's constructor.
 */
package com.evrerel.flagship.features.sections.model

class ScoreboardPageBuilder (textAlignment: Alignment?, featureName: String): Feature(textAlignment, featureName)
