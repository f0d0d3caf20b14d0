/*
 * Hosts a tabbed screen whose content area shows either a publications tab or a library tab, and
 * starts the reader SDK that feeds it. On first start initReaderSdk registers a startup listener,
 * fetches "config.json", applies local preferences and caches its resources. It then calls
 * loadRemoteConfig, which may download a config by app short code, and finally continueLoading,
 * which builds or keeps a ConfigModel and stores it on the shared SdkManagerInstance.
 * convertConfigModelArchive turns the archive entries into mArchive, which switchToPublications
 * and setPublicationsList pass to the publications tab. The chain only reaches continueLoading
 * once mConfigInstance has been set.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Theme
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.configlib.util.ConfigListener
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.managers.ContainerSdkManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.utilities.FileManipUtils
import com.sollario.utilities.Listeners
import org.json.JSONObject

/**
 * Hosts two child tabs, publications and library, swapped into sollaRio_contentTarget. It also
 * starts the reader SDK and builds the config model that the publications tab reads.
 */
open class SollaRioEditionFragment : TabbedContentFragment() {

    /**
     * Set when the SDK reports a successful start, or at once if the SDK was already running;
     * loadRemoteConfig and continueLoading do nothing useful while it is null.
     */
    protected open var mConfigInstance: ConfigInstance? = null
    /**
     * Flattened publications built by convertConfigModelArchive and pushed to the publications
     * tab; it stays null until an archive with at least one entry is converted.
     */
    protected open var mArchive: ArrayList<PublicationModel>? = null
    /**
     * Not called here; it is handed on to the publications tab each time that tab is shown.
     */
    var mReadyListener: (() -> Unit)? = null
    /**
     * Kept so onDestroy can drop it, together with the copy held by SdkManagerInstance.
     */
    protected open var mStartupListener: ReaderManager.StartupListener? = null

    var mApiKey: String? = null
    /**
     * Only written by initReaderSdk on the first-start path, and only for a non-empty value; an
     * empty value makes loadRemoteConfig skip the download.
     */
    protected open var mAppShortCode: String? = null
    /**
     * Read in setupComponents, so a subclass must set it before that runs for the tabs to be
     * hidden.
     */
    protected open var showContentSelectorTabs = true

    override fun getLayout(): Int = R.layout.ps_fragment_editions

    override fun setTabTextColour() {
        val stylingManager = ReaderManagerInstance.getInstance().stylingManager
        if (stylingManager != null) {
            val colorList = intArrayOf(
                stylingManager.getColor("reader_text_primary", Color.GRAY),
                stylingManager.getColor("reader_text_primary", Color.BLACK)
            )
            // Tab colours are applied only when the second colour is non-zero; otherwise the tab
            // view keeps its current colours.
            colorList[1].takeIf { it != 0 }?.let {
                mContentSelectorTabs?.setTabTextColors(colorList[0], colorList[1])
            }
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // The selector tabs are only hidden, never shown again here, so clearing the flag
            // later has no effect on an already set-up view.
            if (mContentSelectorTabs != null && !showContentSelectorTabs) {
                mContentSelectorTabs?.visibility = View.GONE
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    protected open fun switchToPublications() {
        try {
            // An existing tab found by tag is reused, so its state survives switching back and
            // forth; a new one comes from the overridable factory.
            var editionsFragment = childFragmentManager.findFragmentByTag(TAG_EDITIONS)
            if (editionsFragment == null) {
                editionsFragment = createArchiveTab()
            }
            // Styling and the replace transaction happen only for an EditionTabArchive, so a
            // subclass whose createArchiveTab returns another MultiPublicationFragment type gets
            // no tab shown.
            if (editionsFragment is EditionTabArchive) {
                editionsFragment.applyPillStyleToTabs = true
                editionsFragment.mTabFontFace = mPrimaryFont
                editionsFragment.mSelectedTabFontFace = mPrimaryFont
                editionsFragment.mApiKey = mApiKey
                editionsFragment.tabTextColour = tabTextColour
                editionsFragment.inactiveTabTextColour = inactiveTabTextColour
                editionsFragment.tabContainerColour = tabContainerColour
                editionsFragment.brandColour = brandColour
                editionsFragment.mReadyListener = mReadyListener
                // Passes the current archive, which may still be null before the config has been
                // converted.
                editionsFragment.setPublicationsList(mArchive)
                // The same tag is used in setPublicationsList to find this tab later for updates.
                childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, editionsFragment, TAG_EDITIONS).commit()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    protected open fun createArchiveTab(): MultiPublicationFragment {
        return EditionTabArchive()
    }

    protected open fun switchToLibrary() {
        try {
            // As with the publications tab, a fragment already registered under the library tag is
            // reused instead of being recreated.
            var libraryFragment = childFragmentManager.findFragmentByTag(TAG_LIBRARY)
            if (libraryFragment == null) {
                libraryFragment = createLibraryTab()
            }
            // The library tab gets the shared font and colours but no archive or API key, unlike
            // the publications tab.
            if (libraryFragment is TabbedLibraryFragment) {
                libraryFragment.mTabFontFace = mPrimaryFont
                libraryFragment.tabTextColour = tabTextColour
                libraryFragment.tabContainerColour = tabContainerColour
                libraryFragment.brandColour = brandColour
                libraryFragment.inactiveTabTextColour = inactiveTabTextColour
                childFragmentManager.beginTransaction().replace(R.id.sollaRio_contentTarget, libraryFragment, TAG_LIBRARY).commit()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    protected open fun createLibraryTab(): TabbedLibraryFragment {
        return TabbedLibraryFragment()
    }

    /**
     * The annotation covers the deprecated API calls made during teardown below.
     */
    @Suppress("DEPRECATION")
    override fun onDestroy() {
        try {
            val libraryFragment = childFragmentManager.findFragmentByTag(TAG_LIBRARY)
            if (libraryFragment != null) {
                // commitAllowingStateLoss is used because onDestroy can run after the state has
                // already been saved, when a plain commit would throw.
                childFragmentManager.beginTransaction().remove(libraryFragment).commitAllowingStateLoss()
            }
            val editionsFragment = childFragmentManager.findFragmentByTag(TAG_EDITIONS)
            if (editionsFragment != null) {
                childFragmentManager.beginTransaction().remove(editionsFragment).commitAllowingStateLoss()
            }
            // Clearing the listener on the shared SdkManagerInstance stops that long-lived object
            // from calling back into a destroyed fragment.
            SdkManagerInstance.getInstance()?.mStartupListener = null
            mStartupListener = null
        } catch (th: Throwable) {
            th.printStackTrace()
        }

        // Called after the cleanup, and outside the try, so the base class is torn down even if
        // removing the children fails.
        super.onDestroy()
    }

    override fun updateContent() {
        super.updateContent()
        try {
            // With no selector tabs, or with the first tab selected, the publications tab is
            // shown; any other position shows the library.
            if (mContentSelectorTabs == null || mContentSelectorTabs!!.selectedTabPosition == 0) {
                switchToPublications()
            } else {
                switchToLibrary()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * A null argument keeps the current archive but still pushes it to the publications tab;
     * refreshPublications uses this after a remote reload has replaced mArchive.
     */
    fun setPublicationsList(publications: ArrayList<PublicationModel>? = null) {
        if (publications != null) {
            mArchive = publications
        }
        val fragment = childFragmentManager.findFragmentByTag(TAG_EDITIONS)
        // Does nothing when the publications tab has not been created yet; it will pick up
        // mArchive when switchToPublications first shows it.
        if (fragment is EditionTabArchive) {
            fragment.setPublicationsList(mArchive)
        }
    }

    /**
     * Initialises the reader sdk
     * @param application       : Android application context.
     * @param sdkManager        : your own implementation of the sdk manager.
     * @param listener          : Listener for the configuration.
     * @param appShortCode      : Application short code.
     * @param urlMask           : Url mask.
     */
    open fun initReaderSdk(application: Application,
                           sdkManager: SdkManager = ContainerSdkManager(),
                           listener: (ConfigModel?) -> Unit,
                           appShortCode: String? = null,
                           urlMask: String? = null) {
        try {
            // The SDK is started only once per process; later calls take the else branch and reuse
            // the config model already stored on the singleton.
            if (SdkManagerInstance.getInstance() == null) {
                SdkManagerInstance.init(sdkManager)
                if (appShortCode != null && appShortCode.isNotEmpty()) {
                    mAppShortCode = appShortCode
                }
                // The API key string resource is handed to initSdk below, and the startup listener
                // runs once that start completes.
                val pattern = application.getString(R.string.ps_api_key)
                mStartupListener = ReaderManager.StartupListener { success: Boolean ->
                    try {
                        // A failed start ends the chain at once and gives the listener null.
                        if (success) {
                            val readerManager = ReaderManagerInstance.getInstance()
                            mConfigInstance = ConfigInstance(readerManager)

                            // FirebaseInstallations.getInstance fails when no Firebase app is
                            // initialised, so the id is set to an empty string in that case. In
                            // the other case it is written later from the async completion,
                            // independent of the config loading.
                            if (!FirebaseApp.getApps(application).isNullOrEmpty()) {
                                FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
                                    SdkManagerInstance.getInstance()?.firebaseInstallationId =
                                        if (task.isSuccessful) task.result else ""
                                }
                            } else {
                                SdkManagerInstance.getInstance()?.firebaseInstallationId = ""
                            }

                            // Receives the result of the "config.json" request below; both its
                            // success and failure paths end in the caller's listener.
                            val contentListener = object : IContentManager.IContentListener<PSConfig> {
                                @Suppress("DEPRECATION")
                                override fun deliverContent(config: PSConfig?) {
                                    try {
                                        val manager = ReaderManagerInstance.getInstance()
                                        val sharingManager = manager.sharingManager
                                        if (sharingManager != null) {
                                            sharingManager.enableUrlMasking(true)
                                            // An explicit urlMask argument wins; otherwise the
                                            // mask comes from the ps_url_mask string resource.
                                            val mask = if (urlMask != null) {
                                                urlMask
                                            } else {
                                                application.getString(R.string.ps_url_mask)
                                            }
                                            sharingManager.setUrlMask(mask)
                                        }

                                        val prefs = ReaderPreferences.getUserPrefs()
                                        if (config != null) {
                                            // Stored user preferences override the downloaded
                                            // config: single-page mode defaults to false and
                                            // broadsheet to true when unset.
                                            config.forceSinglePageMode = prefs.getBoolean("shouldForceSinglePageMode", false)
                                        }

                                        val settings = config?.reader?.settings
                                        if (settings is PSConfigGenericReaderSettings) {
                                            settings.broadsheet = prefs.getBoolean("isBroadsheet", true)
                                        }

                                        // The adjusted config becomes the active reader config
                                        // before its resources are cached.
                                        manager?.configManager?.config = config

                                        val showDownload = application.resources.getBoolean(R.bool.ps_shouldPromptForEditionDownloadOnRead)

                                        manager?.configManager?.config?.reader?.showEditionDownloadOnRead = showDownload
                                        manager?.configManager?.disableNativeShare(false)

                                        // Remote loading continues whether caching succeeds or
                                        // fails, so a cache failure does not block startup.
                                        manager?.contentManager?.cacheConfigResources(config, object : Listeners.CompleteFailedListener {
                                            override fun complete() {
                                                loadRemoteConfig(listener)
                                            }

                                            override fun failed() {
                                                // Load remote config
                                                loadRemoteConfig(listener)
                                            }
                                        })
                                    } catch (th: Throwable) {
                                        // Any error while applying the config is reported under
                                        // TAG and ends the chain with null.
                                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                                TAG, th))
                                        listener.invoke(null)
                                    }
                                }

                                override fun failed(contentException: ContentException) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                            TAG, contentException))
                                    listener.invoke(null)
                                }
                            }
                            // The config request is only made from inside the startup callback,
                            // after the reader manager exists.
                            ReaderManagerInstance.getInstance()?.contentManager?.getConfig("config.json", contentListener)
                        } else {
                            listener.invoke(null)
                        }
                    } catch (th: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                TAG, th))
                        listener.invoke(null)
                    }
                }
                SdkManagerInstance.getInstance()?.initSdk(application, pattern, mStartupListener)
            } else {
                // Reuse path: a fresh ConfigInstance is built on the running reader manager, and
                // the stored model is converted and passed on without any download.
                val readerManager = ReaderManagerInstance.getInstance()
                mConfigInstance = ConfigInstance(readerManager)
                val configModel = SdkManagerInstance.getInstance()?.getConfigModel()
                convertConfigModelArchive(configModel)
                continueLoading(configModel, listener)
            }
        } catch (th: Throwable) {
            // Errors during setup are not reported, unlike those inside the callbacks; the
            // listener simply gets null.
            listener.invoke(null)
        }
    }

    /**
     * Obtain remote config when an app short code is set or continue loading
     * @param listener receives the resulting config model
     */
    protected open fun loadRemoteConfig(listener: (ConfigModel?) -> Unit) {
        try {
            // Without a short code there is nothing to download, so loading continues with no
            // remote model and continueLoading builds a local one.
            if (mAppShortCode.isNullOrEmpty()) {
                continueLoading(null, listener)
                return
            }

            val application = SdkManagerInstance.getInstance()?.getReaderManager()?.applicationContext
            // The short code replaces the {{{APP_CODE}}} placeholder in the
            // ps_urls_endpoint_config string. If the application context is missing, the URL falls
            // back to an empty string.
            val apiString = application?.getString(R.string.ps_urls_endpoint_config)?.replace("{{{APP_CODE}}}",
                    if (mAppShortCode != null) mAppShortCode!! else "")
                    ?: ""

            mConfigInstance?.downloadConfig(
                    apiString,
                    "",
                    null,
                    object : ConfigListener {
                        // A downloaded model is first flattened into mArchive, then handed on. An
                        // exception here is only printed, so the listener is not called in that
                        // case.
                        override fun configObtained(configModel: ConfigModel?) {
                            try {
                                convertConfigModelArchive(configModel)
                                continueLoading(configModel, listener)
                            } catch (th: Throwable) {
                                th.printStackTrace()
                            }
                        }

                        // A failed download is treated like having no short code: the local config
                        // is built instead.
                        override fun failed(contentException: ContentException?) {
                            continueLoading(null, listener)
                        }
                    }
            )
        } catch (e: Throwable) {
            // An error before the download starts is reported, but the listener is not invoked.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    protected open fun continueLoading(configModel: ConfigModel?,
                                       listener: (ConfigModel?) -> Unit) {
        // The work is submitted to PSThreadManager, so the listener may be called on a different
        // thread from the caller. If mConfigInstance is null the block does nothing and the
        // listener is never called.
        PSThreadManager.getInstance().submit {
            var config = configModel
            val configInstance = mConfigInstance
            if (configInstance != null) {
                try {
                    val context = ReaderManagerInstance.getInstance().applicationContext
                    // A local model is built when no remote model arrived, or when
                    // ps_useFullConfig is false. In the second case the remote model is only used
                    // for its archive.
                    if (configModel == null || !context.resources.getBoolean(R.bool.ps_useFullConfig)) {
                        var jsonStr: String? = null
                        try {
                            // getIdentifier returns 0 when no raw resource of that name exists;
                            // the app's raw resource takes priority over the bundled asset.
                            val identifier: Int = context.resources.getIdentifier(
                                    "toolbar_archive", "raw", context.packageName)
                            if (identifier != 0) {
                                jsonStr = context.resources.openRawResource(identifier)
                                        .bufferedReader().use { it.readText() }
                            }
                        } catch (ignore: Exception) {

                        }
                        // Falls back to the asset file when the raw resource is absent or could
                        // not be read.
                        if (jsonStr == null) {
                            jsonStr = FileManipUtils.loadAssetTextAsString(context, "toolbar_archive.json")
                        }

                        val toolbarConfigParser = ToolbarConfigParser(configInstance)
                        // JSONObject throws on a missing or malformed toolbar, which ends in the
                        // outer catch: it is reported and the listener gets null.
                        val toolbar = toolbarConfigParser.parseToolbar(JSONObject(jsonStr), true)

                        // Settings are loaded the same way as the toolbar: raw resource first,
                        // then the settings_menu.json asset.
                        var settingsJson: String? = null
                        try {
                            val identifier: Int = context.resources.getIdentifier(
                                    "settings_menu", "raw", context.packageName)
                            if (identifier != 0) {
                                settingsJson = context.resources.openRawResource(identifier)
                                        .bufferedReader().use { it.readText() }
                            }
                        } catch (ignore: Exception) {

                        }
                        if (settingsJson == null) {
                            settingsJson = FileManipUtils.loadAssetTextAsString(context, "settings_menu.json")
                        }

                        // A missing settings file yields null settings instead of an error, unlike
                        // the toolbar.
                        val settings = if (settingsJson != null) {
                            val settingsConfigParser = SettingsConfigParser(configInstance)
                            settingsConfigParser.parseSettings(JSONObject(settingsJson))
                        } else {
                            null
                        }

                        // The app model's theme takes brandColour, the fragment's brand colour.
                        val theme = Theme(brandColour)
                        val accountId = context?.getString(R.string.ps_account_guid)
                        val appModel = App(
                                accountId,
                                shortname = mAppShortCode,
                                theme = theme,
                        )
                        // The built model keeps the archive from the remote model, so a partial
                        // config still lists editions; with no remote model the archive is null.
                        config = ConfigModel(
                                app = appModel,
                                archive = configModel?.archive,
                                header = toolbar,
                                settings = settings
                        )
                    }
                    // Whether built locally or received remotely, the model is stored on the
                    // shared singleton, where refreshPublications and the reuse path read it.
                    SdkManagerInstance.getInstance()?.setConfigModel(config)

                    val readerSettings = SdkManagerInstance.getInstance()?.getReaderManager()?.configManager?.config?.reader?.settings
                    val genericSettings = if (readerSettings is PSConfigGenericReaderSettings) readerSettings else null
                    // Only generic reader settings get the overlay navigation bar; other settings
                    // types are left as they are.
                    genericSettings?.navbarOverlayMode = true

                    // The listener is called after the downloaded-edition refresh whether it
                    // succeeds or fails, so it always runs once this point is reached.
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.updateDownloadedEditions("", object : PublishedEditionsListener {
                        override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                            listener.invoke(configModel)
                        }

                        override fun failed(contentException: ContentException?) {
                            listener.invoke(configModel)
                        }

                    })
                } catch (e: Throwable) {
                    // Any error in building or storing the config is reported and gives the
                    // listener null.
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                            javaClass.simpleName, e))
                    listener.invoke(null)
                }
            }
        }
    }

    /**
     * Converts the config model's archive entries into publication models
     * @param configModel model instance
     */
    protected open fun convertConfigModelArchive(configModel: ConfigModel?) {
        try {
            val archive = configModel?.archive
            // A null or empty archive leaves mArchive as it was, so an earlier list is not
            // cleared.
            if (!archive.isNullOrEmpty()) {
                mArchive = ArrayList()

                // Declared outside the loop, so the item list below is attached to the most
                // recently created publication.
                var converted: PublicationModel? = null
                for (archiveModel in archive) {
                    if (!archiveModel.items.isNullOrEmpty()) {
                        val itemSize = archiveModel.items!!.size
                        val primaryItem = archiveModel.items!![0]
                        if (primaryItem != null) {
                            val itemId = primaryItem.guid ?: ""
                            // The type is chosen from the layout and item count. For example,
                            // layout "grid" with 3 items gives "kiosk", and layout "grid" with 1
                            // item of type null gives "replica". An empty layout always uses the
                            // first item's type.
                            val itemType = if (archiveModel.layout != null && archiveModel.layout!!.isNotEmpty()) {
                                if ("kiosk" == archiveModel.layout || itemSize > 1) {
                                    "kiosk"
                                } else {
                                    primaryItem.type ?: "replica"
                                }
                            } else {
                                primaryItem.type ?: "replica"
                            }
                            // The entry name is preferred over the item name, with an empty string
                            // as the last fallback.
                            val name = archiveModel.name ?: primaryItem.name ?: ""
                            // Without an archive limit, at most 30 downloads are allowed.
                            val maxDownloads = archiveModel.archiveLimit?.toInt() ?: 30
                            val pages = primaryItem.publishedJsonDomain

                            converted = PublicationModel(itemId, name, itemType, maxDownloads, pages)
                            mArchive?.add(converted)
                        }
                        // An entry with several items becomes one publication carrying every item,
                        // the first included, as a child. Each child uses the same name, type and
                        // limit fallbacks as its parent.
                        if (itemSize > 1) {
                            converted?.items = ArrayList()
                            for (item in archiveModel.items!!) {
                                if (item != null && converted != null) {
                                    converted.items?.add(PublicationModel(item.guid ?: "", archiveModel.name
                                            ?: item.name ?: "", item.type
                                            ?: "replica", archiveModel.archiveLimit?.toInt()
                                            ?: 30, item.publishedJsonDomain))
                                }
                            }
                        }
                    }
                }
                // Trims the list's spare capacity once all entries have been added.
                mArchive?.trimToSize()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    open fun refreshPublications(listener: ((ConfigModel?) -> Unit)?) {
        try {
            // With a short code, the remote config is reloaded, the new mArchive is pushed to the
            // publications tab, and the stored model is returned.
            if (!mAppShortCode.isNullOrEmpty()) {
                loadRemoteConfig {
                    setPublicationsList()
                    listener?.invoke(SdkManagerInstance.getInstance()?.getConfigModel())
                }
            } else {
                // Without a short code the local config is rebuilt, but only if a listener was
                // given; mArchive is not changed on this path.
                listener?.let { continueLoading(null, it) }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Returns null, so no tab background drawable is supplied for this screen.
     */
    override fun createTabBackground(): Drawable? {
        return null
    }


    companion object {
        /**
         * Used as the source tag in reported errors.
         */
        const val TAG = "SollaRioFragment"
        /**
         * The fragment tags below are used both to reuse and to remove the child tabs.
         */
        const val TAG_LIBRARY = "libraryFragment"
        const val TAG_EDITIONS = "editionsFragment"
    }
}
