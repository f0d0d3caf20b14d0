/*
 * Single-method callback that receives a new visibility flag as a Boolean.
 */
package com.evrerel.flagship.features.articles

interface CloseGalleryButtonVisibilityListener {

    fun onVisibleChanged(isVisible: Boolean)
}
