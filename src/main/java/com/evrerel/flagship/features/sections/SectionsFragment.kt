/*
 * Exposes observable section names, the active section and transit progress, and takes
 * active-section updates and page taps.
 */
package com.evrerel.flagship.features.sections

import rx.Observable

interface SectionsFragment {

    val sectionTransitProgress: Observable<SectionTransitEvent>
    val activeSection: Observable<String>
    val sections: Observable<MutableCollection<String>?>

    fun updateActiveSection(section: String)
    fun onPageTapped(pos: Int)

    /**
     * Pairs the leftmost section name with a float progress value.
     */
    data class SectionTransitEvent(val leftMostSection: String, val progress: Float)


}
