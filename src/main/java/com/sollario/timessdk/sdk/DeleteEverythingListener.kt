/*
 * Uses a page-collection list callback as the trigger for wiping local reading state: delivery
 * clears the stored "previouslyOpened" preferences and the last viewed edition, then passes
 * deletion on, while failure only calls failed on the optional listener. The delivered list is
 * never read.
 */
package com.sollario.timessdk.sdk

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.utilities.Listeners

internal class DeleteEverythingListener(private val listener: Listeners.CompleteFailedListener?, private val manager: SdkManager, private val context: AppCompatActivity):IContentManager.IContentListListener<List<PageCollection>> {

    override fun failed(ex: ContentException) {
        listener?.failed()
    }

    override fun deliverContent(content: List<PageCollection>?) {
        // Preferences are cleared before the published editions are deleted. If
        // publishedEditionsManager is null, listener is told the work is complete.
        manager.mAppContext?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
        // A null mReaderManager or preferenceManager skips this reset without error, and deletion
        // still goes ahead.
        manager.mReaderManager?.preferenceManager?.setLastViewedEdition(null)
        val editionsManager = manager.publishedEditionsManager
        if (editionsManager != null) editionsManager.deleteEverything(context, listener) else listener?.complete()
    }
}
