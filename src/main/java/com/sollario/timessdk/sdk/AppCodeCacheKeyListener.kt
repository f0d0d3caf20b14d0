package com.sollario.timessdk.sdk

import android.util.Log
import com.sollario.configlib.model.CacheKeyModel
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Cache key step of the app-short-code config reload: logs the key, reports a failure. */
internal class AppCodeCacheKeyListener : CacheKeyListener {

    override fun cacheKeyObtained(cacheKeyModel: CacheKeyModel?) {
        Log.d(javaClass.simpleName, "app code cache key: ${cacheKeyModel?.applicationCache}")
    }

    override fun failed(ex: ContentException?) {
        ex?.let { ReaderManager.reportError(it) }
    }
}
