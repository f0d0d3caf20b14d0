/*
 * Removes downloaded editions whose recorded download time is older than the user's interval in
 * days. saveEditionDownload stamps each edition guid with the current time; setPurgeTimeInDays
 * stores the interval and can start a cleanup at once; runCleanUp fetches the downloaded editions
 * and hands them to cleanUpDownloadedEditions. Which editions expire is decided from the timestamp
 * store: expired guids lose their stamps and are passed to the content manager for deletion, and
 * results reach the listener as true or false.
 */
package com.sollario.reader_sdk.component.automation

import android.app.Application
import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import java.util.concurrent.TimeUnit

/**
 * Deletes downloaded editions once they are older than the chosen number of days. Download times
 * live in the "editionDownloadedTimeStamps" preferences, keyed by edition guid.
 */
open class PSAutoCleanerAfterDays(protected val mReaderManager: IReaderManager?) : IAutoCleaner {
    /**
     * Null when there is no reader manager or its context is not an Application.
     */
    protected val mApplication: Application? = mReaderManager?.getApplicationContext() as? Application
    protected val mDeletionTargets: MutableList<PageCollection> = ArrayList()
    private var mForceCleanup = false

    /**
     * -1 marks disabled, and isEnabled treats any value of 0 or below as off.
     */
    override fun getSelectedInterval(): Int = ReaderPreferences.getUserPrefs().getInt(PREF_INTERVAL, -1)

    override fun getSelectionTimestamp(): Long = ReaderPreferences.getUserPrefs().getLong(PREF_SELECTION_TIME, 0L)

    override fun isEnabled(): Boolean = getSelectedInterval() > 0

    override fun isForceCleanup(): Boolean = mForceCleanup

    override fun setForceCleanup(forceCleanup: Boolean) {
        mForceCleanup = forceCleanup
    }

    override fun setPurgeTimeInDays(enabled: Boolean, days: Int, cleanNow: Boolean, listener: Listeners.SimpleResult<Boolean?>?) {
        // Disabling writes -1 rather than removing the key, and the selection time is refreshed
        // either way; commit writes synchronously.
        ReaderPreferences.getUserPrefs().edit().putInt(PREF_INTERVAL, if (enabled) days else -1)
            .putLong(PREF_SELECTION_TIME, System.currentTimeMillis()).commit()
        // Without cleanNow the listener hears true straight away, and nothing is deleted until a
        // later cleanup.
        if (cleanNow) runCleanUp(listener) else listener?.result(true)
    }

    override fun saveEditionDownload(context: Context?, editionGuid: String?) {
        // With a null context or an empty guid nothing is recorded, so this cleaner never picks
        // that edition.
        if (context == null || editionGuid.isNullOrEmpty()) return
        context.getSharedPreferences(TIMESTAMPS, Context.MODE_PRIVATE).edit()
            .putLong(editionGuid, System.currentTimeMillis()).commit()
    }

    /**
     * Open for subclasses; this one stamps lastAutoCleanup with the current time and runs only
     * when something expired.
     */
    protected open fun writeCleanUpSettings(context: Context?) {
        ReaderPreferences.getInternalPrefs().edit().putLong("lastAutoCleanup", System.currentTimeMillis()).commit()
    }

    /** Loads the downloaded editions and cleans up the ones past the interval. */
    open fun runCleanUp(listener: Listeners.SimpleResult<Boolean?>?) {
        // With no reader manager or no content manager nothing happens and the listener is not
        // called.
        mReaderManager?.getContentManager()?.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
            override fun deliverContent(content: List<PageCollection>?) {
                // The previous targets are replaced by this list.
                mDeletionTargets.clear()
                content?.let { mDeletionTargets.addAll(it) }
                cleanUpDownloadedEditions(content, listener)
            }

            override fun failed(ex: ContentException?) {
                listener?.result(false)
            }
        })
    }

    override fun cleanUpDownloadedEditions(content: List<PageCollection?>?, listener: Listeners.SimpleResult<Boolean?>?) {
        try {
            // Without a context it returns before reaching the listener.
            val context = mReaderManager?.getApplicationContext() ?: return
            // Read once, so every entry is judged against the same interval.
            val interval = selectedInterval
            val prefs = context.getSharedPreferences(TIMESTAMPS, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // Only Long values count. With interval 7, an edition stamped 8 days ago expires while
            // one stamped exactly 7 or 6 days ago stays, since the test is strictly greater; force
            // cleanup expires every stamped edition even when the interval is -1.
            val expired = prefs.all.filter { (_, v) ->
                v is Long && (isForceCleanup() || (interval > 0 && now - v > TimeUnit.DAYS.toMillis(interval.toLong())))
            }.keys.toList()
            if (expired.isEmpty()) {
                listener?.result(true)
                return
            }
            // Stamps are removed and committed before the deletion request, whatever that
            // request's outcome.
            prefs.edit().apply { expired.forEach { remove(it) } }.commit()
            writeCleanUpSettings(context)
            // With no content manager, no deletion is requested and the listener is not called.
            mReaderManager.getContentManager()?.deleteEditionsByGuid(expired, object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) {
                    listener?.result(true)
                }

                override fun failed(ex: ContentException?) {
                    listener?.result(false)
                }
            })
        } catch (t: Throwable) {
            // Any exception, including from preferences, is reported and answers false.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
            listener?.result(false)
        }
    }

    companion object {
        const val TAG = "PSAutoCleanerAfterDays"
        const val TIMESTAMPS = "editionDownloadedTimeStamps"
        const val PREF_INTERVAL = "autoCleanerInterval"
        const val PREF_SELECTION_TIME = "autoCleanerSelectionTime"
    }
}
