/*
 * Feature subtype also marked as a PopupItem, adding no members of its own.
 */
package com.evrerel.flagship.features.sections.model

class BreakingNewsItemPageBuilder(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName),
    PopupItem
