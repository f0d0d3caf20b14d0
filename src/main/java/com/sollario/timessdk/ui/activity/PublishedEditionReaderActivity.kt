/*
 * Opens published editions in the inherited template reader, downloading them first when needed
 * and covering the wait with a loading screen. loadContent and shouldLoadEdition each choose among
 * reloading the current reader, opening a copy already on the device, or calling
 * downloadPublishedEdition. That method stores a progress listener and a completion listener in
 * two fields, so the same pair can later be passed to stopListeningForEditionDownload. On
 * completion mCurrentEdition is replaced and completeLoading applies any pending section, page or
 * article target before handing the edition to the reader. The mLoadingScreenVisible flag
 * suppresses nav bars and toolbar progress while the loading fragment is shown, and onDestroy
 * unregisters both listeners.
 */
package com.sollario.timessdk.ui.activity

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarItems
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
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
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

/**
 * Silences the Android lint check that reports activities not declared in the manifest.
 */
@SuppressLint("Registered")
open class PublishedEditionReaderActivity : TemplateReaderActivity() {

    /**
     * Set to true by showLoadingScreen and back to false by removeLoadingScreen. While it is true,
     * showNavBar and showFooterNavBar do nothing, and updateToolbarProgress updates values without
     * revealing the bar.
     */
    protected var mLoadingScreenVisible: Boolean = false
    /**
     * A new instance is built in loadContent or shouldLoadEdition just before showLoadingScreen
     * places it in the inlay target. removeLoadingScreen sets it back to null.
     */
    protected var mLoadingScreen: PublishedEditionLoadingScreen? = null
    /**
     * Chosen by loadContent. It is the key for unregistering download listeners in onDestroy and
     * the edition downloaded by the downloadWhileReading action, and its publishedGUID is one of
     * the two ids that updateToolbarProgress accepts.
     */
    protected var mSelectedEdition: PublishedEdition? = null

    /**
     * Holds the completion callback of the latest download request, so the exact instance can be
     * passed to stopListeningForEditionDownload before a new download starts and on destroy.
     */
    protected var mDownloadCompletion: ITemplateEditionListener? = null
    /**
     * Progress callback paired with mDownloadCompletion. Both are replaced together in
     * downloadPublishedEdition and cleared together in onDestroy.
     */
    protected var mPublishedEditionDownloadListener: IPublishedEditionListener? = null

    /**
     * Detaches the load listener and reader from the reader manager, drops the loading fragment,
     * and unregisters the download listeners before clearing the fields. Any failure is reported
     * rather than thrown.
     */
    override fun onDestroy() {
        try {
            (SdkManagerInstance.getInstance()?.getReaderManager() as? ReaderManager)?.apply {
                sReaderLoadListener = null
                setReader(null)
            }
            // Goes through removeLoadingScreen, which also clears mLoadingScreen.
            removeLoadingScreen()
            SdkManagerInstance.getInstance()?.apply {
                // Unregistering has to happen while both fields still hold the listener instances;
                // the fields are nulled only afterwards.
                publishedEditionsManager?.stopListeningForEditionDownload(
                    mSelectedEdition,
                    mPublishedEditionDownloadListener,
                    mDownloadCompletion
                )
            }
            // Nulled only after unregistering, so stopListeningForEditionDownload above still
            // receives the instances it registered.
            mPublishedEditionDownloadListener = null
            mDownloadCompletion = null
        } catch (ex: Throwable) {
            // Wraps the throwable as an EXCEPTION-reason ContentException tagged with the runtime
            // class name. The same pattern is used throughout this class.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
        // Sits outside the try block, so the base teardown runs even when the cleanup above
        // throws.
        super.onDestroy()
    }

    /**
     * Forces the reader's auto-hide-nav-bars setting to -999 before the base class builds its
     * components. The value is written to both the config manager and the user preference
     * "isDisappearNavBarEnabled".
     */
    override fun setupComponents() {
        try {
            // If any link of the safe-call chain is null, the comparison sees null, which is not
            // -999. The branch then runs: the setter chain does nothing, but the preference is
            // still written.
            if (SdkManagerInstance.getInstance()?.getReaderManager()?.getConfigManager()?.getReaderAutoHideNavBars() != -999) {
                SdkManagerInstance.getInstance()?.getReaderManager()?.getConfigManager()
                    ?.setReaderAutoHideNavBars(-999)
                // SharedPreferences.apply queues the write without waiting for it to finish.
                val userPrefs = ReaderPreferences.getUserPrefs()
                userPrefs.edit().putInt(
                    "isDisappearNavBarEnabled",
                    -999
                ).apply()
            }
        } catch (t: Throwable) {
            // A failure here is only printed; the base setup below still runs.
            t.printStackTrace()
        }
        // Runs after the override, so the base setup sees -999 in the config manager.
        super.setupComponents()
    }

    /**
     * Intercepts only OPEN_CUSTOM_VIEW actions whose custom view is "downloadWhileReading". These
     * start a download of mSelectedEdition when several conditions hold: VALUE is true, the
     * EDITION_GUID param is present and equals that edition's guid, the network policy allows it,
     * and the edition is not yet downloaded. Every action, intercepted or not, is then passed to
     * the base class, and that result is returned.
     */
    override fun handleAction(action: Action?): Boolean {
        when (action?.getName()) {
            Action.ActionName.OPEN_CUSTOM_VIEW -> {
                // Actions without params skip the custom handling entirely.
                action.getParams()?.let { actionParams ->
                    if (actionParams.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val customView = actionParams[Action.ActionParam.CUSTOM_VIEW]
                        if (customView is String && customView.isNotEmpty() && customView == "downloadWhileReading") {
                            try {
                                // The param may be of any type and is compared through toString.
                                // The containsKey check below matters because a missing value's
                                // toString is the non-empty text "null".
                                val downloadEdition = actionParams[Action.ActionParam.EDITION_GUID]
                                val allDataPresent = (actionParams.containsKey(Action.ActionParam.EDITION_GUID)
                                        && downloadEdition.toString().isNotEmpty())
                                // VALUE must equal Boolean true. A String "true" does not pass
                                // this equality check.
                                if (actionParams.containsKey(Action.ActionParam.VALUE)
                                    && actionParams[Action.ActionParam.VALUE] == true
                                    && allDataPresent
                                ) {
                                    // Wi-Fi is required unless shouldDownloadOnWifiOnly returns
                                    // exactly false. A missing SDK instance gives null, so it also
                                    // demands Wi-Fi.
                                    val wifiChecked =
                                        SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() != false
                                    // Validate requirements for automatic data use
                                    if (!wifiChecked || NetworkUtils.isConnectedWifi(
                                            SdkManagerInstance
                                                .getInstance()?.getReaderManager()?.getApplicationContext()
                                        )
                                    ) {
                                        // Nothing happens when no edition has been selected yet.
                                        mSelectedEdition?.let { editionToDownload ->
                                            val downloadedEdition =
                                                SdkManagerInstance.getInstance()
                                                    ?.publishedEditionsManager
                                                    ?.isEditionDownloaded(editionToDownload.publishedGUID)

                                            // Proceeds only when isEditionDownloaded finds no copy
                                            // and the edition guid matches the requested one.
                                            // ignoreCase is false, so "AB" does not match "ab".
                                            if (downloadedEdition == null &&
                                                editionToDownload.getEditionGuid()
                                                    .equals(downloadEdition.toString(), false)
                                            ) {
                                                //Remove other published edition pages
                                                SdkManagerInstance.getInstance()?.getReaderManager()
                                                    ?.getContentManager()
                                                    ?.removeEditionHashesForPageType(
                                                        editionToDownload.getEditionGuid()
                                                    )

                                                // Stop listening to any background downloads
                                                SdkManagerInstance.getInstance()
                                                    ?.publishedEditionsManager
                                                    ?.stopListeningForEditionDownload(
                                                        editionToDownload,
                                                        mPublishedEditionDownloadListener,
                                                        mDownloadCompletion
                                                    )

                                                // Download the requested edition
                                                downloadPublishedEdition(editionToDownload)
                                            }
                                        }
                                    }
                                }
                            } catch (ex: ContentException) {
                                // Only ContentException is caught here. Any other throwable leaves
                                // handleAction before the base class is called.
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
            else -> {}
        }

        // Reached for every action, including ones that started a download above.
        return super.handleAction(action)
    }

    /**
     * Chooses the edition to show and routes it to one of three places. Editions found in the
     * published list are either reloaded into the existing reader or fetched and then opened or
     * downloaded. When no published edition is selected, the edition is fetched by guid and opened
     * only if a downloaded published copy matches it. Requested guid, page number and article are
     * cleared at the end either way.
     */
    override fun loadContent() {
        try {
            // Check if the bundle included any specific instructions for the request, such as page(pageGuid or pnum) or articleId
            val targetEdition = if (!TextUtils.isEmpty(mRequestedEditionGuid))
                // An explicitly requested guid wins; otherwise the current edition's guid is used
                // for both lookup and fetch.
                mRequestedEditionGuid
            else
                mCurrentEdition.getEditionGuid()
            // A null list skips edition selection, so mSelectedEdition keeps whatever value it
            // already had.
            val publishedEditions = SdkManagerInstance.getInstance()
                ?.publishedEditionsManager
                ?.getPublishedEditions(editionGuid = targetEdition)
            if (publishedEditions != null) {
                // Only one post-load target is recorded, by precedence: page section id, then page
                // number (-1 means none), then article guid.
                if (!TextUtils.isEmpty(mInitialContentOptions.pageId)) {
                    mPostLoadPageSectionId = mInitialContentOptions.pageId
                } else if (mRequestedPnum > -1) {
                    mPostLoadPageNum = mRequestedPnum
                } else if (mRequestedArticleGuid?.isNotEmpty() == true) {
                    mPostLoadArticleId = mRequestedArticleGuid
                }
                // Determine the edition to be loading.
                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    // Load from the intent with the provided identifier
                    mSelectedEdition = findPublishedEdition(mRequestedEditionGuid!!, publishedEditions)
                    // When the requested edition is found it goes straight to shouldLoadEdition.
                    // Execution still continues into the block that starts at the mSelectedEdition
                    // != null check.
                    if (mSelectedEdition != null) {
                        shouldLoadEdition(mSelectedEdition!!, null, mPostLoadPageNum)
                    }
                }

                // Falls back to the published edition matching the current edition's guid.
                if (mSelectedEdition == null) {
                    // Identify the Live Edition for this Navigation Item
                    mSelectedEdition = findPublishedEdition(
                        mCurrentEdition.getEditionGuid(),
                        publishedEditions
                    )
                }
            }
            // With a selected published edition, the edition is either reloaded in the open reader
            // or fetched with a loading screen. Without one, the else branch fetches by target
            // guid.
            if (mSelectedEdition != null) {
                // The reader counts as already showing this edition when its page collection id
                // equals mCurrentEdition's id. In that case the edition is re-routed through
                // shouldLoadEdition instead of being fetched again.
                mSelectedEdition?.let { publishedEdition ->
                    // Check if we are already viewing this content
                    if (mReaderFragment != null &&
                        mReaderFragment.getPageCollection().getId() == mCurrentEdition.getId()
                    ) {
                        // Identify appropriate page and load it
                        shouldLoadEdition(mSelectedEdition!!, null, mPostLoadPageNum)
                    } else {
                        // Generate the loading View to cover the loading time
                        mLoadingScreen = PublishedEditionLoadingScreen().apply {
                            // The loading screen shows this edition and, if one matches, the
                            // pullout for the pending section id.
                            mPublishedEdition = publishedEdition
                            // firstOrNull yields null when nothing matches. When the pending
                            // section id is null, only a null pullout or one with a null section
                            // id matches.
                            mPullout =
                                publishedEdition.pullouts?.firstOrNull { pit -> pit?.getSectionid() == this@PublishedEditionReaderActivity.mPostLoadPageSectionId }
                        }
                        // Display the Loading View
                        showLoadingScreen()
                        // Obtain the Edition From the library
                        val options = ContentOptions().apply {
                            // Same page type as the fallback branch, but with the publication guid
                            // as unique id and an explicit storage path.
                            pageType = "template"
                            // Keyed by publication, not edition. The fallback branch uses
                            // mCurrentEdition.getPublicationId instead.
                            uniqueId = publishedEdition.publicationGUID
                            // The persistent directory is derived from the publication, edition
                            // and published guids together, so each published instance gets its
                            // own path.
                            requestedPath = ReaderManagerInstance.getInstance().getPathManager()
                                .getPersistentDirFor(
                                    publishedEdition.publicationGUID,
                                    publishedEdition.editionGUID,
                                    publishedEdition.publishedGUID
                                )
                        }
                        // The outcome arrives through the listener below, which decides between
                        // opening a local copy and downloading.
                        SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager()
                            ?.getEdition(
                                publishedEdition.editionGUID,
                                options,
                                object :
                                    IContentManager.IContentListener<PageCollection> {
                                    // A fetch failure is only printed.
                                    override fun failed(ex: ContentException?) {
                                        ex?.printStackTrace()
                                    }

                                    override fun deliverContent(content: PageCollection?) {
                                        try {
                                            // True when the fetched content belongs to a different
                                            // published instance than mSelectedEdition. A
                                            // downloaded copy is then not reused, and it is
                                            // deleted before downloading.
                                            var changingEdition = false

                                            // Only checked for template content when the initial
                                            // options have downloaded set to false; a null value
                                            // skips the check. The lookup key is the edition guid
                                            // followed directly by the epoch publication date,
                                            // e.g. "E1" and 123 give "E1123".
                                            if (content is TemplateEdition && mInitialContentOptions.downloaded == false) {
                                                val editionGuid =
                                                    "${content.getEditionGuid()}${content.getEpochPubDate()}"
                                                // No matching published edition, or no manager,
                                                // yields false.
                                                changingEdition =
                                                    SdkManagerInstance.getInstance()
                                                        ?.publishedEditionsManager
                                                        ?.loadPublishedEdition(editionGuid)
                                                        ?.let { pEdition ->
                                                            return@let pEdition.publishedGUID != mSelectedEdition?.publishedGUID
                                                        } ?: false
                                            }
                                            // A downloaded copy of the same published instance is
                                            // opened from storage without a network check.
                                            if (content?.isDownloaded() == true && !changingEdition) {
                                                // Load Downloaded Edition
                                                SdkManagerInstance.getInstance()
                                                    ?.publishedEditionsManager
                                                    ?.loadDownloadedPublishedEdition(publishedEdition,
                                                        object : ITemplateEditionListener {
                                                            // Once the downloaded edition is obtained it
                                                            // replaces mCurrentEdition, and completeLoading
                                                            // hands it to the reader.
                                                            override fun obtainedTemplateEdition(
                                                                downloadedEdition: TemplateEdition?
                                                            ) {
                                                                // Load from the reader Fragment
                                                                mCurrentEdition =
                                                                    downloadedEdition as ReaderEdition?
                                                                completeLoading()
                                                            }
                                                        })
                                            } else {
                                                // The remaining cases need a download, so
                                                // connectivity and the Wi-Fi policy are checked
                                                // first.
                                                val applicationContext = SdkManagerInstance
                                                    .getInstance()?.getReaderManager()?.getApplicationContext()
                                                if (NetworkUtils.isConnected(applicationContext)) {
                                                    // Unlike the action handler, only an explicit false
                                                    // skips the Wi-Fi requirement. For example, with the
                                                    // setting true on mobile data the Wi-Fi-only message
                                                    // is shown.
                                                    if (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false ||
                                                        NetworkUtils.isConnectedWifi(applicationContext)
                                                    ) {
                                                        // Remove/Hide Toggle Bar
                                                        toggleReaderVisibility(View.GONE)
                                                        // Both bar-hiding calls pass true when there are no
                                                        // config settings or when navbarOverlayMode is on.
                                                        hideNavBar(configSettings == null || configSettings!!.navbarOverlayMode)
                                                        hideFooterNavBar(configSettings == null || configSettings!!.navbarOverlayMode)

                                                        // Update the Loading Screen to include the title of this Edition
                                                        mLoadingScreen?.resetEdition(content)

                                                        // Delete then download
                                                        if (changingEdition) {
                                                            // The stale copy is deleted first. The download
                                                            // starts from both complete and failed, so a failed
                                                            // delete does not block it.
                                                            SdkManagerInstance.getInstance()
                                                                ?.publishedEditionsManager
                                                                ?.deleteEdition(
                                                                    applicationContext,
                                                                    publishedEdition.publishedGUID,
                                                                    object : Listeners.CompleteFailedListener {
                                                                        override fun complete() {
                                                                            downloadPublishedEdition(publishedEdition)
                                                                        }

                                                                        override fun failed() {
                                                                            downloadPublishedEdition(publishedEdition)
                                                                        }
                                                                    }
                                                                )
                                                        } else {
                                                            // Download the requested edition
                                                            downloadPublishedEdition(publishedEdition)
                                                        }
                                                    } else {
                                                        // Connected but not on Wi-Fi while Wi-Fi-only is in
                                                        // force.
                                                        showErrorMessage(
                                                            getString(R.string.error_opening_titleWifiOnly),
                                                            getString(
                                                                R.string.error_opening_wifiOnly
                                                            )
                                                        )
                                                    }
                                                } else {
                                                    // No connection at all.
                                                    showErrorMessage(
                                                        getString(R.string.error_opening_titleOffline),
                                                        getString(
                                                            R.string.error_opening_offline
                                                        )
                                                    )
                                                }
                                            }
                                        } catch (ex: Throwable) {
                                            // Errors inside the delivery callback are reported the
                                            // same way as the rest of the class.
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    this::class.java.simpleName,
                                                    ex
                                                )
                                            )
                                        }
                                    }
                                })
                    }
                }

            } else {
                // Fallback when no published edition was selected: fetches the target guid under
                // the current publication id, with no requested path.
                val options = ContentOptions().apply {
                    pageType = "template"
                    uniqueId = mCurrentEdition.getPublicationId()
                }
                SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager()
                    ?.getEdition(
                        targetEdition,
                        options,
                        object : IContentManager.IContentListener<PageCollection> {
                            // Fetch failures in this branch produce no output.
                            override fun failed(ex: ContentException?) {
                            }

                            // Nothing is shown unless the fetched content is template content that
                            // maps to a known published edition.
                            override fun deliverContent(content: PageCollection?) {
                                try {
                                    // Uses the same guid-plus-epoch-date key as the branch above
                                    // to find the published record.
                                    if (content is TemplateEdition) {
                                        val editionGuid =
                                            "${content.getEditionGuid()}${content.getEpochPubDate()}"
                                        val publishedEdition = SdkManagerInstance.getInstance()
                                            ?.publishedEditionsManager
                                            ?.loadPublishedEdition(editionGuid)
                                        // With no matching published record, the delivered content
                                        // is not shown.
                                        if (publishedEdition != null) {
                                            // Load Downloaded Edition
                                            SdkManagerInstance.getInstance()
                                                ?.publishedEditionsManager
                                                ?.loadDownloadedPublishedEdition(publishedEdition,
                                                    object : ITemplateEditionListener {
                                                        // Same hand-off as the downloaded branch above:
                                                        // replace mCurrentEdition, then completeLoading.
                                                        override fun obtainedTemplateEdition(
                                                            downloadedEdition: TemplateEdition?
                                                        ) {
                                                            // Load from the reader Fragment
                                                            mCurrentEdition =
                                                                downloadedEdition as ReaderEdition?
                                                            completeLoading()
                                                        }
                                                    })
                                        }
                                    }
                                } catch (ex: Throwable) {
                                    // Exceptions here are printed, not reported.
                                    ex.printStackTrace()
                                }
                            }

                        })
            }

            // Clean up
            mRequestedEditionGuid = null
            // The requested values are cleared after either branch, so the next loadContent falls
            // back to mCurrentEdition's guid and no page target.
            mRequestedPnum = -1
            mRequestedArticleGuid = null
        } catch (ex: Throwable) {
            // Covers synchronous failures of the whole method; the callbacks above have their own
            // handlers.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Delegates to the published editions manager; returns null when the SDK instance or manager
     * is missing.
     */
    protected open fun findPublishedEdition(
        targetGuid: String,
        editions: PublishedEditionsModel
    ): PublishedEdition? =
        SdkManagerInstance.getInstance()?.publishedEditionsManager
            ?.findPublishedEdition(targetGuid, editions)

    /**
     * Replaces any earlier listeners for this edition with a fresh progress/completion pair, then
     * requests the download. Skipped when the activity is destroyed. Registration order matters:
     * the old pair is unregistered while the fields still reference it, and only then are the
     * fields overwritten.
     */
    protected open fun downloadPublishedEdition(selectedEdition: PublishedEdition) {
        try {
            if (!isDestroyed) {
                SdkManagerInstance.getInstance()?.publishedEditionsManager
                    ?.stopListeningForEditionDownload(
                        selectedEdition,
                        mPublishedEditionDownloadListener,
                        mDownloadCompletion
                    )
                // Progress listener: only second-stage completion, failure and progress updates
                // act on the interface.
                mPublishedEditionDownloadListener = object : IPublishedEditionListener {
                    // First-stage results are ignored.
                    override fun firstStageComplete(downloadedList: PublishedEditionContentModel?) {
                    }

                    // At the end of the second stage the loading screen is removed if visible and
                    // the toolbar progress bar is hidden.
                    override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                        if (mLoadingScreenVisible) {
                            removeLoadingScreen()
                        }
                        hideToolbarProgress()
                    }

                    // Restores the reader UI on the UI thread. removeLoadingScreen runs first so
                    // that mLoadingScreenVisible is false when showNavBar and showFooterNavBar
                    // check it; otherwise the bars would stay hidden.
                    override fun failed(ex: ContentException?) {
                        ex?.printStackTrace()
                        runOnUiThread {
                            removeLoadingScreen()
                            hideToolbarProgress()
                            showNavBar()
                            showFooterNavBar()
                        }
                        // Posts the visibility change through the reader layout's own message
                        // queue.
                        toggleReaderVisibility(View.VISIBLE)
                    }

                    override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                    }

                    // The per-task file counts are not used; only the download and total progress
                    // reach the toolbar.
                    override fun progressUpdate(
                        editionGuid: String,
                        downloadProgress: Int,
                        totalProgress: Int,
                        taskFilesRemaining: Int,
                        totalFilesNeeded: Int
                    ) {
                        // updateToolbarProgress drops updates whose guid matches neither the
                        // current nor the selected edition.
                        updateToolbarProgress(editionGuid, downloadProgress, totalProgress)
                    }

                }
                // Create the response listener
                mDownloadCompletion = object : ITemplateEditionListener {
                    // Completion callback: the downloaded edition becomes mCurrentEdition and
                    // completeLoading shows it.
                    override fun obtainedTemplateEdition(downloadedEdition: TemplateEdition?) {
                        try {
                            // When the ids match, mergeWith is given the edition being replaced
                            // before the swap below.
                            if (downloadedEdition?.getId() == mCurrentEdition?.getId()) {
                                downloadedEdition?.mergeWith(mCurrentEdition)
                            }
                            // If the result is not a ReaderEdition, the cast throws and the error
                            // is reported instead of loading.
                            mCurrentEdition = downloadedEdition as ReaderEdition?
                            completeLoading()
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this::class.java.simpleName,
                                    ex
                                )
                            )
                        }
                    }
                }
                // Request the edition download
                SdkManagerInstance.getInstance()?.publishedEditionsManager
                    ?.downloadPublishedEdition(
                        selectedEdition,
                        mPublishedEditionDownloadListener,
                        mDownloadCompletion,
                        true
                    )
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Applies any pending post-load target and loads mCurrentEdition into the reader. With no
     * reader fragment, the initial options are used unchanged and the pending targets are not
     * cleared.
     */
    protected open fun completeLoading() {
        try {
            // Without a reader fragment these exact initial options reach loadContent.
            var options = mInitialContentOptions
            if (mReaderFragment != null) {
                mReaderFragment.resetFirstLoad()
                // A new ContentOptions built from the initial options receives the target, so
                // mInitialContentOptions itself is not modified.
                options = ContentOptions(mInitialContentOptions)
                // Same precedence as in loadContent. A section id goes to the reader fragment,
                // which must be a TemplateReader or the cast throws; page number and article go
                // into the options.
                if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                    (mReaderFragment as TemplateReader).mPostLoadPageSectionId = (
                        mPostLoadPageSectionId
                    )
                } else if (mPostLoadPageNum > -1) {
                    // Example: a pending page number of 3 becomes options.pageNum = 3, and the
                    // article target is ignored.
                    options.pageNum = mPostLoadPageNum
                } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.isNotEmpty()) {
                    options.pageId = mPostLoadArticleId
                }
                // All three targets are reset so they apply to this load only.
                mPostLoadPageSectionId = null
                mPostLoadPageNum = -1
                mPostLoadArticleId = null
            }
            // Display the reader again and load the current edition
            toggleReaderVisibility(View.VISIBLE)
            // This is the inherited overload taking an edition and options, not the parameterless
            // loadContent above.
            loadContent(mCurrentEdition, options, object : ReaderLoadListener {
                // On failure, the callback is told and the loading screen is removed on the UI
                // thread.
                override fun failed(ex: ContentException?) {
                    mContentLoadCallback.failed(ex)
                    runOnUiThread { removeLoadingScreen() }
                }

                // On success the loading screen stays until onContentLoaded removes it.
                override fun loaded() {
                    mContentLoadCallback.loaded(true)
                }
            })
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * After the base handling, the toolbar is set up and any loading screen is removed on the UI
     * thread.
     */
    override fun onContentLoaded() {
        super.onContentLoaded()
        try {
            runOnUiThread {
                // Normal loading logic completed, display the toolbar
                setupToolbar(true)
                // Remove any loading screens currently visible.
                removeLoadingScreen()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }

    }

    /**
     * Hides the footer's progress bar through a post on the bar itself. Nothing happens when the
     * footer is not a TemplateNavigationBar.
     */
    protected open fun hideToolbarProgress() {
        try {
            val progressBar = (mFooterNavBar as? TemplateNavigationBar)?.getProgressBar()
            progressBar?.post {
                // The check and the change both run inside the posted block, against the bar's
                // state at that moment.
                if (progressBar.visibility != View.GONE) {
                    progressBar.visibility = View.GONE
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Suppresses the IDE warning that a parameter always receives the same value.
     */
    @Suppress("SameParameterValue")
    protected open fun updateToolbarProgress(editionGuid: String, current: Int, total: Int) {
        try {
            // Accepts the update when the guid equals the current edition's guid or the selected
            // published guid. Example: with current "E1" and selected "P1", updates for "E1" or
            // "P1" pass and "X" returns here.
            if ((mCurrentEdition == null || mCurrentEdition?.getEditionGuid() != editionGuid) &&
                (mSelectedEdition == null || mSelectedEdition?.publishedGUID != editionGuid)
            ) {
                return
            }
            val progressBar = (mFooterNavBar as? TemplateNavigationBar)?.getProgressBar()
            val navBar = mFooterNavBar as? TemplateNavigationBar
            // All view changes run in a post on the progress bar.
            progressBar?.post {
                // Update the progress bar values
                progressBar.max = total
                progressBar.progress = current
                if (!mLoadingScreenVisible) {
                    // Tinting happens only when the bar first becomes visible, not on every
                    // update.
                    if (progressBar.visibility != View.VISIBLE) {
                        progressBar.visibility = View.VISIBLE
                        val brandColor = SdkManagerInstance
                            .getInstance()?.getConfigModel()
                            ?.app
                            ?.theme
                            ?.brandColor?.let {
                                // An empty or missing brand colour falls back to 0.
                                // This value is the default handed to the styling manager, not a
                                // real colour from config.
                                if (it.isNotEmpty()) ColourUtils.convertRgbToColour(
                                    it
                                ) else null
                            } ?: 0
                        // The styling manager is asked for a "progress_bar" colour with the brand
                        // colour as default. A result of 0 leaves the drawable untinted.
                        val color = ReaderManagerInstance.getInstance().getStylingManager()
                            .getColor("progress_bar", brandColor)
                        if (color != 0) {
                            progressBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                    // The footer is shown only if hidden. Before showing it, its height is reset
                    // in a post on the nav bar.
                    if (navBar?.visibility != View.VISIBLE) {
                        navBar?.post {
                            // Config items present: the height returns to wrap content. Otherwise
                            // it fits the progress bar, using 4 px when the bar has not been
                            // measured yet (height 0).
                            val items: PSConfigNavigationBarItems? = navBar?.navBarConfig?.getItems()
                            // Remove this setting if the NavBar is built by Config JSON
                            if (items != null && items.getItemCount() > 0) {
                                // Reset the heights
                                navBar?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            } else {
                                // Update the height to allow space for the progressBar
                                navBar?.layoutParams?.height =
                                    if (progressBar.height == 0) 4 else progressBar.height
                            }
                            // Shown only after the height is set in the same posted block.
                            navBar?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Puts mLoadingScreen into the inlay target and notifies the action manager with a SHOWN_VIEW
     * action naming the loading fragment class. The flag is set to true even when mLoadingScreen
     * is null.
     */
    protected open fun showLoadingScreen() {
        try {
            if (!isDestroyed) {
                mLoadingScreenVisible = true
                // The fragment replace is committed before the action is sent.
                mLoadingScreen?.let { loadingScreen ->
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.reader_fragment_inlayTarget, loadingScreen).commit()
                    // Generate the Actions classes
                    val shownViewAction =
                        Action(Action.ActionName.SHOWN_VIEW, this::class.java.simpleName)
                    // The CUSTOM_VIEW param carries the fragment's class name, e.g.
                    // PublishedEditionLoadingScreen.
                    shownViewAction.addParam(
                        Action.ActionParam.CUSTOM_VIEW,
                        loadingScreen::class.java.simpleName
                    )
                    // Default params are added to the action before notify, so observers receive
                    // them.
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                        ?.addDefaultParams(shownViewAction)
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getActionManager()
                        ?.notify(shownViewAction)
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Clears the flag and removes the loading fragment only when the activity is not destroyed.
     * The field is set to null in every case.
     */
    protected open fun removeLoadingScreen() {
        try {
            if (!isDestroyed) {
                mLoadingScreenVisible = false
                mLoadingScreen?.let {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
                mLoadingScreen = null
            }
            mLoadingScreen = null
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * The My Content browser uses the published-edition variant.
     */
    override fun getMyContentBrowserFragment(): MyContentBrowserFragment {
        return PublishedMyContentBrowserFragment()
    }

    /**
     * The editions browser uses the published-edition variant.
     */
    override fun getEditionBrowserFragment(): EditionsBrowserFragment {
        return PublishedEditionsBrowserFragment()
    }

    /**
     * Nothing runs until the caller runs the returned Runnable. Online, it downloads the published
     * list, falling back to the stored list when the download delivers null; offline, it uses the
     * stored list. A download failure is reported and the listener receives null.
     */
    override fun getEditionsForBrowser(listener: com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<List<IBrowsable>>): Runnable {
        return Runnable {
            try {
                // The connectivity check is made at run time, not when the Runnable is created.
                if (NetworkUtils.isConnected(this)) {
                    // The account and application guids come from string resources.
                    val accountGuid: String = this.getString(R.string.accountGuid)
                    val applicationGuid: String = this.getString(R.string.applicationGuid)
                    // Fetch the latest from the network
                    SdkManagerInstance.getInstance()?.publishedEditionsManager
                        ?.downloadPublishedEditions(accountGuid = accountGuid,
                            applicationGuid = applicationGuid,
                            listener = object : PublishedEditionsListener {
                                // A null download result falls back to the stored list, which may
                                // itself be null.
                                override fun publishedEditionsObtained(publishedEditions: PublishedEditionsModel?) {
                                    if (publishedEditions == null) {
                                        listener.result(
                                            sdkManager?.publishedEditionsManager
                                                ?.getPublishedEditions()?.flattenedList
                                        )
                                    } else listener.result(publishedEditions.flattenedList)
                                }

                                // A reported failure also reaches the browser as a null result.
                                override fun failed(ex: ContentException?) {
                                    ReaderManager.reportError(ex)
                                    listener.result(null)
                                }

                            })

                } else {
                    // Load offline
                    listener.result(
                        sdkManager?.publishedEditionsManager?.getPublishedEditions()
                            ?.flattenedList
                    )
                }
            } catch (ex: Exception) {
                // If the Runnable itself throws, the error is reported and the listener is not
                // called.
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName,
                        ex
                    )
                )
            }
        }
    }

    /**
     * Handles only PublishedEdition items; other types do nothing here and never reach the base
     * class. A new edition, or a forced load, is either opened from a downloaded copy or
     * downloaded behind a loading screen. A repeat request for the current edition goes to the
     * base class.
     */
    override fun shouldLoadEdition(
        edition: IBrowsable?,
        pullout: TemplatePullout?,
        pnum: Int,
        forceLoad: Boolean
    ) {
        // Errors in this method are tagged with PopupContainerActivity.TAG, not this class name.
        try {
            if (edition is PublishedEdition) {
                if (pullout != null) {
                    // A chosen pullout becomes the pending section target for completeLoading.
                    mPostLoadPageSectionId = pullout.getSectionid()
                }
                // Reset the toolbars
                mUiHandler.post(this::resetToolbars)
                // Reaches the base class only when this is the current edition and forceLoad is
                // false.
                if (mCurrentEdition == null ||
                    edition.getId() != mCurrentEdition.getId() ||
                    forceLoad
                ) {
                    // Any running download of this edition is cancelled before deciding how to
                    // open it.
                    SdkManagerInstance.getInstance()?.publishedEditionsManager
                        ?.downloadsManager?.cancelDownload(edition, false)
                    // A non-null result is a downloaded copy that can be opened without the
                    // network.
                    val downloadedEdition =
                        SdkManagerInstance.getInstance()?.publishedEditionsManager
                            ?.isEditionDownloaded(edition.publishedGUID)
                    // forceLoad downloads again even when a copy exists.
                    if (downloadedEdition == null || forceLoad) {
                        // Ensure the required data is present, if not update the interface with the feedback
                        val connected =
                            NetworkUtils.isConnected(SdkManagerInstance.getInstance()?.getReaderManager()
                                ?.getApplicationContext())
                        // The loading screen is built and shown before the Wi-Fi check.
                        if (connected) {
                            // Create and setup the loading screen
                            mLoadingScreen = PublishedEditionLoadingScreen().apply {
                                // The screen receives the edition, the pullout and the edition
                                // being replaced.
                                mPublishedEdition = edition
                                mPullout = pullout
                                mEdition = mCurrentEdition
                            }
                            // Display the Loading View
                            showLoadingScreen()
                            // Wi-Fi is required unless the setting is exactly false; a missing SDK
                            // instance counts as requiring it.
                            if (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() != false &&
                                !NetworkUtils.isConnectedWifi(
                                    SdkManagerInstance
                                        .getInstance()?.getReaderManager()?.getApplicationContext()
                                )
                            ) {
                                showErrorMessage(
                                    getString(R.string.error_opening_titleWifiOnly),
                                    getString(R.string.error_opening_wifiOnly)
                                )
                                // Returns before the reader fragment is removed or the download
                                // starts.
                                return
                            }
                            // Remove the reader fragment
                            mReaderFragment.let { readerFrag ->
                                if (readerFrag is Fragment) {
                                    // Removes the reader fragment and pops the back stack up to
                                    // and including "arg_reader_fragment".
                                    supportFragmentManager.beginTransaction()
                                        .remove(readerFrag).commit()
                                    supportFragmentManager.popBackStack(
                                        "arg_reader_fragment",
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    )
                                }
                                // With the field null, completeLoading later uses the initial
                                // options, and loadContent will not treat the edition as already
                                // shown.
                                mReaderFragment = null
                            }
                            // The nav bars and the reader layout are hidden for the duration of
                            // the download.
                            hideNavBar(configSettings == null || configSettings!!.navbarOverlayMode)
                            hideFooterNavBar(configSettings == null || configSettings!!.navbarOverlayMode)
                            toggleReaderVisibility(View.GONE)
                            // Download the requested edition
                            downloadPublishedEdition(edition)
                        } else {
                            // Shown when there is no connection.
                            showErrorMessage(
                                getString(R.string.error_opening_titleOffline),
                                getString(R.string.error_opening_offline)
                            )
                        }
                    } else {
                        // Already Downloaded
                        mCurrentEdition = downloadedEdition as ReaderEdition
                        // The downloaded copy must be a ReaderEdition, or the cast throws and the
                        // error is reported.
                        completeLoading()
                    }
                } else super.shouldLoadEdition(edition, pullout, pnum, forceLoad)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    PopupContainerActivity.TAG,
                    ex
                )
            )
        }

    }

    /**
     * Reads the reader layout's visibility now but applies the change in a post on the layout. A
     * missing view throws, and the error is reported.
     */
    protected open fun toggleReaderVisibility(state: Int) {
        try {
            val readerLayout = findViewById<View>(readerFragmentTarget)
            if (readerLayout.visibility != state) {
                readerLayout.post {
                    readerLayout.visibility = state
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    ex
                )
            )
        }
    }

    /**
     * Ignored while the loading screen is visible. removeLoadingScreen clears the flag first, so
     * bars shown after it appear.
     */
    override fun showNavBar() {
        if (!mLoadingScreenVisible) {
            super.showNavBar()
        }
    }

    /**
     * Same loading-screen guard as showNavBar, for the footer bar.
     */
    override fun showFooterNavBar() {
        if (!mLoadingScreenVisible) {
            super.showFooterNavBar()
        }
    }

}
