/*
 * Fetches the feed that lists an application's published editions, and downloads single editions
 * one at a time, passing results to registered listeners. The list fetch runs through
 * downloadPublishedEditions. Its feed callback hands the content to parseListPublishedEditions,
 * which reports to the PublishedEditionsListener stored under the application guid. Edition
 * downloads share four pieces of state: the current download, a stack of waiting editions, and two
 * maps keyed by published guid, one of listener lists and one of live downloaders. Each
 * downloader's callbacks fan out through the notify methods, and a finished or failed download
 * calls checkDownloadQueue, which clears the current slot and starts the next queued edition.
 */
package com.sollario.timessdk.sdk.published

import android.text.TextUtils
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionsParser
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.NetworkUtils
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Stack

/**
 * Both class arguments are instantiated by reflection through newInstance, so each needs an
 * accessible no-argument constructor. The first is used for normal downloads; the second only for
 * reader-started downloads when downloading while reading is not enabled.
 */
open class PublishedEditionsDownloadManager(protected val mReaderManager: IReaderManager,
                                            protected var mPublishedEditionDownloader : Class<out IPublishedEditionDownloader>,
                                            protected var mReadOnTheFlyEditionDownloader : Class<out IPublishedEditionDownloader>) : IPublishedEditionsDownloadManager {

    /**
     * Read when choosing the feed cache strategy and copied into each downloader when it is
     * created, so changing it does not reach a downloader that is already running.
     */
    var mDownloadOnWifiOnly: Boolean = false

    /**
     * Keyed by application guid; entries are replaced by setPublishedEditionsListener and leave
     * only through cleanUp.
     */
    protected var mPublishedEditionsListener : MutableMap<String, PublishedEditionsListener> = LinkedHashMap()

    /**
     * Each published guid maps to its listener list. The entry is removed when the second stage
     * completes, when the download fails or on cancel.
     */
    protected var mDownloadMap : HashMap<String, ArrayList<IPublishedEditionListener>> = HashMap()

    /**
     * Holds the downloader of each edition in progress, keyed by published guid; while an entry
     * exists no second downloader is created for that guid, and cancelDownload uses it to stop the
     * download.
     */
    protected var mDownloadersMap : HashMap<String, IPublishedEditionDownloader> = HashMap()
    /**
     * Used as a stack. enqueDownload pushes on top so that edition runs next, while
     * downloadPublishedEdition inserts at the bottom so it runs after everything already waiting.
     * checkDownloadQueue always pops from the top.
     */
    protected var mDownloadQueue : Stack<PublishedEdition> = Stack()

    /**
     * Non-null while an edition download runs; its presence alone makes downloadPublishedEdition
     * queue new requests instead of starting them.
     */
    protected var mCurrentDownload: PublishedEdition? = null

    override fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader> {
        return mPublishedEditionDownloader
    }

    override fun setReadOnTheFlyDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>) {
        mReadOnTheFlyEditionDownloader = publishedDownloaderClass
    }

    override fun setDownloaderClass(publishedDownloaderClass: Class<out IPublishedEditionDownloader>) {
        mPublishedEditionDownloader = publishedDownloaderClass
    }

    /**
     * Counts listener entries, not downloaders. A download started with no listener is not
     * reported, while a guid whose list was emptied by removeListener still counts until its entry
     * is removed.
     */
    override fun isDownloadInProgress(): Boolean {
        return !mDownloadMap.isEmpty()
    }

    override fun isDownloadInProgress(publishedGuid: String?): Boolean {
        return mDownloadMap.containsKey(publishedGuid)
    }

    override fun getCurrentDownload(): PublishedEdition? {
        return mCurrentDownload
    }

    /**
     * Pushed on top of the stack, so this edition is popped next by checkDownloadQueue, ahead of
     * editions queued by downloadPublishedEdition. Nothing is started here.
     */
    override fun enqueDownload(currentDownload: PublishedEdition) {
        mDownloadQueue.push(currentDownload)
    }

    override fun cleanUp(applicationGuid: String?) {
        if(mPublishedEditionsListener.containsKey(applicationGuid))
            mPublishedEditionsListener.remove(applicationGuid)
    }

    /**
     * A null application guid is ignored, yet true is still returned; a second call with the same
     * guid replaces the earlier listener.
     */
    override fun setPublishedEditionsListener(applicationGuid: String?, listener: PublishedEditionsListener): Boolean {

        if(applicationGuid != null) {
            mPublishedEditionsListener.put(applicationGuid, listener)
        }

        return true
    }

    /**
     * Returns true once the feed request has been issued, and the outcome arrives later through
     * the listener registered for applicationGuid. Returns false when no url can be resolved, and
     * in that case no listener is told.
     */
    override fun downloadPublishedEditions(url: String?, accountGuid: String?, applicationGuid: String?): Boolean {
        try {
            var urlCopy = url
            //Fall back to the default address when no url is given
            if(urlCopy == null || TextUtils.isEmpty(urlCopy))
                // If the application context is null the url stays null and the method falls
                // through to return false.
                urlCopy = ReaderManagerInstance.getInstance().applicationContext?.getString(R.string.urls_sdk_listPublishedEditions)

            if(urlCopy != null) {
                //Insert the account guid
                if(accountGuid != null) {
                    // The placeholders are replaced literally and case-sensitively; a null guid
                    // leaves its placeholder in the url.
                    urlCopy = urlCopy.replace("{{{accountGuid}}}", accountGuid, false)
                }
                //Insert the application guid
                if(applicationGuid != null) {
                    urlCopy = urlCopy.replace("{{{applicationGuid}}}", applicationGuid, false)
                }

                val options = ContentOptions().apply {
                    // Cache only is chosen just when wifi-only is set and the device is connected
                    // but not on wifi. For example, with wifi-only on and a mobile-data connection
                    // the feed comes from cache, while with no connection at all prefer_network is
                    // still used.
                    cacheStrategy = if (mDownloadOnWifiOnly && NetworkUtils.isConnected(mReaderManager.getApplicationContext()) && !NetworkUtils.isConnectedWifi(mReaderManager.getApplicationContext()))
                        "cache_only"
                    else
                        "prefer_network"
                }

                //Download the feed
                ReaderManagerInstance.getInstance().contentManager?.getFeed(urlCopy, options,
                        object : IContentManager.IContentListener<Feed> {
                            // applicationGuid is captured from the enclosing call, so the reply
                            // goes to whichever listener is registered under it when the callback
                            // fires, not when the request was made.
                            override fun failed(exception: ContentException?) {
                                if (mPublishedEditionsListener.containsKey(applicationGuid))
                                    mPublishedEditionsListener[applicationGuid]?.failed(exception);
                            }

                            // The boolean result is discarded; success and failure are reported to
                            // the listener inside parseListPublishedEditions.
                            override fun deliverContent(feed: Feed?) {
                                parseListPublishedEditions(applicationGuid, feed)
                            }
                        });

                return true
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))

            if(mPublishedEditionsListener.containsKey(applicationGuid))
                mPublishedEditionsListener[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex));
        }

        return false
    }

    /**
     * A null feed passes null content to the parser. A null result is reported as a failure with
     * an IllegalStateException, and a result of another type throws on the cast and is reported
     * through the catch block.
     */
    override fun parseListPublishedEditions(applicationGuid: String?, feed: Feed?): Boolean {
        try {
            //Parse the results
            val publishedEditionsResult = ReaderManagerInstance.getInstance().parserManager
                    .parse(getPublishedEditionsListParser(applicationGuid), feed?.content, null) as PublishedEditionsModel?

            if(publishedEditionsResult != null) {
                if (mPublishedEditionsListener.containsKey(applicationGuid))
                    mPublishedEditionsListener[applicationGuid]?.publishedEditionsObtained(publishedEditionsResult)

                return true
            } else if (mPublishedEditionsListener.containsKey(applicationGuid)) {
                mPublishedEditionsListener[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, IllegalStateException("No published editions model")))
            }

        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))

            if(mPublishedEditionsListener.containsKey(applicationGuid))
                mPublishedEditionsListener[applicationGuid]?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex));
        }

        return false
    }

    /**
     * A subclass can return another parser here; its result must be a PublishedEditionsModel for
     * parseListPublishedEditions to succeed.
     */
    override fun getPublishedEditionsListParser(applicationGuid: String?): PublishedEditionsParser {
        return PublishedEditionsParser(applicationGuid)
    }


    /**
     * Returns true when the edition was queued, matched the current download or has just been
     * started. Returns false for a null published guid, when a downloader for the guid exists but
     * nothing is current, or on an exception. For a non-null guid the listener is registered
     * before these checks, so it stays registered even when false is returned.
     */
    override fun downloadPublishedEdition(publishedEdition: PublishedEdition, listener: IPublishedEditionListener?, isFromReader: Boolean): Boolean {
        try {
            val publishedGuid = publishedEdition.publishedGUID

            if(publishedGuid != null) {
                if(listener != null)
                    addListener(publishedGuid, listener)

                // While another edition runs, the request is queued, unless its id matches the
                // current one; then only the listener was added, and it receives the running
                // download's callbacks.
                if(mCurrentDownload != null) {
                    if(mCurrentDownload?.id != publishedEdition.id) {
                        // Reversing, pushing and reversing back puts the edition at the bottom of
                        // the stack. For example, with A, B (B on top), adding C gives B, A, C
                        // after the push and C, A, B after the second reverse, so B, then A, then
                        // C are popped.
                        Collections.reverse(mDownloadQueue)
                        mDownloadQueue.push(publishedEdition)
                        Collections.reverse(mDownloadQueue)
                    }

                    return true
                }

                //We have not found a download entry for this guid so let's create one, otherwise we are already downloading this item
                if(!mDownloadersMap.containsKey(publishedGuid)) {
                    //Add to current download
                    mCurrentDownload = publishedEdition

                    //Create a new downloader and add to map
                    val downloader : IPublishedEditionDownloader
                    // The full downloader is used when the call is not from the reader, or is from
                    // the reader while the SDK allows downloading during reading. A reader call
                    // with the SDK absent or the setting off uses the read-on-the-fly downloader.
                    if (isFromReader &&
                            SdkManagerInstance.getInstance()?.shouldDownloadWhileReading() == true) {
                        downloader = mPublishedEditionDownloader.newInstance()
                    } else if (!isFromReader) {
                        downloader = mPublishedEditionDownloader.newInstance()
                    } else {
                        downloader = mReadOnTheFlyEditionDownloader.newInstance()
                    }
                    mDownloadersMap.put(publishedGuid, downloader)
                    downloader.setDownloadOnWifiOnly(mDownloadOnWifiOnly)

                    val applicationContext = mReaderManager.getApplicationContext()
                    val contentManager = ReaderManagerInstance.getInstance().contentManager
                    val parserManager = ReaderManagerInstance.getInstance().parserManager
                    val pathManager = ReaderManagerInstance.getInstance().pathManager
                    val cacheManager = ReaderManagerInstance.getInstance().cacheManager

                    // All callbacks except progress find listeners by the published guid captured
                    // here, so they reach every listener under that guid, including ones added
                    // after the download started.
                    downloader.downloadEdition(applicationContext, publishedEdition, contentManager, parserManager, pathManager, cacheManager, object : IPublishedEditionListener {
                        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                            notifyDownloadedFileList(publishedGuid, fileList)
                        }

                        // The guid passed on is the one the downloader reports, so listeners
                        // registered under the published guid receive progress only when the
                        // downloader reports that same value.
                        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
                            notifyProgressUpdate(editionGuid, stageProgress, stageTotal, current, total)
                        }

                        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                            notifyFirstStateComplete(publishedGuid, publishedEditionContentModel);
                        }

                        // Listeners are told of completion before checkDownloadQueue clears the
                        // current slot and starts the next queued edition.
                        override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                            notifySecondStageComplete(publishedGuid, publishedEdition, downloaderType)
                            checkDownloadQueue()
                        }

                        // The listener given to this call is notified directly only if it is no
                        // longer in the guid's list, for example after removeListener or after
                        // cancelDownload dropped the list. Otherwise notifyFailed reaches it, so
                        // it is told once.
                        override fun failed(ex: ContentException?) {
                            if(listener != null && mDownloadMap[publishedGuid]?.contains(listener) != true)
                                listener.failed(ex);
                            notifyFailed(publishedGuid, ex);
                            // Both entries are dropped before checkDownloadQueue runs, so the same
                            // guid can be downloaded again later.
                            mDownloadMap.remove(publishedGuid)
                            mDownloadersMap.remove(publishedGuid)
                            checkDownloadQueue()
                        }
                    })

                    return true;
                }
            }
        }catch(ex: Throwable) {
            // Any failure, including a reflection error from newInstance or an exception from
            // downloadEdition, is reported and passed to the caller's listener.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))

            listener?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))

            // Identity comparison: only if this call had already made the edition current is its
            // downloader entry removed and the queue advanced, so a failure before that point
            // leaves the running download alone.
            if(mCurrentDownload === publishedEdition) {
                publishedEdition.publishedGUID?.let { mDownloadersMap.remove(it) }
                checkDownloadQueue()
            }
        }

        return false
    }

    //The current download has completed so let's schedule the next one if there is one on the queue
    protected fun checkDownloadQueue() {
        try {
            // Clearing the current slot first is what lets downloadPublishedEdition start the
            // popped edition instead of queueing it again.
            mCurrentDownload = null
            if(!mDownloadQueue.isEmpty()) {
                val nextDownload = mDownloadQueue.pop();
                // Queued editions are started with no listener and as non-reader downloads, so
                // they always use the full downloader class; listeners already registered under
                // their guid still get callbacks. If starting fails after the edition became
                // current, the catch in downloadPublishedEdition calls back here, so the next
                // edition is tried in turn.
                downloadPublishedEdition(nextDownload, null, false)
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Returns true whenever a listener list exists for the guid, even an empty one. An exception
     * from one listener stops the remaining ones, is reported, and makes the method return false.
     */
    override fun notifyFailed(publishedGuid: String, ex: ContentException?): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                mDownloadMap[publishedGuid]?.forEach {
                    it.failed(ex);
                }

                return true
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Every listener gets the same content model, which may be null.
     */
    override fun notifyFirstStateComplete(publishedGuid: String, publishedEditionContentModel: PublishedEditionContentModel?): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                mDownloadMap[publishedGuid]?.forEach {
                    it.firstStageComplete(publishedEditionContentModel);
                }

                return true
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * All steps, including the finished action and the map cleanup, run only when a listener list
     * exists for the guid. With no list, no action is sent and the downloader entry stays.
     */
    override fun notifySecondStageComplete(publishedGuid: String, publishedEdition: PublishedEdition, downloaderType: Class<out IPublishedEditionDownloader>): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                mDownloadMap[publishedGuid]?.forEach {
                    it.secondStageComplete(downloaderType);
                }

                // Cleared after the loop so each listener is called once; the entry itself is
                // removed below.
                mDownloadMap[publishedGuid]?.clear()

                val action = Action(Action.ActionName.DOWNLOAD_EDITION_FINISHED, this::class.java.simpleName)
                action.addParam(Action.ActionParam.EDITION_GUID, publishedEdition.editionGUID)
                action.addParam(Action.ActionParam.EDITION_NAME, publishedEdition.getName())
                // If the SDK instance is absent the date parameter is null.
                action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(publishedEdition.getDate()))
                action.addParam(Action.ActionParam.PUBLICATION_GUID, publishedEdition.getPubGuid())
                action.addParam(Action.ActionParam.APPLICATION_GUID, publishedEdition.applicationGuid)
                action.addParam(Action.ActionParam.PUBLISHED_DATE, publishedEdition.datePublished)
                action.addParam(Action.ActionParam.PUBLICATION_NAME, mReaderManager.getPublicationNameFromGuid(publishedEdition.publicationGUID))

                //Notify the action that we have completed a download
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

                // Removing both entries lets a later call download this guid again.
                mDownloadMap.remove(publishedGuid)
                mDownloadersMap.remove(publishedGuid)

                return true
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Returns false when no list exists; an exception from a listener is reported, and the method
     * then returns false.
     */
    override fun notifyProgressUpdate(publishedGuid: String, stageCurrent: Int, stageTotal: Int, current: Int, total: Int): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                val list = mDownloadMap[publishedGuid]
                if(list != null) {
                    list.forEach {
                        it.progressUpdate(publishedGuid, stageCurrent, stageTotal, current, total);
                    }

                    return true
                }
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Each listener receives the same file list model.
     */
    override fun notifyDownloadedFileList(publishedGuid: String, fileList: PublishedEditionContentModel): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                val list = mDownloadMap[publishedGuid]
                if(list != null) {
                    list.forEach {
                        it.downloadedFileList(fileList);
                    }

                    return true
                }
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Lists are created lazily per guid. A listener already present is not added twice, and the
     * call then returns false, as it does after an exception.
     */
    override fun addListener(publishedGuid: String, listener: IPublishedEditionListener): Boolean {
        try {
            var list = mDownloadMap.get(publishedGuid)
            if(list == null)
                list = ArrayList();

            if(!list.contains(listener)) {
                list.add(listener)
                // Shrinks the backing array to the list size after each add.
                list.trimToSize()

                mDownloadMap.put(publishedGuid, list)

                return true;
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Returns true whenever the guid has a list, whether or not the listener was in it; the
     * emptied list stays in the map.
     */
    override fun removeListener(publishedGuid: String, listener: IPublishedEditionListener): Boolean {
        try {
            if(mDownloadMap.containsKey(publishedGuid)) {
                mDownloadMap[publishedGuid]?.remove(listener)

                return true
            }
        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return false
    }

    /**
     * Listeners are dropped without being told of the cancel; with both flags false they stay
     * registered under the guid. Returns false only for a null published guid or an exception.
     */
    override fun cancelDownload(edition: PublishedEdition, sendNotify: Boolean, removeListeners: Boolean): Boolean {
        try {
            val publishedGUID = edition.publishedGUID

            if(publishedGUID != null) {
                //Cancel any listeners
                if(sendNotify || removeListeners) {
                    if(mDownloadMap.containsKey(publishedGUID)) {
                        mDownloadMap[publishedGUID]?.clear()
                        mDownloadMap.remove(publishedGUID)
                    }
                }

                //Remove the downloaders for this guid
                if(mDownloadersMap.containsKey(publishedGUID)) {
                    // The downloader is told to cancel before its entry is removed; a guid with no
                    // downloader only has its listeners and queue entry handled.
                    mDownloadersMap[publishedGUID]?.cancelDownload()
                    mDownloadersMap.remove(publishedGUID)
                }

                //Notify the action that the edition has been deleted
                if(sendNotify) {
                    // DELETE_EDITION goes through the reader manager given to the constructor,
                    // whereas finished downloads are announced through the SDK instance's reader
                    // manager.
                    val action = Action()
                    action.setName(Action.ActionName.DELETE_EDITION)
                    action.addParam(Action.ActionParam.EDITION_GUID, publishedGUID)
                    action.addParam(Action.ActionParam.EDITION, edition)
                    action.addParam(Action.ActionParam.APPLICATION_GUID, edition.applicationGuid)
                    action.addParam(Action.ActionParam.PUBLISHED_DATE, edition.datePublished)
                    action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(edition.getDate()))

                    mReaderManager.getActionManager()?.notify(action)
                }

                //Remove from queue
                val removeMe = mDownloadQueue.find { d -> d.publishedGUID == publishedGUID };
                // find returns the first match only, so if the edition was queued more than once
                // the later copies remain.
                if(removeMe != null) {
                    mDownloadQueue.remove(removeMe)
                }

                //Clean up
                if(mCurrentDownload?.publishedGUID == edition.publishedGUID)
                    // Cancelling the running edition clears the current slot and starts the next
                    // queued one.
                    checkDownloadQueue()
                else if(mDownloadQueue.isEmpty() && mCurrentDownload?.publishedGUID?.let { mDownloadersMap.containsKey(it) } != true)
                    // Otherwise, with nothing waiting, a current edition whose downloader entry is
                    // gone is cleared, so new requests start at once instead of being queued.
                    mCurrentDownload = null

                return true
            }

        } catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }

        return false;
    }

    override fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean) {
        this.mDownloadOnWifiOnly = downloadOnWifiOnly
    }

}
