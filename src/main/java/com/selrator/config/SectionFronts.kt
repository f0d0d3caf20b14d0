/*
 * Holds a section URL, screen-size configurations and an expanded-item count.
 */
package com.selrator.config

class SectionFronts {
    val sectionUrl : String? = null
    val screenSizeConfigs: Array<ScreenSizeInfo>? = null
    var expandedItemsCount: Int = 0
}
