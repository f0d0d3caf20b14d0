/*
 * Lets an implementer report whether ads should be suppressed.
 */
package com.evrerel.flagship.features.sections

interface SectionApplication {
    fun shouldSuppressAds(): Boolean
}
