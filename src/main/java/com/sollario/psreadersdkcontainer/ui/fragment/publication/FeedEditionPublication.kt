/*
 * Shows a publication's published editions as a lead edition view plus a scrolling archive, and
 * opens a chosen edition in the reader. setPublicationModel stores the model and starts the feed
 * download. The listener's result becomes mArchiveItems: either the flattened editions and
 * pullouts, or a single placeholder. loadArchive then pushes that list into the adapter on the UI
 * thread, replacing only changed positions where it can. Clicks on the lead view or on archive
 * rows go through handleLoadEdition, which checks connectivity and access before
 * loadPublishedEdition starts the reader. The justLoaded flag, set by loadArchive and cleared by
 * onResume and onPause, makes onResume skip its download-state refresh straight after a rebind.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.activity.ContainerPublishedEditionReaderActivity
import com.sollario.psreadersdkcontainer.adapter.FeedEditionArchiveAdapter
import com.sollario.psreadersdkcontainer.model.NoInternetModel
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.psreadersdkcontainer.ui.widget.FeedLeadEditionView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.AbstractPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.ui.fragment.reader.PublishedTemplateReader
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.NetworkUtils

import java.util.ArrayList

open class FeedEditionPublication: AbstractPublicationFragment<IBrowsable, PublicationModel>() {

    /**
     * Handed to the FeedEditionArchiveAdapter each time loadArchive runs, so the adapter sees
     * whatever list this holds at that moment.
     */
    protected open var mCurrentEditions: MutableList<PageCollection>? = null
    /**
     * Stays null until the feed listener answers, with either a result or a failure. While it is
     * null, setupSwipeRefresh shows the refresh indicator and setupArchive skips loading.
     */
    protected open var mArchiveItems: MutableList<IBrowsable>? = null
    /**
     * Set to the first edition of the first group in the feed response; its pub GUID is mapped to
     * the publication name.
     */
    protected open var mLeadItem: IBrowsable? = null
    /**
     * Also supplies the pubGuid for the feed request and the access check, so it must be set
     * before loadPublicationGroups runs.
     */
    protected open var mPublicationModel: PublicationModel? = null

    /**
     * Latest feed response; generateArchiveItems reads its flattenedList, so it must be assigned
     * before that call.
     */
    protected open var mPublishedEditionsModel: PublishedEditionsModel? = null

    /**
     * Copied onto the adapter only inside createAdapter, so changing it afterwards does not affect
     * an adapter that already exists.
     */
    var archiveDateAsEditionName: Boolean = false

    /** LAYOUT SPECIFIC **/

    override fun getLayout(): Int {
        // Picks the feed layout, which has the lead edition area, unless the archive is shown as a
        // grid.
        if(!useGridArchive()) {
            return R.layout.ps_fragment_feededitionpublication
        } else {
            return R.layout.ps_fragment_simplifiedpublication
        }
    }

    override fun setupSwipeRefresh(rootView: View?) {
        super.setupSwipeRefresh(rootView)
        mSwipeRefreshLayout?.let {
            // Posted so it runs once the refresh layout is attached. The spinner starts only when
            // nothing has loaded yet and a connection exists, because with no connection there is
            // nothing to wait for.
            it.post {
                try {
                    if(mArchiveItems == null) {
                        //Only bother if we have no content and some connection to refresh on
                        if(NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext)) {
                            mSwipeRefreshLayout?.isRefreshing = true
                        }
                    }
                }catch (ex: Throwable) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /** SCREEN EVENTS **/

    override fun onDestroy() {
        // Adapter listeners are cleared and the RecyclerView's adapter is detached before
        // super.onDestroy. This stops click callbacks and references back into this fragment from
        // outliving it.
        try {
            (mArchiveAdapter as? FeedEditionArchiveAdapter)?.clearListeners()
            mArchiveAdapter = null
            mArchiveContainer?.mRecyclerView?.adapter = null
        }catch (ex: Throwable) {
            ex.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        try {
            mLeadEditionContainer?.onResume()

            // Right after loadArchive has rebound the adapter, every row is already current, so
            // the download-state pass is skipped once.
            if (!justLoaded) {

                //Broad check for any changes to downloads of published editions in our archive data set
                mArchiveAdapter?.let { adapter ->
                    val itemCount = adapter.itemCount
                    if (itemCount > 0) {
                        val epubManager =
                            SdkManagerInstance.getInstance()?.publishedEditionsManager
                        val downloadManager =
                            epubManager?.downloadsManager
                        for (i in 0 until itemCount) {
                            // Indexes the adapter's own items, not mArchiveItems, so the position
                            // handed to notifyItemChanged matches the row on screen.
                            val edition = mArchiveAdapter?.items?.get(i)
                            if (edition is PublishedEdition) {
                                // A row is redrawn when its download is in progress or the manager
                                // reports it downloaded (a non-null result). Rows in neither state
                                // are left untouched.
                                if ((downloadManager != null && downloadManager.isDownloadInProgress(
                                        edition.publishedGUID
                                    )) || epubManager?.isEditionDownloaded(
                                        edition.publishedGUID
                                    ) != null
                                ) {
                                    adapter.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }
            }

            // Cleared on every resume so that the next resume does the download refresh.
            justLoaded = false
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION, javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun onPause() {
        // Cleared here too, so a pause and resume with no loadArchive in between always refreshes
        // download state.
        justLoaded = false
        super.onPause()
    }

    override fun handleSwipeRefresh() {
        // Refetches the whole feed using the stored model; the result rebuilds the items and calls
        // loadArchive again.
        loadPublicationGroups(mPublicationModel)
    }

    /** WIDGETS **/

    /**
     * Load lead edition for feed edition view publication
     * - Uses the first archive item as the lead edition.
     */
    override fun loadLeadEdition() {
        try {
            // Uses the first archive item as the lead. An empty list makes get(0) throw, and the
            // catch below reports it. A null list gives a null target.
            val target = mArchiveItems?.get(0)

            // Both handlers capture this target, so they keep pointing at it until loadLeadEdition
            // runs again.
            mLeadEditionContainer?.imageClickListener = {
                handleLoadEdition(target)
            }

            mLeadEditionContainer?.blockedClickHandler = {
                showDownloadBlocked()
            }

            (mLeadEditionContainer as? FeedLeadEditionView)?.publicationModel = mPublicationModel

            // The second argument is true only when the manager returns a non-null download record
            // for the target's published GUID; non-published targets pass a null GUID.
            mLeadEditionContainer?.loadLeadEdition(
                target,
                SdkManagerInstance.getInstance()?.publishedEditionsManager?.isEditionDownloaded(
                    (target as? PublishedEdition)?.publishedGUID
                ) != null
            )
        } catch (e: Throwable) {
            val cException = ContentException(
                ContentException.Reason.EXCEPTION, javaClass.simpleName
            )
            cException.setInternalException(e)
            NewsstandManager.reportError(cException)
        }
    }

    override fun createAdapter(): BasicContentAdapter<IBrowsable> {
        return FeedEditionArchiveAdapter(
            archiveItemLayout,
            getArchiveLoadingItemLayout(),
            getArchiveItemZeroLayout(),
            getArchiveLoadingItemZeroLayout(),
            clickListener = View.OnClickListener { view ->
                val `object` = view.getTag(R.id.tag_metaPosition)
                // The adapter tags each clickable view with its position under tag_metaPosition.
                // That position indexes the adapter's items, which can differ from mArchiveItems
                // between rebinds.
                val position = `object` as Int
                val target = mArchiveAdapter?.items?.get(position)
                handleLoadEdition(target)
            },
            mBlockedClickListener = View.OnClickListener {
                // The blocked row acts as a retry: it shows the spinner and then runs the same
                // refetch as a pull-to-refresh.
                try {
                    //Triggers our indicator, then reload the content
                    mSwipeRefreshLayout?.isRefreshing = true
                    handleSwipeRefresh()
                } catch (e: Throwable) {
                    val cException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        BasicContentAdapter.TAG
                    )
                    cException.setInternalException(e)
                    NewsstandManager.reportError(cException)
                }
            },
            mPublicationModel = mPublicationModel
        ).also {
            // Set after construction because the constructor has no parameters for these two
            // values.
            it.archiveDateAsEditionName = archiveDateAsEditionName
            it.blockedClickHandler = {
                showDownloadBlocked()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // The archive is rebound after a configuration change, which also goes through the
            // posted diff in loadArchive.
            loadArchive()
        } catch (e: Throwable) {
            val cException = ContentException(
                ContentException.Reason.EXCEPTION, javaClass.simpleName
            )
            cException.setInternalException(e)
            NewsstandManager.reportError(cException)
        }
    }

    /** CONTENT HANDLING **/

    override fun setupArchive(rootView: View?, isGrid: Boolean) {
        super.setupArchive(rootView, isGrid)
        try {
            // Handles a view being recreated after data has already arrived; on a first setup the
            // list is still null and the feed listener calls loadArchive instead.
            if (mArchiveItems != null) {
                loadArchive()
            }
        } catch (e: Throwable) {
            val cException = ContentException(
                ContentException.Reason.EXCEPTION, javaClass.simpleName
            )
            cException.setInternalException(e)
            NewsstandManager.reportError(cException)
        }
    }

    override fun loadArchive() {
        super.loadArchive()
        try {
            // The adapter work is posted to the container so it runs on the UI thread after
            // layout, whichever thread the feed listener called from.
            mArchiveContainer?.post {
                try {
                    // Set inside the posted block, so it only becomes true once the rebind
                    // actually runs.
                    justLoaded = true

                    (mArchiveAdapter as? FeedEditionArchiveAdapter)?.let {
                        it.mCurrentEditions = mCurrentEditions
                    }

                    val currentList = mArchiveAdapter?.items ?: null

                    //Adapter has no items yet, or the list size or placeholder state changed, so hand it the full list
                    if (currentList.isNullOrEmpty() || currentList.size != mArchiveItems?.size ||
                        currentList[0] !is PublishedEdition || mArchiveItems?.get(0) !is PublishedEdition) {
                        mArchiveAdapter?.items = mArchiveItems
                        mArchiveAdapter?.notifyDataSetChanged()
                    } else {
                        // Equal sizes with real editions on both sides: each position is compared
                        // by published GUID. For example, old [A,B,C] against new [A,D,C] replaces
                        // and notifies only position 1. Positions where either item is not a
                        // PublishedEdition, such as pullouts, are never compared.
                        mArchiveAdapter?.let { adapter ->
                            //Loop over the count of the adapter, run comparisons to see what has changed manually.
                            val itemCount = adapter.itemCount
                            for (i in 0 until itemCount) {
                                val edition = adapter.items[i]
                                val compareEdition = mArchiveItems?.get(i)
                                if (edition is PublishedEdition && compareEdition is PublishedEdition) {
                                    if (edition.publishedGUID != compareEdition.publishedGUID) {
                                        //Swap the items and trigger a change, for this position:
                                        adapter.items[i] = compareEdition
                                        adapter.notifyItemChanged(i)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    val cException = ContentException(
                        ContentException.Reason.EXCEPTION, javaClass.simpleName
                    )
                    cException.setInternalException(e)
                    NewsstandManager.reportError(cException)
                }
            }
        } catch (e: Throwable) {
            val cException = ContentException(
                ContentException.Reason.EXCEPTION, javaClass.simpleName
            )
            cException.setInternalException(e)
            NewsstandManager.reportError(cException)
        }
    }

    /**
     * An empty override, so calls to it have no effect in this fragment; download state is
     * refreshed in onResume.
     */
    override fun updateDownloads(pageCollection: IBrowsable?) {
    }

    //Flattens the published editions and their pullouts into archive items
    protected open fun generateArchiveItems(): MutableList<IBrowsable>? {
        // Each non-null edition is followed directly by its non-null pullouts. For example, [E1
        // with pullouts P1,P2, E2] becomes [E1,P1,P2,E2]. The result is null when there is no
        // model or no flattened list, and an empty list when the list is empty.
        val editions =
            mPublishedEditionsModel?.flattenedList
        if (editions != null) {
            val size = editions.size
            val returnData = ArrayList<IBrowsable>()
            if (size > 0) {
                for (edition in editions) {
                    edition?.let {
                        returnData.add(it)
                        if(it.pullouts != null) {
                            it.pullouts?.let { pullouts ->
                                for (pullout in pullouts) {
                                    pullout?.let {
                                        returnData.add(pullout)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            returnData.trimToSize()
            return returnData
        }

        return null
    }

    /** Edition / Article Events **/

    override fun handleLoadEdition(edition: IBrowsable?) {
        try {
            // A clicked item that is not a PublishedEdition is resolved to the first archive item
            // with the same id. If that match is not a PublishedEdition either, nothing happens.
            // The original item is still passed on so a pullout can set the starting page.
            val publishedEdition =
                if (edition is PublishedEdition) edition else mArchiveItems?.firstOrNull { it?.id == edition?.id } as? PublishedEdition

            if (publishedEdition != null) {
                //Got pub edition, is it downloaded? if not, is there a network connection?
                if (SdkManagerInstance.getInstance()?.publishedEditionsManager?.isEditionDownloaded(
                        publishedEdition.publishedGUID
                    ) == null && !NetworkUtils.isConnected(
                        activity
                    )
                ) {
                    showDownloadBlocked()
                } else {
                    //Perform security check before downloading / progressing
                    val securityManager = SdkManagerInstance.getInstance()?.readerManager?.securityManager
                    // The access check uses the clicked item's id, which may be a pullout's,
                    // together with the publication's GUID. When it passes, the reader opens and
                    // the method returns.
                    if ((securityManager != null) && securityManager.hasAccess(
                            "Reader",
                            edition?.id,
                            mPublicationModel?.pubGuid
                        )
                    ) {
                        loadPublishedEdition(publishedEdition, edition)
                        return
                    }

                    // Otherwise the failure goes to the reader SDK's security manager with
                    // INVALID_ACCESS. Its success callback opens the edition, and its failed
                    // callback does nothing.
                    ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(
                        ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                    object : ISecurityCheckListener {
                        override fun success() {
                            loadPublishedEdition(publishedEdition, edition)
                        }

                        override fun failed(ex: ContentException?) {

                        }
                    })
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            ContentException.Reason.EXCEPTION, javaClass.simpleName,
                            ex
                    )
            )
        }
    }

    protected open fun loadPublishedEdition(edition : PublishedEdition?, browseable: IBrowsable?) {
        edition?.let {
            try {
                // The existing download for this edition is bumped before the reader loads it.
                SdkManagerInstance.getInstance()?.publishedEditionsManager?.bumpExistingDownload(it)
                val content: ContentOptions = ContentOptions()
                // The reader fragment is placed into reader_fragment_target as a template page.
                // When a pullout was clicked, pageId is set to its sectionid so the reader starts
                // at that section.
                content.layoutId = R.id.reader_fragment_target
                content.pageType = "template"
                if(browseable is TemplatePullout)
                    content.pageId = browseable.sectionid
                content.fragmentClass = getPublishedEditionReaderClass()
                content.activityClass = getPublishedEditionActivity()
                // The reader edition's ids and URL come from the PublishedEdition, not from the
                // clicked item; only the name comes from the stored publication model.
                val readerEdition = ReaderEdition()
                readerEdition.id = edition.editionGUID
                readerEdition.publicationId = edition.publicationGUID
                readerEdition.publicationName = mPublicationModel?.pubName
                readerEdition.url = edition.editionLink
                // The comparison with true treats a missing SDK instance as false, which selects
                // TemplateReader for popups.
                if(true == SdkManagerInstance.getInstance()?.isUsingPublishedEditions()) {
                    ReaderManagerInstance.getInstance().classManager?.popupsClass =
                        LivePublishedTemplateReader::class.java
                } else {
                    ReaderManagerInstance.getInstance().classManager?.popupsClass =
                        TemplateReader::class.java
                }

                // Both load callbacks are empty, so load results are not acted on here.
                ReaderManagerInstance.getInstance()
                    .loadReader(activity, readerEdition, content, object : ReaderLoadListener {
                        override fun loaded() {

                        }

                        override fun failed(ex: ContentException) {

                        }
                    })
            } catch (e1: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION, javaClass.simpleName,
                        e1
                    )
                )
            }
        }
    }

    /**
     * Subclasses override this to open editions in a different reader fragment.
     */
    protected open fun getPublishedEditionReaderClass(): Class<out PublishedTemplateReader> {
        return LivePublishedTemplateReader::class.java
    }

    /**
     * Subclasses override this to host the reader in a different activity.
     */
    protected open fun getPublishedEditionActivity(): Class<out PublishedEditionReaderActivity> {
        return ContainerPublishedEditionReaderActivity::class.java
    }

    /** DATA RETRIEVAL **/

    override fun loadPublicationGroups(publications: PublicationModel?) {
        try {
            //Setup listener
            val listener: PublishedEditionsListener =
                object : PublishedEditionsListener {
                    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                        try {
                            mPublishedEditionsModel = publishedEditionsModel
                            // A null or empty response produces a placeholder list, so the archive
                            // shows the no-items or no-internet row instead of staying blank.
                            if ((mPublishedEditionsModel == null) || mPublishedEditionsModel!!.isEmpty()) {
                                downloadsComplete()
                                mArchiveItems = generateNoItems()
                            } else {
                                // The lead item is the first edition of the first group in the
                                // response. A group with no editions makes get(0) throw, and the
                                // catch below reports it.
                                val target = publishedEditionsModel?.get(0)?.editions?.get(0)
                                mLeadItem = target
                                mPublicationModel?.let { publicationModel ->
                                    mLeadItem?.let {
                                        ReaderManagerInstance.getInstance()?.mapPubGuidToPubName(it.getPubGuid(), publicationModel.pubName)
                                    }
                                }
                                // Items are built before downloadsComplete and loadLeadEdition,
                                // because loadLeadEdition reads mArchiveItems.
                                mArchiveItems = generateArchiveItems()
                                downloadsComplete()
                                // The lead view is only filled when the archive is not a grid.
                                if (!useGridArchive())
                                    loadLeadEdition()
                            }
                            // Runs in both branches, so the adapter always receives either the
                            // editions or the placeholder.
                            loadArchive()
                        } catch (ex: Throwable) {
                            val cException = ContentException(
                                ContentException.Reason.EXCEPTION, javaClass.simpleName,
                                ex
                            )
                            NewsstandManager.reportError(cException)
                        }
                    }

                    /** Error / Exception Handling **/
                    override fun failed(ex: ContentException?) {
                        try {
                            // A failed feed request is handled like an empty one: a placeholder
                            // list, then a rebind.
                            downloadsComplete()
                            mArchiveItems = generateNoItems()
                            loadArchive()
                        } catch (ex1: Throwable) {
                            val cException1 = ContentException(
                                ContentException.Reason.EXCEPTION, javaClass.simpleName,
                                ex1
                            )
                            NewsstandManager.reportError(cException1)
                        }
                    }
                }

            //Attempt to build feed request
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(
                getFeedUrl(publications),
                SdkManagerInstance.getInstance()?.configModel?.app?.accountGuid,
                mPublicationModel?.pubGuid, listener = listener
            )
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION, javaClass.simpleName,
                    ex
                )
            )
        }
    }

    protected open fun getFeedUrl(publications: PublicationModel?): String? {
        var formattedFeedUrl: String? = null
        // Returns null when there is no model, no domain or an empty domain, or no application
        // context. Otherwise every {{{domain}}} in the string resource is replaced; for example,
        // "base/{{{domain}}}/list" with domain "news" gives "base/news/list".
        if ((publications != null) && (publications.publishedJsonDomain != null) && publications.publishedJsonDomain!!.isNotEmpty()) {
            SdkManagerInstance.getInstance()?.readerManager?.applicationContext?.let {
                val template = it.getString(R.string.urls_sdk_listPublishedEditionsForDomain)
                if (template != null) {
                    formattedFeedUrl =
                        template.replace("{{{domain}}}", publications.publishedJsonDomain!!, false)
                }
            }
        }
        return formattedFeedUrl
    }

    protected open fun generateNoItems(): MutableList<IBrowsable>? {
        try {
            // Always a single item: NoInternetModel when offline, NoItemsModel otherwise. The
            // result is null only if building it throws.
            return mutableListOf<IBrowsable>(
                if (!NetworkUtils.isConnected(context)) {
                    NoInternetModel()
                } else {
                    NoItemsModel()
                }
            )
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION, javaClass.simpleName,
                    ex
                )
            )
        }
        return null
    }

    fun setPublicationModel(publications: PublicationModel?) {
        // The model is stored before loading because the feed request and its listener read
        // mPublicationModel, not the argument.
        mPublicationModel = publications
        loadPublicationGroups(publications)
    }

    override fun showDatePicker(btn1: TextView?, btn2: TextView?) {
        //Not Handled
    }

    override fun handleDatePicked(btn1: TextView?, timestamp: Long?) {
        //Not Handled
    }
}
