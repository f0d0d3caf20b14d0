/*
 * Coordinates published editions for the reader SDK: it fetches and caches per-application edition
 * lists, drives two-stage edition downloads, turns a downloaded edition.json feed into a
 * TemplateEdition stored in the content database, and schedules WorkManager background jobs. Lists
 * arrive through mPublishedEditionsDownloadManager and are cached in mPublishedEditions with a
 * refresh timestamp per application, and refreshEditionList reads both to decide whether to call
 * downloadPublishedEditions again. Edition downloads go through one aggregating listener per
 * published GUID, which fans callbacks out to registered listeners, stores the first-stage content
 * model and, after the second stage, calls createPublishedEdition. PublishedEdition objects are
 * also saved as serialized files and read back by loadPublishedEdition with several fallback
 * decoders. The shared maps and flags carry no synchronization in this class.
 */
package com.sollario.timessdk.sdk.published

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PubgihhheEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentsModelItem
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.model.PublishedEditionsModelItem
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.published.worker.PublishedEditionBackgroundDownloadWorker
import com.sollario.timessdk.sdk.published.worker.PublishedEditionListRefreshWorker
import com.sollario.timessdk.sdk.published.worker.ScheduledDownloadWorker
import com.sollario.timessdk.util.DecompressibleInputStream
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.io.writeBytes
import kotlin.io.readBytes


/**
 * Most methods wrap their work in a catch that reports the error as a ContentException through
 * ReaderManager.reportError and, where a listener exists, calls its failure callback instead of
 * throwing, so callers learn about errors through listeners or return values.
 */
open class PublishedEditionsManager(
    internal open val mReaderManager: IReaderManager,
    internal open val mPublishedEditionsDownloadManager: IPublishedEditionsDownloadManager
) :
    IPublishedEditionsManager {
    /**
     * Set once in init to the runtime class's simple name, so a subclass reports under its own
     * name; used as the source of most ContentExceptions built here.
     */
    internal open var mTag: String? = null
    /**
     * Copied onto each PublishedEditionLoader created in loadPublishedEditionContents, and updated
     * together with the download manager's setting by setDownloadOnWifiOnly.
     */
    protected open var mDownloadOnWifiOnly: Boolean = false
    /**
     * Nullable because deleteEverything sets it to null; every read here goes through ?., so after
     * that call lookups return null and removals do nothing. deleteEdition and isEditionDownloaded
     * look entries up by edition GUID, while deletePublishedEdition removes by published GUID.
     */
    internal open var mDownloadedEditions: HashMap<String, PageCollection>? =
        HashMap()
    /**
     * Edition lists keyed by application GUID. Insertion order of the LinkedHashMap decides which
     * application is picked when refreshEditionList and getPublishedEditions search without an
     * application GUID.
     */
    internal open var mPublishedEditions: MutableMap<String, PublishedEditionsModel> =
        LinkedHashMap()


    /**
     * Set true only when a list download starts with a non-null application GUID, and cleared on
     * result, failure or exception; while true, refreshEditionList does nothing and returns false.
     */
    protected open var mRefreshInProgress: Boolean = false
    /**
     * First-stage content models keyed by PublishedEdition.id; filled by the aggregating
     * listener's firstStageComplete and read back in its secondStageComplete to build the template
     * edition.
     */
    internal open val mPublishedEditionContentModels: MutableMap<String, PublishedEditionContentModel> =
        LinkedHashMap()
    /**
     * 300,000 ms. refreshEditionList starts a refresh only when more than this has passed since
     * the application's last recorded refresh, unless forced.
     */
    protected open var mMaximumTimeAllowedBetweenRefresh: Long = 5 * 60 * 1000 //5 minutes
    /**
     * 3,600,000 ms. downloadPublishedEditions serves the cached list without a network call while
     * less than this has passed since the last refresh.
     */
    protected open var mTimeDelayBetweenPublicationRefreshes: Long = 60 * 60 * 1000 //60 MINUTES
    /**
     * Remembered from the last downloadPublishedEditions call so refreshEditionList can repeat the
     * request without the caller passing a URL.
     */
    protected open var mUrl: String? = null
    /**
     * Also filled by refreshEditionList, but only while it is still null.
     */
    protected open var mAccountGuid: String? = null
    internal open var mLoadSemaphore: MutableMap<String, Semaphore> = LinkedHashMap()
    /**
     * One aggregating IPublishedEditionListener per published GUID, reused by later
     * downloadPublishedEdition calls for the same GUID; entries are removed by
     * deletePublishedEdition.
     */
    protected open var mDownloadersMap: HashMap<String, IPublishedEditionListener> = HashMap()
    /**
     * Caller listeners per published GUID that the aggregator notifies; each list is created on
     * first registration and stays in the map even after stopListeningForEditionDownload empties
     * it.
     */
    protected open var mDownloadListenersMap: HashMap<String, java.util.ArrayList<IPublishedEditionListener>> =
        HashMap()
    /**
     * Completion listeners per published GUID registered by downloadPublishedEdition and read
     * through findFirstStageDownloadListener.
     */
    protected open var mFirstStageCompletionListenersMap: HashMap<String, java.util.ArrayList<ITemplateEditionListener>> =
        HashMap()
    /**
     * Time in ms of the last list fetch per application GUID. A missing entry is treated as now by
     * both readers, with different outcomes: downloadPublishedEditions keeps a cached list, and
     * refreshEditionList sees a zero gap and skips unless forced.
     */
    protected open var mLastRefreshedTimeStamps: HashMap<String, Long> = HashMap()

    companion object {
        const val EDITION_PUBLISHED_TOPIC = "edition-published"
    }

    init {
        mTag = this::class.simpleName
    }

    /**
     * Resets only in-memory caches and the refresh flag; the context is not used, and no files,
     * database rows or scheduled work are touched here. The listener's complete is called
     * synchronously once clearing finishes.
     */
    override fun deleteEverything(
        context: AppCompatActivity,
        listener: Listeners.CompleteFailedListener?
    ) {
        try {
            mRefreshInProgress = false
            mPublishedEditions.clear()
            mPublishedEditionContentModels.clear()
            mLastRefreshedTimeStamps.clear()

            // After this, getDownloadedEditions returns null and isEditionDownloaded returns null
            // for any GUID.
            mDownloadedEditions = null

            listener?.complete()
        } catch (e: Throwable) {
            val exception: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            if (listener != null) {
                listener.failed()
            }
        }
    }

    /**
     * Resolves the GUID against mDownloadedEditions; when nothing is found the method returns
     * without calling the listener. A TemplateEdition is first re-fetched from the content
     * database so removal acts on the stored record, and if that fetch fails the cached copy is
     * removed instead. The actual removal happens in the PageCollection overload.
     */
    override fun deleteEdition(
        context: Context?,
        editionGuid: String?, listener: Listeners.CompleteFailedListener?
    ) {
        try {
            val edition: PageCollection? = mDownloadedEditions?.get(editionGuid)
            if (edition != null) {

                // Reload the template edition from the database before deleting it
                if (edition is TemplateEdition) {

                    // The lookup uses editionGuid from the cached object, not the argument, with
                    // page type template.
                    mReaderManager.contentManager?.getEdition(
                        edition.editionGuid,
                        "template",
                        object : IContentManager.IContentListener<PageCollection?> {
                            // A null delivery ends here with no deletion and no listener call.
                            override fun deliverContent(pageCollection: PageCollection?) {
                                if (pageCollection != null) {
                                    deleteEdition(context, pageCollection!!, listener)
                                }
                            }

                            // Falls back to the cached object when the database lookup fails.
                            override fun failed(ex: ContentException) {
                                deleteEdition(context, edition, listener)
                            }

                        })
                } else {
                    deleteEdition(context, edition, listener)
                }

            }
        } catch (e: Throwable) {
            val exception: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            listener?.failed()
        }
    }

    /**
     * Hands removal to the reader's edition manager, and DeleteEditionListener receives the
     * outcome along with the caller's listener, the edition and this manager. If editionManager is
     * null the call is skipped and the listener is never notified.
     */
    override fun deleteEdition(
        context: Context?, downloadedEdition: PageCollection,
        listener: Listeners.CompleteFailedListener?
    ) {
        try {
            mReaderManager.editionManager?.remove(
                downloadedEdition,
                DeleteEditionListener(listener, downloadedEdition, this)
            )

        } catch (e: Throwable) {
            val exception: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            listener?.failed()
        }
    }

    /**
     * Returns true once a cached answer was delivered or a fetch was started, and false only when
     * an exception was caught.
     */
    override fun downloadPublishedEditions(
        url: String?,
        accountGuid: String?,
        applicationGuid: String?,
        options: ContentOptions?,
        listener: PublishedEditionsListener?
    ): Boolean {
        try {
            // Captured once so the freshness check compares against a single instant.
            val time: Long = System.currentTimeMillis()
            //Download published Editions

            if (mPublishedEditions.containsKey(applicationGuid)) {
                // The cached list is delivered at once even when a fresh fetch follows, so the
                // listener can receive publishedEditionsObtained twice: once with the cache and
                // once with the fetched list.
                listener?.publishedEditionsObtained(mPublishedEditions[applicationGuid])
                if (applicationGuid!=null) {
                    // Example: last refresh at t with a delay of 3,600,000 ms; a call at
                    // t+1,800,000 returns here, while a call at t+3,700,000 falls through to a
                    // network fetch. With no stored timestamp the elvis yields time itself, so
                    // time < time + delay holds and the cached list is kept.
                    if (time < (mLastRefreshedTimeStamps[applicationGuid] ?: time) + mTimeDelayBetweenPublicationRefreshes) {
                        // The download manager's state for this application is cleaned up on the
                        // cached path too.
                        mPublishedEditionsDownloadManager.cleanUp(applicationGuid!!)
                        return true
                    }
                }
            }

            // Stored before the fetch so later refreshEditionList calls can reuse them.
            mUrl = url
            mAccountGuid = accountGuid
            // The listener is registered per application GUID before the download starts, so the
            // result for this application is routed back here.
            mPublishedEditionsDownloadManager.setPublishedEditionsListener(
                applicationGuid,
                object :
                    PublishedEditionsListener {
                    // The in-progress flag is cleared before forwarding, so a retry made from the
                    // caller's failure handler is not blocked by refreshEditionList.
                    override fun failed(ex: ContentException) {
                        mRefreshInProgress = false
                        listener?.failed(ex)
                        mPublishedEditionsDownloadManager.cleanUp(applicationGuid)
                    }

                    // Stores the fetched list and refresh time, then chooses a delivery path. With
                    // save options and a non-empty list, updateDownloadedEditions runs with
                    // PublishedEditionsInternalListener wrapping the caller; an empty or null list
                    // goes straight to the caller; without save options the internal listener gets
                    // the list directly. When applicationGuid is null, nothing is stored or
                    // delivered after the flag is cleared.
                    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                        try {
                            mRefreshInProgress = false
                            if (applicationGuid != null) {
                                // A null model keeps the previously cached list, but the timestamp
                                // below is still updated.
                                if (publishedEditionsModel != null) {
                                    mPublishedEditions[applicationGuid!!] =
                                        publishedEditionsModel!!
                                }
                                mLastRefreshedTimeStamps[applicationGuid!!] =
                                    System.currentTimeMillis()
                                val internalListener = PublishedEditionsInternalListener(this@PublishedEditionsManager, listener)
                                //Add in editions to DB
                                if (options != null && options.shouldSaveRecord) {
                                if (publishedEditionsModel != null && !publishedEditionsModel.isEmpty()) {
                                    updateDownloadedEditions(
                                        applicationGuid!!,internalListener
                                    )
                                } else {
                                    listener?.publishedEditionsObtained(
                                        publishedEditionsModel
                                    )
                                }
                            } else {
                                internalListener.publishedEditionsObtained(publishedEditionsModel)
                            }

                            // Cleanup runs only on the non-null application path; exceptions in
                            // this block are reported but not forwarded to the caller's listener.
                            mPublishedEditionsDownloadManager.cleanUp(
                                applicationGuid!!
                            )
                            }
                        } catch (e: Throwable) {
                            val exception: ContentException =
                                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
                            ReaderManager.reportError(exception)
                        }
                    }
                })
            // The flag is raised only for a real application key and before the download call, so
            // a callback that the download manager delivers synchronously can clear it again.
            if (applicationGuid != null) mRefreshInProgress = true
            mPublishedEditionsDownloadManager.downloadPublishedEditions(
                url,
                accountGuid,
                applicationGuid
            )
            return true
        } catch (e: Throwable) {
            // Cleared on failure so later refreshEditionList calls are not blocked.
            mRefreshInProgress = false
            val exception: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            listener?.failed(exception)
        }
        return false
    }

    /**
     * Requests the template-page edition list from the content database and lets
     * UpdateDownloadedEditionsListener reconcile it for applicationGuid; the caller's listener is
     * reached only through that class or through the failure path below.
     */
    override fun updateDownloadedEditions(
        applicationGuid: String,
        listener: PublishedEditionsListener?
    ) {
        try {
            val options = ContentOptions()
            options.pageType = "template"
            mReaderManager.contentManager?.getEditionListFromDb(
                null,
                true,
                UpdateDownloadedEditionsListener(
                    listener,
                    this@PublishedEditionsManager,
                    applicationGuid
                ),
                options
            )
        } catch (e: Throwable) {
            mRefreshInProgress = false
            val exception: ContentException =
                ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            listener?.failed(exception)
        }
    }

    /**
     * Makes room for edition by cancelling whatever other edition the download manager is
     * fetching; it does not start edition itself. Nothing happens when no download runs, when the
     * current download has no published GUID, or when it is the same edition (GUIDs compared
     * ignoring case).
     */
    override fun bumpExistingDownload(edition: PublishedEdition?) {
        if (edition != null) {
            try {
                val manager = downloadsManager
                if (manager != null) {
                    if (manager.isDownloadInProgress()) {
                        val currentlyDownloading: PublishedEdition? = manager.getCurrentDownload()
                        if (currentlyDownloading != null && currentlyDownloading.publishedGUID != null) {
                            if (!currentlyDownloading.publishedGUID.equals(
                                    edition.publishedGUID, ignoreCase = true
                                )
                            ) {
                                manager.cancelDownload(currentlyDownloading, true)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
                ReaderManager.reportError(exception)
            }

        }
    }

    /**
     * Returns the list held in the map rather than a copy, so callers iterating it see the same
     * object that registration and removal change; null when the GUID was never registered.
     */
    internal open fun findPublishedEditionDownloadListener(publishedGUID: String?): ArrayList<IPublishedEditionListener>? {
        try {
            if (mDownloadListenersMap.containsKey(publishedGUID)) {
                return mDownloadListenersMap[publishedGUID]
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
        }
        return null
    }

    /**
     * Same lookup as findPublishedEditionDownloadListener, over the first-stage completion
     * listeners.
     */
    internal open fun findFirstStageDownloadListener(publishedGUID: String?): ArrayList<ITemplateEditionListener>? {
        try {
            if (mFirstStageCompletionListenersMap.containsKey(publishedGUID)) {
                return mFirstStageCompletionListenersMap[publishedGUID]
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
        }
        return null
    }


    //Added to an array will allow multiple places to start listening to downloading the edition...
    override fun downloadPublishedEdition(
        publishedEdition: PublishedEdition,
        publishedEditionListener: IPublishedEditionListener?,
        completion: ITemplateEditionListener?,
        isFromReader: Boolean
    ): Boolean {
        // Registers publishedEditionListener and completion under the published GUID, each at most
        // once by equals, then makes sure one aggregating listener exists for that GUID and passes
        // it to the download manager. A second call for the same GUID reuses the existing
        // aggregator, though the download manager is still called again. Returns the manager's
        // result, or false when the published GUID is null or empty, the edition GUID is null, or
        // an exception occurs; on exception only publishedEditionListener gets failed.
        try {
            val publishedGUID = publishedEdition.publishedGUID
            // With a null or empty GUID nothing is registered and false is returned.
            if (publishedGUID != null && publishedGUID.isNotEmpty()) {

                //ADD TO LISTS
                if (publishedEditionListener != null) {
                    if (!mDownloadListenersMap.containsKey(publishedGUID)) {
                        mDownloadListenersMap[publishedGUID] = ArrayList()
                    }
                    val downloadListeners: java.util.ArrayList<IPublishedEditionListener>? =
                        mDownloadListenersMap[publishedGUID]
                    if (downloadListeners != null && downloadListeners.contains(
                            publishedEditionListener
                        ).not()
                    ) {
                        downloadListeners.add(publishedEditionListener)
                        downloadListeners.trimToSize()
                    }
                }

                //FIRST STAGE COMPLETION
                if (completion != null) {
                    if (!mFirstStageCompletionListenersMap.containsKey(publishedGUID)) {
                        mFirstStageCompletionListenersMap[publishedGUID] = ArrayList()
                    }
                    val firstStageCompletionListeners: java.util.ArrayList<ITemplateEditionListener>? =
                        mFirstStageCompletionListenersMap[publishedGUID]
                    if (firstStageCompletionListeners != null && firstStageCompletionListeners.contains(
                            completion
                        ).not()
                    ) {
                        firstStageCompletionListeners.add(completion)
                        firstStageCompletionListeners.trimToSize()
                    }
                }

                //DOWNLOAD AGGREGATION
                var listener: IPublishedEditionListener? = mDownloadersMap[publishedGUID]
                if (listener == null) {
                    // The aggregator captures publishedEdition from the first call for this GUID;
                    // later calls reuse it, so its action parameters and content-model key come
                    // from that first edition object.
                    listener = object : IPublishedEditionListener {
                        // Forwards the file list to every registered listener, then sends
                        // DOWNLOAD_EDITION_STARTED with the edition's GUIDs, name, formatted date,
                        // published date and publication name. An error while building or sending
                        // the action is only reported and does not reach the listeners, which were
                        // already called.
                        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                            val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                                findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                            if (aggregatedListeners != null) {
                                for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                                    onListenerExists.downloadedFileList(fileList)
                                }
                            }
                            try {
                                val action = com.sollario.reader_sdk.component.action.Action(
                                    com.sollario.reader_sdk.component.action.Action.ActionName.DOWNLOAD_EDITION_STARTED,
                                    PublishedEditionsManager::class.simpleName
                                )


                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.STATE,
                                    PSConfigItemState.ITEM_STATE.ACTIVE
                                )
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_GUID,
                                    publishedEdition.editionGuid
                                )
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_NAME,
                                    publishedEdition.name
                                )
                                // formatTimeStampToDate runs on the SDK singleton; when that
                                // singleton is absent the parameter is null.
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.DATE,
                                    SdkManagerInstance.getInstance()
                                        ?.formatTimeStampToDate(publishedEdition.date)
                                )
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.APPLICATION_GUID,
                                    publishedEdition.applicationGuid
                                )
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.PUBLICATION_GUID,
                                    publishedEdition.pubGuid
                                )
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.PUBLISHED_DATE,
                                    publishedEdition.datePublished
                                )
                                // The publication name is looked up from the publication GUID
                                // through the reader manager at the time of notification.
                                action.addParam(
                                    com.sollario.reader_sdk.component.action.Action.ActionParam.PUBLICATION_NAME,
                                    mReaderManager.getPublicationNameFromGuid(publishedEdition.publicationGUID)
                                )
                                // Dropped silently when the reader has no action manager.
                                mReaderManager.actionManager?.notify(action)
                            } catch (e: Throwable) {
                                val exception =
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        mTag,
                                        e
                                    )
                                ReaderManager.reportError(exception)
                            }
                        }

                        // Pure fan-out; the counts reach each listener unchanged.
                        override fun progressUpdate(
                            editionGuid: String,
                            stageProgress: Int,
                            stageTotal: Int,
                            current: Int,
                            total: Int
                        ) {
                            val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                                findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                            if (aggregatedListeners != null) {
                                for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                                    onListenerExists.progressUpdate(
                                        editionGuid,
                                        stageProgress,
                                        stageTotal,
                                        current,
                                        total
                                    )
                                }
                            }
                        }

                        // A null model is dropped with no storage and no listener call. Otherwise
                        // the model is stored under PublishedEdition.id (skipped when id is null)
                        // before listeners run, so secondStageComplete can find it.
                        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                            if (publishedEditionContentModel != null) {
                                try {
                                    if (publishedEdition.id != null) {
                                        mPublishedEditionContentModels[publishedEdition.id!!] =
                                            publishedEditionContentModel
                                    }
                                    // Listener exceptions are caught here and only reported, so
                                    // the outer handler that sends failed to listeners runs only
                                    // when storing the model throws.
                                    try {
                                        val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                                            findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                                        if (aggregatedListeners != null) {
                                            for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                                                onListenerExists.firstStageComplete(
                                                    publishedEditionContentModel
                                                )
                                            }
                                        }
                                    } catch (e: Throwable) {
                                        val exception: ContentException =
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                mTag,
                                                e
                                            )
                                        ReaderManager.reportError(exception)
                                    }
                                } catch (e: Throwable) {
                                    val exception: ContentException =
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            mTag,
                                            e
                                        )
                                    ReaderManager.reportError(exception)

                                    val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                                        findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                                    if (aggregatedListeners != null) {
                                        for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                                            onListenerExists.failed(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    mTag,
                                                    e
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        // Builds the TemplateEdition from the stored first-stage model; a null id
                        // or missing entry passes null as the model. SecondStageCompleteListener
                        // carries the downloader type into the next step.
                        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                            createPublishedEdition(
                                publishedEdition,
                                mPublishedEditionContentModels[publishedEdition.id],
                                SecondStageCompleteListener(this@PublishedEditionsManager, publishedEdition, downloaderType)
                            )
                        }

                        // Failures are fanned out to every listener registered under the GUID; the
                        // aggregator itself stays in mDownloadersMap.
                        override fun failed(ex: ContentException) {
                            val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                                findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                            if (aggregatedListeners != null) {
                                for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                                    onListenerExists.failed(ex)
                                }
                            }
                        }

                    }
                }
                // Stored so later calls for this GUID reuse the same aggregator.
                mDownloadersMap[publishedGUID] = listener
                // Without an edition GUID the listeners stay registered, but no download is
                // requested and false is returned.
                if (publishedEdition.editionGUID != null) {
                    return mPublishedEditionsDownloadManager.downloadPublishedEdition(
                        publishedEdition, listener,isFromReader
                    )
                }

            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
            publishedEditionListener?.failed(exception)
        }
        return false
    }

    /**
     * Removes the given listener objects from this edition's lists and then from every other
     * GUID's lists, so a listener shared across editions is detached everywhere, even when
     * publishedEdition is null. Empty lists stay in the maps and the aggregator in mDownloadersMap
     * is kept.
     */
    override fun stopListeningForEditionDownload(
        publishedEdition: PublishedEdition?,
        listener: IPublishedEditionListener?,
        firstStageCompletion: ITemplateEditionListener?
    ) {
        try {
            if (listener != null) {
                if (mDownloadListenersMap.containsKey(publishedEdition?.publishedGUID)) {
                    val listeners: java.util.ArrayList<IPublishedEditionListener>? =
                        mDownloadListenersMap[publishedEdition?.publishedGUID]
                    if (listeners != null) {
                        listeners.remove(listener)
                    }
                }
                for (listeners in mDownloadListenersMap.values) {
                    listeners.remove(listener)
                }
            }
            if (firstStageCompletion != null) {
                if (mFirstStageCompletionListenersMap.containsKey(publishedEdition?.publishedGUID)) {
                    val listeners: java.util.ArrayList<ITemplateEditionListener>? =
                        mFirstStageCompletionListenersMap[publishedEdition?.publishedGUID]
                    if (listeners != null) {
                        listeners.remove(firstStageCompletion)
                    }

                }
                for (listeners in mFirstStageCompletionListenersMap.values) {
                    listeners.remove(firstStageCompletion)
                }
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
        }
    }

    /**
     * Loads the stored template edition for the edition GUID from the published GUID's persistent
     * directory, with the publication GUID as uniqueId, and hands it to
     * MarkPublishedEditionAsCompleteListener. If building that request throws, the registered
     * listeners still receive secondStageComplete with the downloader type, so they are not left
     * waiting.
     */
    internal open fun markPublishedEditionAsComplete(publishedEdition: PublishedEdition?, downloaderType: Class<out IPublishedEditionDownloader?>) {
        if (publishedEdition != null) {
            try {
                val options: ContentOptions = ContentOptions()
                options.pageType = "template"
                options.uniqueId = publishedEdition.publicationGUID
                options.requestedPath = mReaderManager.pathManager.getPersistentDirFor(
                    publishedEdition.publicationGUID,
                    publishedEdition.editionGUID,
                    publishedEdition.publishedGUID
                )
                // Goes through the SDK singleton's reader manager instead of mReaderManager; if
                // the singleton or its content manager is null, the request is skipped silently.
                SdkManagerInstance.getInstance()?.readerManager?.contentManager
                    ?.getEdition(
                        publishedEdition.editionGUID,
                        options,
                        MarkPublishedEditionAsCompleteListener(publishedEdition, this, downloaderType)
                    )
            } catch (e: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
                ReaderManager.reportError(exception)
                val aggregatedListeners: java.util.ArrayList<IPublishedEditionListener>? =
                    findPublishedEditionDownloadListener(publishedEdition.publishedGUID)
                if (aggregatedListeners != null) {
                    for (onListenerExists: IPublishedEditionListener in aggregatedListeners) {
                        onListenerExists.secondStageComplete(downloaderType)
                    }
                }
            }
        }
    }

    /**
     * Returns true once a feed request for an edition.json URL was issued, and false when no URL
     * can be found or an exception occurs; the built edition reaches completion later.
     */
    override fun createPublishedEdition(
        publishedEdition: PublishedEdition?,
        publishedEditionContentModel: PublishedEditionContentModel?,
        completion: ITemplateEditionListener?
    ): Boolean {
        try {

            // editionLink is preferred; the content model is searched only when it is null.
            var editionJsonUrl: String? = publishedEdition?.editionLink ?: null

            if (publishedEdition != null && editionJsonUrl == null) {
                // Falls back to the content item whose hash field equals edition.json and uses its
                // URL.
                val jsonContentItem: PublishedEditionContentsModelItem? =
                    publishedEdition.contentModel?.firstOrNull { contentItem ->
                        contentItem.hash.equals("edition.json")
                    }
                if (jsonContentItem != null) {
                    editionJsonUrl = jsonContentItem!!.url
                }
            }

            if (editionJsonUrl != null) {
                mReaderManager.contentManager?.getFeed(
                    editionJsonUrl,
                    object : IContentManager.IContentListener<Feed> {
                        // On feed failure completion receives null, so the caller learns that no
                        // edition was built.
                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                            if (completion != null) {
                                completion.obtainedTemplateEdition(null)
                            }
                        }

                        override fun deliverContent(feed: Feed?) {
                            try {
                                // A null feed or empty content ends here without calling
                                // completion.
                                if (feed != null && !TextUtils.isEmpty(feed!!.getContent())) {
                                    // The parser gets the configured edition rules, the
                                    // first-stage content model and extras (feed URL, publication
                                    // GUID, persistent content directory, edition name) before
                                    // parsing.
                                    val templateEditionParser: PublishedEditionParser =
                                        PublishedEditionParser(
                                            mReaderManager.configManager.config.editionRules
                                        )
                                    templateEditionParser.setContentModel(
                                        publishedEditionContentModel
                                    )
                                    val extras = Bundle()
                                    extras.putString("url", feed!!.url)
                                    extras.putString(
                                        "pub_guid",
                                        publishedEdition?.publicationGUID
                                    )
                                    extras.putString(
                                        "content_dir",
                                        mReaderManager.pathManager.getPersistentDirFor(
                                            publishedEdition?.publicationGUID,
                                            publishedEdition?.editionGUID,
                                            publishedEdition?.publishedGUID
                                        )
                                    )
                                    extras.putString(
                                        "name",
                                        publishedEdition?.name
                                    )
                                    templateEditionParser.setExtras(extras)
                                    mReaderManager.parserManager.setTemplateEditionParser(
                                        templateEditionParser
                                    )
                                    var collection: Any? = mReaderManager.parserManager.parse(
                                            templateEditionParser, feed!!.getContent(),
                                            null
                                    )
                                    // Only a TemplateEdition result continues; any other result
                                    // ends without calling completion. The edition and its pages
                                    // are then inserted with page type template, and
                                    // CreatePublishedEditionDbListener relays the outcome to
                                    // completion. The cast needs the content manager to be a
                                    // PSContentManager; any other type throws and is caught below.
                                    if (collection is TemplateEdition) {
                                        if (publishedEdition != null) {
                                            // The key is editionGuid followed directly by
                                            // epochPubDate, for example guid E1 with epochPubDate
                                            // 123 gives E1123; the same string must be passed to
                                            // loadPublishedEdition to read it back.
                                            savePublishedEdition(
                                                publishedEdition,
                                                collection.editionGuid + collection.epochPubDate
                                            )
                                        }
                                        (mReaderManager.contentManager as PSContentManager).insertEditionIfNeeded(
                                            collection, collection.pages, "template",
                                            CreatePublishedEditionDbListener(completion, collection)
                                        )
                                    }
                                }
                            } catch (e: Throwable) {
                                // Parse, save and insert errors are printed and reported, and
                                // completion is not called.
                                e.printStackTrace()
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        javaClass.simpleName, e
                                    )
                                )
                            }
                        }
                    })
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, mTag, e))
        }
        return false
    }

    /**
     * Two asynchronous steps: the edition's content file is fetched and parsed through
     * loadPublishedEditionContents, then the stored template edition is read from the published
     * GUID's persistent directory and handed to LoadDownloadedEditionListener with completion. The
     * lambda ignores the content model it receives. Always returns false; results arrive only
     * through completion.
     */
    override fun loadDownloadedPublishedEdition(
        publishedEdition: PublishedEdition?,
        completion: ITemplateEditionListener?
    ): Boolean {
        loadPublishedEditionContents(publishedEdition) {
            val editionOptions: ContentOptions = ContentOptions()
            // editionLink is passed as additionalUrl, with page type template.
            editionOptions.additionalUrl = publishedEdition?.editionLink
            editionOptions.pageType = "template"
            editionOptions.requestedPath = SdkManagerInstance.getInstance()?.readerManager
                ?.pathManager?.getPersistentDirFor(
                publishedEdition?.publicationGUID,
                publishedEdition?.editionGUID,
                publishedEdition?.publishedGUID
            )

            SdkManagerInstance.getInstance()?.readerManager?.contentManager
                ?.getEdition(
                    publishedEdition?.editionGUID,
                    editionOptions,
                    LoadDownloadedEditionListener(publishedEdition, completion, this)
                )
        }
        return false
    }

    /**
     * Creates a fresh PublishedEditionLoader per call, copies the Wi-Fi-only setting onto it and
     * asks it to download the edition's content file, passing the content and parser managers from
     * the SDK singleton. LoadPublishedEditionContentsListener decides when completion runs; an
     * exception thrown here is reported and completion is not called.
     */
    override fun loadPublishedEditionContents(
        publishedEdition: PublishedEdition?,
        completion: ((model: PublishedEditionContentModel?) -> Unit)?
    ) {
        try {
            val loader = PublishedEditionLoader()
            loader.mDownloadOnWifiOnly = mDownloadOnWifiOnly
            (loader as IPublishedEditionLoader).downloadPublishedEditionContentFile(
                mReaderManager.applicationContext,
                publishedEdition = publishedEdition,
                listener = LoadPublishedEditionContentsListener(publishedEdition, completion, this),
                contentManager = SdkManagerInstance.getInstance()?.readerManager?.contentManager,
                parserManager = SdkManagerInstance.getInstance()?.readerManager?.parserManager
            )

        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
        }
    }

    /**
     * Re-fetches an application's edition list when its last refresh is stale or forceRefresh is
     * set, and returns true only when that fetch was requested. It resolves the application key,
     * records the newest edition GUID and the published GUID of the edition being viewed, then
     * calls downloadPublishedEditions with RefreshEditionListListener, which receives those values
     * for comparison after the fetch. silent is passed through to that listener.
     */
    override fun refreshEditionList(
        applicationGuid: String?,
        accountGuid: String?,
        publishedEditionsListener: PublishedEditionsListener?,
        editionGuid: String?,
        forceRefresh: Boolean,
        silent: Boolean
    ): Boolean {
        try {
            // Skipped entirely, returning false, while a list download is in flight.
            if (!mRefreshInProgress) {
                if (mAccountGuid == null) {
                    mAccountGuid = accountGuid
                }

                val timeNow: Long = System.currentTimeMillis()
                var applicationKey: String? = applicationGuid
                // Applications are scanned in insertion order; if none holds editionGuid, the key
                // keeps its null or empty value.
                if (applicationKey == null || applicationKey!!.isEmpty()) {
                    // The last application that holds the edition wins
                    for (applicationGuid in mPublishedEditions.keys) {
                        val publishedEditions: PublishedEditionsModel? =
                            mPublishedEditions[applicationGuid]
                        if (publishedEditions != null && publishedEditions!!.flattenedList?.firstOrNull {
                                it.editionGUID == editionGuid
                            } != null) {
                            applicationKey = applicationGuid
                        }
                    }
                }

                // A missing timestamp defaults to now, so the gap is 0 and nothing happens unless
                // forced. Example: a last refresh 360,000 ms ago gives 360,000 > 300,000 and the
                // list is fetched; 240,000 ms ago does not.
                val lastRefreshTime: Long =
                    mLastRefreshedTimeStamps[applicationKey] ?: timeNow
                if (forceRefresh || timeNow - lastRefreshTime > mMaximumTimeAllowedBetweenRefresh) {

                    // With the timestamp removed, downloadPublishedEditions finds no stored time;
                    // if a cached list exists for the key, its elvis turns that into now and the
                    // cached list is returned.
                    if (forceRefresh) {
                        mLastRefreshedTimeStamps.remove(applicationKey)
                    }

                    val publishedEditions: PublishedEditionsModel? =
                        getPublishedEditions(
                            applicationKey
                        )
                    var newestPublishedEditionGuid: String? = null
                    val latestEdition: PublishedEdition? = publishedEditions?.flattenedList?.firstOrNull()

                    // The newest GUID is the first entry of the flattened list; when the list or
                    // that edition GUID is missing, the last viewed edition from preferences is
                    // used.
                    if (publishedEditions?.flattenedList == null || latestEdition == null || latestEdition!!.editionGUID == null) {
                        newestPublishedEditionGuid =
                            ReaderManagerInstance.getInstance().preferenceManager.lastViewedEdition
                    } else {
                        newestPublishedEditionGuid = latestEdition!!.editionGUID
                    }
                    // Stays null if editionGuid is not in the cached list, which turns off the
                    // same-edition check in handleRefreshedEditions.
                    var currentEditionPublishedGuid: String? = null
                    if (publishedEditions?.flattenedList != null) {
                        val currentEdition: PublishedEdition? =
                            publishedEditions!!.flattenedList?.firstOrNull {
                                it.editionGUID == editionGuid
                            }
                        if (currentEdition != null) {
                            currentEditionPublishedGuid = currentEdition.publishedGUID
                        }
                    }
                    // Options are null, so the fetched list reaches RefreshEditionListListener
                    // through PublishedEditionsInternalListener rather than through
                    // updateDownloadedEditions.
                    downloadPublishedEditions(
                        mUrl,
                        mAccountGuid,
                        applicationKey,
                        null,
                        RefreshEditionListListener(
                            silent, this, newestPublishedEditionGuid, editionGuid,
                            currentEditionPublishedGuid, publishedEditionsListener
                        )
                    )
                    return true
                }
            }
        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
            ReaderManager.reportError(exception)
        }
        return false
    }


    /**
     * Compares the refreshed list with what was current before and sends an OPEN_CUSTOM_VIEW
     * action named editionUpdate when something changed. Two cases are checked in order: the
     * newest edition GUID differs from previousEditionGuid, or the newest is unchanged but the
     * viewed edition now has a different published GUID. Nothing happens when previousEditionGuid
     * or the model is null, or when the list is empty.
     */
    internal open fun handleRefreshedEditions(
        previousEditionGuid: String?,
        editionGuid: String?,
        currentPublishedGuid: String?,
        publishedEditionsModel: PublishedEditionsModel?
    ) {
        if (previousEditionGuid != null && publishedEditionsModel != null) {
            try {
                val latestEdition: PublishedEdition? = publishedEditionsModel!!.flattenedList?.firstOrNull()
                if (latestEdition != null) {
                    // Case-sensitive comparison; a new newest edition is reported with its own
                    // details, and the action is allowed to wait.
                    if (previousEditionGuid!!.equals(
                            latestEdition!!.editionGUID,
                            ignoreCase = false
                        )
                            .not()
                    ) {
                        val actionEditionUpdated = com.sollario.reader_sdk.component.action.Action()
                        actionEditionUpdated.setName(com.sollario.reader_sdk.component.action.Action.ActionName.OPEN_CUSTOM_VIEW)
                        actionEditionUpdated.addParam(
                            com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW,
                            "editionUpdate"
                        )
                        actionEditionUpdated.addParam(
                            com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_GUID,
                            latestEdition!!.editionGUID
                        )
                        actionEditionUpdated.addParam(
                            com.sollario.reader_sdk.component.action.Action.ActionParam.APPLICATION_GUID,
                            latestEdition!!.applicationGuid
                        )
                        actionEditionUpdated.addParam(
                            com.sollario.reader_sdk.component.action.Action.ActionParam.PUBLISHED_DATE,
                            latestEdition!!.datePublished
                        )
                        actionEditionUpdated.addParam(
                            com.sollario.reader_sdk.component.action.Action.ActionParam.DATE,
                            SdkManagerInstance.getInstance()
                                ?.formatTimeStampToDate(latestEdition!!.date)
                        )
                        actionEditionUpdated.setAllowWaiting(true)
                        SdkManagerInstance.getInstance()?.readerManager
                            ?.actionManager
                            ?.notify(actionEditionUpdated)
                    } else if (currentPublishedGuid != null) {
                        // Reached only when the newest edition is unchanged and
                        // currentPublishedGuid is set. Example: viewed edition E had published
                        // GUID P1 and now has P2, so the action is sent for E with FLAG true; if
                        // it still has P1, or E is no longer in the list, nothing is sent.
                        val foundCurrentEdition: PublishedEdition? =
                            publishedEditionsModel!!.flattenedList?.firstOrNull {
                                it.editionGUID == editionGuid
                            }
                        if (foundCurrentEdition != null && foundCurrentEdition.publishedGUID.equals(
                                currentPublishedGuid,
                                ignoreCase = false
                            )
                                .not()
                        ) {
                            val actionEditionUpdated = com.sollario.reader_sdk.component.action.Action()
                            actionEditionUpdated.setName(com.sollario.reader_sdk.component.action.Action.ActionName.OPEN_CUSTOM_VIEW)
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW,
                                "editionUpdate"
                            )
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_GUID,
                                editionGuid
                            )
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.APPLICATION_GUID,
                                foundCurrentEdition!!.applicationGuid
                            )
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.PUBLISHED_DATE,
                                foundCurrentEdition!!.datePublished
                            )
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.DATE,
                                SdkManagerInstance.getInstance()
                                    ?.formatTimeStampToDate(foundCurrentEdition!!.date)
                            )
                            actionEditionUpdated.addParam(
                                com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG,
                                true
                            )
                            SdkManagerInstance.getInstance()?.readerManager
                                ?.actionManager?.notify(actionEditionUpdated)
                        }
                    }
                }
            } catch (e: Throwable) {
                val exception = ContentException(ContentException.Reason.EXCEPTION, mTag, e)
                ReaderManager.reportError(exception)
            }
        }
    }

    /**
     * Scans categories in order and returns the first edition whose editionGUID equals targetGuid,
     * stopping at the first category with a match; a null model, null categories or no match give
     * null.
     */
    override fun findPublishedEdition(
        targetGuid: String,
        editions: PublishedEditionsModel?
    ): PublishedEdition? {
        var foundPublishedEdition: PublishedEdition? = null
        if (editions != null) {
            for (categoryItem: PublishedEditionsModelItem? in editions!!) {
                val categoryEditions: List<PublishedEdition?>? = categoryItem?.editions
                foundPublishedEdition = categoryEditions?.firstOrNull {
                    it?.editionGUID == targetGuid
                }
                if (foundPublishedEdition != null) {
                    break
                }
            }
        }
        return foundPublishedEdition
    }

    /**
     * Replaces any earlier schedule: work tagged scheduledDownload is cancelled, then a daily
     * ScheduledDownloadWorker is enqueued with the edition GUID as input and a connected-network
     * requirement. hour and minute are read as UTC wall-clock values.
     */
    override fun scheduleBackgroundDownload(
        application: Application,
        editionGuid: String?,
        hour: Int,
        minute: Int
    ) {
        try {

            val inputData = Data.Builder()
            inputData.putString("editionguid", editionGuid)
            // The reader's application context is cast to Context for WorkManager, and the same
            // instance serves both cancel and enqueue.
            val instance = WorkManager.getInstance(mReaderManager.applicationContext as Context)

            // When hour or minute is negative, the delay stays 0 and the first run may start as
            // soon as the network constraint is met. Example delays for 04:30: at 22:00 UTC the
            // next 04:30 is 6.5 h away (23,400,000 ms); at 03:00 UTC it is 1.5 h away (5,400,000 ms).
            var initialDelay: Long = 0

            // Both values must be non-negative for a fixed start time; they are not range-checked
            // here, and Calendar's default lenient mode rolls values past their normal range into
            // the next unit.
            if(hour > -1 && minute > -1) {
                // The first run is at the next hour:minute UTC
                val c: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // Current UTC time in ms, captured before the calendar is moved to the target
                // time.
                var offset: Long = c.getTimeInMillis()


                c.set(Calendar.HOUR_OF_DAY, hour)
                c.set(Calendar.MINUTE, minute)
                c.set(Calendar.SECOND, 0)
                c.set(Calendar.MILLISECOND, 0)

                // If that time today has already passed, the target moves to tomorrow, which keeps the
                // delay non-negative.
                if (c.before(Calendar.getInstance(TimeZone.getTimeZone("UTC")))) {
                    c.add(Calendar.DATE, 1)
                }
                // Delay is the target time minus the captured now.
                offset = c.timeInMillis - offset

                initialDelay = offset
            }




            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()


            // Cancelling by tag before enqueueing leaves one pending schedule with this tag from
            // this method.
            instance.cancelAllWorkByTag("scheduledDownload")

            Log.d(
                javaClass.simpleName,
                "scheduleBackgroundDownload: $editionGuid"
            )

            // WorkManager runs periodic work at most once per interval but does not promise an
            // exact time, so later runs can drift from hour:minute.
            val work = PeriodicWorkRequest.Builder(
                ScheduledDownloadWorker::class.java,
                1,
                TimeUnit.DAYS)
                .setConstraints(constraints)
                .setInputData(inputData.build())
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .addTag("scheduledDownload")
                .build()


            instance.enqueue(work)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e
                )
            )
        }
    }


    /**
     * Starts an immediate two-step background job, refreshing the edition list and then
     * downloading. Both workers receive the same input: the edition GUID, the published GUID found
     * in the cached lists (null when not found), and account and application GUIDs. Work tagged
     * bgDownload is cancelled first.
     */
    override fun doBackgroundDownload(context: Context, editionGuid: String?) {
        try {

            // A null editionGuid skips the lookup, leaving publishedGuid null.
            val currentEdition: PublishedEdition? =
                if ((editionGuid != null)) findPublishedEdition(
                    editionGuid
                ) else null;

            val publishedGuid: String? = currentEdition?.publishedGUID

            val inputData = Data.Builder()
            inputData.putString("editionguid", editionGuid)
            inputData.putString("publishedGuid", publishedGuid)
            // Account and application GUIDs come from the SDK's string resources, not from the
            // values cached in this manager.
            inputData.putString("accountGuid", context.getString(R.string.accountGuid))
            inputData.putString("applicationGuid", context.getString(R.string.applicationGuid))

            val instance = WorkManager.getInstance(mReaderManager.applicationContext as Context)

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()


            instance.cancelAllWorkByTag("bgDownload")

            // Both requests need a connected network; chaining means the download worker runs only
            // after the refresh worker succeeds.
            val refreshWork: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(PublishedEditionListRefreshWorker::class.java)
                    .setInputData(inputData.build())
                    .setConstraints(constraints)
                    .build()

            val downloadWork: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(PublishedEditionBackgroundDownloadWorker::class.java)
                    .setInputData(inputData.build())
                    .setConstraints(constraints)
                    .build()

            // Refresh the edition list first, then download
            instance.beginWith(refreshWork)
                .then(downloadWork)
                .enqueue()

        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e
                )
            )
        }
    }

    /**
     * Returns the cached entry only if it is a TemplateEdition; a missing map, a missing key or
     * another PageCollection type gives null.
     */
    override fun isEditionDownloaded(editionGuid: String?): TemplateEdition? {
        return mDownloadedEditions?.get(editionGuid) as? TemplateEdition
    }

    /**
     * Exposes the constructor-supplied download manager; bumpExistingDownload reads it through
     * this getter.
     */
    override val downloadsManager: IPublishedEditionsDownloadManager get() {
        return mPublishedEditionsDownloadManager
    }

    /**
     * An exact key match wins. With a null key, applications are scanned in insertion order:
     * without editionGuid, the first one whose list has a live, non-supplement edition is
     * returned; otherwise the first whose list contains editionGuid. A non-null key that is not
     * cached returns null without scanning.
     */
    override fun getPublishedEditions(
        applicationGuid: String?,
        editionGuid: String?
    ): PublishedEditionsModel? {
        if (mPublishedEditions.containsKey(applicationGuid)) {
            return mPublishedEditions[applicationGuid]
        } else if (applicationGuid == null) {
            if (!mPublishedEditions.isEmpty()) {
                for (appGuid: String in mPublishedEditions.keys) {
                    val publishedEditions: PublishedEditionsModel? =
                        mPublishedEditions.get(appGuid)
                    if (publishedEditions != null && publishedEditions!!.flattenedList != null) {
                        if (editionGuid == null) {

                            val liveEdition: PublishedEdition? =
                                publishedEditions!!.flattenedList?.firstOrNull {
                                    it.isLive == true && it.isSupplement == false
                                }

                            if (liveEdition != null) {
                                return mPublishedEditions.get(appGuid)
                            }
                        } else {
                            val currentEdition: PublishedEdition? =
                                publishedEditions.flattenedList?.firstOrNull {
                                    it.editionGUID == editionGuid
                                }
                            if (currentEdition != null) {
                                return mPublishedEditions.get(appGuid)
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Keys are PublishedEdition.id values written by the aggregator's firstStageComplete, so the
     * argument has to match that id.
     */
    override fun getPublishedEditionsContentModel(editionGuid: String): PublishedEditionContentModel? {
        return mPublishedEditionContentModels.get(editionGuid)
    }

    /**
     * Kept locally for loaders created later and passed on so the download manager uses it too.
     */
    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        this.mDownloadOnWifiOnly = downloadOnWifiOnly
        mPublishedEditionsDownloadManager.setDownloadOnWifiOnly(downloadOnWifiOnly)
    }

    /**
     * Returns the live map itself, or null after deleteEverything.
     */
    override fun getDownloadedEditions(): HashMap<String, PageCollection>? {
        return mDownloadedEditions
    }


    /**
     * Writes the edition to app file storage under editionKey through FileManipUtils; errors are
     * reported, not thrown.
     */
    override fun savePublishedEdition(publishedEdition: PublishedEdition, editionKey: String) {
        try {
            FileManipUtils.saveToFile(mReaderManager.applicationContext as Context, publishedEdition, editionKey)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, mTag, e))
        }
    }

    /**
     * Reads a serialized PublishedEdition for editionKey, trying three decoders in turn: plain
     * Java deserialization, DecompressibleInputStream, then a byte-level class rename through
     * parsePublishedEditionFromBytes. When a fallback succeeds, its fields are copied into a new
     * PublishedEdition that is saved back under the same key. Returns null when the file is
     * missing or every attempt fails.
     */
    override fun loadPublishedEdition(editionKey: String): PublishedEdition? {
        try {
            // getFileStreamPath resolves the key inside the app's private files directory; a
            // missing file returns null before any stream is opened.
            val file: File = mReaderManager.applicationContext.getFileStreamPath(editionKey)
            if (!file.exists()) return null
            try {
                val stream = FileInputStream(file)
                try {
                    // A result of another type gives null here without trying the fallbacks; only
                    // a thrown error moves on to them.
                    return ObjectInputStream(stream).use { it.readObject() } as? PublishedEdition
                } catch (exception: Throwable) {
                    // Closed explicitly in case ObjectInputStream's constructor threw before use
                    // could close it; each fallback opens a fresh stream from the start of the
                    // file.
                    stream.close()
                    return FileInputStream(file.absolutePath).use { fileStream ->
                        try {
                            // Try using decompression stream just incase
                            DecompressibleInputStream(fileStream).use {
                                val inObject: Any? = it.readObject()
                                if(inObject is PublishedEdition) {
                                    val publishedEdition = PublishedEdition(
                                        inObject.accountGUID,
                                        inObject.dateFinished,
                                        inObject.datePublished,
                                        inObject.dateStarted,
                                        inObject.editionGUID,
                                        inObject.editionLink,
                                        inObject.editionPath,
                                        inObject.hashmapsLink,
                                        inObject.hashmapsLowResLink,
                                        inObject.imageStr,
                                        inObject.isLive,
                                        inObject.isSupplement,
                                        inObject.lastUpdatedTimestamp,
                                        inObject.nameStr,
                                        inObject.order,
                                        inObject.publicationGUID,
                                        inObject.publishedGUID,
                                        inObject.pullouts,
                                        inObject.releaseTimestamp,
                                        inObject.sizes,
                                        inObject.templatesLink,
                                        inObject.templatesPath,
                                        inObject.totalSize,
                                        inObject.contentModel,
                                        inObject.applicationGuid,
                                        inObject.editionDate,
                                        inObject.useCustomEditionName
                                    )
                                    // Re-save as unwrapped object if works without error
                                    savePublishedEdition(publishedEdition, editionKey)
                                    publishedEdition
                                } else {
                                    // A decompressed object of another type yields null and does
                                    // not reach the byte-rename fallback.
                                    null
                                }
                            }
                        } catch (e: Throwable) {
                            // Edition might have objects with old class names - try using a new file and renaming older class names
                            FileInputStream(file.absolutePath).use { legacyStream ->
                                val legacyEdition = parsePublishedEditionFromBytes(legacyStream)

                                // Unlike the path above, the last constructor argument is null
                                // instead of a copied useCustomEditionName.
                                if(legacyEdition == null) {
                                    null
                                } else {
                                    // Copy the legacy edition into the current edition class
                                    val publishedEdition = PublishedEdition(
                                        legacyEdition.accountGUID,
                                        legacyEdition.dateFinished,
                                        legacyEdition.datePublished,
                                        legacyEdition.dateStarted,
                                        legacyEdition.editionGUID,
                                        legacyEdition.editionLink,
                                        legacyEdition.editionPath,
                                        legacyEdition.hashmapsLink,
                                        legacyEdition.hashmapsLowResLink,
                                        legacyEdition.imageStr,
                                        legacyEdition.isLive,
                                        legacyEdition.isSupplement,
                                        legacyEdition.lastUpdatedTimestamp,
                                        legacyEdition.nameStr,
                                        legacyEdition.order,
                                        legacyEdition.publicationGUID,
                                        legacyEdition.publishedGUID,
                                        legacyEdition.pullouts,
                                        legacyEdition.releaseTimestamp,
                                        legacyEdition.sizes,
                                        legacyEdition.templatesLink,
                                        legacyEdition.templatesPath,
                                        legacyEdition.totalSize,
                                        legacyEdition.contentModel,
                                        legacyEdition.applicationGuid,
                                        legacyEdition.editionDate,
                                        null
                                    )
                                    // Re-save as unwrapped object if works without error
                                    savePublishedEdition(publishedEdition, editionKey)
                                    publishedEdition
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Errors escaping the fallback chain end here: printed rather than reported, and
                // null is returned.
                e.printStackTrace()
                return null
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, mTag, e))
        }
        return null
    }

    /**
     * Rewrites class names inside the serialized bytes so the stream deserializes as
     * PubgihhheEdition, writes the result to a temporary file and reads it back through
     * DecompressibleInputStream. The temp file is deleted on both the success and the failure
     * path, and any error yields null.
     */
    private fun parsePublishedEditionFromBytes(inputStream: FileInputStream) : PubgihhheEdition? {
        var file: File? = null
        return try {
            // Order matters: the two content-model names are first moved to placeholders because
            // each begins with PublishedEdition, the third step then rewrites only the bare
            // PublishedEdition name, and the last two restore the content-model names. Each
            // replacement has the same length as the text it replaces, which keeps the length
            // fields Java serialization writes before class names valid.
            val bytes = inputStream.readBytes()
                .replaceClassNameInBytes("PublishedEditionContentModel", "HaslishedEditionContentModel")
                .replaceClassNameInBytes("PublishedEditionContentsModelItem", "HaslishedEditionContentsModelItem")
                .replaceClassNameInBytes("PublishedEdition", "PubgihhheEdition")
                .replaceClassNameInBytes("HaslishedEditionContentModel", "PublishedEditionContentModel")
                .replaceClassNameInBytes("HaslishedEditionContentsModelItem", "PublishedEditionContentsModelItem")
            file = File.createTempFile("modified_edition_", ".ser")
            file!!.writeBytes(bytes)

            // A deserialization error in the rewritten file is printed and turned into null, so
            // the temp file is still deleted below.
            val publishedEdition: PubgihhheEdition? =
                FileInputStream(file.absolutePath).use { stream ->
                    try {
                        DecompressibleInputStream(stream).use {
                            val inObject: Any? = it.readObject()
                            if(inObject is PubgihhheEdition) {
                                inObject
                            } else {
                                null
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
            if(file.exists()) {
                file.delete()
            }
            publishedEdition
        } catch (e: Throwable) {
            // On the error path the temp file is removed only if it was created before the
            // failure.
            if(file != null && file.exists()) {
                file.delete()
            }
            null
        }
    }
    /**
     * ISO-8859-1 maps each byte 0 to 255 to exactly one char and back, so bytes outside the
     * replaced names survive the string round trip unchanged; a multi-byte charset such as UTF-8
     * could alter invalid sequences.
     */
    private fun ByteArray.replaceClassNameInBytes(
        oldClassName: String,
        newClassName: String
    ): ByteArray = String(this, Charsets.ISO_8859_1)
        .replace(oldClassName, newClassName)
        .toByteArray(Charsets.ISO_8859_1)

    /**
     * Drops the edition from the downloaded-edition cache and the aggregator map by published
     * GUID, cancels its download through the download manager, then deletes the saved file for
     * editionKey. With a null edition only the file is deleted, and registered listener lists are
     * left in place.
     */
    override fun deletePublishedEdition(editionKey: String, publishedEdition: PublishedEdition?) {
        try {
            if(publishedEdition != null) {
                mDownloadedEditions?.remove(publishedEdition.publishedGUID)
                mDownloadersMap.remove(publishedEdition.publishedGUID)
                mPublishedEditionsDownloadManager.cancelDownload(
                    publishedEdition,
                    false,
                    true
                )
            }
            FileManipUtils.deleteFile(mReaderManager.applicationContext as Context, editionKey)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, mTag, e))
        }
    }
}
