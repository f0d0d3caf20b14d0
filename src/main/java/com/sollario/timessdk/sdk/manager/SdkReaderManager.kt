/*
 * Extends ReaderManager and supplies this SDK's own implementations for its security, tracking,
 * auto-clean, bookmark, config and embedding components. Each is built with the reader manager
 * passed in.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.automation.IAutoCleaner
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager
import com.sollario.reader_sdk.component.config.IConfigManager
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.tracking.ITrackingManager
import com.sollario.timessdk.sdk.manager.tracking.SdkTrackingManager
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager

open class SdkReaderManager(application: Application?) : ReaderManager(application) {
    /**
     * Each factory creates a new instance on every call; none is cached here.
     */
    override fun getNewSecurityManager(readerManager: IReaderManager?): ISecurityManager? {
        return SdkSecurityManager(readerManager)
    }

    override fun getNewTrackingManager(readerManager: IReaderManager?): ITrackingManager? {
        return SdkTrackingManager(readerManager)
    }

    /**
     * The auto cleaner is SdkEditionManager, which deletes downloaded editions by age.
     */
    override fun getNewAutoCleaner(readerManager: IReaderManager?): IAutoCleaner {
        return SdkEditionManager(readerManager)
    }

    override fun getNewBookmarkManager(readerManager: IReaderManager?): IBookmarkManager? {
        return SdkBookmarkManager(readerManager)
    }

    override fun getNewConfigManager(readerManager: IReaderManager?): IConfigManager? {
        return SdkConfigManager(readerManager)
    }

    /**
     * Embedding uses TemplateEmbeddingManager from the UI layer rather than a class in this
     * package.
     */
    override fun getNewEmbeddingManager(readerManager: IReaderManager?): IEmbeddingManager? {
        return TemplateEmbeddingManager(readerManager)
    }
}
