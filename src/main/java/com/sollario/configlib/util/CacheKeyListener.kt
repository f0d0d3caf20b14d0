/*
 * Callbacks for a cache key request: the model, possibly null, on success, or a possibly null
 * ContentException on failure.
 */
package com.sollario.configlib.util

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.reader_sdk.component.`object`.content.ContentException

interface CacheKeyListener {
    fun cacheKeyObtained(cacheKeyModel: CacheKeyModel?)
    fun failed(ex: ContentException?)
}
