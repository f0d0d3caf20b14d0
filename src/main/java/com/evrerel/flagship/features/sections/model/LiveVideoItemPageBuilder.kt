/*
 * A Feature subclass that passes its alignment and name through, adding nothing.
 */
package com.evrerel.flagship.features.sections.model

class LiveVideoItemPageBuilder(textAlignment: Alignment?, featureName: String) :
    Feature(textAlignment, featureName)
