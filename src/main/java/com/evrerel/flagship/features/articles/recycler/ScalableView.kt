/*
 * Views that take a new scale factor through setScale.
 */
package com.evrerel.flagship.features.articles.recycler

interface ScalableView {
    fun setScale(newScale: Float)
}
