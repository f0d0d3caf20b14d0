/*
 * Shows the user's bookmarked template pages in a reader and adds edition details to the reader's
 * actions. loadContentFromDb fetches the bookmarked pages into mPages. getEditionsFromDb then
 * loads the editions those pages belong to and caches their published-edition records. It then
 * calls loadContent, which installs a PDF link callback that turns link payloads into media
 * objects. A volatile flag, cleared by a delayed runnable, stops a second link from being handled
 * during that delay. addParamsToAction reads both caches for the current page, and onDestroy
 * cancels the pending reset.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.util.Consts
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.soldebex.pdf.utils.ActionUtils

open class EditionBookmarksReader : BookmarkReader() {
    companion object {
        const val TAG = "EditionBookmarksReader"
    }

    /**
     * Stays null until editions are delivered, and is then replaced with a new map keyed by each
     * collection's id. Until then, edition lookups find nothing.
     */
    protected open var mEditionsMap: HashMap<String, PageCollection>? = null
    /**
     * Keys are an edition guid joined with its epoch publication date, built the same way here and
     * in addParamsToAction.
     */
    protected open var mPublishedEditionsMap: HashMap<String, PublishedEdition> = HashMap()

    @Volatile
    protected var mActionInProgress: Boolean = false
    /**
     * Clears the busy flag and tells the action manager that further actions are no longer blocked
     * (STATE false). Errors are reported, not thrown, because this runs later from the handler.
     */
    protected open val mResetActionInProgressRunnable = Runnable {
        try {
            mActionInProgress = false
            val action = Action(Action.ActionName.BLOCK_FURTHER_ACTIONS, TAG)
            action.addParam(Action.ActionParam.STATE, false)
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        } catch (t: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ex.internalException = t
            ReaderManager.reportError(ex)
        }
    }

    /**
     * After the base parameters, adds edition details only when the current page's edition is a
     * TemplateEdition. Dates are added only when a published edition was cached for it.
     */
    override fun addParamsToAction(action: Action?) {
        super.addParamsToAction(action)
        try {
            if (action != null) {
                val page = mCurrentPage
                if (page != null) {
                    //Add edition details
                    val collection = mEditionsMap?.get(page.editionGuid)
                    if (collection is TemplateEdition) {
                        action.addParam(Action.ActionParam.APPLICATION_GUID, collection.applicationGuid)
                        action.addParam(Action.ActionParam.EDITION_NAME, collection.name)
                        action.addParam(Action.ActionParam.PUBLICATION_NAME, collection.publicationName)
                        // Rebuilds the key used in getEditionsFromDb by string concatenation, e.g.
                        // guid "abc" and epoch 42 give "abc42". A different format here would
                        // never find the cached entry.
                        val date = collection.editionGuid + collection.epochPubDate
                        val publishedEdition = (if (mPublishedEditionsMap.containsKey(date)) mPublishedEditionsMap[date] else null)
                        if (publishedEdition != null) {
                            action.addParam(Action.ActionParam.PUBLISHED_DATE, publishedEdition.datePublished)
                            // If the SDK instance is null, the safe call makes the DATE parameter
                            // null.
                            action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(publishedEdition.date))
                        }
                    }
                }

            }
        } catch (t: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ex.internalException = t
            ReaderManager.reportError(ex)
        }
    }

    /**
     * Requests template pages flagged as bookmarked. On success it chains into getEditionsFromDb;
     * this method hides the loading indicator only on failure.
     */
    override fun loadContentFromDb() {
        try {
            removeBookmarkedWhileReading = false
            showLoading()
            val options = ContentOptions()
            options.pageType = "template"
            options.bookmarked = true
            ReaderManagerInstance.getInstance().contentManager.getPageListFromDb("", options, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                override fun failed(ex: ContentException?) {
                    ReaderManager.reportError(ex)
                    hideLoading()
                }

                override fun deliverContent(content: List<BaseReaderPage>?) {
                    try {
                        // mPages must be set before getEditionsFromDb runs, because that method
                        // reads the edition guids from it.
                        mPages = content as MutableList<BaseReaderPage>?
                        getEditionsFromDb()
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
                    }
                }
            })

        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
        }
    }

    /**
     * Removes any pending reset so it cannot run after destruction, and clears the flag directly
     * instead.
     */
    override fun onDestroy() {
        try {
            mActionInProgress = false
            mHandler?.removeCallbacks(mResetActionInProgressRunnable)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        super.onDestroy()
    }


    /**
     * Collects each page's edition guid, skipping null guids and keeping duplicates. It passes
     * them with template options to the edition query.
     */
    protected open fun getEditionsFromDb() {
        try {
            //load editions
            val guids = ArrayList<String>()
            mPages?.forEach { page ->
                val guid = page.editionGuid
                if (guid != null) {
                    guids.add(guid)
                }
            }
            val options = ContentOptions()
            options.pageType = "template"
            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(guids, null, object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun failed(ex: ContentException?) {
                    // Even when editions fail to load, the pages are still shown, just without
                    // edition details.
                    loadContent()
                }

                override fun deliverContent(content: List<PageCollection>?) {
                    try {
                        //Store editions
                        mEditionsMap = HashMap()
                        content?.forEach { col ->
                            mEditionsMap?.put(col.id, col)
                            if (col is TemplateEdition) {
                                // Add published date to the edition
                                val date = col.editionGuid + col.epochPubDate
                                // Editions whose published record is null get no entry, so
                                // addParamsToAction later adds no dates for them.
                                val publishedEdition = SdkManagerInstance.getInstance()?.publishedEditionsManager?.loadPublishedEdition(date)
                                if (publishedEdition != null) {
                                    mPublishedEditionsMap[date] = publishedEdition
                                }
                            }
                        }
                        loadContent()
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
                    }

                }
            }, options)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,t))
        }
    }

    /**
     * After the base load, this replaces the shared ActionUtils intercept callback. The callback
     * handles a link only when no other action is in progress, and it returns true for every
     * action it receives.
     */
    override fun loadContent() {
        super.loadContent()
        val callback = ActionUtils.ActionInterceptCallback { actionParameter, ctrl ->
            if (!mActionInProgress) {
                mActionInProgress = true
                try {
                    val action = actionParameter.action
                    if (action.type == com.soldebex.pdf.Action.e_URI) {
                        val uriObj = action.sdfObj!!.findObj("URI")
                        if (uriObj != null) {
                            var asString = uriObj.asPDFText
                            if (!TextUtils.isEmpty(asString)) {
                                if (asString.startsWith("http://{")) {
                                    asString = asString.replaceFirst("http://".toRegex(), "")
                                }
                                if (asString.startsWith("{")) {
                                    val data: MediaObject = MediaObject.fromString(asString)
                                    handleOverlayClicked(data)
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                    val ex = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    ex.internalException =t
                    ReaderManager.reportError(ex)
                }

            }
            // A reset is posted for every intercepted action, handled or not, so each tap
            // schedules another one. If mHandler is null, the !! throws here.
            mHandler!!.postDelayed(mResetActionInProgressRunnable, Consts.ACTION_DELAY)
            true
        }
        ActionUtils.getInstance().setActionInterceptCallback(callback)
    }

    /**
     * Returns null when editions have not loaded yet or there is no entry for the current page's
     * edition guid.
     */
    fun getCurrentEdition() : PageCollection? {
        val editionMap = mEditionsMap
        if(editionMap != null) {
            if (editionMap.containsKey(currentPage?.editionGuid)) {
                val edition = mEditionsMap?.get(currentPage?.editionGuid)
                if (edition != null) {
                    return edition
                }
            }
        }
        return null
    }

    /**
     * Hands the media object to the reader's media loader with the current activity. Failures are
     * reported instead of being thrown into the link callback.
     */
    protected open fun handleOverlayClicked(mediaObject: MediaObject?) {
        try {
            ReaderManagerInstance.getInstance().mediaLoader.loadMediaObject(activity, mediaObject, null, 0)
        } catch (t: Throwable) {
            val ex = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ex.internalException = t
            ReaderManager.reportError(ex)
        }

    }
}
