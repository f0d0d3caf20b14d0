package com.selrator.config

import com.evrerel.flagship.features.sections.model.ScreenSize

/**
 * Screen-size config: the screen size that applies to screens narrower than the given width.
 *
 */
class ScreenSizeInfo {
    val screenSize: ScreenSize? = null
    /**
     * Measured in inches. A screen matches only when it is strictly narrower than this value.
     */
    val width: Float = 0f
}
