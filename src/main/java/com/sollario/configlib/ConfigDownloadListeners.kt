package com.sollario.configlib

import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed

/** Hands a downloaded cache key document to [ConfigInstance.parseCacheKey]. */
internal class DownloadConfigCacheKeyListener(
    private val cacheKeyListener: CacheKeyListener?,
    private val configInstance: ConfigInstance
) : IContentManager.IContentListener<Feed> {

    override fun deliverContent(content: Feed?) {
        configInstance.parseCacheKey(content, cacheKeyListener)
    }

    override fun failed(exception: ContentException?) {
        cacheKeyListener?.failed(exception)
    }
}

/** Hands a downloaded config document to [ConfigInstance.parseConfig]. */
internal class DownloadConfigListener(
    private val configListener: ConfigListener?,
    private val configInstance: ConfigInstance
) : IContentManager.IContentListener<Feed> {

    override fun deliverContent(content: Feed?) {
        configInstance.parseConfig(content, configListener)
    }

    override fun failed(exception: ContentException?) {
        configListener?.failed(exception)
    }
}

/**
 * Second step of [ConfigInstance.updateConfig]: once the cache key is known (or could not be had,
 * in which case the last known key is used), the config itself is downloaded.
 */
internal class UpdateConfigCacheKeyListener(
    private val cacheKeyListener: CacheKeyListener?,
    private val configInstance: ConfigInstance,
    private val configUrl: String?,
    private val applicationGuid: String,
    private val configListener: ConfigListener?
) : CacheKeyListener {

    override fun cacheKeyObtained(cacheKeyModel: CacheKeyModel?) {
        cacheKeyListener?.cacheKeyObtained(cacheKeyModel)
        configInstance.downloadConfig(configUrl, applicationGuid, cacheKeyModel, configListener)
    }

    override fun failed(ex: ContentException?) {
        cacheKeyListener?.failed(ex)
        configInstance.downloadConfig(configUrl, applicationGuid, configInstance.mCacheKeys, configListener)
    }
}
