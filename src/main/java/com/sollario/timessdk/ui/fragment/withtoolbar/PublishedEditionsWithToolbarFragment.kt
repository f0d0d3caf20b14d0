/*
 * Loads editions from the published-editions manager into a template reader, and downloads them
 * first when they are not yet on the device. loadContent picks an edition: the requested guid
 * first, then the current edition, then the first entry of the flattened list. It then asks the
 * content manager whether that edition is already downloaded. A downloaded edition opens directly.
 * Otherwise the code checks the connection and the Wi-Fi-only policy, shows a loading screen and
 * starts downloadPublishedEdition. Both paths set mCurrentEdition and then call completeLoading,
 * which builds the load options and hands the edition to the reader. Edition picks from the
 * browser or the "SelectEdition" custom action go through shouldLoadEdition, and
 * mLoadingScreenVisible is the shared flag that gates nav bar showing and progress bar visibility
 * during a load.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedEditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedMyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils
import kotlin.math.roundToInt

/**
 * Subclass of EditionsWithToolbarFragment whose editions are PublishedEdition objects. It
 * overrides the parent's load, browser and toolbar hooks to add download, progress and
 * loading-screen handling.
 */
@Deprecated(message = "This class is deprecated. Please use alternative implementation.")
open class PublishedEditionsWithToolbarFragment : EditionsWithToolbarFragment() {
    /**
     * Set true by showLoadingScreen and false by removeLoadingScreen. While it is true, showNavBar
     * does nothing, updateToolbarProgress keeps the footer progress bar hidden, and
     * secondStageComplete is the point that dismisses the loading screen.
     */
    protected var mLoadingScreenVisible = false
    /**
     * Read from a boolean resource in onCreate. When true, updateToolbarProgress may show the
     * progress bar even if the footer bar's items container is not visible.
     */
    protected var shouldIgnoreItemContainerVisibility = false
    /**
     * A new instance is created before each download. showLoadingScreen and removeLoadingScreen
     * act on whatever instance is held here, and when it is null they only change
     * mLoadingScreenVisible.
     */
    protected var mLoadingScreen: PublishedEditionLoadingScreen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets this parent flag to false for every instance of this fragment, before any later
        // setup reads it.
        shouldShowCloseOnEditionsBrowser = false
        shouldIgnoreItemContainerVisibility = resources.getBoolean(R.bool.flags_ui_shouldIgnoreItemContainerVisibility)
    }

    /**
     * Only an OPEN_CUSTOM_VIEW action whose CUSTOM_VIEW param equals "SelectEdition" triggers an
     * extra loadEdition call. Every action, matched or not, is still passed to super, and super's
     * result is returned.
     */
    override fun handleAction(action: Action?): Boolean {
        when (action?.name) {
            Action.ActionName.OPEN_CUSTOM_VIEW -> {
                val params = action?.params
                if (params != null && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                    val customView = params[Action.ActionParam.CUSTOM_VIEW]
                    // Only the exact string "SelectEdition" matches. Any other custom view name,
                    // or a non-String value, is left entirely to the parent handler.
                    if (customView != null && customView is String && !TextUtils.isEmpty(customView)
                        && customView == "SelectEdition"
                    ) {
                        // The safe casts give null when a param is missing or has another type,
                        // and loadEdition is then called with null for that argument.
                        val edition = params[Action.ActionParam.CUSTOM_ACTION_NAME] as? PublishedEdition
                        val pullout = params[Action.ActionParam.PULLOUT] as? TemplatePullout
                        loadEdition(edition, pullout)
                    }
                }
            }
            else -> {}
        }
        return super.handleAction(action)
    }

    /**
     * Chooses the edition to show and starts either a direct load or a download. Every exception,
     * including ones from an empty edition list, is caught below and reported through
     * ReaderManager.reportError rather than thrown.
     */
    override fun loadContent() {
        //Attempt to obtain the content for the current served page
        try {
            val sdkInstance = SdkManagerInstance.getInstance()
            val pubEditionManager = sdkInstance?.publishedEditionsManager
            // Guid precedence: a non-empty mRequestedEditionGuid, else the current edition's guid,
            // else null. If the SDK instance or its manager is missing, editions stays null and
            // nothing below runs.
            val editions = if (sdkInstance != null
                && pubEditionManager != null
            ) pubEditionManager.getPublishedEditions(
                editionGuid = if (!TextUtils.isEmpty(mRequestedEditionGuid)) mRequestedEditionGuid else if (mCurrentEdition != null) mCurrentEdition!!.editionGuid else null
            ) else null

            // When editions is null, the requested guid, page and article are not cleared at the
            // end. A later call therefore tries them again.
            if (null != editions) {
                // If a page has been requested, load that
                if (mRequestedPnum > -1) {
                    // A requested page number takes precedence over a requested article guid. Each
                    // is only stored in a post-load field, which completeLoading reads later.
                    mPostLoadPageNum = mRequestedPnum
                } else if (mRequestedArticleGuid != null && mRequestedArticleGuid.length > 0) {
                    mPostLoadArticleId = mRequestedArticleGuid
                }

                var selectedEdition: PublishedEdition? = null
                // If an edition has been requested, load that
                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    // A requested guid that is not found falls through to the
                    // current-edition/first-entry path below instead of failing.
                    selectedEdition = findPublishedEdition(mRequestedEditionGuid, editions)
                    if (selectedEdition != null) {
                        // The requested edition goes through shouldLoadEdition with the stored
                        // page number. That method reuses a cached copy, defers to the parent for
                        // the same edition, or downloads.
                        shouldLoadEdition(selectedEdition, null, mPostLoadPageNum)
                    }
                }

                // Otherwise, get previous one if avail or finally the latest archive
                if (selectedEdition == null) run loadSelected@{
                    // First, convert and attempt to match previous edition id
                    val currentEditionGuid = mCurrentEdition?.editionGuid
                    // Example: if the reader last showed edition guid "A" and "A" is still listed,
                    // "A" is selected again instead of the newest entry.
                    if (currentEditionGuid != null) {
                        selectedEdition = findPublishedEdition(currentEditionGuid, editions)
                    }

                    // Get first item/latest archive if we cant match
                    if (selectedEdition == null) {
                        // Falls back to index 0 of the flattened list. If that list is empty,
                        // get(0) throws, the outer catch reports it, and the requested values are
                        // not cleared.
                        val flatEditions = editions.flattenedList
                        selectedEdition = flatEditions?.get(0)
                    }

                    // Be sure we got an edition
                    if (selectedEdition != null) {
                        // If we're already loaded then reload this edition now
                        if (mReaderFragment != null) {
                            // The reader's page collection is cast to BaseContent to read its id.
                            // When that id equals the current edition's id, the selection goes
                            // through shouldLoadEdition and the return skips the download check
                            // below.
                            val currentId = (mReaderFragment.pageCollection as BaseContent).id
                            if (currentId == mCurrentEdition?.id) {
                                shouldLoadEdition(selectedEdition, null, mPostLoadPageNum)
                                return@loadSelected
                            }
                        }

                        // Before loading the reader, lets start downloading the content, if it isnt already downloaded
                        val editionToLoad = selectedEdition
                        // These options tell getEdition to look for template content keyed by the
                        // publication guid. The persistent directory comes from the publication,
                        // edition and published guids, so each published copy has its own
                        // directory.
                        val contentOpts = ContentOptions()
                        contentOpts.pageType = "template"
                        contentOpts.uniqueId = editionToLoad.publicationGUID
                        contentOpts.requestedPath = ReaderManagerInstance.getInstance().pathManager
                            .getPersistentDirFor(
                                editionToLoad.publicationGUID, editionToLoad.editionGUID,
                                editionToLoad.publishedGUID
                            )
                        // The lookup is asynchronous, and the rest of the work happens in
                        // deliverContent. The code after this call, including the clearing of the
                        // requested values, runs without waiting for the result.
                        SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(
                            editionToLoad.editionGUID,
                            contentOpts,
                            object : IContentManager.IContentListener<PageCollection> {
                                // A null or not-yet-downloaded result leads to the download path.
                                // Downloaded content is opened through
                                // loadDownloadedPublishedEdition, with no loading screen.
                                override fun deliverContent(content: PageCollection?) {
                                    try {
                                        if (null == content || !content.isDownloaded) {
                                            // With no connection, only the offline error is shown,
                                            // and the reader and nav bars are left as they are.
                                            if (NetworkUtils.isConnected(
                                                    SdkManagerInstance.getInstance()
                                                        ?.readerManager?.applicationContext
                                                )
                                            ) {
                                                // The check "!= false" treats a missing SDK instance
                                                // or a null answer the same as "Wi-Fi only".
                                                // Example: if the policy is true and the device is
                                                // on mobile data, the Wi-Fi error is shown; if the
                                                // policy is false, the download starts on any
                                                // connection.
                                                if (SdkManagerInstance.getInstance()
                                                        ?.shouldDownloadOnWifiOnly() != false && !NetworkUtils.isConnectedWifi(
                                                        SdkManagerInstance.getInstance()
                                                            ?.readerManager?.applicationContext
                                                    )
                                                ) {
                                                    showErrorMessage(
                                                        getString(R.string.error_opening_titleWifiOnly),
                                                        getString(R.string.error_opening_wifiOnly)
                                                    )
                                                } else {
                                                    //Hide the reader whilst the edition downloads
                                                    toggleReaderVisibility(View.GONE)

                                                    // Show a loading screen whilst this downloads
                                                    mLoadingScreen = PublishedEditionLoadingScreen().apply {
                                                        // The loading screen gets both the edition being
                                                        // downloaded and the edition currently held, which
                                                        // is still the previous one at this point.
                                                        mPublishedEdition = editionToLoad
                                                        mEdition = mCurrentEdition
                                                    }

                                                    // Hide navigation  if should
                                                    hideNavBar(configSettings == null || configSettings.navbarOverlayMode)
                                                    hideFooterNavBar(configSettings == null || configSettings.navbarOverlayMode)

                                                    // This sets mLoadingScreenVisible before the
                                                    // download starts. Early progress updates therefore
                                                    // keep the toolbar bar hidden, and showNavBar calls
                                                    // are ignored.
                                                    showLoadingScreen()

                                                    //Let's now download the edition
                                                    downloadPublishedEdition(editionToLoad)
                                                }
                                            } else {
                                                showErrorMessage(
                                                    getString(R.string.error_opening_titleOffline),
                                                    getString(R.string.error_opening_offline)
                                                )
                                            }
                                        } else {
                                            // The downloaded path ends the same way as a finished
                                            // download: set mCurrentEdition, then completeLoading.
                                            SdkManagerInstance.getInstance()?.publishedEditionsManager
                                                ?.loadDownloadedPublishedEdition(editionToLoad,
                                                    object : ITemplateEditionListener {
                                                        // The cast to ReaderEdition? lets a null template
                                                        // edition through as null. completeLoading then
                                                        // passes null on to the parent's loadContent.
                                                        override fun obtainedTemplateEdition(templateEdition: TemplateEdition?) {
                                                            // Edition has loaded successfully, proceed with content load
                                                            mCurrentEdition = templateEdition as ReaderEdition?
                                                            completeLoading()
                                                        }
                                                    })
                                        }
                                    } catch (e: Throwable) {
                                        // Errors inside the callback are reported here and go no
                                        // further, so a failure at this point leaves any loading
                                        // UI in place.
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                                    }
                                }

                                // A content-manager failure is only printed. No loading screen has
                                // been shown yet on this path, so there is nothing to dismiss.
                                override fun failed(ex: ContentException?) {
                                    ex?.printStackTrace()
                                }
                            })
                    }
                }

                //Clear the requested edition, page and article now we've consumed them
                mRequestedEditionGuid = null
                // The request is treated as consumed as soon as getEdition is issued, not when it
                // delivers. Later calls fall back to mCurrentEdition.
                mRequestedPnum = -1
                mRequestedArticleGuid = null
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Scans groups in order and returns the first edition whose editionGUID equals targetGuid.
     * Groups with a null editions list give null and the scan moves on, and the result is null
     * when nothing matches.
     */
    protected fun findPublishedEdition(targetGuid: String, editions: PublishedEditionsModel): PublishedEdition? {
        var foundEdition: PublishedEdition? = null
        for (item in editions) {
            foundEdition = item.editions?.firstOrNull { it?.editionGUID == targetGuid }
            if (foundEdition != null) {
                break
            }
        }
        return foundEdition
    }

    /**
     * Downloads the given published edition and loads it into the reader once it has been obtained
     */
    protected fun downloadPublishedEdition(selectedEdition: PublishedEdition) {
        // Two listeners are used: the first tracks download stages and progress, and the second
        // receives the built TemplateEdition and triggers completeLoading.
        try {
            val sdkInstance = SdkManagerInstance.getInstance()
            sdkInstance?.publishedEditionsManager?.downloadPublishedEdition(selectedEdition,
                object : IPublishedEditionListener {
                    // On failure, the loading screen is removed before showNavBar runs. This order
                    // matters, because showNavBar does nothing while mLoadingScreenVisible is
                    // still true.
                    override fun failed(ex: ContentException?) {
                        ex?.printStackTrace()
                        if (ex != null) ReaderManager.reportError(ex)
                        PSThreadManager.getInstance().submitOnUiThread {
                            removeLoadingScreen()
                            hideToolbarProgress()
                            showNavBar()
                            showFooterNavBar()
                        }
                        // This runs outside the UI-thread block, but toggleReaderVisibility posts
                        // the change to the view itself.
                        toggleReaderVisibility(View.VISIBLE)
                    }

                    // Only logs. The file list is not used here.
                    override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                        Log.w("Alex", "Downloaded file list")
                    }

                    // Only logs. The stage-one model is not used here.
                    override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {
                        Log.w("Alex", "Got published edition content stage 1")
                    }

                    // Stage two dismisses the loading screen only if it is still showing, and
                    // always hides the toolbar progress. The reader itself is loaded through the
                    // second listener, not here.
                    override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                        Log.w("Alex", "Got published edition content stage 2")
                        if (mLoadingScreenVisible) {
                            // Dismiss loading screen now we're loaded
                            removeLoadingScreen()
                        }
                        //Hide toolbar progress now we've loaded
                        hideToolbarProgress()
                    }

                    // Only the stage values go to the toolbar; the overall current and total are
                    // ignored. Example: stageProgress 3 and stageTotal 10 set the bar's max to 10
                    // and its progress to 3.
                    override fun progressUpdate(
                        editionGuid: String,
                        stageProgress: Int,
                        stageTotal: Int,
                        current: Int,
                        total: Int
                    ) {
                        // updateToolbarProgress ignores updates whose guid differs from
                        // mCurrentEdition's editionGuid at the time of the call.
                        updateToolbarProgress(editionGuid, stageProgress, stageTotal)
                    }
                },
                object : ITemplateEditionListener {
                    // Sets the new current edition before completeLoading, which loads
                    // mCurrentEdition, so the order of these two steps cannot be swapped.
                    override fun obtainedTemplateEdition(templateEdition: TemplateEdition?) {
                        try {
                            // Edition has loaded successfully, proceed with content load
                            mCurrentEdition = templateEdition as ReaderEdition?
                            completeLoading()
                        } catch (e: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                        }
                    }
                })
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Once edition is ready, call this method to start loading the content
     */
    protected fun completeLoading() {
        // Builds the options for the reader load and hands mCurrentEdition to the parent's
        // loadContent. The mContentLoadCallback is told about success or failure.
        try {
            //Invoke the next content load
            val mergedLoadParams = ContentOptions(mInitialContentOptions)
            // Post-load targets apply only when a reader fragment exists, with precedence: section
            // id from a pullout, then page number, then article id. The post-load fields are not
            // cleared here.
            if (mReaderFragment != null) {
                // Enable a forced load for this published page edition transition
                mReaderFragment.resetFirstLoad()
                if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                    (mReaderFragment as TemplateReader).mPostLoadPageSectionId = mPostLoadPageSectionId
                } else if (mPostLoadPageNum > -1) {
                    // Example: with no section id and mPostLoadPageNum 5, the load asks for page
                    // 5, and any stored article id is ignored.
                    mergedLoadParams.pageNum = mPostLoadPageNum
                } else if (!mPostLoadArticleId.isNullOrEmpty()) {
                    mergedLoadParams.pageId = mPostLoadArticleId
                }
            }
            // The reader loads into the same container view that toggleReaderVisibility shows and
            // hides.
            mergedLoadParams.layoutId = readerFragmentTarget
            mergedLoadParams.pageType = "template"

            //Auto detect the popup fragment class to use
            mergedLoadParams.fragmentClass = ReaderManagerInstance.getInstance().classManager.popupsClass

            //Toggle back to this view now extracted edition has been set
            toggleReaderVisibility(View.VISIBLE)

            //Load the full edition into the reader now
            loadContent(mCurrentEdition, mergedLoadParams, object : ReaderLoadListener {
                // Success only reports to mContentLoadCallback. The loading screen is dismissed in
                // onContentLoaded.
                override fun loaded() {
                    mContentLoadCallback.loaded(true)
                }

                // On failure, the loading screen is also removed, on the UI thread, so the user is
                // not left behind it.
                override fun failed(ex: ContentException?) {
                    mContentLoadCallback.failed(ex)
                    PSThreadManager.getInstance().submitOnUiThread { removeLoadingScreen() }
                }
            })
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * After the parent's handling, the toolbar is rebuilt and the loading screen removed, both on
     * the UI thread. This is the normal end of a successful load.
     */
    override fun onContentLoaded() {
        super.onContentLoaded()

        //Setup the navigation bar for the new publication
        try {
            PSThreadManager.getInstance().submitOnUiThread {
                setupToolbar()

                // Dismiss loading screen now content has loaded
                removeLoadingScreen()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Works only when the footer bar is a TemplateNavigationBar; otherwise bar is null and nothing
     * happens. Posting to the bar puts the change on its UI thread.
     */
    protected fun hideToolbarProgress() {
        try {
            val bar = (mFooterNavBar as? TemplateNavigationBar)?.progressBar
            bar?.post {
                if (bar.visibility != View.GONE) {
                    bar.visibility = View.GONE
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * hideFooterOnSetup is cleared before super runs so the parent's setup sees it. The footer is
     * then shown explicitly.
     */
    override fun setupFooter() {
        hideFooterOnSetup = false

        super.setupFooter()
        showFooterNavBar()
    }

    /**
     * When there is no footer config, the existing footer is resized to four times the density
     * scale, rounded. Example: scale 2.75 gives 11, and a missing SDK instance gives scale 1 and a
     * height of 4. The config result, possibly null, is returned unchanged.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        val navBar = super.getConfigFooterNavBar()
        if (navBar == null) {
            val scale = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
            mFooterNavBar?.updateHeight((scale * 4).roundToInt())
        }
        return navBar
    }

    /**
     * Moves the footer progress bar only for updates whose guid equals mCurrentEdition's
     * editionGuid at call time, so updates for other guids are dropped.
     */
    protected fun updateToolbarProgress(editionGuid: String, current: Int, total: Int) {
        try {
            if (mCurrentEdition != null
                && mCurrentEdition!!.editionGuid == editionGuid
            ) {
                val templateNavBar = mFooterNavBar as? TemplateNavigationBar
                val bar = templateNavBar?.progressBar
                bar?.post {
                    try {
                        // Both max and progress are set on every update, so each stage restarts
                        // the bar on its own scale.
                        bar.max = total
                        bar.progress = current
                        // The bar is made visible only when no loading screen is showing and
                        // either the items container is visible or
                        // shouldIgnoreItemContainerVisibility is set.
                        if (!mLoadingScreenVisible && (templateNavBar?.itemsContainer?.visibility == View.VISIBLE || shouldIgnoreItemContainerVisibility)) {
                            if (bar.visibility != View.VISIBLE) {
                                bar.visibility = View.VISIBLE
                            }
                        }

                        // Bars default color
                        val colorStr = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                        // The brand colour is applied to the progress drawable on every update. A
                        // missing or empty value, or a converted value of 0, leaves the drawable's
                        // colour as it is.
                        if (colorStr != null && !TextUtils.isEmpty(colorStr)) {
                            val color = ColourUtils.convertRgbToColour(colorStr)
                            if (color != 0) {
                                bar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                            }
                        }
                    } catch (t: Throwable) {
                        // Errors inside the posted block happen later on the UI thread, so they
                        // are caught and reported here; the outer catch cannot see them.
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@PublishedEditionsWithToolbarFragment.javaClass.simpleName, t))
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Ignored while the loading screen is showing. Callers that dismiss the screen must call
     * removeLoadingScreen before showNavBar.
     */
    override fun showNavBar() {
        if (!mLoadingScreenVisible) {
            super.showNavBar()
        }
    }

    /**
     * Show loading screen during edition load
     */
    protected fun showLoadingScreen() {
        // Sets the flag even when mLoadingScreen is null. The fragment replaces whatever is in the
        // inlay container.
        try {
            mLoadingScreenVisible = true

            val fragment = mLoadingScreen
            if (fragment != null) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.reader_fragment_inlayTarget, fragment)
                    .commit()


                // A SHOWN_VIEW action naming the loading screen's class is dispatched, after
                // default params are added, only when a fragment was actually placed.
                val action = Action(Action.ActionName.SHOWN_VIEW, this.javaClass.simpleName)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, fragment.javaClass.simpleName)

                //Add default params and dispatch the event to all listeners
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Dismiss loading screen after content load
     */
    protected fun removeLoadingScreen() {
        // Clears the flag first, even if the removal then fails. mLoadingScreen is kept, so later
        // calls issue a remove for the same fragment again.
        try {
            mLoadingScreenVisible = false

            val fragment = mLoadingScreen
            if (fragment != null) {
                childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * A new browser fragment is returned on every access.
     */
    override val myContentBrowserFragment: MyContentBrowserFragment get() {
        return PublishedMyContentBrowserFragment()
    }

    /**
     * A new browser fragment is returned on every access.
     */
    override val editionBrowserFragment: EditionsBrowserFragment get() {
        return PublishedEditionsBrowserFragment()
    }

    /**
     * When online, the edition list is fetched fresh, falling back to the manager's stored list if
     * the result is null. A download failure gives the listener null, and when offline the stored
     * list is used directly. If an exception is caught here, the listener receives no result.
     */
    override fun getEditionsForBrowser(listener: Listeners.SimpleResult<List<IBrowsable>>) {
        try {
            if (NetworkUtils.isConnected(context)) {
                // The account and application guids for the fetch come from string resources.
                val pubAccountId = getString(R.string.accountGuid)
                val pubApplicationId = getString(R.string.applicationGuid)

                SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(
                    accountGuid = pubAccountId, applicationGuid = pubApplicationId,
                    listener = object : PublishedEditionsListener {
                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            if (publishedEditionsModel == null) {
                                listener.result(sdkManager?.publishedEditionsManager?.getPublishedEditions()?.flattenedList)
                            } else {
                                listener.result(publishedEditionsModel.flattenedList)
                            }
                        }

                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                            listener.result(null)
                        }
                    })
            } else {
                listener.result(sdkManager?.publishedEditionsManager?.getPublishedEditions()?.flattenedList)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Non-PublishedEdition arguments are ignored and do not reach super. A pullout's section id
     * becomes the post-load target used by completeLoading.
     */
    override fun shouldLoadEdition(
        edition: IBrowsable?,
        pullout: TemplatePullout?,
        pnum: Int,
        forceLoad: Boolean
    ) {
        try {
            if (edition is PublishedEdition) {
                if (pullout != null) {
                    mPostLoadPageSectionId = pullout.sectionid
                }

                //Reset the actionbar
                mUiHandler.post { this.resetToolbars() }

                // Same id as the current edition without forceLoad goes to the parent's handling.
                // Any other case cancels a pending download of this edition before checking for a
                // cached copy.
                val onPublishedEdition = edition as PublishedEdition
                if (mCurrentEdition != null
                    && onPublishedEdition.id == mCurrentEdition!!.id
                    && !forceLoad
                ) {
                    //If this is the edition thats already loaded (and we're not forcing a refresh) then defer to the default handling
                    super.shouldLoadEdition(edition, pullout, pnum, forceLoad)
                } else {
                    //Cancel any pending download and download this edition instead
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager?.cancelDownload(
                        edition,
                        false
                    )

                    //First check this edition is not already downloaded, if it is, then load that now
                    val cachedEdition = SdkManagerInstance.getInstance()?.publishedEditionsManager
                        ?.isEditionDownloaded(onPublishedEdition.publishedGUID)

                    // A cached copy is used without any network check, but forceLoad always goes
                    // to the download path even when a cached copy exists.
                    if (null != cachedEdition && !forceLoad) {
                        // Edition has loaded successfully, proceed with content load
                        mCurrentEdition = cachedEdition as ReaderEdition?
                        completeLoading()
                    } else {
                        // Same connection and Wi-Fi-only rules as in loadContent; a missing SDK
                        // instance or a null policy counts as Wi-Fi only.
                        if (NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.readerManager?.applicationContext)) {
                            if (SdkManagerInstance.getInstance()
                                    ?.shouldDownloadOnWifiOnly() != false && !NetworkUtils.isConnectedWifi(
                                    SdkManagerInstance.getInstance()
                                        ?.readerManager?.applicationContext
                                )
                            ) {
                                showErrorMessage(
                                    getString(R.string.error_opening_titleWifiOnly),
                                    getString(R.string.error_opening_wifiOnly)
                                )
                            } else {

                                // Always remove the reader fragment
                                val fragment = mReaderFragment as? Fragment
                                // The current reader fragment is removed, and the
                                // "arg_reader_fragment" back-stack entry is popped inclusively, so
                                // the new edition starts from an empty container.
                                if (fragment != null) {
                                    childFragmentManager.beginTransaction()
                                        .remove(fragment)
                                        .commit()

                                    // Remove backstack content if needed
                                    childFragmentManager
                                        .popBackStack(
                                            "arg_reader_fragment",
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE
                                        )
                                }
                                // completeLoading applies post-load section, page and article
                                // values only when mReaderFragment is non-null. After this reset,
                                // those values are not put into the options on this download path
                                // unless a reader fragment exists again by then.
                                mReaderFragment = null

                                // Hide navigation  if should
                                hideNavBar(configSettings == null || configSettings.navbarOverlayMode)
                                hideFooterNavBar(configSettings == null || configSettings.navbarOverlayMode)

                                //Hide the reader before we can attempt to show the loading screen
                                toggleReaderVisibility(View.GONE)

                                // Show a loading screen whilst this downloads
                                mLoadingScreen = PublishedEditionLoadingScreen().apply {
                                    // Unlike the loadContent path, the loading screen here also
                                    // receives the pullout.
                                    mPublishedEdition = onPublishedEdition
                                    mPullout = pullout
                                    mEdition = mCurrentEdition
                                }

                                //Show loading screen whilst the edition downloads
                                showLoadingScreen()

                                //Download this edition
                                downloadPublishedEdition(edition)
                            }
                        } else {
                            // Offline with no cached copy, or with forceLoad set, only shows the
                            // offline error and leaves the current reader as it is.
                            showErrorMessage(
                                getString(R.string.error_opening_titleOffline),
                                getString(R.string.error_opening_offline)
                            )
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    /**
     * Toggle the visibility of the reader target based on current loading status
     */
    protected fun toggleReaderVisibility(visible: Int) {
        // If the container view is not found, assigning it to a non-null View throws, and the
        // catch reports it.
        try {
            val readerTarget: View = mRootView.findViewById(readerFragmentTarget)
            // The current visibility is compared right away, but the change is posted and applied
            // later on the view's thread.
            if (readerTarget.visibility != visible) {
                readerTarget.post {
                    readerTarget.visibility = visible
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }
}
