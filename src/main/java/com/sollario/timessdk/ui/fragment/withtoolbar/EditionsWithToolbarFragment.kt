/*
 * Hosts a template-based edition reader in a fragment with header and footer toolbars, and turns
 * reader actions into popovers, edition and content browsers, a bookmark reader, web views and
 * toolbar state changes. Toolbar configs are picked by the current page's template name from the
 * SDK config model and scaled by screen density. The same picks feed the content delegate's
 * padding methods, which the reader, the navigation bars and popovers call back into. handleAction
 * opens or closes overlays through showStandaloneFragment, toggleCustomView or showBookmarks, then
 * always passes the action to the superclass. Shared flags for bookmarks, page browser, article
 * media and touch blocking decide what onBackPressed undoes.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW
import com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG
import com.sollario.reader_sdk.component.action.Action.ActionParam.POPUPS
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.`object`.misc.ActionStateHolder
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.simple.PdfFragment
import com.sollario.reader_sdk.fragment.withtoolbar.PSReaderWithToolbarFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentEditionUpdated
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreens
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentOldArticle
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentWorking
import com.sollario.timessdk.ui.fragment.reader.popover.IDismissListener
import com.sollario.timessdk.ui.fragment.reader.popover.IEditionUpdatedListener
import com.sollario.timessdk.ui.fragment.reader.popover.IOldContentListener
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

import java.io.ByteArrayOutputStream

import kotlin.math.roundToInt

/**
 * Most helpers are protected open, and the bookmark reader, article media, content browser and
 * edition browser fragments come from open getters, so a subclass can swap any of them. Every
 * override and helper wraps its body in try/catch and reports failures through
 * ReaderManager.reportError instead of throwing to the caller.
 */
@Deprecated("This class is deprecated. Please use alternative implementation.")
open class EditionsWithToolbarFragment : PSReaderWithToolbarFragment() {

    /**
     * Created in setupComponents and then handed to the TemplateReader in setReader, to
     * TemplateNavigationBar headers and footers, to the bookmark reader and to the old-article
     * popover. Anything that receives it before setupComponents has run gets null.
     */
    protected var mContentDelegate: IContentDelegate? = null

    protected var mReaderContainer: View? = null
    protected var mPopoverContainer: View? = null
    /**
     * True while a modal popover is up (working, error, edition update, access expired, old
     * content). While set, taps on the touch blocker do nothing and onBackPressed only handles the
     * old-article popover. It is reset by dismissWorking, dismissAccessExpired and the popover
     * close callbacks.
     */
    protected var mDisableTouchToDismissBlock: Boolean = false
    /**
     * Full-screen view over the reader, shown while a popover or browser is open; tapping it acts
     * as a back press unless mDisableTouchToDismissBlock is set.
     */
    protected var mReaderTouchBlocker: View? = null
    /**
     * Keeps the last working or error popover so dismissWorking can remove it; the field is not
     * cleared after removal, so a second dismissWorking targets the same fragment again.
     */
    protected var mWorkingFragment: FragmentWorking? = null
    /**
     * Set when the access-expired popover is built and read by dismissAccessExpired to remove it.
     */
    protected var mAccessExpiredFragment: FragmentAccessExpired? = null
    /**
     * Set when the old-content popover opens and nulled when it closes, either from its own
     * listener or from onBackPressed; onBackPressed uses non-null here to handle back while touch
     * dismissal is disabled.
     */
    protected var mOldArticleContent: FragmentOldArticle? = null

    /**
     * Snapshot of the SDK config model taken in setupViews; padding, keyline, menu and
     * subscription values come from here, while the per-template toolbar lookups read
     * sdkManager.configModel again on each call.
     */
    protected var mSdkConfig: ConfigModel? = null

    /**
     * Last ToolbarConfig passed through setupHeaderNavBar and setupFooterNavBar; resetToolbars
     * clears both together with the bar items.
     */
    protected var mPreviousHeaderConfig: ToolbarConfig? = null
    protected var mPreviousFooterConfig: ToolbarConfig? = null

    /**
     * Lazy caches for the gallery icons: the bitmap is decoded from resources once, and the Base64
     * PNG string is built once; a non-empty string returns immediately without touching the
     * bitmap.
     */
    protected var mImageGalleryIcon: Bitmap? = null
    protected var mImageGalleryIconBase64: String? = null
    protected var mVideoGalleryIcon: Bitmap? = null
    protected var mVideoGalleryIconBase64: String? = null

    /**
     * Pending jump targets for the next reader. setReader copies the section id, page number and
     * article id into a TemplateReader and then clears them, so they are used once; -1 means no
     * page number. shouldLoadEdition also reads the section and article id when choosing load
     * options.
     */
    protected var mPostLoadPageSectionId: String? = null
    protected var mPostLoadPageNum: Int = -1
    protected var mPostLoadArticleId: String? = null

    override fun savePSConfig(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read from resources before super.onCreate so the value is already in place for anything
        // the superclass does during onCreate; showEditionsBrowser later passes it to the
        // browser's close button.
        shouldShowCloseOnEditionsBrowser = resources.getBoolean(R.bool.browser_editions_showClose)
        super.onCreate(savedInstanceState)
    }

    /**
     * Deliver the View XML layout to the Reader
     * @return The layout ID
     */
    override fun getLayout(): Int {
        try {
            // Overlay mode is the default: a null configSettings or a null navbarOverlayMode both
            // pick the overlay layout, and only an explicit false falls through to the standard
            // layout. An exception while reading the settings also ends in the standard layout.
            if(configSettings?.navbarOverlayMode ?: true) {
                return R.layout.activity_templatereader_overlay
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
        return R.layout.activity_templatereader
    }

    override fun <T : PageCollection?> setReader(readerFragment: IReader<T>?) {
        // The superclass stores the reader first; everything below works on mReaderFragment as set
        // by that call.
        super.setReader(readerFragment)
        try {
            // Native share is turned off on every reader change; sharing goes through the
            // SHARE_PAGE branch of handleAction instead.
            ReaderManagerInstance.getInstance().configManager.disableNativeShare(true)
            // Only a TemplateReader receives the delegate and the pending jump targets; for any
            // other reader type the targets stay pending until a later setReader with a
            // TemplateReader.
            if (mReaderFragment is TemplateReader) {
                (mReaderFragment as TemplateReader).setDelegate(mContentDelegate)
                (mReaderFragment as TemplateReader).mPostLoadPageSectionId = mPostLoadPageSectionId
                mReaderFragment.setPostLoadPageJumpNum(mPostLoadPageNum)
                (mReaderFragment as TemplateReader).mPostLoadArticleId = mPostLoadArticleId
                // Clearing after the hand-off makes the jump one-shot, so a later reader swap does
                // not repeat it.
                mPostLoadPageSectionId = null
                mPostLoadPageNum = -1
                mPostLoadArticleId = null
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected var sdkManager : SdkManager? = null
    protected var loginListener : ISecurityCheckListener? = null
    protected var registrationListener : ISecurityCheckListener? = null

    override fun setupViews(root: View?) {
        // sdkManager and mSdkConfig are assigned before super.setupViews, so overrides such as
        // getConfigMenu and setupHeader see them if the superclass calls them during setup.
        sdkManager = SdkManagerInstance.getInstance()
        mSdkConfig = sdkManager?.configModel
        super.setupViews(root)
        try {
            mReaderContainer = root?.findViewById(R.id.reader_container)
            mPopoverContainer = root?.findViewById(R.id.popoverContainer)
            mReaderTouchBlocker = root?.findViewById(R.id.reader_touchBlocker)
            // A tap outside a popover closes it through onBackPressed; modal popovers set
            // mDisableTouchToDismissBlock, so taps are swallowed while they are up.
            mReaderTouchBlocker?.setOnClickListener{
                if(!mDisableTouchToDismissBlock) {
                    onBackPressed()
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            // The delegate is the bridge that the reader, nav bars and popovers use to read the
            // current edition, section, toolbar heights, gallery icons and config values from this
            // fragment.
            mContentDelegate = object : IContentDelegate {
                // The guid is ignored; this always returns whatever collection the current reader
                // holds, or null when there is no reader.
                override fun getEdition(editionGuid: String?): PageCollection? {
                    return mReaderFragment?.pageCollection
                }

                override fun getPublishedEdition(editionGuid: String?): PublishedEdition? {
                    // Looks the guid up through the published-editions manager (first argument
                    // null) and takes the first entry of the flattened list, or null when the list
                    // is empty or a step is missing.
                    return sdkManager?.publishedEditionsManager?.getPublishedEditions(null, editionGuid)?.flattenedList?.firstOrNull()
                }

                // In the normal reader, returns the TemplateSection of the edition whose name
                // equals the current TemplatePage's section. In the bookmark view it builds a
                // fresh TemplateSection instead, so the edition's own section object is never
                // changed. A non-template current page returns null, and so does a missing section
                // name match.
                override fun getCurrentSection(): TemplateSection? {
                    try {
                        if(!isBookmarksVisible) {
                            val currentPage = mReaderFragment?.currentPage
                            if(currentPage is TemplatePage) {
                                // The hard cast assumes the reader holds a TemplateEdition; any
                                // other collection type throws, the catch reports it, and null is
                                // returned.
                                val edition = mReaderFragment?.pageCollection as TemplateEdition
                                val templateSections = edition.templateSections
                                return templateSections.firstOrNull { section ->
                                    section.name.equals(currentPage.section)
                                }
                            }
                        }
                        else if(mBookmarkReader != null) {
                            val page = mBookmarkReader!!.currentPage
                            if(page != null) {
                                val edition = mReaderFragment?.pageCollection as TemplateEdition
                                val templateSections = edition.templateSections
                                val section = templateSections.firstOrNull { ts -> ts.name.equals(page.section) }
                                if (section != null) {
                                    // The copy's name comes from a string template whose
                                    // "{{{sectionName}}}" placeholder is replaced by the section
                                    // name. Its colour wraps the page's sectionColour in rgb(), so
                                    // "200, 30, 30" becomes "rgb(200, 30, 30)"; an empty or null
                                    // colour falls back to black.
                                    val copy = TemplateSection()
                                    copy.name = getString(R.string.browser_mycontent_sectionTitle)
                                        .replace("{{{sectionName}}}", section.name)
                                    if(!page.sectionColour.isNullOrEmpty()) {
                                        copy.colour = "rgb(${page.sectionColour})"
                                    }
                                    else {
                                        copy.colour = "rgb(0, 0, 0)"
                                    }
                                    return copy
                                }
                                return null
                            }
                        }
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                    return null
                }

                // Header height in pixels for a page: the template's header config height scaled
                // by screenDensityScale and rounded, so 56 at scale 2.625 gives 147. A configured
                // 0 returns 0 outright. Without a template name, config or height, it falls back
                // to the live header bar's height, or 0 when the bar is missing or not VISIBLE.
                override fun getTopPadding(templatePage: TemplatePage?): Int {
                    try {
                        if (!TextUtils.isEmpty(templatePage?.originalTemplateName)) {
                            // Calling getHeaderForTemplateName here also runs updateStates, so a
                            // padding query can change back-button item states and
                            // mBackBtnInToolbar.
                            val config = getHeaderForTemplateName(templatePage?.originalTemplateName)
                            if (config?.height != null) {
                                if (config.height == 0) {
                                    return 0
                                }
                                return ((config.height ?: 0) * (SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f)).roundToInt()
                            }
                        }
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                    return if (mHeaderNavBar?.visibility == View.VISIBLE) {
                        mHeaderNavBar?.height ?: 0
                    } else {
                        0
                    }
                }

                // Same scheme as getTopPadding for the footer: for example 50 at scale 2.0 gives
                // 100 px, a configured 0 gives 0, and a missing config or height uses the visible
                // footer bar's height or 0. The footer lookup gets the whole page because the
                // puzzle rule needs its section.
                override fun getBottomPadding(templatePage: TemplatePage?): Int {
                    try {
                        if (!TextUtils.isEmpty(templatePage?.originalTemplateName)) {
                            val config = getFooterForTemplateName(templatePage)
                            if (config?.height != null) {
                                if (config.height == 0) {
                                    return 0
                                }
                                return ((config.height ?: 0) * (SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f)).roundToInt()
                            }
                        }
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                    return if (mFooterNavBar?.visibility == View.VISIBLE) {
                        mFooterNavBar?.height ?: 0
                    } else {
                        0
                    }
                }

                // Returns the image gallery icon as a Base64 PNG string for use inside page
                // content. The first call decodes the drawable, compresses it as PNG (lossless, so
                // the quality value of 100 has no effect) and caches the string; later calls
                // return the cached string. Base64.DEFAULT inserts line breaks into the output.
                // Any failure is reported and null returned, and the next call tries again.
                override fun getImageGalleryIcon(): String? {
                    try {
                        if (!TextUtils.isEmpty(mImageGalleryIconBase64)) {
                            return mImageGalleryIconBase64
                        }
                        if (mImageGalleryIcon == null) {
                            //Decode the icon to a Bitmap
                            mImageGalleryIcon = BitmapFactory.decodeResource(
                                resources, R.drawable.image_gallery_transparent
                            )
                        }
                        val stream = ByteArrayOutputStream()
                        mImageGalleryIcon?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        val converted = stream.toByteArray()
                        mImageGalleryIconBase64 = Base64.encodeToString(converted, Base64.DEFAULT)
                        return mImageGalleryIconBase64
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                    return null
                }

                // Same lazy decode, PNG encode and Base64 cache as getImageGalleryIcon, using the
                // video drawable and its own pair of fields.
                override fun getVideoGalleryIcon(): String? {
                    try {
                        if (!TextUtils.isEmpty(mVideoGalleryIconBase64)) {
                            return mVideoGalleryIconBase64
                        }
                        if (mVideoGalleryIcon == null) {
                            //Decode the icon to a Bitmap
                            mVideoGalleryIcon = BitmapFactory.decodeResource(
                                resources, R.drawable.video_transparent
                            )
                        }
                        val stream = ByteArrayOutputStream()
                        mVideoGalleryIcon?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        val converted = stream.toByteArray()
                        mVideoGalleryIconBase64 = Base64.encodeToString(converted, Base64.DEFAULT)
                        return mVideoGalleryIconBase64
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                    return null
                }

                // Toolbar height and content padding are the same figure: both toolbar height
                // getters delegate to the padding getters.
                override fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int {
                    return getTopPadding(templatePage)
                }

                override fun getIndexForPageId(pageId: String?): Int {
                    // Uses mReaderFragment without a null check; no surrounding try/catch here, so
                    // a missing reader throws to the caller.
                    return mReaderFragment.pageGroups.getIndexForId(pageId)
                }

                override fun getFooterToolbarHeight(templatePage: TemplatePage?): Int {
                    return getBottomPadding(templatePage)
                }

                override fun getShortCode(): String? {
                    return mSdkConfig?.app?.shortname
                }

                override fun getSubscriptionUrl(): String? {
                    return mSdkConfig?.subscriptionsConfig?.loginpage?.subscribeurl
                }

                // An edition-updated action opens its popover with the action's own params, so
                // CUSTOM_VIEW in those params selects which popover showStandaloneFragment builds.
                override fun handleEditionUpdatedAction(action: Action) {
                    showStandaloneFragment(action.params)
                }
            }
            loginListener = object : ISecurityCheckListener {
                // After login, closes the menu drawer and any page browser, then pushes fresh
                // states for the check-user and register-account items. Subscription beats login:
                // a subscriber gets INACTIVE on check-user even when logged in; logged in without
                // a subscription gives ACTIVE; otherwise DEFAULT.
                override fun success() {
                    try {
                        if(mMenuDrawer.isDrawerOpen) {
                            mMenuDrawer.closeDrawer()
                        }
                        if(isPageBrowserVisible) {
                            onBackPressed()
                        }
                        // Bare actions built only from a config name are enough here, since
                        // onStateChanged matches items by action name.
                        val checkUserConfigAction = PSConfigAction()
                        checkUserConfigAction.name = Action.ActionName.ACCESS_CHECK_USER.configName
                        val checkUserAction = Action(checkUserConfigAction)
                        val checkUserState = if(ReaderManagerInstance.getInstance().securityManager.hasSubscription()) {
                            PSConfigItemState.ITEM_STATE.INACTIVE
                        }
                        else if(ReaderManagerInstance.getInstance().securityManager.isLoggedIn) {
                            PSConfigItemState.ITEM_STATE.ACTIVE
                        } else {
                            PSConfigItemState.ITEM_STATE.DEFAULT
                        }
                        val registeredState = if(ReaderManagerInstance.getInstance().securityManager.isRegistered) {
                            PSConfigItemState.ITEM_STATE.ACTIVE
                        }
                        else {
                            PSConfigItemState.ITEM_STATE.DEFAULT
                        }
                        val registerAccountConfigAction = PSConfigAction()
                        registerAccountConfigAction.name = Action.ActionName.REGISTER_ACCOUNT.configName
                        val registerAccountAction = Action(registerAccountConfigAction)
                        // actions and states are parallel lists: states[i] applies to actions[i],
                        // so they must be added in matching order.
                        val actions = ArrayList<Action>()
                        val states = ArrayList<PSConfigItemState.ITEM_STATE>()
                        actions.add(checkUserAction)
                        states.add(checkUserState)
                        actions.add(registerAccountAction)
                        states.add(registeredState)
                        onStateChanged(actions, states)
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                }

                override fun failed(ex: ContentException?) {
                    ReaderManager.reportError(ex)
                }
            }
            registrationListener = object : ISecurityCheckListener {
                // After registration, closes the drawer and page browser and removes the working
                // popover that was shown while registration ran.
                override fun success() {
                    try {
                        if(mMenuDrawer.isDrawerOpen) {
                            mMenuDrawer.closeDrawer()
                        }
                        if(isPageBrowserVisible) {
                            onBackPressed()
                        }
                        dismissWorking()
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                }

                override fun failed(ex: ContentException?) {
                    // A cancelled registration backs out of the open view instead of being
                    // reported; every other failure is reported. The working popover is removed in
                    // both cases.
                    if(ex?.error == ContentException.Reason.CANCELLED) {
                        onBackPressed()
                    }
                    else {
                        ReaderManager.reportError(ex)
                    }
                    dismissWorking()
                }
            }

        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun getConfigMenu(): IConfigMenu? {
        // Builds the menu from the SDK's settings config; when sdkManager is null or the transform
        // yields null, the superclass menu is used.
        return sdkManager?.transformSettingsMenu((mSdkConfig?.settings)) ?: super.getConfigMenu()
    }

    override fun setupMenu() {
        super.setupMenu()
        try {
            // The drawer is locked closed, so swiping cannot open it; showSettings opens it in
            // code, and showStandaloneFragment, showHelperScreensFragment and the listeners close
            // it.
            mMenuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mMenuDrawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    try {
                        // Slides the reader sideways in step with the drawer: a 300 px drawer at
                        // offset 0.5 moves the reader to translationX -150, and at 1.0 to -300.
                        mReaderContainer?.translationX = drawerView.width * (slideOffset) * -1
                    }
                    catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                    }
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {
                }
            })
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun setupHeaderNavBar(config: IConfigNavigationBar?, hideWhileUpdating: Boolean, loadNavBar: Boolean) {
        // The incoming config and flags are ignored: the header is always rebuilt from
        // getConfigHeaderNavBar for the current page, with hide-while-updating on, tabs off, load
        // on and empty items ignored, through the five-argument override below.
        setupHeaderNavBar(configHeaderNavBar, true, false, true, true)
    }

    /**
     * Picks the header config for the current template page and sizes the bar to match. A positive
     * height resizes the bar to height times screenDensityScale and posts a show; a zero or
     * missing height posts a hide. The config is returned in both cases. Only when no config
     * matches the template (or an error occurs) does the superclass config apply.
     */
    override fun getConfigHeaderNavBar(): IConfigNavigationBar? {
        try {
            val page = mReaderFragment?.currentPage as? TemplatePage
            val config = getHeaderForTemplateName(page?.originalTemplateName)
            if (config != null) {
                if (config.height != null) {
                    val height = config.height ?: 0
                    if (height > 0) {
                        mHeaderNavBar?.updateHeight((height * (SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f)).roundToInt())
                        // Show and hide are posted to the bar's queue so they run after the height
                        // update and after the current layout pass.
                        mHeaderNavBar?.post{
                            showNavBar()
                        }
                    }
                    else {
                        mHeaderNavBar?.post{
                            hideNavBar(true)
                        }
                    }
                }
                else {
                    mHeaderNavBar?.post{
                        hideNavBar(true)
                    }
                }
                return config
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
        return super.getConfigHeaderNavBar()
    }

    protected var isArticleMediaVisible = false
    protected var isBookmarksVisible = false
    protected var mBookmarkReader: BookmarkReader? = null

    /**
     * Maps the raw template name to a header config: section pages, article-like templates, advert
     * and raw media templates, and replica PDF pages each have their own entry, and any other name
     * gives null. While bookmarks are shown, the bookmark-article header is used regardless of
     * template. The result is run through updateStates before being returned.
     */
    protected open fun getHeaderForTemplateName(templateName: String?) : ToolbarConfig? {
        val result = if(!isBookmarksVisible) {
            when (templateName) {
                "templateSection" -> {
                    sdkManager?.configModel?.header?.page
                }
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    sdkManager?.configModel?.header?.article
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    sdkManager?.configModel?.header?.advert
                }
                "replica_pdf_page" -> {
                    sdkManager?.configModel?.header?.pdf
                }
                else -> {
                    null
                }
            }
        }
        else {
            sdkManager?.configModel?.header?.bookmarkArticle
        }
        updateStates(result)
        return result
    }

    /**
        Add support for the backbarbutton state to hide/show when on a section page or pullout
    */
    protected open fun updateStates(result: ToolbarConfig?) {
        // Items whose state is "ShowWhenSectionArticleSelected" are enabled only when the reader
        // has a previous page. This applies only when the showBackButtonFromSectionsOnly flag is
        // set and the reader is a TemplateReader.
        try {
            // show ends up as the enabled value of the last matching item state, which is
            // previousPage != null; with no matching items it stays false, so mBackBtnInToolbar is
            // also false in that case.
            var show = false
            if(result != null && resources.getBoolean(R.bool.showBackButtonFromSectionsOnly) && mReaderFragment is TemplateReader) {
                // The cast to PSReader assumes TemplateReader extends it; mPreviousPage decides
                // whether a back target exists.
                val previousPage = (mReaderFragment as PSReader<*>).mPreviousPage
                result.leftItems?.forEach { item ->
                    if (item != null && "ShowWhenSectionArticleSelected" == item.state) {
                        item.itemStates?.values?.forEach {
                            it.enabled = previousPage != null
                            show = it.enabled
                        }
                    }
                }
                result.middleItems?.forEach { item ->
                    if (item != null && "ShowWhenSectionArticleSelected" == item.state) {
                        item.itemStates?.values?.forEach {
                            it.enabled = previousPage != null
                            show = it.enabled
                        }
                    }
                }
                result.rightItems?.forEach { item ->
                    if (item != null && "ShowWhenSectionArticleSelected" == item.state) {
                        item.itemStates?.values?.forEach {
                            it.enabled = previousPage != null
                            show = it.enabled
                        }
                    }
                }
            }
            mBackBtnInToolbar = show
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Unlike the header getter, this never hides the footer: a positive height resizes the bar,
     * and a zero or missing height leaves the size unchanged. The config is returned as is, even
     * when null, and the superclass config is used only after an exception.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        try {
            val page = mReaderFragment?.currentPage
            val config = getFooterForTemplateName(page as? TemplatePage)
            if (config?.height != null) {
                val height = config.height ?: 0
                if (height > 0) {
                    mFooterNavBar?.updateHeight((height * (SdkManagerInstance.getInstance()?.screenDensityScale ?: 1.0f)).roundToInt())
                }
            }
            return config
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
        return super.getConfigFooterNavBar()
    }

    /**
     * Like getHeaderForTemplateName but keyed on the whole page: unknown template names fall back
     * to the page footer instead of null, and bookmark mode uses the bookmark-article footer.
     */
    protected open fun getFooterForTemplateName(templatePage: TemplatePage?): ToolbarConfig? {
        val result = if(!isBookmarksVisible) {
            when (templatePage?.originalTemplateName) {
                "templateSection" -> {
                    sdkManager?.configModel?.footer?.page
                }
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    // Article-like pages in a section named "puzzles" (any case) use the
                    // puzzle-article footer, falling back to the article footer when none is
                    // configured. A null section counts as not puzzles.
                    if (!templatePage?.section.contentEquals("puzzles", ignoreCase = true)) {
                        sdkManager?.configModel?.footer?.article
                    }
                    else {
                        sdkManager?.configModel?.footer?.puzzleArticle ?: sdkManager?.configModel?.footer?.article
                    }
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    sdkManager?.configModel?.footer?.advert
                }
                "replica_pdf_page" -> {
                    sdkManager?.configModel?.footer?.pdf
                }
                else -> {
                    sdkManager?.configModel?.footer?.page
                }
            }
        }
        else {
            sdkManager?.configModel?.footer?.bookmarkArticle
        }
        updateStates(result)
        return result
    }

    override fun setupHeader() {
        super.setupHeader()
        try {
            // The delegate reaches the header bar only when it is a TemplateNavigationBar; other
            // bar types never call back into this fragment.
            if(mHeaderNavBar is TemplateNavigationBar) {
                (mHeaderNavBar as TemplateNavigationBar).setDelegate(mContentDelegate)
            }
            val padding = mSdkConfig?.header?.padding
            if(padding != null) {
                val itemsContainer = mHeaderNavBar?.itemsContainer
                if (itemsContainer != null) {
                    // Each padding side is optional: a null side keeps the container's current
                    // padding, so a config of only top 8 changes just the top.
                    itemsContainer.setPadding(
                        padding.left ?: itemsContainer.paddingLeft,
                        padding.top ?: itemsContainer.paddingTop,
                        padding.right ?: itemsContainer.paddingRight,
                        padding.bottom ?: itemsContainer.paddingBottom
                    )
                }
            }
            // The bottom keyline gets the configured rgb colour and a density-scaled height, for
            // example 1 at scale 3.0 gives 3 px. The height is written into the existing layout
            // params object.
            val keyline = mSdkConfig?.header?.keylineBottom
            if(keyline != null) {
                mHeaderNavBar?.keyline?.setBackgroundColor(ColourUtils.convertRgbToColour(keyline.backgroundColor))
                val params = mHeaderNavBar?.keyline?.layoutParams
                if (keyline.height != null) {
                    val effectiveHeight: Int = ((SdkManagerInstance.getInstance()
                        ?.screenDensityScale ?: 1.0f) * (keyline.height ?: 0)).roundToInt()
                    params?.height = effectiveHeight
                    // Returning early is harmless here because showing the keyline is the last
                    // step; anything added after this block would be skipped whenever the keyline
                    // is already visible.
                    if(mHeaderNavBar?.keyline?.visibility == View.VISIBLE) {
                        return
                    }
                    mHeaderNavBar?.keyline?.post {
                        mHeaderNavBar?.keyline?.visibility = View.VISIBLE
                    }
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun setupFooter() {
        super.setupFooter()
        try {
            if(mFooterNavBar is TemplateNavigationBar) {
                (mFooterNavBar as TemplateNavigationBar).setDelegate(mContentDelegate)
                (mFooterNavBar as TemplateNavigationBar).setLeftItemPadding(mSdkConfig?.footer?.leftItemPadding)
                (mFooterNavBar as TemplateNavigationBar).setRightItemPadding(mSdkConfig?.footer?.rightItemPadding)
            }
            val padding = mSdkConfig?.footer?.padding
            if(padding != null) {
                val itemsContainer = mFooterNavBar?.itemsContainer
                if (itemsContainer != null) {
                    itemsContainer.setPadding(
                        padding.left ?: itemsContainer.paddingLeft,
                        padding.top ?: itemsContainer.paddingTop,
                        padding.right ?: itemsContainer.paddingRight,
                        padding.bottom ?: itemsContainer.paddingBottom
                    )
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Empties both bars and forgets the last configs so the next page load builds toolbars from
     * scratch; shouldLoadEdition calls this before loading a different edition.
     */
    protected open fun resetToolbars() {
        try {
            mHeaderNavBar?.removeAllItems()
            mPreviousHeaderConfig = null
            mFooterNavBar?.removeAllItems()
            mPreviousFooterConfig = null
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Handles the actions this fragment cares about and then always returns
     * super.handleAction(action), so the superclass sees every action, including ones handled here
     * and ones that threw.
     */
    override fun handleAction(action: Action?) : Boolean {
        try {
            when(action?.name) {
                Action.ActionName.LOGIN_SUCCESS, Action.ActionName.LOGIN_FAILED -> {
                    dismissWorking()
                }
                Action.ActionName.ACCESS_CHECK_USER_FAILED -> {
                    // A failed access check first removes the working popover, then shows the
                    // access-expired popover with its default text.
                    dismissWorking()
                    showAccessExpired()
                }
                // Account deletion and registration only push a single register-account state,
                // DEFAULT or ACTIVE, through the same parallel-list format as the login listener.
                Action.ActionName.ACCOUNT_DELETED -> {
                    val registerAccountAction = PSConfigAction()
                    registerAccountAction.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    val state = PSConfigItemState.ITEM_STATE.DEFAULT
                    val registerAccountActionObject = Action(registerAccountAction)
                    val actions = ArrayList<Action>()
                    val states = ArrayList<PSConfigItemState.ITEM_STATE>()
                    actions.add(registerAccountActionObject)
                    states.add(state)
                    onStateChanged(actions, states)
                }
                Action.ActionName.ACCOUNT_REGISTERED -> {
                    val registerAccountAction = PSConfigAction()
                    registerAccountAction.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    val state = PSConfigItemState.ITEM_STATE.ACTIVE
                    val registerAccountActionObject = Action(registerAccountAction)
                    val actions = ArrayList<Action>()
                    val states = ArrayList<PSConfigItemState.ITEM_STATE>()
                    actions.add(registerAccountActionObject)
                    states.add(state)
                    onStateChanged(actions, states)
                }
                Action.ActionName.SHARE_PAGE -> {
                    // Sharing goes to whichever reader is showing: the bookmark reader while
                    // bookmarks are visible, otherwise the template reader. Other reader types
                    // ignore the action.
                    if(!isBookmarksVisible) {
                        val templateReader = if((mReaderFragment is TemplateReader)) mReaderFragment as TemplateReader else null
                        if(templateReader != null) {
                            templateReader.sharePageAction(action)
                        }
                    }
                    else if(mBookmarkReader != null) {
                        mBookmarkReader?.sharePageAction(action)
                    }
                }
                Action.ActionName.OPEN_BOOKMARK -> {
                    // A PAGE_GUID that is missing, not a String or empty does nothing. Otherwise
                    // it opens the bookmark view at that page, or moves within it if it is already
                    // open.
                    val pageId = if(action.params != null) {
                        action.params[Action.ActionParam.PAGE_GUID]
                    }
                    else {
                        null
                    }
                    if(pageId is String && !pageId.isNullOrEmpty()) {
                        if(!isBookmarksVisible) {
                            showBookmarks(pageId)
                        }
                        else {
                            mBookmarkReader?.goToPage(pageId)
                        }
                    }
                }
                Action.ActionName.REMOVE_BOOKMARK -> {
                    // Removal only happens in the bookmark view; currentPage then resolves to the
                    // bookmark reader's page through the getCurrentPage override.
                    if(isBookmarksVisible) {
                        val bookmarkManager = SdkManagerInstance.getInstance()?.readerManager?.bookmarkManager
                        bookmarkManager?.removeBookmark(currentPage, mReaderFragment.pageCollection, true, null)
                    }
                }
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    if (action.params != null && action.params.containsKey(CUSTOM_VIEW)) {
                        val customName = action.params[CUSTOM_VIEW]
                        if(customName is String && !customName.isNullOrEmpty()) {
                            // Editions and MyContent act as toggles: they open their browser when
                            // no page browser is visible and close it by back press otherwise.
                            when(customName) {
                                "Editions" -> {
                                    if(!isPageBrowserVisible) {
                                        showEditionsBrowser(customName)
                                    }
                                    else {
                                        onBackPressed()
                                    }
                                }
                                "MyContent" -> {
                                    if(!isPageBrowserVisible) {
                                        showMyContentBrowser(customName)
                                    }
                                    else {
                                        onBackPressed()
                                    }
                                }
                                "Settings" -> {
                                    showSettings(customName)
                                }
                                "DismissBookmarks", "DismissSettings" -> {
                                    onBackPressed()
                                }
                                "clickedImage" -> {
                                    // An image click opens a popover only when it carries a PAGE;
                                    // its CUSTOM_VIEW "clickedImage" matches no named popover, so
                                    // it ends up as article media, which needs VALUE as an Int.
                                    if(action.params[Action.ActionParam.PAGE] != null) {
                                        showStandaloneFragment(action.params)
                                    }
                                }
                                "webview", "custom" -> {
                                    // Links need a connection; offline, an error popover is shown
                                    // instead. A URI that is not a String is ignored silently, and
                                    // a non-String VALUE is passed on as a null item name.
                                    if(NetworkUtils.isConnected(context)) {
                                        if(action.params[Action.ActionParam.URI] is String) {
                                            val itemName = if(action.params[Action.ActionParam.VALUE] is String) action.params[Action.ActionParam.VALUE] as String else null
                                            openUrl(itemName, action.params[Action.ActionParam.URI] as String)
                                        }
                                    }
                                    else {
                                        showErrorMessage(getString(R.string.error_openingLink_titleOffline), getString(R.string.error_openingLink_offline))
                                    }
                                }
                                "editionUpdate", "oldContent" -> {
                                    showStandaloneFragment(action.params)
                                }
                                "helper" -> {
                                    showHelperScreensFragment(customName)
                                }
                                "ToggleEditionsVisibility" -> {
                                    // The holder carries parallel action and state lists; params
                                    // without an Int VISIBILITY give null, and nothing is pushed.
                                    val states = handleEditionsBrowserVisibilityChange(action, action.params)
                                    if (states != null) {
                                        onStateChanged(states.mActions, states.mStates)
                                    }
                                }
                            }
                        }
                    }
                }
                Action.ActionName.CLOSE_VIEW -> {
                    if (action.params != null) {
                        // With CUSTOM_VIEW, only "accessExpired" closes anything; other names are
                        // ignored. Without CUSTOM_VIEW the top view is closed by back press; with
                        // null params nothing happens.
                        if (action.params.containsKey(CUSTOM_VIEW)) {
                            val customName = action.params.get(CUSTOM_VIEW)
                            if (customName is String && !customName.isNullOrEmpty()) {
                                if (customName == "accessExpired") {
                                    dismissAccessExpired()
                                }
                            }
                        } else {
                            onBackPressed()
                        }
                    }
                }
                Action.ActionName.BLOCK_READER_TOUCH -> {
                    if (action.params != null) {
                        if (action.params.containsKey(Action.ActionParam.FLAG)) {
                            val flag = action.params.get(Action.ActionParam.FLAG)
                            if (flag is Boolean) {
                                // Only a Boolean FLAG counts: true shows the touch blocker, false
                                // hides it, and any other type leaves it unchanged.
                                toggleTouchBlocker(if (!flag) View.GONE else View.VISIBLE)
                            }
                        }
                    }
                }
                Action.ActionName.UPDATE_SETTING -> {
                    if (action.params != null) {
                        // A FLAG equal to "debug" rebuilds the menu; the action is otherwise left
                        // to the superclass.
                        if (action.params.containsKey(Action.ActionParam.FLAG) && action.params.get(FLAG) == "debug") {
                            setupMenu()
                        }
                    }
                }
                Action.ActionName.CUSTOM_ACTION -> {
                    val customActionName = (if (action.params != null && action.params.containsKey(Action.ActionParam.CUSTOM_ACTION_NAME)) action.params[Action.ActionParam.CUSTOM_ACTION_NAME] as? String else null)
                    // deleteAllData asks for confirmation in a dialog that cannot be dismissed by
                    // tapping outside. OK shows the working popover and starts the SDK's full
                    // delete; both completion and failure remove the popover. No dialog appears
                    // when the fragment has no context.
                    if(customActionName == "deleteAllData") {
                        context?.let { nonNullContext ->
                            AlertDialog.Builder(nonNullContext)
                                .setTitle(R.string.dataManagement_deleteAll_title)
                                .setMessage(R.string.dataManagement_deleteAll_desc)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    try {
                                        showWorking(getString(R.string.dataManagement_deleting))
                                        val activity = activity
                                        if (activity != null) {
                                            SdkManagerInstance.getInstance()?.deleteEverything(activity as AppCompatActivity, object : Listeners.CompleteFailedListener {
                                                override fun complete() {
                                                    dismissWorking()
                                                }

                                                override fun failed() {
                                                    dismissWorking()
                                                }
                                            })
                                        }
                                    }
                                    catch (ex: Throwable) {
                                        ReaderManager.reportError(ContentException(EXCEPTION, this@EditionsWithToolbarFragment.javaClass.simpleName, ex))
                                    }
                                }
                                .setNegativeButton(android.R.string.cancel, null)
                                .create()
                        }?.show()
                    }
                    else if (customActionName == "bookmarksDismissed") {
                        // Re-enables the action observer for the template reader after the
                        // bookmark view closes, undoing the disableObserver call in showBookmarks;
                        // a non-template reader passes null.
                        SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver(if(mReaderFragment is TemplateReader) (this@EditionsWithToolbarFragment.mReaderFragment as TemplateReader) else null)
                    }
                }
                else -> {
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
        return super.handleAction(action)
    }

    /**
     * Checks run in order: one specific item name asks for registration when the user is not
     * registered; then items listed in itemsRequiringLogin (matched ignoring case) need a login or
     * a subscription; only then is the URI opened. The login message replaces {ITEM} with the item
     * name or "this option".
     */
    protected open fun openUrl(itemName: String?, uri: String?) {
        try {
            val requiresLogin = resources.getStringArray(R.array.itemsRequiringLogin).any { it.equals(itemName, ignoreCase = true) }
            val isLoggedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn ?: false
            val hasSubscription = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription() ?: false
            val isRegistered = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isRegistered ?: false
            if(itemName == "Times+" && !isRegistered) {
                val action = Action(Action.ActionName.REGISTER_ACCOUNT, javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
            else if(requiresLogin && !isLoggedIn && !hasSubscription) {
                showErrorMessage(getString(R.string.error_actionRequires_titleLogin), getString(R.string.error_actionRequires_login).replace("{ITEM}", itemName ?: "this option"))
            }
            else {
                val args = Bundle()
                args.putString("url", uri)
                args.putBoolean("add_back_btn", true)
                args.putBoolean("arg_doubletap", false)
                // The suffix test is case-sensitive: ".../report.pdf" opens in PdfFragment, while
                // ".../report.PDF" or a null URI opens in WebViewFragment with cookies turned on.
                val classObject = if (uri != null && uri.endsWith(".pdf")) {
                    PdfFragment::class
                } else {
                    args.putBoolean("arg_enableCookies", true)
                    WebViewFragment::class
                }

                val qualifiedName: String? = classObject.qualifiedName
                if(qualifiedName != null) {
                    activity?.let {
                        loadFragmentHolder(it, qualifiedName, "", args)
                    }

                    // Crashlytics is only logged to when a Firebase app has been initialised in
                    // this process, since FirebaseCrashlytics.getInstance needs one.
                    val firebaseApp = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
                    if (!firebaseApp.isEmpty()) {
                        FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.openUrl: $uri, in $qualifiedName")
                    }
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * While bookmarks are shown and the bookmark reader has a page, that page is reported as
     * current, so REMOVE_BOOKMARK and toolbar state act on it; otherwise the main reader's page is
     * used.
     */
    override fun getCurrentPage(): BaseReaderPage? {
        if(isBookmarksVisible) {
            val currentPage = mBookmarkReader?.currentPage
            if (currentPage != null) {
                return currentPage as BaseReaderPage
            }
        }
        return super.getCurrentPage()
    }

    /**
     * Builds payment keys from the current edition: EDITION_GUID always when an edition is open,
     * and PUBLICATION_GUID only when its publication id is non-null. With no edition the map is
     * empty; null comes back only after an exception.
     */
    protected open val paymentParams: HashMap<String, String>?
        get() {
            try {
                val params: HashMap<String, String> = HashMap<String, String>()
                val edition = mCurrentEdition
                if (edition != null) {
                    params["EDITION_GUID"] = edition.editionGuid
                    val publication = edition.publicationId
                    if (publication != null) {
                        params["PUBLICATION_GUID"] = publication
                    }
                }
                return params
            }
            catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
            }
            return null
        }

    /**
     * Show the popover
     * @param isUpdate Is the content an "update".
     */
    protected open fun showCurrentPageAsStandalone(isUpdate: Boolean) {
        // Broadcasts an OPEN_CUSTOM_VIEW "oldContent" action for the current page and edition
        // through the action manager instead of opening the popover directly; when this fragment
        // receives it, handleAction opens it through showStandaloneFragment. FLAG carries whether
        // the content is an update.
        try {
            val action = Action()
            action.setName(Action.ActionName.OPEN_CUSTOM_VIEW)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "oldContent")
            action.addParam(Action.ActionParam.PAGE_GUID, mReaderFragment?.currentPage?.id)
            action.addParam(
                Action.ActionParam.EDITION_GUID, if ((mReaderFragment?.pageCollection != null)) mReaderFragment?.pageCollection?.editionGuid else null
            )
            action.addParam(Action.ActionParam.FLAG, isUpdate)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Trigger a download of the current edition
     */
    protected open fun downloadEdition() {
        try {
            // Only applies with published editions: the current edition's guid is looked up and
            // the first match loaded. An empty match list makes get(0) throw, which the catch
            // reports, so nothing loads.
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                val publishedEdition = SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(editionGuid = mReaderFragment.pageCollection.editionGuid)?.flattenedList?.get(0)
                loadEdition(publishedEdition, null)
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showSettings(customViewName: String) {
        try {
            // Settings live in the locked drawer; the view-shown notice goes out before the drawer
            // opens.
            notifyViewShown(customViewName)
            mMenuDrawer.openDrawer()
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showBookmarks(id: String) {
        try {
            // An empty id does nothing. Otherwise any page browser is closed first, the bookmark
            // flag is set, and the reader's action observer is switched off while the bookmark
            // reader runs on top; "bookmarksDismissed" switches it back on.
            if (!TextUtils.isEmpty(id)) {
                if(isPageBrowserVisible) {
                    onBackPressed()
                }
                isBookmarksVisible = true
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.disableObserver(if(mReaderFragment is TemplateReader) (this@EditionsWithToolbarFragment.mReaderFragment as TemplateReader) else null)
                notifyViewShown("OPEN_BOOKMARK")
                // Each call gets a new BookmarkReader from the open getter and replaces
                // mBookmarkReader, passing the starting page id as "currentpageid".
                mBookmarkReader = bookmarkReader
                if (mBookmarkReader != null) {
                    mBookmarkReader?.mDelegate = mContentDelegate
                    val args = Bundle()
                    args.putString("currentpageid", id)
                    mBookmarkReader?.arguments = args
                    // Placed on the back stack as "BookmarkReader" so a back press pops it;
                    // onBackPressed clears isBookmarksVisible in the same step.
                    childFragmentManager.beginTransaction()
                        .replace(R.id.reader_fragment_inlayTarget, mBookmarkReader as Fragment)
                        .addToBackStack("BookmarkReader").commit()
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open val bookmarkReader: BookmarkReader
        get() {
            return BookmarkReader()
        }

    /**
     * Title goes in VALUE and description in POPUPS. showStandaloneFragment only copies the
     * description when VALUE is present, so a description without a title is dropped.
     */
    protected open fun showAccessExpired(title: String? = null, description: String? = null) {
        try {
            val params = HashMap<ActionParam, Any>()
            params[CUSTOM_VIEW] = "accessExpired"
            if (title != null) {
                params[Action.ActionParam.VALUE] = title
            }
            if (description != null) {
                params[POPUPS] = description
            }
            showStandaloneFragment(params)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Hides the touch blocker and re-enables touch dismissal before removing the popover, so the
     * reader is usable again even when no popover was tracked.
     */
    protected open fun dismissAccessExpired() {
        try {
            toggleTouchBlocker(View.GONE)
            mDisableTouchToDismissBlock = false
            if (mAccessExpiredFragment != null) {
                childFragmentManager.beginTransaction().remove(mAccessExpiredFragment as Fragment).commit()
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showWorking(message: String? = null) {
        try {
            val params = HashMap<ActionParam, Any>()
            params[CUSTOM_VIEW] = "workingDialog"
            // A null message falls back to the generic please-wait string.
            params[Action.ActionParam.VALUE] = message
                ?: getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showErrorMessage(title: String? = null, message: String? = null) {
        try
        {
            val params = HashMap<ActionParam, Any>()
            params[CUSTOM_VIEW] = "errorMessage"
            // Both title and body fall back to the same please-wait string when null.
            params[Action.ActionParam.VALUE] = title
                ?: getString(R.string.working_pleaseWait)
            params[Action.ActionParam.EXCEPTION] = message
                ?: getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)
            val firebaseApp = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
            if (!firebaseApp.isEmpty()) {
                FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.showErrorMessage: $message")
            }
        }
        catch(ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Also used as the close path of the error popover and by the login, registration, delete and
     * update callbacks. It removes whichever fragment mWorkingFragment holds.
     */
    internal open fun dismissWorking() {
        try {
            toggleTouchBlocker(View.GONE)
            mDisableTouchToDismissBlock = false
            if (mWorkingFragment != null) {
                childFragmentManager.beginTransaction().remove(mWorkingFragment as Fragment).commit()
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showStandaloneFragment(params: HashMap<ActionParam, Any>) {
        try
        {
            // Any open menu drawer is closed first, so the popover is not hidden behind it.
            if (mMenuDrawer?.isDrawerOpen == true) {
                mMenuDrawer?.closeDrawer()
            }
            // The edition id comes from a String EDITION_GUID or, when that is empty, from a
            // TemplateEdition under EDITION. The page id comes from a String PAGE_GUID or from
            // PAGE, which may be a PageGroup (its page is used) or a TemplatePage.
            var editionId = if ((params.get(Action.ActionParam.EDITION_GUID)) is String) params.get(Action.ActionParam.EDITION_GUID) as String else null
            if (TextUtils.isEmpty(editionId)) {
                editionId = (params.get(Action.ActionParam.EDITION) as? TemplateEdition)?.id
            }
            var pageId = if ((params.get(Action.ActionParam.PAGE_GUID)) is String) params.get(Action.ActionParam.PAGE_GUID) as String else null
            if (TextUtils.isEmpty(pageId)) {
                val page = params.get(Action.ActionParam.PAGE)
                pageId = if (page is PageGroup) {
                    (page.page as TemplatePage).id
                } else {
                    (page as TemplatePage?)?.id
                }
            }
            var cf: BaseFragment? = null
            val args = Bundle()
            var loaded = false
            // CUSTOM_VIEW must be present as a String; a missing key makes the cast throw, which
            // the catch reports, and nothing is shown.
            when (params.get(Action.ActionParam.CUSTOM_VIEW) as String) {
                "webview" -> {
                    cf = WebViewFragment()
                    args.putString("url", params[Action.ActionParam.URI] as String)
                    notifyViewShown(params.get(Action.ActionParam.CUSTOM_VIEW) as String)
                    loaded = true
                }
                "errorMessage" -> {
                    // Modal popovers show the touch blocker and turn off touch dismissal so a
                    // stray tap or back press cannot close them; their own close paths undo both.
                    toggleTouchBlocker(View.VISIBLE)
                    mDisableTouchToDismissBlock = true
                    val fragment = FragmentErrorMessage()
                    cf = fragment
                    fragment.mListener = object :
                            IDismissListener {
                            override fun dismiss() {
                                dismissWorking()
                            }
                        }
                    mWorkingFragment = cf as FragmentWorking?
                    if (params.containsKey(Action.ActionParam.VALUE)) {
                        args.putString("arg_content", if ((params.get(Action.ActionParam.VALUE)) is String) params.get(Action.ActionParam.VALUE) as String else null)
                    }
                    if (params.containsKey(Action.ActionParam.EXCEPTION)) {
                        args.putString("arg_error", if ((params.get(Action.ActionParam.EXCEPTION)) is String) params.get(Action.ActionParam.EXCEPTION) as String else null)
                    }
                    loaded = true
                }
                "workingDialog" -> {
                    // The working popover's text comes from VALUE; a non-String VALUE stores a
                    // null argument.
                    toggleTouchBlocker(View.VISIBLE)
                    mDisableTouchToDismissBlock = true
                    val fragment = FragmentWorking()
                    cf = fragment
                    mWorkingFragment = fragment
                    if (params.containsKey(Action.ActionParam.VALUE)) {
                        args.putString("arg_content", if (params.get(Action.ActionParam.VALUE) is String) params.get(Action.ActionParam.VALUE) as String else null)
                    }
                    loaded = true
                }
                "editionUpdate" -> {
                    toggleTouchBlocker(View.VISIBLE)
                    mDisableTouchToDismissBlock = true
                    val fragment = FragmentEditionUpdated()
                    cf = fragment
                    // The edition id is passed only when non-empty. FLAG marks whether the popover
                    // describes an update; a missing FLAG means false, while a non-Boolean FLAG
                    // throws and the popover is not shown.
                    if (editionId != null && editionId.length > 0) {
                        args.putString("arg_edition_id", editionId)
                    }
                    fragment.mListener = object : IEditionUpdatedListener {
                        // Popover buttons call back into this fragment: download the edition,
                        // close by back press with touch dismissal re-enabled, reopen the current
                        // page as old content, or force a refresh of the given edition.
                        override fun downloadNewEdition() {
                            downloadEdition()
                        }

                        override fun closeDialog() {
                            mDisableTouchToDismissBlock = false
                            onBackPressed()
                        }

                        override fun openCurrentPageAsStandalone(isUpdate: Boolean) {
                            showCurrentPageAsStandalone(isUpdate)
                        }

                        override fun forceUpdateContent(editionGuid: String?) {
                            forceUpdateEdition(editionGuid)
                        }
                    }
                    fragment.isUpdate = (if (params.containsKey(Action.ActionParam.FLAG)) params.get(Action.ActionParam.FLAG) as Boolean else false)
                    loaded = true
                }
                "accessExpired" -> {
                    toggleTouchBlocker(View.VISIBLE)
                    mDisableTouchToDismissBlock = true
                    val fragment = FragmentAccessExpired()
                    cf = fragment
                    mAccessExpiredFragment = fragment
                    if (params.containsKey(Action.ActionParam.VALUE)) {
                        args.putString("arg_content", if ((params.get(Action.ActionParam.VALUE)) is String) params.get(Action.ActionParam.VALUE) as String else null)
                        args.putString("arg_popup", if ((params.get(Action.ActionParam.POPUPS)) is String) params.get(Action.ActionParam.POPUPS) as String else null)
                    }
                    loaded = true
                }
                "oldContent" -> {
                    // FLAG here is read defensively: a non-Boolean value means not an update.
                    // Touch dismissal is turned off but the touch blocker is not shown for this
                    // popover.
                    val isUpdate = (if ((params.get(Action.ActionParam.FLAG)) is Boolean) params.get(Action.ActionParam.FLAG) as Boolean else false)
                    mDisableTouchToDismissBlock = true
                    val fragment = FragmentOldArticle()
                    fragment.mDelegate = mContentDelegate
                    cf = fragment
                    mOldArticleContent = fragment
                    fragment.mListener =
                        object :
                            IOldContentListener {
                            // Closing broadcasts BLOCK_READER_TOUCH false, clears the tracking
                            // fields, backs out of the popover and then refreshes the edition:
                            // with the given guid for an update, or with null otherwise, which in
                            // forceUpdateEdition means the first published edition.
                            override fun closeDialog(editionGuid: String?) {
                                try {
                                    val action = Action(Action.ActionName.BLOCK_READER_TOUCH, javaClass.simpleName)
                                    action.addParam(Action.ActionParam.FLAG, false)
                                    mDisableTouchToDismissBlock = false
                                    mOldArticleContent = null
                                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                                    onBackPressed()
                                    forceUpdateEdition(if (!isUpdate) null else editionGuid)
                                }
                                catch (ex: Throwable) {
                                    ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                                }
                            }
                        }
                    if (editionId != null && editionId.length > 0) {
                        args.putString("arg_edition_id", editionId)
                    }
                    if (pageId != null && pageId.length > 0) {
                        args.putString("arg_pageId", pageId)
                    }
                    notifyViewShown(params.get(Action.ActionParam.CUSTOM_VIEW) as String)
                    loaded = true
                }
            }
            // Any custom view not matched above is treated as article media. That requires
            // VALUE as an Int; otherwise a cast throws, the catch reports it, and nothing is shown.
            if (!loaded) {
                isArticleMediaVisible = true
                cf = articleMediaFragment
                args.putString("currentpageid", pageId)
                args.putInt("currentpageindex", (params.get(Action.ActionParam.VALUE) as Int))
            }
            // Every shown popover replaces whatever is in popoverContainer and is pushed to the
            // back stack under its class's simple name, so a back press removes it.
            if (cf != null) {
                cf.arguments = args
                childFragmentManager.beginTransaction().replace(R.id.popoverContainer, cf)
                    .addToBackStack(cf.javaClass.simpleName).commit()
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open val articleMediaFragment: BaseFragment
        get() {
            return FragmentArticleMedia()
        }

    /**
     * Deletes and reloads one published edition. An empty guid looks editions up through
     * getPublishedEditions with that same guid and takes the first, while a non-empty guid uses
     * findPublishedEdition. No match reports INVALID_EDITION. Only a PSContentManager is handled,
     * and nothing happens when published editions are not in use.
     */
    protected open fun forceUpdateEdition(editionGuid: String?) {
        try {
            val instance = SdkManagerInstance.getInstance()
            if (instance != null && instance.isUsingPublishedEditions()) {
                val edition: PublishedEdition? = if (TextUtils.isEmpty(editionGuid)) instance.publishedEditionsManager?.getPublishedEditions(editionGuid = editionGuid)?.flattenedList?.firstOrNull() else instance.publishedEditionsManager?.findPublishedEdition(editionGuid ?: "")
                if(edition != null) {
                    val contentManager = instance.readerManager?.contentManager
                    if (contentManager is PSContentManager) {
                        // The reader is emptied and the working popover shown before the delete
                        // starts, so the old pages are not visible while deletion runs.
                        mReaderFragment.resetContents()
                        showWorking()
                        val options = ContentOptions()
                        options.pageType = "template"
                        options.downloaded = true
                        contentManager.deleteEditionsByGuid(listOf(edition.id), object :
                            IContentManager.IContentListListener<List<PageCollection>> {
                            // A failed delete only logs the stack trace and removes the working
                            // popover; the reader stays empty.
                            override fun failed(ex: ContentException?) {
                                ex?.printStackTrace()
                                dismissWorking()
                            }

                            override fun deliverContent(content: List<PageCollection>?) {
                                try
                                {
                                    dismissWorking()
                                    // After deletion the edition is reloaded from page 0 with
                                    // forceLoad, so shouldLoadEdition does not treat it as already
                                    // open and skip the load.
                                    shouldLoadEdition(edition, pnum = 0, forceLoad = true)
                                }
                                catch(ex: Throwable) {
                                    ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                                }
                            }
                        }, options)
                    }
                }
                else {
                    ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_EDITION, this@EditionsWithToolbarFragment.javaClass.simpleName))
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showHelperScreensFragment(customViewName: String) {
        try
        {
            val helperScreens = SdkManagerInstance.getInstance()?.configModel?.app?.helperScreens
            // Nothing happens unless the app config lists at least one helper screen; then the
            // drawer is closed and the helper pager is pushed onto popoverContainer's back stack.
            if (helperScreens != null && helperScreens.isNotEmpty()) {
                if (mMenuDrawer?.isDrawerOpen == true) {
                    mMenuDrawer?.closeDrawer()
                }
                notifyViewShown(customViewName)
                val fragment: BaseFragment = FragmentHelperScreens()
                childFragmentManager.beginTransaction()
                    .replace(R.id.popoverContainer, fragment).addToBackStack("FragmentHelperScreens")
                    .commit()
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun showMyContentBrowser(customViewName: String) {
        try
        {
            // A new content browser from the open getter, bound to the current edition and styled
            // with the bookmark-browser styling; its titles, dividers, skip buttons, margins,
            // decoration and headline resizing are all turned off.
            val myContentBrowser: MyContentBrowserFragment = myContentBrowserFragment
            myContentBrowser.setPageCollection(mCurrentEdition)
            myContentBrowser.showDividers = false
            myContentBrowser.setShowTopTitle(false)
            myContentBrowser.setEnableSkipBtns(false)
            myContentBrowser.setApplyTopMargin(false)
            myContentBrowser.setApplyItemDecoration(false)
            myContentBrowser.setApplyHeadlineResize(false)
            myContentBrowser.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.bookmarkBrowser)
            notifyViewShown(customViewName)
            toggleCustomView(myContentBrowser)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open val myContentBrowserFragment: MyContentBrowserFragment
        get() {
            return MyContentBrowserFragment()
        }

    protected open fun showEditionsBrowser(customViewName: String) {
        try {
            // The list arrives through a callback; online it comes from a download, so only the
            // view-shown notice and the fragment swap are posted to the UI thread.
            getEditionsForBrowser { list ->
                val args = Bundle()
                args.putBoolean("arg_manual_load", true)
                val editionBrowser = editionBrowserFragment
                editionBrowser.showDividers = false
                editionBrowser.setShowClose(shouldShowCloseOnEditionsBrowser)
                editionBrowser.setShowTopTitle(false)
                editionBrowser.setShowTabStrip(false)
                editionBrowser.setEnableSkipBtns(false)
                editionBrowser.setApplyTopMargin(false)
                editionBrowser.setApplyItemDecoration(false)
                editionBrowser.setPageCollection(mCurrentEdition)
                editionBrowser.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser)
                editionBrowser.setApplyHeadlineResize(false)
                editionBrowser.setPages(list)
                val page = mReaderFragment?.currentPage as? TemplatePage
                if (page != null) {
                    // Preselect the edition and pullout that are currently open
                    val index = editionBrowser.pages.indexOfFirst { it.id == page.editionGuid }
                    if (index != -1) {
                        args.putInt("arg_pagenum", index)
                        val edition = editionBrowser.pages[index] as? PublishedEdition
                        if (edition != null) {
                            val pullout = edition.pullouts?.firstOrNull { it?.name == page.section }
                            if (pullout != null) {
                                args.putString("arg_parent_page", pullout.name)
                            }
                        }
                    }
                }
                editionBrowser.arguments = args
                // Picking an edition or pullout in the browser goes through loadEdition, which
                // closes the browser before loading.
                editionBrowser.setClickHandler(object : EditionsBrowserFragment.EditionBrowserClickHandler {
                    override fun clickedEdition(edition: IBrowsable?, pullout: TemplatePullout?) {
                        loadEdition(edition, pullout)
                    }
                })
                // The VISIBLE toggle is broadcast so the toolbar's Editions item can become ACTIVE
                // through handleAction and handleEditionsBrowserVisibilityChange.
                val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
                action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                PSThreadManager.getInstance().submitOnUiThread {
                    notifyViewShown(customViewName)
                    toggleCustomView(editionBrowser)
                }
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Builds toolbar states for a change in edition-browser visibility. VISIBLE marks the Editions
     * item ACTIVE. Any other Int marks it DEFAULT and first recomputes page-changed states for the
     * current page, so items such as bookmark and download reflect that page again. Returns null
     * when params are null, empty or lack an Int VISIBILITY.
     */
    fun handleEditionsBrowserVisibilityChange(action: Action?, params: HashMap<ActionParam, Any>?) : ActionStateHolder? {
        try
        {
            if (params != null && params.size > 0) {
                val visibility = params[Action.ActionParam.VISIBILITY]
                if (visibility is Int) {
                    var actions: ArrayList<Action> = ArrayList<Action>()
                    var states: ArrayList<PSConfigItemState.ITEM_STATE> = ArrayList<PSConfigItemState.ITEM_STATE>()
                    val state: PSConfigItemState.ITEM_STATE
                    if (visibility == View.VISIBLE) {
                        state = PSConfigItemState.ITEM_STATE.ACTIVE
                    } else {
                        state = PSConfigItemState.ITEM_STATE.DEFAULT
                        if ((mReaderFragment != null)) {
                            // A PAGE_CHANGED action seeded from the incoming params plus the
                            // current page number and bookmark flag lets createPageChangedActions
                            // produce the usual per-page states.
                            val transformedAction = Action(Action.ActionName.PAGE_CHANGED, TAG)
                            transformedAction.setParams(action?.params)
                            transformedAction.addParam(Action.ActionParam.PAGE_NUM, currentPage?.pageNum)
                            val isBookmarked: Boolean = currentPage?.isBookmarked ?: false
                            transformedAction.addParam(Action.ActionParam.IS_BOOKMARKED, isBookmarked)
                            var isBookmarkedState = PSConfigItemState.ITEM_STATE.DEFAULT
                            if (isBookmarked) {
                                isBookmarkedState = PSConfigItemState.ITEM_STATE.ACTIVE
                            }
                            // The bookmark and download state params are added to the incoming
                            // action's params.
                            action?.addParam(Action.ActionParam.IS_BOOKMARKED_STATE, isBookmarkedState)
                            val isDownloaded = currentPage?.isDownloaded ?: false
                            var isDownloadedState = PSConfigItemState.ITEM_STATE.DEFAULT
                            if (isDownloaded) {
                                isDownloadedState = PSConfigItemState.ITEM_STATE.ACTIVE
                            }
                            action?.addParam(Action.ActionParam.IS_DOWNLOADED, isDownloaded)
                            action?.addParam(Action.ActionParam.IS_DOWNLOADED_STATE, isDownloadedState)
                            val holder = createPageChangedActions(transformedAction, transformedAction.params)
                            if (holder != null) {
                                actions = holder.mActions
                                states = holder.mStates
                            }
                        }
                    }
                    // The Editions state is always appended last, after any page-changed states.
                    val customAction = Action(Action.ActionName.OPEN_CUSTOM_VIEW, action?.origin)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(customAction)
                    customAction.addParam(Action.ActionParam.CUSTOM_VIEW, "Editions")
                    actions.add(customAction)
                    states.add(state)
                    val holder = ActionStateHolder()
                    holder.mActions = actions
                    holder.mStates = states
                    return holder
                }
            }
        }
        catch (ex: Throwable) {
            onContentException(ContentException(EXCEPTION, TAG, ex))
        }
        return null
    }

    /**
     * A null edition does nothing. Otherwise the toolbars are hidden, any open page browser is
     * told it is hidden and closed by back press, and the actual load runs 333 ms later on the
     * header bar's queue.
     */
    internal open fun loadEdition(edition: IBrowsable?, pullout: TemplatePullout?, forceLoad: Boolean = false) {
        if (edition != null) {
            try {
                loadToolbars()
                if (isPageBrowserVisible) {
                    val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(Action.ActionParam.VISIBILITY, View.GONE)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                    onBackPressed()
                }
                mHeaderNavBar.postDelayed({
                    shouldLoadEdition(edition, pullout, forceLoad = forceLoad)
                }, 333)
            }
            catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
            }
        }
    }

    /**
     * Broadcasts SHOWN_VIEW with the custom view name and the id of the collection the reader
     * currently holds.
     */
    protected open fun notifyViewShown(customViewName: String) {
        try {
            val action = Action(Action.ActionName.SHOWN_VIEW, javaClass.simpleName)
            action.addParam(Action.ActionParam.EDITION_GUID, mContentDelegate?.getEdition()?.id)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, customViewName)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open val editionBrowserFragment: EditionsBrowserFragment
        get() {
            return EditionsBrowserFragment()
        }

    /**
     * When the requested edition is already open and forceLoad is false, this only moves within
     * it. A pullout jumps to the matching section, pnum > -1 goes to that page, a pending article
     * id goes to that article's page, and otherwise page 1 is shown. Any other case resets
     * toolbars and loads content. Its options take the pullout's section, else a pending section
     * id, else pnum, else a pending article id, in that priority.
     */
    protected open fun shouldLoadEdition(
        edition: IBrowsable?,
        pullout: TemplatePullout? = null,
        pnum: Int = -1,
        forceLoad: Boolean = false,
    ) {
        try {
            // The hard cast assumes a TemplateReader; any other reader throws, the catch reports
            // it, and nothing loads.
            val reader = mReaderFragment as TemplateReader
            val currentEdition: TemplateEdition? = reader.getPageCollection()
            if (currentEdition != null) {
                if (edition?.id == currentEdition.getId() && !forceLoad) {
                    if (pullout != null) {
                        if (currentEdition.getTemplateSections() != null) {
                            val targetPullout: TemplateSection? = currentEdition.getTemplateSections()
                                .firstOrNull { ts ->
                                    ts.getSectionGuid() == pullout.getSectionid()
                                }
                            if (targetPullout != null) {
                                jumpToSection(targetPullout)
                            }
                        }
                        // A pullout request returns here even when no matching section was found,
                        // so it never falls back to a page jump.
                        return
                    }
                    if (edition != null) {
                        if (pnum > -1) {
                            mReaderFragment!!.goToPage(pnum)
                        } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.length > 0) {
                            val page = mReaderFragment.pageGroups.getPageById(mPostLoadArticleId)
                            if (page != null) {
                                mReaderFragment!!.goToPage(page.pageNum)
                            }
                        } else {
                            mReaderFragment!!.goToPage(1)
                        }
                    }
                    return
                }
            }
            resetToolbars()
            // Options are copied from the initial content options so per-load changes to pageNum
            // or pageId do not leak into later loads.
            val options: ContentOptions = ContentOptions(mInitialContentOptions)
            if (pullout != null) {
                reader.mPostLoadPageSectionId = pullout.getSectionid()
            } else if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                reader.mPostLoadPageSectionId = mPostLoadPageSectionId
            } else if (pnum > -1) {
                options.pageNum = pnum
            } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.length > 0) {
                options.pageId = mPostLoadArticleId
            }
            loadContent(edition as ReaderEdition, options, mLoadListener)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun loadContent(edition: ReaderEdition?, options: ContentOptions?, loadListener: ReaderLoadListener?) {
        // After every content load, the first load for a user shows the helper screens. The
        // "shownTutorial" key is checked with contains, so the stored value itself does not
        // matter, and it is written right away.
        super.loadContent(edition, options, loadListener)
        try {
            val prefs: SharedPreferences = ReaderPreferences.getUserPrefs()
            if (!prefs.contains("shownTutorial")) {
                showHelperScreensFragment("helper")
                prefs.edit().putBoolean("shownTutorial", true).apply()
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Finds the first page group containing a pullout page whose section equals the section name
     * and goes to that group's index. With a match in group 3, goToIndex(3) is called; with no
     * match or no page groups, nothing moves.
     */
    protected open fun jumpToSection(section: TemplateSection?) {
        try
        {
            val currentEdition = (mReaderFragment as TemplateReader?)!!.getPageCollection() as TemplateEdition
            val pageGroups: PageGroups? = currentEdition.pageGroups
            var index = -1
            if (pageGroups != null) {
                for ((groupIndex, group) in pageGroups.withIndex()) {
                    var targetPage: BaseReaderPage? = null
                    if (group != null && group.pages != null) {
                        for (page in group.pages) {
                            // Every page is cast to TemplatePage; any other page type throws, the
                            // catch reports it, and no jump happens.
                            val tPage: TemplatePage = page as TemplatePage
                            if (tPage.section == section?.name && tPage.isPullout()) {
                                targetPage = page
                                break
                            }
                        }
                    }
                    if (targetPage != null) {
                        index = groupIndex
                        break
                    }
                }
            }
            if (index != -1) {
                (mReaderFragment as TemplateReader?)!!.goToIndex(index)
            }
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun getEditionsForBrowser(listener: com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<List<IBrowsable>>) {
        try
        {
            // Online, editions for the current publication are downloaded and delivered to the
            // listener through EditionsForBrowserListener. Offline, cached editions are returned
            // at once. A null sdkManager means the listener is never called, so the browser does
            // not open.
            val publicationId = if ((mCurrentEdition != null)) mCurrentEdition!!.getPublicationId() else null
            if (NetworkUtils.isConnected(context)) {
                if (sdkManager != null) {
                    sdkManager!!.downloadListEditions(publicationGuid = publicationId, editionsListener = EditionsForBrowserListener(listener))
                }
            } else {
                if (sdkManager != null) {
                    listener.result(sdkManager!!.getEditions(if ((mCurrentEdition != null)) mCurrentEdition!!.getPublicationId() else null))
                }
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Shows a page browser in pageBrowser_container and marks it visible. An existing fragment
     * there is removed and its back-stack entry popped immediately, so only one browser sits on
     * the stack. The new one fades in, is added to the back stack, and BLOCK_READER_TOUCH true is
     * broadcast with the current edition id.
     */
    protected open fun toggleCustomView(pageBrowser: Fragment) {
        try
        {
            val containerResId = R.id.pageBrowser_container
            isPageBrowserVisible = true
            val fragmentManager: FragmentManager = childFragmentManager
            val previousFragment: Fragment? = fragmentManager.findFragmentById(containerResId)
            val transaction: FragmentTransaction
            if (previousFragment != null) {
                fragmentManager.beginTransaction().remove(previousFragment).commit()
                fragmentManager.popBackStackImmediate()
            }
            transaction = childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out
                )
                .replace(containerResId, pageBrowser)
            transaction.addToBackStack(null).commit()
            val action = Action(Action.ActionName.BLOCK_READER_TOUCH, javaClass.simpleName)
            action.addParam(Action.ActionParam.FLAG, true)
            action.addParam(Action.ActionParam.EDITION_GUID, mContentDelegate?.getEdition()?.id)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun setupHeaderNavBar(
        config: IConfigNavigationBar?, hideWhileUpdating: Boolean,
        usesTabs: Boolean, loadNavBar: Boolean, ignoreEmptyItems: Boolean,
    ) {
        // Records the last ToolbarConfig for each bar before the superclass builds it;
        // resetToolbars clears these.
        if (config is ToolbarConfig) {
            mPreviousHeaderConfig = config
        }
        super.setupHeaderNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    override fun setupFooterNavBar(
        config: IConfigNavigationBar?, hideWhileUpdating: Boolean,
        usesTabs: Boolean, loadNavBar: Boolean, ignoreEmptyItems: Boolean,
    ) {
        if (config is ToolbarConfig) {
            mPreviousFooterConfig = config
        }
        super.setupFooterNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    protected open fun loadToolbars() {
        try
        {
            // Only hides the nav bars; they come back when the next page's header config is
            // applied.
            hideNavBar(true)
        }
        catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * With touch dismissal enabled, back hides the touch blocker and then undoes one layer. A
     * visible privacy manager is dismissed and nothing else happens. In the bookmark view, back
     * closes article media first, then any page browser, and only then leaves bookmarks. Toolbars
     * are refreshed for the current page unless a browser or article media was the layer closed.
     * The superclass then pops the back stack.
     */
    override fun onBackPressed() {
        try {
            if (!mDisableTouchToDismissBlock) {
                var skipRefreshToolbar = false
                // remove custom view and ignore refresh of toolbar
                try {
                    toggleTouchBlocker(View.GONE)
                    if (SdkManagerInstance.getInstance()?.consentManager?.isPrivacyManagerVisible == true) {
                        SdkManagerInstance.getInstance()?.consentManager?.dismiss()
                        return
                    }
                    if(isBookmarksVisible) {
                        if(isArticleMediaVisible) {
                            isArticleMediaVisible = false
                            skipRefreshToolbar = true
                        }
                        else {
                            if(isPageBrowserVisible) {
                                skipRefreshToolbar = true
                            }
                            else {
                                isBookmarksVisible = false
                            }
                        }
                    }
                    else if(isPageBrowserVisible) {
                        skipRefreshToolbar = true
                    }
                    if(!skipRefreshToolbar) {
                        refreshControls(mReaderFragment?.currentPage as? TemplatePage, null, null)
                    }
                }
                catch (ex: Throwable) {
                    ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
                }
                super.onBackPressed()
            }
            else if (mOldArticleContent != null) {
                if (mOldArticleContent != null) {
                    childFragmentManager.beginTransaction().remove(mOldArticleContent!!).commit()
                    forceUpdateEdition(mOldArticleContent!!.editionGuid)
                }
                mOldArticleContent = null
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    protected open fun toggleTouchBlocker(viewState: Int) {
        try {
            // The visibility check runs at call time, but the change itself is posted to the
            // view's queue, so several calls in a row are all applied in order. With no blocker
            // view nothing happens.
            if (mReaderTouchBlocker == null || mReaderTouchBlocker!!.visibility != viewState) {
                //Have to perform on the UI Thread
                if (mReaderTouchBlocker != null) {
                    mReaderTouchBlocker?.post(object : Runnable {
                        override fun run() {
                            if (mReaderTouchBlocker != null) {
                                mReaderTouchBlocker?.setVisibility(viewState)
                            }
                        }
                    })
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * True unless the browser_editions_showClose resource turns it off in onCreate.
     */
    protected var shouldShowCloseOnEditionsBrowser: Boolean = true

}
