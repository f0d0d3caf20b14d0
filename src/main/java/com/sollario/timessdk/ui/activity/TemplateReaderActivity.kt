/*
 * An Android reader activity that shows template-based editions, picks per-template header and
 * footer toolbar configurations, and turns reader actions into popovers, content browsers, web
 * views and edition reloads. The setup hooks (setupViews, setupComponents, setupMenu, setupHeader,
 * setupFooter) fill shared fields first: the touch-blocker view, the SDK config, a content
 * delegate handed to readers and toolbars, and the login and registration listeners. handleAction
 * and the toolbar callbacks then rely on those fields. Toolbar choice depends on the current
 * page's original template name and on isBookmarksVisible, which showBookmarks sets and
 * onBackPressed clears. Popovers go through showStandaloneFragment into the popover container,
 * where the touch blocker and mDisableTouchToDismissBlock decide whether a tap or back dismisses
 * them. Edition changes pass through loadEdition, shouldLoadEdition and loadContent, and
 * forceUpdateEdition deletes the stored copy before reloading.
 */
package com.sollario.timessdk.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.SparseArray
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.menu.PSMenuHelper
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.simple.PdfFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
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
import com.sollario.timessdk.ui.widget.TemplatesMenuDrawer
import com.sollario.timessdk.ui.widget.TemplatesMenuHelper
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

import java.io.ByteArrayOutputStream

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Declared open, with protected open members and factory hooks (bookmark reader, media fragment,
 * browsers, targets, toolbar lookup), so a subclass can swap the fragments it shows or the toolbar
 * rules without reimplementing the action routing.
 */
open class TemplateReaderActivity : PopupContainerActivity()
{
    /**
     * Overlay placed over the reader; when visible, a tap on it behaves like back unless
     * mDisableTouchToDismissBlock is set. Its visibility is changed only through
     * toggleTouchBlocker, which posts the change to the view's queue.
     */
    protected open var mReaderTouchBlocker:View? = null

    /**
     * Filled in setupComponents from the SDK singleton; toolbar lookups, menu building and the
     * delegate's URL getters read it, so they see null until setupComponents has run.
     */
    protected open var sdkManager:SdkManager? = null
    protected open var mSdkConfig:ConfigModel? = null
    /**
     * Created in setupComponents and handed to the TemplateReader in setReader, to both navigation
     * bars, to the bookmark reader and to the old-article popover, so all of them query the same
     * activity state.
     */
    protected open var mContentDelegate:IContentDelegate? = null

    protected open var mPopoverContainer:View? = null
    protected open var mReaderContainer:View? = null
    /**
     * Pending jump targets. setReader copies them into a new TemplateReader and then clears them,
     * and shouldLoadEdition also reads them when choosing load options. A page number of -1 means
     * no page jump is pending.
     */
    protected open var mPostLoadPageSectionId:String? = null
    protected open var mPostLoadPageNum:Int = -1
    protected open var mPostLoadArticleId:String? = null
    /**
     * When true, the toolbar lookups return the bookmarkArticle configs, getCurrentPage prefers
     * the bookmark reader's page, and sharing and bookmark toggles go to the bookmark reader.
     * showBookmarks sets it and onBackPressed clears it once no overlay is left above the bookmark
     * reader.
     */
    protected open var isBookmarksVisible:Boolean = false
    protected open var mBookmarkReader:BookmarkReader? = null

    /**
     * Set when showStandaloneFragment falls through to the media popover. A CLOSE_VIEW from the
     * media view clears it, and so does back while bookmarks are showing, so onBackPressed can
     * tell a media layer from the bookmark reader itself.
     */
    protected open var isArticleMediaVisible:Boolean = false

    /**
     * Holds the fragment that dismissWorking removes. The error-message popover is stored here
     * too, so dismissWorking closes whichever of the two was shown last.
     */
    protected open var mWorkingFragment:FragmentWorking? = null
    protected open var mAccessExpiredFragment:FragmentAccessExpired? = null
    /**
     * Non-null while the old-article popover is open; onBackPressed uses it, when dismissal is
     * blocked, to remove that popover and force an edition update.
     */
    protected open var mOldArticleContent:FragmentOldArticle? = null

    /**
     * When true, back presses skip normal handling and taps on the touch blocker are ignored.
     * Modal popovers (working, error, access expired, edition update, old content) set it, and the
     * dismiss paths reset it.
     */
    protected open var mDisableTouchToDismissBlock = false

    /**
     * Decoded bitmap and its Base64 PNG string are each made once and then reused, so later
     * delegate calls return the cached string without compressing again.
     */
    protected open var mImageGalleryIcon: Bitmap? = null
    protected open var mImageGalleryIconBase64: String? = null
    protected open var mVideoGalleryIcon: Bitmap? = null
    protected open var mVideoGalleryIconBase64: String? = null

    /**
     * Login and registration callbacks built in setupComponents; each closes the settings drawer
     * and the page browser on success before its own work.
     */
    protected open var loginListener:ISecurityCheckListener? = null
    protected open var registrationListener:ISecurityCheckListener? = null

    /**
     * Last ToolbarConfig passed to the five-argument setupHeaderNavBar and setupFooterNavBar
     * overrides; resetToolbars clears both when the toolbars are emptied.
     */
    protected open var mPreviousHeaderConfig:ToolbarConfig? = null
    protected open var mPreviousFooterConfig:ToolbarConfig? = null

    override fun onDestroy()
    {
        super.onDestroy()
    }

    override fun getLayout():Int
    {
        try
        {
            return R.layout.activity_templatereader_overlay
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
        return R.layout.activity_templatereader
    }

    /**
     * Supplies TemplatesMenuHelper so the settings drawer is built from the template menu config
     * together with the per-item state map.
     */
    override fun getMenuDrawerHelper(menuConfig: IConfigMenu, menuStates: MutableMap<String, SparseArray<PSConfigItemState.ITEM_STATE>>): PSMenuHelper = TemplatesMenuHelper(menuConfig, menuStates)

    /**
     * After the base class stores the fragment, this turns off native sharing and, for a
     * TemplateReader only, passes on the delegate and the pending jump targets. Other reader types
     * keep the pending targets untouched until a later call.
     */
    override fun <T : PageCollection?> setReader(readerFragment: IReader<T>)
    {
        super.setReader(readerFragment)
        try
        {
            // With native sharing turned off, sharing is left to SHARE_PAGE in handleAction, which
            // calls sharePageAction on whichever reader is showing.
            ReaderManagerInstance.getInstance().configManager.disableNativeShare(true)
            val fragment = mReaderFragment
            if(fragment is TemplateReader)
            {
                fragment.setDelegate(mContentDelegate)
                fragment.mPostLoadPageSectionId = mPostLoadPageSectionId
                mReaderFragment.setPostLoadPageJumpNum(mPostLoadPageNum)
                fragment.mPostLoadArticleId = mPostLoadArticleId
                // Clearing the pending targets after handing them over means each target is used
                // once; a reader set later does not jump again.
                mPostLoadPageSectionId = null
                mPostLoadPageNum = -1
                mPostLoadArticleId = null
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Walks one toolbar slot and, for each ToolbarItem that defines a
     * "ShowWhenSectionArticleSelected" custom state, switches it to that state when a previous
     * page exists and resets it to DEFAULT when it does not. Entries that are not ToolbarItem are
     * skipped. Returns true only if at least one item got the custom state. Example: left items
     * [back item with the state, logo without]; with a previous page the back item is switched and
     * the result is true, and with none it goes to DEFAULT and the result is false.
     */
    private fun updateBackItemStates(items:List<*>?, currentBackPage:BaseReaderPage?):Boolean
    {
        // A null or empty slot has nothing to switch, so it never asks for a back button.
        if(items.isNullOrEmpty())
            return false

        var updatedAction = false

        //Get just the ToolbarItem items and continue on
        items.filterIsInstance<ToolbarItem>().forEach { item ->
            if(item.customStates?.get("ShowWhenSectionArticleSelected") != null)
            {
                if(currentBackPage != null)
                {
                    item.setCurrentCustomState("ShowWhenSectionArticleSelected")
                    updatedAction = true
                }
                else
                    item.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
            }
        }
        return updatedAction
    }

    /**
     * After the base views exist, this caches the reader and popover containers and the touch
     * blocker, which the drawer listener, the popovers and toggleTouchBlocker use later.
     */
    override fun setupViews()
    {
        super.setupViews()
        try
        {
            mReaderContainer = findViewById<View>(R.id.reader_container)
            mPopoverContainer = findViewById(R.id.popoverContainer)
            mReaderTouchBlocker = findViewById(R.id.reader_touchBlocker)
            mReaderTouchBlocker?.setOnClickListener {
                // Modal popovers set the flag so a tap outside them does not close them; otherwise
                // the tap runs the same path as the back key.
                if(!mDisableTouchToDismissBlock)
                    onBackPressed()
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Builds the shared collaborators: the SDK and its config, the content delegate and both
     * security listeners. It has to run before setReader, setupHeader and setupFooter hand
     * mContentDelegate out, or those receive null.
     */
    override fun setupComponents()
    {
        super.setupComponents()
        try
        {
            sdkManager = SdkManagerInstance.getInstance()
            mSdkConfig = sdkManager?.configModel
            mContentDelegate = object:IContentDelegate
            {
                // The guid argument is ignored; the delegate always answers with the activity's
                // current edition.
                override fun getEdition(editionGuid:String?):PageCollection? = this@TemplateReaderActivity.getCurrentEdition()

                // Looks up published editions for the given guid and takes the first entry of the
                // flattened list; null when the manager is missing or the list is empty.
                override fun getPublishedEdition(editionGuid:String?):PublishedEdition? = sdkManager?.publishedEditionsManager?.getPublishedEditions(null, editionGuid)?.flattenedList?.firstOrNull()

                // In normal mode, matches the current TemplatePage's section name against the
                // edition's sections. In bookmark mode, builds a new section whose name is the
                // my-content title with "{{{sectionName}}}" replaced and whose colour is wrapped
                // in rgb(). It returns null when nothing matches, the page is not a TemplatePage,
                // or a cast fails, since the exception is caught and reported.
                override fun getCurrentSection():TemplateSection?
                {
                    try
                    {
                        if(!isBookmarksVisible)
                        {
                            val currentPage = mReaderFragment?.currentPage
                            if(currentPage is TemplatePage)
                            {
                                // If the current edition is not a TemplateEdition this cast
                                // throws; the catch below reports it and the method returns null.
                                val edition = this@TemplateReaderActivity.getCurrentEdition() as TemplateEdition
                                return edition.templateSections?.firstOrNull { it.name == currentPage.section }
                            }
                        }
                        else
                        {
                            mBookmarkReader?.currentPage?.let { currentPage ->
                                val edition = this@TemplateReaderActivity.getCurrentEdition() as TemplateEdition
                                val templateSection = edition.templateSections?.firstOrNull { it.name == currentPage.section }
                                if (templateSection != null) {
                                    // Example: bookmarked page in section "Sport" with colour
                                    // "200, 0, 0" gives a name from the title template with Sport
                                    // substituted and the colour "rgb(200, 0, 0)"; an empty page
                                    // colour gives "rgb(0, 0, 0)".
                                    val section = TemplateSection()
                                    section.name = getString(R.string.browser_mycontent_sectionTitle).replace("{{{sectionName}}}", templateSection.name, false)
                                    if (!TextUtils.isEmpty(currentPage.sectionColour))
                                        section.colour = "rgb(" + currentPage.sectionColour + ")"
                                    else
                                        section.colour = "rgb(0, 0, 0)"
                                    return section
                                } else
                                    return null
                            }
                        }
                    }
                    catch (th:Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
                    }
                    return null
                }

                // Prefers the header height configured for the page's template, in pixels; -1
                // means there is none. It then falls back to the measured header bar height when
                // the bar is visible, else 0. Example: config 56 at scale 2.0 gives 112; no config
                // and a visible 140 px bar gives 140; a hidden bar gives 0.
                override fun getTopPadding(templatePage: TemplatePage?):Int?
                {
                    var h = -1
                    if(templatePage != null)
                        h = getConfigToolbarHeight(templatePage, true)
                    return if (h > -1)
                        h
                    else
                        mHeaderNavBar?.run { if (this.visibility == View.VISIBLE) this.run { this.height } else 0 } ?: 0
                }

                // Same rule as getTopPadding for the footer. In both bookmark and normal mode the
                // fallback is the visible footer's measured height, or 0 when it is hidden or
                // missing.
                override fun getBottomPadding(templatePage: TemplatePage?):Int?
                {
                    var h = -1
                    if(templatePage != null)
                        h = getConfigToolbarHeight(templatePage, false)

                    if (h > -1)
                        return h
                    else
                    {
                        if(isBookmarksVisible)
                            return mFooterNavBar?.run { if (this.visibility == View.VISIBLE) this.run { this.height } else 0 } ?: 0

                        return mFooterNavBar?.run { if (this.visibility == View.VISIBLE) this.run { this.height } else 0 } ?: 0
                    }
                }

                // Returns the image-gallery drawable as a Base64 PNG string, decoding and encoding
                // only on the first call. Base64.DEFAULT wraps the output with line breaks. On
                // failure it reports the error and returns null, leaving the cache empty, so the
                // next call tries again.
                override fun getImageGalleryIcon(): String?
                {
                    try
                    {
                        if (!TextUtils.isEmpty(mImageGalleryIconBase64))
                            return mImageGalleryIconBase64
                        else
                        {
                            if (mImageGalleryIcon == null)
                                mImageGalleryIcon = BitmapFactory.decodeResource(resources, R.drawable.image_gallery_transparent)
                            val baos = ByteArrayOutputStream()
                            // The quality argument has no effect for PNG, which Bitmap.compress
                            // treats as lossless.
                            mImageGalleryIcon?.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            val imageBytes = baos.toByteArray()
                            mImageGalleryIconBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                            return mImageGalleryIconBase64
                        }
                    }
                    catch (th:Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
                    }
                    return null
                }

                // Same lazy decode-and-encode cache as the image icon, kept in its own pair of
                // fields and built from the video drawable.
                override fun getVideoGalleryIcon(): String? {
                    try {
                        if (!TextUtils.isEmpty(mVideoGalleryIconBase64))
                            return mVideoGalleryIconBase64
                        else {
                            if (mVideoGalleryIcon == null)
                                mVideoGalleryIcon = BitmapFactory.decodeResource(resources, R.drawable.video_transparent)
                            val baos = ByteArrayOutputStream()
                            mVideoGalleryIcon?.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            val imageBytes = baos.toByteArray()
                            mVideoGalleryIconBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                            return mVideoGalleryIconBase64
                        }
                    } catch (th: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
                    }
                    return null
                }

                override fun getHeaderToolbarHeight(templatePage: TemplatePage?):Int
                {
                    // Takes the larger of the configured and the measured visible height, so the
                    // -1 "no config" result always loses to the bar. Example: config -1 with a
                    // hidden bar gives max(-1, 0) = 0; config 112 with a 100 px bar gives 112.
                    return max(getConfigToolbarHeight(templatePage, true), mHeaderNavBar?.run { if (this.visibility == View.VISIBLE) height else 0 } ?: 0)
                }

                override fun getFooterToolbarHeight(templatePage: TemplatePage?):Int
                {
                    return max(getConfigToolbarHeight(templatePage, false), mFooterNavBar?.run { if (this.visibility == View.VISIBLE) height else 0 } ?: 0)
                }

                override fun getIndexForPageId(pageId: String?): Int {
                    // Returns -1 when there is no reader or no page groups; otherwise the lookup
                    // is left to the page groups.
                    if(mReaderFragment != null && mReaderFragment.pageGroups != null && !mReaderFragment.pageGroups.isNullOrEmpty())
                        return mReaderFragment.pageGroups.getIndexForId(pageId)
                    return -1
                }

                // Each getter walks the config chain with safe calls and returns null as soon as
                // one link is missing.
                override fun getSubscriptionUrl(): String?
                {
                    return mSdkConfig?.subscriptionsConfig?.loginpage?.subscribeurl
                }

                override fun getShortCode(): String?
                {
                    return mSdkConfig?.app?.shortname
                }

                // Passes the action's whole params map to showStandaloneFragment, which picks the
                // popover from its CUSTOM_VIEW entry.
                override fun handleEditionUpdatedAction(action: Action)
                {
                    this@TemplateReaderActivity.showStandaloneFragment(action.params)
                }
            }

            loginListener = object: ISecurityCheckListener
            {
                // Closes the drawer and page browser, then recomputes the menu states for
                // ACCESS_CHECK_USER and REGISTER_ACCOUNT from the security manager and pushes both
                // in one onStateChanged call.
                override fun success()
                {
                    try
                    {
                        if (mMenuDrawer.isDrawerOpen())
                            mMenuDrawer.closeDrawer()

                        if (isPageBrowserVisible)
                            onBackPressed()

                        //Refresh the menu status to update with the new user state
                        val statusAction = Action(PSConfigAction().also { it.name = Action.ActionName.ACCESS_CHECK_USER.configName })
                        // A subscription outranks a plain login: subscribed gives INACTIVE, logged
                        // in without a subscription gives ACTIVE, and otherwise DEFAULT.
                        val loginActionState: PSConfigItemState.ITEM_STATE = if (ReaderManagerInstance.getInstance().securityManager.hasSubscription())
                            PSConfigItemState.ITEM_STATE.INACTIVE
                        else if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn)
                            PSConfigItemState.ITEM_STATE.ACTIVE
                        else
                            PSConfigItemState.ITEM_STATE.DEFAULT

                        val registerActionState = if (ReaderManagerInstance.getInstance().securityManager.isRegistered)
                            PSConfigItemState.ITEM_STATE.ACTIVE
                        else
                            PSConfigItemState.ITEM_STATE.DEFAULT

                        val registerAction = Action(PSConfigAction().also { it.name = Action.ActionName.REGISTER_ACCOUNT.configName })

                        // The action list and the state list are filled in lockstep, so each
                        // action sits at the same index as its state.
                        val statesList = ArrayList<Action>()
                        val stateList = ArrayList<PSConfigItemState.ITEM_STATE>()

                        statesList.add(statusAction)
                        stateList.add(loginActionState)

                        statesList.add(registerAction)
                        stateList.add(registerActionState)

                        this@TemplateReaderActivity.onStateChanged(statesList, stateList)
                    }
                    catch (th: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
                    }
                }

                // A failed login is only reported; the menu states stay as they were.
                override fun failed(exception: ContentException?)
                {
                    ReaderManager.reportError(exception)
                }
            }
            registrationListener = object: ISecurityCheckListener
            {
                // Unlike the login callback, registration success does not push menu states here;
                // it closes the drawer and page browser and removes the working popover.
                override fun success()
                {
                    try
                    {
                        if (mMenuDrawer.isDrawerOpen())
                            mMenuDrawer.closeDrawer()

                        if (isPageBrowserVisible)
                            onBackPressed()

                        this@TemplateReaderActivity.dismissWorking()
                    }
                    catch (th: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
                    }
                }

                override fun failed(exception: ContentException?)
                {
                    // A cancelled registration is treated as the user leaving, so back pops the
                    // current view and no error is reported. Either way the working popover is
                    // dismissed afterwards.
                    if(exception?.error == ContentException.Reason.CANCELLED)
                    {
                        onBackPressed()
                    }
                    else
                        ReaderManager.reportError(exception)
                    this@TemplateReaderActivity.dismissWorking()
                }
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Scales the toolbar height configured for the page's template by screenDensityScale (1 when
     * the SDK is missing) and rounds it. It returns 0 for a configured 0, and -1 when the template
     * name is empty, no config or height exists, or an exception occurs. Example: height 44 at
     * scale 3.0 gives 132.
     */
    protected fun getConfigToolbarHeight(templatePage:TemplatePage?, isHeader:Boolean):Int
    {
        try
        {
            val originalTemplateName = templatePage?.originalTemplateName
            if(!TextUtils.isEmpty(originalTemplateName))
            {
                // The header is chosen by template name alone, while the footer lookup takes the
                // whole page because its choice also depends on the page's section.
                val toolbarConfig = if(isHeader)
                    getHeaderForTemplateName(originalTemplateName)
                else
                    getFooterForTemplateName(templatePage)

                val configHeight = toolbarConfig?.height
                if(configHeight != null)
                {
                    // Zero returns at once, so callers can tell "configured hidden" (0) from "not
                    // configured" (-1).
                    return if(configHeight == 0)
                        0
                    else
                    {
                        val sdkManager:SdkManager? = SdkManagerInstance.getInstance()
                        (configHeight * (sdkManager?.screenDensityScale ?: 1f)).roundToInt()
                    }
                }
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
        return -1
    }

    /**
     * Uses the SDK-transformed settings menu and falls back to the base menu when sdkManager is
     * missing or the transform yields null.
     */
    override fun getConfigMenu():IConfigMenu?
    {
        return sdkManager?.transformSettingsMenu(mSdkConfig?.settings) ?: super.getConfigMenu()
    }

    override fun setupMenu()
    {
        super.setupMenu()
        try
        {
            // Locking closed stops swipe gestures from opening the drawer; DrawerLayout still
            // opens it from code, which is how showSettings shows it.
            mMenuDrawer.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            //Handle framing the main reader when drawer is open
            mMenuDrawer.addDrawerListener(object:androidx.drawerlayout.widget.DrawerLayout.DrawerListener
            {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float)
                {
                    try
                    {
                        mReaderContainer?.run {
                            // Shifts the reader container left by the revealed part of the drawer.
                            // Example: a 300 px drawer at offset 0.5 gives translationX -150, and
                            // fully closed gives 0.
                            translationX = (drawerView.width * slideOffset) * -1
                        }
                    }
                    catch (e: Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                    }
                }

                override fun onDrawerOpened(drawerView: View) {
                }
                override fun onDrawerClosed( drawerView: View) {
                }
                override fun onDrawerStateChanged(newState: Int) {
                }
            })
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    override fun setupHeaderNavBar(config:IConfigNavigationBar?, hideWhileUpdating:Boolean, loadNavBar:Boolean)
    {
        // The three-argument overrides delegate to the five-argument ones with usesTabs false and
        // ignoreEmptyItems true, so they also pass through the height handling further down.
        setupHeaderNavBar(config, hideWhileUpdating, false, loadNavBar, true)
    }

    override fun setupFooterNavBar(config:IConfigNavigationBar?, hideWhileUpdating:Boolean, loadNavBar:Boolean)
    {
        setupFooterNavBar(config, hideWhileUpdating, false, loadNavBar, true)
    }

    /**
     * Resolves the header through getConfigNavBar(true). The base config is used only when that
     * throws; a null result is returned as it is.
     */
    override fun getConfigHeaderNavBar():IConfigNavigationBar?
    {
        try
        {
            return this.getConfigNavBar(true)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }

        return super.getConfigHeaderNavBar()
    }

    /**
     * Non-template pages give a null template name. That yields no header, and through the footer
     * lookup's else branch it yields the footer's page config.
     */
    override fun getConfigNavBar(isHeader:Boolean):IConfigNavigationBar?
    {
        return if(isHeader)
        {
            val currentPage:BaseReaderPage? = mReaderFragment?.currentPage
            val castPage = currentPage as? TemplatePage
            this@TemplateReaderActivity.getHeaderForTemplateName(castPage?.originalTemplateName)
        }
        else
        {
            val currentPage:BaseReaderPage? = mReaderFragment?.currentPage
            val castPage = currentPage as? TemplatePage
            this@TemplateReaderActivity.getFooterForTemplateName(castPage)
        }
    }

    /**
     * Starts from the base class's answer, then for a ToolbarConfig forces an update when the
     * scaled configured height differs from the bar's current height. For the header it also
     * forces one when the need for a back button changes. Otherwise the base answer is returned.
     */
    override fun isNavBarUpdateNeeded(navBarConfig: IConfigNavigationBar?, actions: ArrayList<Action>?, states: ArrayList<PSConfigItemState.ITEM_STATE>?, isHeader:Boolean): Boolean
    {
        val ret = super.isNavBarUpdateNeeded(navBarConfig, actions, states, isHeader)

        try
        {
            if (navBarConfig is ToolbarConfig)
            {
                var updateHeight = false
                // Example: configured 48 at scale 2.0 gives 96; against a 112 px bar, updateHeight
                // becomes true. A null height skips the check.
                val configHeight = navBarConfig.height?.let {
                    (it * (SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f)).roundToInt()
                }

                configHeight?.run { updateHeight = (if(isHeader) mHeaderNavBar else mFooterNavBar).height != this }

                if(isHeader)
                {
                    var isBackBtnNeeded = false
                    // The back-button check runs only when the showBackButtonFromSectionsOnly
                    // resource is true and the reader is a TemplateReader; otherwise
                    // isBackBtnNeeded stays false.
                    if(resources.getBoolean(R.bool.showBackButtonFromSectionsOnly))
                    {
                        if(mReaderFragment is PSReader)
                        {
                            val readerFragment = mReaderFragment as PSReader
                            if(readerFragment is TemplateReader)
                            {
                                val backPage = readerFragment.mPreviousPage
                                // All three slots are evaluated before they are combined, so every
                                // slot's items get their state set even after one slot has already
                                // matched.
                                val anyLeft = updateBackItemStates(navBarConfig.leftItems, backPage)
                                val anyMiddle = updateBackItemStates(navBarConfig.middleItems, backPage)
                                val anyRight = updateBackItemStates(navBarConfig.rightItems, backPage)
                                isBackBtnNeeded = anyLeft || anyMiddle || anyRight
                            }
                        }
                    }
                    // mBackBtnInToolbar is updated here as a side effect and the header is
                    // rebuilt. With the resource flag off, a stored true goes back to false once.
                    if(mBackBtnInToolbar != isBackBtnNeeded)
                    {
                        mBackBtnInToolbar = isBackBtnNeeded
                        return true
                    }

                    if(updateHeight)
                        return true
                }
                else if(updateHeight)
                    return true
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
        return ret
    }

    /**
     * Maps the template name to a header section of the config: article-like names to article,
     * advert and image or pdf names to advert, templateSection to page, replica_pdf_page to pdf.
     * Unknown or null names give null. In bookmark mode the template is ignored and
     * bookmarkArticle is used.
     */
    protected open fun getHeaderForTemplateName(templateName: String?): ToolbarConfig? {
        var headerConfig: ToolbarConfig? = null
        if (!isBookmarksVisible) {
            val header = sdkManager?.configModel?.header

            when (templateName) {
                "templateArticle", "page_pdf", "templateMultiArticles" -> headerConfig = header?.article
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> headerConfig = header?.advert
                "templateSection" -> headerConfig = header?.page
                "replica_pdf_page" -> headerConfig = header?.pdf
            }
        } else
            headerConfig = sdkManager?.configModel?.header?.bookmarkArticle

        return headerConfig
    }

    override fun getConfigFooterNavBar():IConfigNavigationBar?
    {
        try
        {
            return this.getConfigNavBar(false)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }

        return super.getConfigFooterNavBar()
    }

    /**
     * Uses the same mapping as the header, with two differences: article-like pages in a section
     * named "puzzles" (ignoring case) use puzzleArticle and fall back to article, and unknown or
     * null template names fall back to the footer's page config instead of null.
     */
    protected open fun getFooterForTemplateName(templatePage: TemplatePage?): ToolbarConfig? {
        var footerConfig: ToolbarConfig? = null
        if (!isBookmarksVisible) {
            val footer = sdkManager?.configModel?.footer
            when (templatePage?.originalTemplateName) {
                "templateArticle", "page_pdf", "templateMultiArticles" ->
                {
                    footerConfig =
                        if (!templatePage?.section.contentEquals("puzzles", true))
                            footer?.article
                        else {
                            //Try to load puzzle article and fallback to article if needed
                            footer?.puzzleArticle ?: footer?.article
                        }
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> footerConfig = footer?.advert
                "templateSection" -> footerConfig = footer?.page
                "replica_pdf_page" -> footerConfig = footer?.pdf
                else -> footerConfig = footer?.page
            }
        } else
            footerConfig = sdkManager?.configModel?.footer?.bookmarkArticle

        return footerConfig
    }

    /**
     * After the base header is built, this gives the delegate to a TemplateNavigationBar, then
     * applies the header padding and keyline styling from the SDK config.
     */
    override fun setupHeader(shouldUpdate:Boolean) {
        super.setupHeader(shouldUpdate)
        try
        {
            (mHeaderNavBar as? TemplateNavigationBar)?.setDelegate(mContentDelegate)
            mSdkConfig?.header?.padding?.let { padding ->
                mHeaderNavBar?.itemsContainer?.run {
                    // Each side takes the configured value or keeps the current padding. Values go
                    // to setPadding unscaled, so they are pixels; example: left 16 with the other
                    // sides null changes only the left padding.
                    this.setPadding(
                        padding.left ?: this.paddingLeft,
                        padding.top ?: this.paddingTop,
                        padding.right ?: this.paddingRight,
                        padding.bottom ?: this.paddingBottom
                    )
                }
            }
            mSdkConfig?.header?.keylineBottom?.run {
                //Update keyline styling
                mHeaderNavBar?.keyline?.setBackgroundColor(com.sollario.utilities.ColourUtils.convertRgbToColour(this.backgroundColor))
                // The existing layout params object is edited in place with the scaled keyline
                // height. Example: height 1 at scale 3.0 gives 3 px.
                val lp = mHeaderNavBar?.keyline?.layoutParams
                this.height?.run{
                    val rgb = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
                    lp?.height = (rgb * this).roundToInt()

                    // The keyline is made visible only when a height is configured and it is not
                    // already visible; the change is posted to the view's queue instead of being
                    // applied at once.
                    if(mHeaderNavBar?.keyline?.visibility != View.VISIBLE)
                    {
                        mHeaderNavBar?.keyline?.post {
                            mHeaderNavBar?.keyline?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * After the base footer is built, this gives the delegate and the left and right item padding
     * to a TemplateNavigationBar and merges the container padding side by side as the header does.
     * The footer has no keyline step.
     */
    override fun setupFooter() {
        super.setupFooter()
        try
        {
            (mFooterNavBar as? TemplateNavigationBar)?.setDelegate(mContentDelegate)
            (mFooterNavBar as? TemplateNavigationBar)?.setLeftItemPadding(mSdkConfig?.footer?.leftItemPadding)
            (mFooterNavBar as? TemplateNavigationBar)?.setRightItemPadding(mSdkConfig?.footer?.rightItemPadding)
            mSdkConfig?.footer?.padding?.let { padding ->
                mFooterNavBar?.itemsContainer?.run{
                    this.setPadding(
                        padding.left ?: this.paddingLeft,
                        padding.top ?: this.paddingTop,
                        padding.right ?: this.paddingRight,
                        padding.bottom ?: this.paddingBottom
                    )
                }

            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Empties both toolbars and forgets their last configs, so the next setup call builds them
     * from scratch. Configuration changes and new edition loads call it.
     */
    protected open fun resetToolbars()
    {
        try
        {
            mHeaderNavBar?.removeAllItems()
            mPreviousHeaderConfig = null
            mFooterNavBar?.removeAllItems()
            mPreviousFooterConfig = null
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Applies the activity's own handling for each action name, then always passes the action to
     * the base handleAction, except when a media-view CLOSE_VIEW returns early. A null action goes
     * straight to the base. Exceptions are reported and the base call still runs.
     */
    override fun handleAction(action: com.sollario.reader_sdk.component.action.Action?):Boolean
    {
        if (action == null)
            return super.handleAction(action)

        try
        {
            when(action.name)
            {
                com.sollario.reader_sdk.component.action.Action.ActionName.OPEN_BOOKMARK -> {
                    val pageGuid = action.params?.get(com.sollario.reader_sdk.component.action.Action.ActionParam.PAGE_GUID)

                    // OPEN_BOOKMARK needs a non-empty page guid: it opens the bookmark reader at
                    // that page, or moves the reader that is already open.
                    if (pageGuid is String && !TextUtils.isEmpty(pageGuid)) {
                        //Open the Bookmark browser if needed
                        if (!isBookmarksVisible)
                            showBookmarks(pageGuid)
                        else {
                            mBookmarkReader?.goToPage(pageGuid)
                        }
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.BOOKMARK_ADDED,
                com.sollario.reader_sdk.component.action.Action.ActionName.BOOKMARK_REMOVED -> {
                    // Applies only while both the bookmark reader and the page browser are
                    // showing. A guid matching the current page flips that page's flag; another
                    // guid gets a STATE param reflecting the current page's flag before the base
                    // sees it; a missing guid flips the current page.
                    if(isBookmarksVisible && isPageBrowserVisible) {
                        val pageGuid = action.params?.get(com.sollario.reader_sdk.component.action.Action.ActionParam.PAGE_GUID)

                        if (pageGuid is String && !TextUtils.isEmpty(pageGuid)) {
                            if(pageGuid == currentPage?.pageId)
                                currentPage?.setIsBookmarked(!(currentPage?.isBookmarked == true))
                            else
                                action.addParam(com.sollario.reader_sdk.component.action.Action.ActionParam.STATE, if (currentPage?.isBookmarked == true) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT)
                        }
                        else
                            currentPage?.setIsBookmarked(!(currentPage?.isBookmarked == true))
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.ADD_BOOKMARK,
                com.sollario.reader_sdk.component.action.Action.ActionName.REMOVE_BOOKMARK -> {
                    // Toggles only in bookmark mode, through the bookmark manager with the current
                    // page and edition; outside it, the base handler deals with the action.
                    if(isBookmarksVisible)
                        SdkManagerInstance.getInstance()?.readerManager?.bookmarkManager?.toggleBookmark(currentPage, getCurrentEdition(), true, null)
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.OPEN_CUSTOM_VIEW ->
                {
                    // Dispatches on the CUSTOM_VIEW string param; missing, empty or unknown names
                    // do nothing here.
                    action.params?.run {
                        if(this.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW))
                        {
                            val customView = this[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW]
                            if (customView is String && !TextUtils.isEmpty(customView))
                            {
                                when (customView) {
                                    "BackToSection" -> {
                                        //Close the page browser if needed
                                        if (isPageBrowserVisible || isBookmarksVisible || isTTSDialogVisible || isFontAdjusterDialogVisible)
                                            // Goes back once if any overlay (page browser,
                                            // bookmarks, text-to-speech or font dialog) is open,
                                            // so the reader returns to its section.
                                            onBackPressed()
                                    }
                                    "MyContent" -> {
                                        this@TemplateReaderActivity.showMyContentBrowser(customView)
                                    }
                                    "Settings" -> {
                                        this@TemplateReaderActivity.showSettings(customView)
                                    }
                                    "DismissSettings" -> {
                                        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen())
                                            mMenuDrawer.closeDrawer()
                                    }
                                    "DismissBookmarks" -> {
                                        this@TemplateReaderActivity.onBackPressed()
                                    }
                                    "Editions" -> {
                                        this@TemplateReaderActivity.showEditionsBrowser(customView)
                                    }
                                    "oldContent" -> {
                                        // Hands the whole params map on; showStandaloneFragment
                                        // reads EDITION_GUID, PAGE_GUID and FLAG from it for the
                                        // old-content popover.
                                        this@TemplateReaderActivity.showStandaloneFragment(this)
                                    }
                                    "helper" -> {
                                        this@TemplateReaderActivity.showHelperScreensFragment(customView)
                                    }
                                    "SelectEdition" -> {
                                        // The edition comes from the CUSTOM_ACTION_NAME param cast
                                        // to IBrowsable; a failed cast gives null and loadEdition
                                        // then does nothing.
                                        val edition = this[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_ACTION_NAME] as? IBrowsable
                                        val pullout = (this[com.sollario.reader_sdk.component.action.Action.ActionParam.PULLOUT] as? TemplatePullout)
                                        this@TemplateReaderActivity.loadEdition(edition, pullout)
                                    }
                                    "clickedImage" -> {
                                        // Requires a PAGE param; showStandaloneFragment then falls
                                        // through to the media popover for "clickedImage", which
                                        // also needs an Int VALUE.
                                        if (this[com.sollario.reader_sdk.component.action.Action.ActionParam.PAGE] != null)
                                            this@TemplateReaderActivity.showStandaloneFragment(this)
                                    }
                                    "browser" -> {
                                        // Offline, an error popover is shown instead of starting
                                        // an external viewer.
                                        if (NetworkUtils.isConnected(this@TemplateReaderActivity))
                                            this@TemplateReaderActivity.openInBrowser((this[com.sollario.reader_sdk.component.action.Action.ActionParam.URI] as? String), (this[com.sollario.reader_sdk.component.action.Action.ActionParam.MIME_TYPE] as? String))
                                        else
                                            this@TemplateReaderActivity.showErrorMessage(getString(R.string.error_openingLink_titleOffline), getString(R.string.error_openingLink_offline))
                                    }
                                    "pdfFragment" -> {
                                        if (NetworkUtils.isConnected(this@TemplateReaderActivity)) {
                                            // The PDF opens only when URI is a String; VALUE is
                                            // passed as the item name that openPdfFragment checks
                                            // against the login-required list.
                                            if(this[com.sollario.reader_sdk.component.action.Action.ActionParam.URI] is String) {
                                                openPdfFragment((this[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as? String), (this[com.sollario.reader_sdk.component.action.Action.ActionParam.URI] as String))
                                            }
                                        }
                                        else
                                            this@TemplateReaderActivity.showErrorMessage(getString(R.string.error_openingLink_titleOffline), getString(R.string.error_openingLink_offline))
                                    }
                                    "webview", "custom" -> {
                                        if (NetworkUtils.isConnected(this@TemplateReaderActivity)) {
                                            if(this[com.sollario.reader_sdk.component.action.Action.ActionParam.URI] is String) {
                                                // Same checks as the PDF case but opens an in-app
                                                // web view through openUrl.
                                                this@TemplateReaderActivity.openUrl((this[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as? String), (this[com.sollario.reader_sdk.component.action.Action.ActionParam.URI] as String))
                                            }
                                        }
                                        else
                                            this@TemplateReaderActivity.showErrorMessage(getString(R.string.error_openingLink_titleOffline), getString(R.string.error_openingLink_offline))
                                    }
                                }
                            }
                        }
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.CLOSE_VIEW -> {
                    action.params?.run {
                        // CLOSE_VIEW with "accessExpired" removes that popover. Without a
                        // CUSTOM_VIEW, an action from MEDIA_VIEW pops only the media layer and
                        // returns true without calling the base.
                        if (this.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW)) {
                            val customView = this[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW]
                            if (customView is String && !TextUtils.isEmpty(customView)) {
                                when (customView) {
                                    "accessExpired" -> {
                                        this@TemplateReaderActivity.dismissAccessExpired()
                                    }
                                }
                            }
                        } else if (action.origin == "MEDIA_VIEW")
                        {
                            try {
                                //If the media layer is showing, hide just that layer
                                if (supportFragmentManager.backStackEntryCount > 1 && supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name == "FragmentArticleMedia") {
                                    isArticleMediaVisible = false
                                    supportFragmentManager?.popBackStack()
                                    return true
                                }
                            }
                            catch (e: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateReaderActivity.javaClass.simpleName, e))
                            }
                        }
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.BLOCK_READER_TOUCH -> {
                    action.params?.run {
                        if (this.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG)) {
                            val flag = this[com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG]
                            // A Boolean FLAG false hides the blocker and true shows it; a
                            // non-Boolean flag is ignored.
                            if (flag is Boolean)
                                this@TemplateReaderActivity.toggleTouchBlocker(if (flag == false) View.GONE else View.VISIBLE)
                        }
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.UPDATE_SETTING ->
                {
                    action.params?.run {
                        if(this.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG))
                        {
                            // A FLAG equal to "debug" rebuilds the settings menu.
                            if(this[com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG] == "debug")
                                setupMenu()
                        }
                    }
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.CUSTOM_ACTION ->
                {
                    action.params?.run {
                        if(this.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_ACTION_NAME))
                        {
                            val actionName = this[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_ACTION_NAME] as? String
                            // "deleteAllData" asks for confirmation in a dialog that only its
                            // buttons can close. On OK it shows the working popover, then either
                            // restarts the app or removes the popover, depending on the SDK's
                            // result. "bookmarksDismissed" re-enables the action observer that
                            // showBookmarks disabled for the main reader.
                            if(actionName == "deleteAllData")
                            {
                                val dialog = AlertDialog.Builder(this@TemplateReaderActivity)
                                    .setTitle(R.string.dataManagement_deleteAll_title)
                                    .setMessage(R.string.dataManagement_deleteAll_desc)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok) { dialogInterface, i ->
                                        try
                                        {
                                            this@TemplateReaderActivity.showWorking(
                                                getString(
                                                    R.string.dataManagement_deleting
                                                )
                                            )
                                            SdkManagerInstance.getInstance()?.deleteEverything(
                                                this@TemplateReaderActivity,
                                                object : Listeners.CompleteFailedListener
                                                {
                                                    override fun complete()
                                                    {
                                                        this@TemplateReaderActivity.restartAppOnAllDataDelete(this@TemplateReaderActivity)
                                                    }

                                                    override fun failed()
                                                    {
                                                        this@TemplateReaderActivity.dismissWorking()
                                                    }
                                                }
                                            )
                                        }
                                        catch (th: Throwable) {
                                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateReaderActivity.javaClass.simpleName, th))
                                        } }
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create()
                                dialog.show()
                            }
                            else if(actionName == "bookmarksDismissed")
                            {
                                //Reenable observer
                                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver( this@TemplateReaderActivity.mReaderFragment as? TemplateReader )
                            }
                        }
                    }
                }
                // Both login outcomes remove the working popover; the login listener handles the
                // menu state.
                com.sollario.reader_sdk.component.action.Action.ActionName.LOGIN_FAILED,
                com.sollario.reader_sdk.component.action.Action.ActionName.LOGIN_SUCCESS -> {
                    this@TemplateReaderActivity.dismissWorking()
                }
                // A failed user access check replaces the working popover with the access-expired
                // popover.
                com.sollario.reader_sdk.component.action.Action.ActionName.ACCESS_CHECK_USER_FAILED ->
                {
                    this@TemplateReaderActivity.dismissWorking()
                    this@TemplateReaderActivity.showAccessExpired()
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.ACCOUNT_DELETED ->
                {
                    //Alert the close and deregister menu options back to "Register Account" status
                    val registerAction = Action(PSConfigAction().also { it.name = Action.ActionName.REGISTER_ACCOUNT.configName })
                    val registerActionState = PSConfigItemState.ITEM_STATE.DEFAULT

                    val statesList = ArrayList<Action>()
                    val stateList = ArrayList<PSConfigItemState.ITEM_STATE>()

                    statesList.add(registerAction)
                    stateList.add(registerActionState)

                    this@TemplateReaderActivity.onStateChanged(statesList, stateList)
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.ACCOUNT_REGISTERED ->
                {
                    //Set the register menu option to its active state
                    val registerAction = Action(PSConfigAction().also { it.name = Action.ActionName.REGISTER_ACCOUNT.configName })
                    val registerActionState = PSConfigItemState.ITEM_STATE.ACTIVE

                    val statesList = ArrayList<Action>()
                    val stateList = ArrayList<PSConfigItemState.ITEM_STATE>()

                    statesList.add(registerAction)
                    stateList.add(registerActionState)

                    this@TemplateReaderActivity.onStateChanged(statesList, stateList)
                }
                // Shares from the reader that is showing; when the main reader is not a
                // TemplateReader, the cast gives null and nothing is shared here.
                com.sollario.reader_sdk.component.action.Action.ActionName.SHARE_PAGE -> {
                    if(!isBookmarksVisible)
                    {
                        val readerFragment = mReaderFragment as? TemplateReader
                        readerFragment?.sharePageAction(action)
                    }
                    else
                        mBookmarkReader?.sharePageAction(action)
                }
                com.sollario.reader_sdk.component.action.Action.ActionName.RESTART -> {
                    ReaderManager.restartApp(this)
                }
                else -> {}
            }
        }
        catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }

        // The base class sees every action after the local handling, so both layers may react to
        // the same action.
        return super.handleAction(action)
    }

    /**
     * Template editions never open the page browser on first load; other editions follow the base
     * rule.
     */
    override fun shouldOpenPageBrowserOnFirstLoad(edition:ReaderEdition):Boolean = super.shouldOpenPageBrowserOnFirstLoad(edition) &&  edition !is TemplateEdition

    /**
     * Relaunches the app from its launcher component with a restart-task intent, which clears the
     * task back to that activity, then finishes this activity. Failures are reported and the
     * activity stays open.
     */
    fun restartAppOnAllDataDelete(activity: TemplateReaderActivity)
    {
        try
        {
            val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
            activity.startActivity(Intent.makeRestartActivityTask(launchIntent?.component))
            activity.finish()
        }
        catch (e: Exception)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    protected open fun openUrl(itemName:String?, uri:String?)
    {
        try {
            // Item names are compared to the itemsRequiringLogin array ignoring case, so the
            // config's capitalisation does not matter.
            val requiresLoginList = resources.getStringArray(R.array.itemsRequiringLogin)
            val needsLogin = requiresLoginList.any { requiresLogin ->
                requiresLogin.equals(itemName, true)
            }

            val isLoggedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn ?: false
            val hasSub = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription() ?: false
            val isReg = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isRegistered ?: false

            // The registration check comes first, so this hard-coded item sends a REGISTER_ACCOUNT
            // action for unregistered users and never reaches the login error.
            if(itemName == "Times+" && !isReg)
            {
                val registrationAction = Action(Action.ActionName.REGISTER_ACCOUNT, javaClass.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(registrationAction)
            }
            else if(needsLogin && !isLoggedIn && !hasSub)
            {
                // Login-required items are blocked only when the user is neither logged in nor
                // subscribed. Example: item "Puzzles" puts Puzzles in place of {ITEM} in the
                // message; a null name puts "this option".
                val title = getString(R.string.error_actionRequires_titleLogin)
                val message = getString(R.string.error_actionRequires_login).replace("{ITEM}", itemName ?: "this option")
                this@TemplateReaderActivity.showErrorMessage(title, message)
            }
            else
            {
                // The web view gets the URL, a back button, double-tap off and cookies on, and is
                // opened by class name through loadFragmentHolder. A Crashlytics breadcrumb
                // follows.
                val bundle = Bundle()
                bundle.putString("url",uri)
                bundle.putBoolean("add_back_btn",true)
                bundle.putBoolean("arg_doubletap",false)
                bundle.putBoolean("arg_enableCookies",true)

                val fragName = WebViewFragment::class.qualifiedName
                if(fragName != null)
                {
                    loadFragmentHolder(this@TemplateReaderActivity, fragName, "", bundle)
                    // Only if you have initialized the default instance of FirebaseApp
                    if (FirebaseApp.getApps(applicationContext).isNotEmpty())
                        FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.openUrl: $uri, in $fragName")
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Applies the same login gate as openUrl but has no registration branch, and opens PdfFragment
     * by class name without the cookie flag.
     */
    protected open fun openPdfFragment(itemName:String?, uri:String?)
    {
        try {
            val requiresLoginList = resources.getStringArray(R.array.itemsRequiringLogin)
            val needsLogin = requiresLoginList.any { requiresLogin ->
                requiresLogin.equals(itemName, true)
            }

            val isLoggedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn ?: false
            val hasSub = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription() ?: false
            val isReg = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isRegistered ?: false

            if(needsLogin && !isLoggedIn && !hasSub)
            {
                val title = getString(R.string.error_actionRequires_titleLogin)
                val message = getString(R.string.error_actionRequires_login).replace("{ITEM}", itemName ?: "this option")
                this@TemplateReaderActivity.showErrorMessage(title, message)
            }
            else
            {
                val bundle = Bundle()
                bundle.putString("url",uri)
                bundle.putBoolean("add_back_btn",true)
                bundle.putBoolean("arg_doubletap",false)

                val fragName = PdfFragment::class.qualifiedName
                if(fragName != null)
                {
                    loadFragmentHolder(this@TemplateReaderActivity, fragName, "", bundle)
                    // Only if you have initialized the default instance of FirebaseApp
                    if (FirebaseApp.getApps(applicationContext).isNotEmpty())
                        FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.openUrl: $uri, in $fragName")
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun openInBrowser(uri:String?, mimeType:String?)
    {
        try
        {
            // A null or empty URI returns without starting anything.
            if(TextUtils.isEmpty(uri))
                return

            var intent:Intent? = null
            intent = Intent(android.content.Intent.ACTION_VIEW)
            // With a MIME type the intent gets both data and type; otherwise only the data is set
            // and the system infers the type. With no app to handle it, the exception is caught
            // and reported.
            if(mimeType != null)
                intent.setDataAndType(Uri.parse(uri), mimeType);
            else
                intent.data = Uri.parse(uri)
            startActivity(intent)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * In bookmark mode the bookmark reader's page wins when it has one; otherwise the main
     * reader's page is returned.
     */
    override fun getCurrentPage(): BaseReaderPage? {
        if(isBookmarksVisible){
            val reader = mBookmarkReader?.currentPage
            if(reader != null)
                return reader
        }
        return super.getCurrentPage()
    }

    /**
     * Always puts EDITION_GUID in the map and adds PUBLICATION_GUID only when present. Returns
     * null if building the map throws.
     */
    protected open fun getPaymentParams():HashMap<String,String>?
    {
        try
        {
            val params = HashMap<String, String>()
            params["EDITION_GUID"] = mCurrentEdition.editionGuid
            mCurrentEdition.publicationId?.run { params["PUBLICATION_GUID"] = this }
            return params
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
        return null
    }

    /**
     * Does not open the popover itself. It notifies an OPEN_CUSTOM_VIEW "oldContent" action
     * carrying the current page, the edition and the update flag, the same shape that handleAction
     * routes to showStandaloneFragment.
     */
    protected open fun showCurrentPageAsStandalone(isUpdate:Boolean)
    {
        try
        {
            val action = Action()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "oldContent")
            action.addParam(Action.ActionParam.PAGE_GUID, mReaderFragment?.currentPage?.id)
            action.addParam(Action.ActionParam.EDITION_GUID, getCurrentEdition()?.editionGuid)
            action.addParam(Action.ActionParam.FLAG, isUpdate)

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun downloadEdition()
    {
        try
        {
            val sdk = SdkManagerInstance.getInstance()
            // Runs only in published-editions mode. It looks up the published edition for the
            // reader's edition guid and loads the first entry; an empty list makes get(0) throw,
            // which is caught and reported.
            if(sdk != null && sdk.isUsingPublishedEditions())
            {
                val publishedEditionsManager = SdkManagerInstance.getInstance()?.publishedEditionsManager
                val model = publishedEditionsManager?.getPublishedEditions(null, mReaderFragment.pageCollection?.editionGuid)
                val edition = model?.flattenedList?.get(0)
                loadEdition(edition, null)
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun showSettings(customViewName:String)
    {
        try
        {
            // Sends the shown-view notification before opening the drawer, which opens from code
            // because swipes are locked out.
            notifyViewShown(customViewName)

            mMenuDrawer.openDrawer()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Closes the page browser, switches into bookmark mode, stops the action observer for the main
     * reader, then builds a new bookmark reader with the delegate and an optional start page. It
     * is added to the back stack as "BookmarkReader" so back returns to the main reader.
     */
    protected open fun showBookmarks(pageId:String? = null)
    {
        try
        {
            if (isPageBrowserVisible)
                onBackPressed()

            // Set before the fragment is created, so the toolbar lookups and delegate calls made
            // while it loads already see bookmark mode.
            isBookmarksVisible = true

            //Don't notify any actions triggered while in Bookmark
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.disableObserver( mReaderFragment as? TemplateReader )
            notifyViewShown("OPEN_BOOKMARK")

            mBookmarkReader = getBookmarkReader()
            if (mBookmarkReader != null) {
                mBookmarkReader!!.mDelegate = mContentDelegate

                val args = Bundle()
                if (!TextUtils.isEmpty(pageId))
                    // The start page goes in under "currentpageid" only when non-empty; otherwise
                    // the bookmark reader gets empty arguments.
                    args.putString("currentpageid", pageId)
                mBookmarkReader!!.arguments = args

                supportFragmentManager
                    .beginTransaction()
                    .replace(getBookmarksTarget(), mBookmarkReader!!)
                    .addToBackStack("BookmarkReader")
                    .commit()
            }
        }
        catch (th: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun getBookmarksTarget():Int = R.id.reader_fragment_inlayTarget

    protected open fun getBookmarkReader():BookmarkReader = BookmarkReader()

    /**
     * The title goes in VALUE and the description in POPUPS. showStandaloneFragment writes both to
     * the bundle only when VALUE is present, so a description without a title is dropped.
     */
    protected open fun showAccessExpired(title:String? = null, description:String? = null)
    {
        try
        {
            val params = HashMap<com.sollario.reader_sdk.component.action.Action.ActionParam, Any>()
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW] = "accessExpired"

            title?.run{
                params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] = this}

            description?.run{
                params[com.sollario.reader_sdk.component.action.Action.ActionParam.POPUPS] = this}

            showStandaloneFragment(params)
        }
        catch (th: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun dismissAccessExpired()
    {
        try
        {
            // Hides the blocker and allows dismissal again before removing the fragment, so later
            // taps and back presses work normally.
            toggleTouchBlocker(View.GONE)
            mDisableTouchToDismissBlock = false
            mAccessExpiredFragment?.run {
                supportFragmentManager.beginTransaction().remove(this).commit()
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun showWorking(message:String? = null)
    {
        try
        {
            val params = HashMap<com.sollario.reader_sdk.component.action.Action.ActionParam, Any>()
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW] = "workingDialog"
            // A null message falls back to the generic please-wait string.
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] = message ?: getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)
        }
        catch (th: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun showErrorMessage(title:String? = null, message:String? = null)
    {
        try
        {
            val params = HashMap<com.sollario.reader_sdk.component.action.Action.ActionParam, Any>()
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW] = "errorMessage"
            // The title travels in VALUE and the message in EXCEPTION; each falls back to the
            // please-wait string when null. A Crashlytics breadcrumb with the message follows.
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] = title ?: getString(R.string.working_pleaseWait)
            params[com.sollario.reader_sdk.component.action.Action.ActionParam.EXCEPTION] = message ?: getString(R.string.working_pleaseWait)
            showStandaloneFragment(params)

            // Only if you have initialized the default instance of FirebaseApp
            if (FirebaseApp.getApps(applicationContext).isNotEmpty())
                FirebaseCrashlytics.getInstance().log("${javaClass.simpleName}.showErrorMessage: $message")

        }
        catch (th: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Removes whichever fragment was last stored in mWorkingFragment, which is either the working
     * popover or the error popover, after hiding the blocker and re-enabling dismissal.
     */
    internal open fun dismissWorking()
    {
        try
        {
            toggleTouchBlocker(View.GONE)
            mDisableTouchToDismissBlock = false
            mWorkingFragment?.run {
                supportFragmentManager.beginTransaction().remove(this).commit()
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Builds the popover named by CUSTOM_VIEW and places it in the popover container. First it
     * closes the drawer and resolves the edition and page ids from alternative params. Modal kinds
     * show the blocker and block dismissal. Each fragment is added to the back stack under its
     * class simple name.
     */
    protected open fun showStandaloneFragment(params:HashMap<com.sollario.reader_sdk.component.action.Action.ActionParam, Any>)
    {
        try {
            if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen())
                mMenuDrawer.closeDrawer()

            var bfrag: BaseFragment? = null

            var editionId:String? = null
            // The edition id comes from EDITION_GUID, or from the EDITION param's id when the guid
            // is empty.
            editionId = params[com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_GUID] as? String
            if(TextUtils.isEmpty(editionId))
                editionId = (params[com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION] as? TemplateEdition)?.id

            var pageId:String? = null
            pageId = params[com.sollario.reader_sdk.component.action.Action.ActionParam.PAGE_GUID] as? String
            if(TextUtils.isEmpty(pageId))
            {
                val pageEntry = params[com.sollario.reader_sdk.component.action.Action.ActionParam.PAGE]
                if(pageEntry is PageGroup)
                    // A PageGroup gives its page's id; anything else is cast to TemplatePage.
                    // Another type throws, which the outer catch reports, and nothing is shown.
                    pageId = ((pageEntry.page as TemplatePage).id)
                else
                    pageId = (pageEntry as TemplatePage?)?.id
            }

            val bundle = Bundle()

            // CUSTOM_VIEW must be a String; a missing entry throws at this cast. Names not listed
            // below fall through to the media popover.
            var customViewName: String = params[com.sollario.reader_sdk.component.action.Action.ActionParam.CUSTOM_VIEW] as String
            when (customViewName) {
                "workingDialog" ->
                {
                    // Working popover: the blocker is shown and dismissal blocked until
                    // dismissWorking runs.
                    this.toggleTouchBlocker(View.VISIBLE)
                    this.mDisableTouchToDismissBlock = true
                    bfrag = FragmentWorking()
                    mWorkingFragment = bfrag

                    if (params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE)) {
                        bundle.putString("arg_content", params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as? String)
                    }
                }
                "accessExpired" ->
                {
                    this.toggleTouchBlocker(View.VISIBLE)
                    this.mDisableTouchToDismissBlock = true
                    bfrag = FragmentAccessExpired()
                    mAccessExpiredFragment = bfrag

                    if (params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE)) {
                        bundle.putString("arg_content", params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as? String)
                        // The popup text is stored only together with the title, inside the VALUE
                        // check.
                        bundle.putString("arg_popup", params[com.sollario.reader_sdk.component.action.Action.ActionParam.POPUPS] as? String)
                    }
                }
                "errorMessage" ->
                {
                    this.toggleTouchBlocker(View.VISIBLE)
                    this.mDisableTouchToDismissBlock = true
                    bfrag = FragmentErrorMessage().also {
                        // Dismissing the error popover goes through dismissWorking, which removes
                        // it because it is stored in mWorkingFragment just below.
                        it.mListener = object : IDismissListener {
                            override fun dismiss() {
                                this@TemplateReaderActivity.dismissWorking()
                            }
                        }
                    }
                    mWorkingFragment = bfrag

                    if (params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE)) {
                        bundle.putString("arg_content", params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as? String)
                    }
                    if (params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.EXCEPTION)) {
                        bundle.putString("arg_error", params[com.sollario.reader_sdk.component.action.Action.ActionParam.EXCEPTION] as? String)
                    }
                }
                "webview" -> {
                    // The web view popover adds no blocker. URI must be a String or the cast
                    // throws and nothing is shown.
                    bfrag = WebViewFragment()
                    val uri = params[com.sollario.reader_sdk.component.action.Action.ActionParam.URI]
                    bundle.putString("url", uri as String)
                    this.notifyViewShown(customViewName)
                }
                "editionUpdate" ->
                {
                    this.toggleTouchBlocker(View.VISIBLE)
                    this.mDisableTouchToDismissBlock = true
                    bfrag = FragmentEditionUpdated()
                    if(!editionId.isNullOrEmpty())
                        bundle.putString("arg_edition_id", editionId)
                    (bfrag as FragmentEditionUpdated).mListener = object : IEditionUpdatedListener {

                        // Clears the block before going back so onBackPressed takes its normal
                        // path instead of finishing the activity.
                        override fun closeDialog()
                        {
                            this@TemplateReaderActivity.mDisableTouchToDismissBlock = false
                            this@TemplateReaderActivity.onBackPressed()
                        }

                        override fun downloadNewEdition()
                        {
                            this@TemplateReaderActivity.downloadEdition()
                        }

                        override fun openCurrentPageAsStandalone(isUpdate:Boolean)
                        {
                            this@TemplateReaderActivity.showCurrentPageAsStandalone(isUpdate)
                        }

                        override fun forceUpdateContent(editionGuid:String?)
                        {
                            this@TemplateReaderActivity.forceUpdateEdition(editionGuid)
                        }
                    }

                    var isUpdate = false
                    if(params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG))
                        // Here FLAG is cast unchecked, so a non-Boolean value throws; the
                        // oldContent branch below uses a safe cast that treats it as false.
                        isUpdate = params[com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG] as Boolean
                    (bfrag as FragmentEditionUpdated).isUpdate = isUpdate
                }
                "oldContent" ->
                {
                    var isUpdate = false
                    if(params.containsKey(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG))
                        isUpdate = params[com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG] as? Boolean == true

                    // Blocks dismissal without showing the blocker, so back reaches
                    // onBackPressed's old-article branch, which removes this popover and forces an
                    // update.
                    this.mDisableTouchToDismissBlock = true
                    bfrag = FragmentOldArticle()
                    (bfrag as FragmentOldArticle).setMDelegate(this.mContentDelegate)
                    this.mOldArticleContent = bfrag
                    (bfrag as FragmentOldArticle).setMListener(object: IOldContentListener
                    {
                        // Unblocks the reader through a BLOCK_READER_TOUCH false action, clears
                        // the flag and field so back pops normally, then forces an update. With
                        // isUpdate false it passes null, and forceUpdateEdition then takes the
                        // first published edition.
                        override fun closeDialog(editionGuid:String?)
                        {
                            try
                            {
                                val blockAction = com.sollario.reader_sdk.component.action.Action(com.sollario.reader_sdk.component.action.Action.ActionName.BLOCK_READER_TOUCH, TAG)
                                blockAction.addParam(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG, false)
                                this@TemplateReaderActivity.mDisableTouchToDismissBlock = false
                                this@TemplateReaderActivity.mOldArticleContent = null
                                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(blockAction)
                                this@TemplateReaderActivity.onBackPressed()
                                this@TemplateReaderActivity.forceUpdateEdition(if(!isUpdate)
                                    null
                                else
                                    editionGuid)
                            }
                            catch (th:Throwable)
                            {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
                            }
                        }
                    })

                    if(!editionId.isNullOrEmpty())
                        bundle.putString("arg_edition_id", editionId)
                    if(!pageId.isNullOrEmpty())
                        bundle.putString("arg_pageId", pageId)

                    this.notifyViewShown(customViewName)
                }
                else -> {
                    // Media popover: the flag is set before commit so onBackPressed and CLOSE_VIEW
                    // know a media layer is up. VALUE must be an Int page index.
                    isArticleMediaVisible = true
                    bfrag = this.getArticleMediaFragment()
                    bundle.putString("currentpageid", pageId)
                    bundle.putInt("currentpageindex", params[com.sollario.reader_sdk.component.action.Action.ActionParam.VALUE] as Int)
                }
            }

            // Replaces whatever is in the popover container; the back-stack name is the class
            // simple name that the CLOSE_VIEW media check compares against.
            bfrag?.run {
                this.setArguments(bundle)
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.popoverContainer, this)
                    .addToBackStack(this.javaClass.simpleName)
                    .commit()
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun getArticleMediaFragment():BaseFragment = FragmentArticleMedia()

    /**
     * In published-editions mode, finds the edition by guid, or the first published one when the
     * guid is empty. It clears the reader, shows the working popover and deletes the stored copy;
     * on success it reloads with forceLoad. A failed delete only removes the popover, leaving the
     * reader empty. A missing edition is reported as INVALID_EDITION.
     */
    protected open fun forceUpdateEdition(editionGuid:String?)
    {
        try
        {
            val sdk = SdkManagerInstance.getInstance()
            if(sdk != null && sdk.isUsingPublishedEditions())
            {
                val edition = if (!TextUtils.isEmpty(editionGuid))
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.findPublishedEdition(editionGuid ?: "")
                else
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(null, editionGuid)?.flattenedList?.firstOrNull()

                if(edition != null)
                {
                    val contentManager = SdkManagerInstance.getInstance()?.readerManager?.contentManager
                    if(contentManager is PSContentManager)
                    {
                        mReaderFragment.resetContents()
                        showWorking()

                        val options = ContentOptions()
                        options.pageType = "template"
                        options.downloaded = true
                        contentManager.deleteEditionsByGuid(listOf(edition.id), object: IContentManager.IContentListListener<List<PageCollection>>{

                            override fun failed(ex: ContentException?) {
                                ex?.printStackTrace()
                                this@TemplateReaderActivity.dismissWorking()
                            }

                            override fun deliverContent(content:List<PageCollection>?) {
                                try
                                {
                                    this@TemplateReaderActivity.dismissWorking()
                                    // forceLoad skips the same-edition shortcut, and pnum 0
                                    // becomes options.pageNum = 0 unless a pending section id is
                                    // set, since that is checked first.
                                    shouldLoadEdition(edition, null, 0, true)
                                } catch (th: Throwable) {
                                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
                                }
                            }
                        }, options)
                    }
                }
                else
                {
                    ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_EDITION, javaClass.simpleName))
                }
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun showHelperScreensFragment(customViewName:String)
    {
        try
        {
            val helpers = SdkManagerInstance.getInstance()?.configModel?.app?.helperScreens
            // Does nothing unless the config lists helper screens; otherwise it closes the drawer,
            // notifies and shows FragmentHelperScreens in the popover container under its own
            // back-stack name.
            if(helpers != null && helpers.isNotEmpty())
            {
                if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen())
                    mMenuDrawer.closeDrawer()


                notifyViewShown(customViewName)

                //Add the fragment to the drawing controller
                supportFragmentManager.beginTransaction().replace(R.id.popoverContainer, FragmentHelperScreens()).addToBackStack("FragmentHelperScreens").commit()
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun showMyContentBrowser(customViewName:String)
    {
        try
        {
            // Configures a my-content browser for the current edition with the bookmark browser
            // style and most chrome switched off, then hands it to toggleCustomView, which swaps
            // it into the page-browser container and blocks reader touch.
            val contentBrowserFragment = this@TemplateReaderActivity.getMyContentBrowserFragment()
            contentBrowserFragment.setPageCollection(mCurrentEdition)
            contentBrowserFragment.showDividers = false
            contentBrowserFragment.setShowClose(resources.getBoolean(R.bool.browser_bookmarks_showClose))
            contentBrowserFragment.setShowTopTitle(false)
            contentBrowserFragment.setEnableSkipBtns(false)
            contentBrowserFragment.setApplyTopMargin(false)
            contentBrowserFragment.setApplyItemDecoration(false)
            contentBrowserFragment.setApplyHeadlineResize(false)
            contentBrowserFragment.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.bookmarkBrowser)

            notifyViewShown(customViewName)

            //Add the fragment to the drawing controller
            this@TemplateReaderActivity.toggleCustomView(contentBrowserFragment)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun getMyContentBrowserFragment():MyContentBrowserFragment = MyContentBrowserFragment()


    protected open fun showEditionsBrowser(customViewName:String)
    {
        try
        {
            val args = Bundle()
            // The manual-load flag goes with the content loader: the browser gets a Runnable from
            // getEditionsForBrowser, and the result callback fills the pages and calls
            // loadContent.
            args.putBoolean("arg_manual_load", true)

            val contentBrowserFragment = getEditionBrowserFragment()
            contentBrowserFragment.showDividers = false
            contentBrowserFragment.setShowTopTitle(false)
            contentBrowserFragment.setShowClose(resources.getBoolean(R.bool.browser_editions_showClose))
            contentBrowserFragment.setShowTabStrip(false)
            contentBrowserFragment.setEnableSkipBtns(false)
            contentBrowserFragment.setApplyTopMargin(false)
            contentBrowserFragment.setApplyItemDecoration(false)
            contentBrowserFragment.setPageCollection(mCurrentEdition)
            contentBrowserFragment.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser)
            contentBrowserFragment.setApplyHeadlineResize(false)

            contentBrowserFragment.mContentLoader = (getEditionsForBrowser(object : com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<List<IBrowsable>>
            {
                override fun result(result: List<IBrowsable>?)
                {
                    try
                    {
                        contentBrowserFragment.pages = result
                        val currentPage = mReaderFragment?.currentPage as? TemplatePage
                        // The start index is the edition matching the current page's editionGuid,
                        // or 0. Example: pages [A, B, C] with the current page in B gives 1; no
                        // match gives -1 and then 0. An empty result makes pages[0] throw, which
                        // is reported.
                        var startIndex = contentBrowserFragment.pages.indexOfFirst { it.id == currentPage?.editionGuid }
                        if (startIndex < 0) startIndex = 0

                        val currentEdition = contentBrowserFragment.pages[startIndex] as? PublishedEdition
                        contentBrowserFragment.mStartPage = startIndex

                        // When the start edition is a PublishedEdition with a pullout named like
                        // the current page's section, the browser preselects that pullout;
                        // otherwise no pullout is set.
                        val pullout:TemplatePullout? = currentEdition?.pullouts?.firstOrNull { it?.name == currentPage?.section }

                        pullout?.run {
                            contentBrowserFragment.mPulloutSection = this.name
                        }

                        contentBrowserFragment.loadContent()
                    }
                    catch (th:Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateReaderActivity.javaClass.simpleName, th))
                    }
                }
            }))

            contentBrowserFragment.arguments = args

            // A click loads the chosen edition and pullout through loadEdition, which closes the
            // browser first.
            contentBrowserFragment.setClickHandler(object : EditionsBrowserFragment.EditionBrowserClickHandler {
                override fun clickedEdition(edition: IBrowsable?, pullout: TemplatePullout?)
                {
                    try
                    {
                        this@TemplateReaderActivity.loadEdition(edition, pullout)
                    }
                    catch (th:Throwable)
                    {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
                    }
                }
            })

            // The shown-view notification and the swap into the page-browser container are posted
            // to the UI thread.
            runOnUiThread {
                notifyViewShown(customViewName)

                //Add the fragment to the drawing controller
                toggleCustomView(contentBrowserFragment)
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun getEditionBrowserFragment():EditionsBrowserFragment = EditionsBrowserFragment()

    override fun onConfigurationChanged(newConfig:Configuration)
    {
        // Toolbars are emptied and their configs forgotten before the base handles the change, so
        // they are rebuilt for the new configuration; the drawer's pushed state is reset
        // afterwards.
        resetToolbars()
        super.onConfigurationChanged(newConfig)
        (mMenuDrawer as? TemplatesMenuDrawer)?.updatePushedState(false, null)
    }

    /**
     * Does nothing for a null edition. Otherwise it hides the nav bars, leaves the page browser
     * and runs shouldLoadEdition 333 ms later on the header bar's queue.
     */
    protected open fun loadEdition(edition:IBrowsable?, pullout:TemplatePullout?, forceLoad:Boolean = false)
    {
        edition?.run {
            try
            {
                loadToolbars()

                if(isPageBrowserVisible)
                    onBackPressed()

                mHeaderNavBar.postDelayed({
                    shouldLoadEdition(this, pullout, -1, forceLoad)
                }, 333)
            }
            catch (th:Throwable)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateReaderActivity.javaClass.simpleName, th))
            }
        }
    }

    /**
     * If the requested edition is already loaded and not forced, this only navigates inside it: to
     * a pullout's section, to a page number, to a pending article or to page 1. Otherwise it
     * resets the toolbars and starts a full load. A reader that is not a TemplateReader makes the
     * first cast throw, which is reported.
     */
    protected open fun shouldLoadEdition(edition:IBrowsable?, pullout:TemplatePullout? = null, pnum:Int = -1, forceLoad:Boolean = false)
    {
        try
        {
            val reader = mReaderFragment as TemplateReader
            reader.pageCollection?.run {
                if(edition?.id == this.id && !forceLoad)
                {
                    if (pullout != null) {
                        var section: TemplateSection? = null
                        this.templateSections?.run {
                            // The pullout's sectionid is matched against sectionGuid; with no
                            // match there is no jump.
                            section = this.firstOrNull { it.sectionGuid == pullout.sectionid }
                        }
                        section?.run {
                            this@TemplateReaderActivity.jumpToSection(this)
                        }
                    } else if (edition != null) {
                        when {

                            pnum > -1 -> {
                                mReaderFragment.goToPage(pnum)
                            }
                            !mPostLoadArticleId.isNullOrEmpty() -> {
                                // The pending article id is resolved to its page entry and the
                                // reader goes to that entry's page number; an unknown id leaves
                                // the position unchanged.
                                val id = mReaderFragment.pageGroups.getPageById(mPostLoadArticleId)
                                id?.run {
                                    mReaderFragment.goToPage(this.pageNum)
                                }

                            }
                            else -> mReaderFragment.goToPage(1)
                        }
                    }
                    return
                }
            }

            resetToolbars()
            // Only the first matching target is applied: pullout section, pending section, page
            // number, then pending article. Example: no pullout or pending section with pnum 3
            // sets pageNum 3, and any pending article id is ignored.
            val options = ContentOptions(mInitialContentOptions)
            if(pullout != null)
                reader.mPostLoadPageSectionId = pullout.sectionid
            else if(!mPostLoadPageSectionId.isNullOrEmpty())
                reader.mPostLoadPageSectionId = mPostLoadPageSectionId
            else if(pnum > -1)
                options.pageNum = pnum
            else if(!mPostLoadArticleId.isNullOrEmpty())
                options.pageId = mPostLoadArticleId
            loadContent(edition as ReaderEdition, options, mLoadListener)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    override fun loadContent(edition: ReaderEdition?, options: ContentOptions?, loadListener: ReaderLoadListener?)
    {
        super.loadContent(edition, options, loadListener)

        try
        {
            //On reader load we will do a check to see if the user has seen the tutorial, if not we can launch it here
            val prefs = ReaderPreferences.getUserPrefs()
            // The presence of the "shownTutorial" key marks the tutorial as done, so it is offered
            // once per install. The key is written even when no helper screens are configured and
            // nothing was shown.
            if (!prefs.contains("shownTutorial")) {
                this@TemplateReaderActivity.showHelperScreensFragment("helper")
                prefs.edit().putBoolean("shownTutorial", true).apply()
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    protected open fun notifyViewShown(customViewName:String)
    {
        try
        {
            //Notify that this custom view has shown
            val action = Action(Action.ActionName.SHOWN_VIEW, TAG)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            // The edition guid comes from the delegate; before setupComponents, or with no
            // edition, the param is null.
            val collectionId = mContentDelegate?.getEdition()?.id
            action.addParam(Action.ActionParam.EDITION_GUID, collectionId)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, customViewName)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    protected open fun jumpToSection(section:TemplateSection?)
    {
        try
        {
            val reader = mReaderFragment as TemplateReader
            val pageCollection = reader.pageCollection as TemplateEdition
            val pageGroups = pageCollection.pageGroups
            // Finds the first page group holding a pullout page whose section name equals the
            // target's name, then moves the reader to that group's index; -1 leaves it in place. A
            // non-template page in a group makes the cast throw, which is reported.
            val nextGroupIndex = pageGroups?.indexOfFirst { pageGroup ->
                pageGroup?.pages?.firstOrNull { page: BaseReaderPage? -> (page as TemplatePage).section == section?.name && page.isPullout } != null
            } ?: -1
            if(nextGroupIndex != -1)
                (mReaderFragment as TemplateReader).goToIndex(nextGroupIndex)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Returns a Runnable and does not run it; the edition browser runs it as its content loader.
     */
    protected open fun getEditionsForBrowser(listener:com.sollario.reader_sdk.component.listener.Listeners.SimpleResult<List<IBrowsable>>):Runnable
    {
        return Runnable {
            try
            {
                val sdkManager = this@TemplateReaderActivity.sdkManager
                val publicationId = mCurrentEdition.publicationId
                val applicationId = getString(R.string.applicationGuid)
                val accountId = getString(R.string.accountGuid)
                // Online, it downloads preview editions for the account, application and
                // publication ids and passes the list, or null on failure. Offline, it passes the
                // locally known published editions for the application id.
                if(NetworkUtils.isConnected(this@TemplateReaderActivity))
                    sdkManager?.downloadPreviewEditions(null, null, null, accountId, applicationId, publicationId, object : ListEditionsListener
                    {
                        override fun editionsObtained(editions: List<TemplateEdition>?)
                        {
                            listener.result(editions)
                        }

                        override fun failed(ex: ContentException?)
                        {
                            listener.result(null)
                        }
                    })
                else
                    listener.result(sdkManager?.publishedEditionsManager?.getPublishedEditions(applicationId)?.flattenedList)
            }
            catch (e:Exception)
            {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }
    }

    protected open fun toggleCustomView(pageBrowser: Fragment)
    {
        try
        {
            val target = R.id.pageBrowser_container

            val fm = supportFragmentManager
            val existingFragment = fm.findFragmentById(target)
            val t = fm.beginTransaction()
            // If a browser is already in the container, it is removed and the back stack popped at
            // once, so only one browser entry stays before the new one is added with fades.
            if (existingFragment != null)
            {
                //Remove the current content browser first
                t.remove(existingFragment).commit()
                // popBackStackImmediate runs synchronously, so the old browser's entry is gone
                // before the replacement is committed.
                fm.popBackStackImmediate()
            }

            //Add the new page browser to the drawing controller
            fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(target, pageBrowser)
                .addToBackStack(null)
                .commit()

            // After the swap the reader is blocked through a BLOCK_READER_TOUCH true action,
            // carrying the current edition guid, which handleAction turns into a visible touch
            // blocker.
            val blockAction = com.sollario.reader_sdk.component.action.Action(com.sollario.reader_sdk.component.action.Action.ActionName.BLOCK_READER_TOUCH, TAG)
            blockAction.addParam(com.sollario.reader_sdk.component.action.Action.ActionParam.FLAG, true)
            blockAction.addParam(com.sollario.reader_sdk.component.action.Action.ActionParam.EDITION_GUID, mContentDelegate?.getEdition()?.id)

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(blockAction)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * Records the config, and when its scaled height is positive and differs from the bar, resizes
     * the bar before the base builds the items. Example: height 50 at scale 2.0 against a 120 px
     * bar calls updateHeight(100); zero or null heights leave the size alone.
     */
    override fun setupHeaderNavBar(config: IConfigNavigationBar?, hideWhileUpdating: Boolean, usesTabs: Boolean, loadNavBar: Boolean, ignoreEmptyItems: Boolean)
    {
        if (config is ToolbarConfig)
        {
            mPreviousHeaderConfig = config
            config.height?.run {
                val rgb = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
                val configHeight = (this * rgb).roundToInt()

                if (this > 0 && mHeaderNavBar.getHeight() != configHeight)
                {
                    mHeaderNavBar?.updateHeight(configHeight)
                }
            }
        }
        super.setupHeaderNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    /**
     * Footer counterpart of the header override: records the config and resizes the bar to a
     * positive scaled height that differs from the current one.
     */
    override fun setupFooterNavBar(config: IConfigNavigationBar?, hideWhileUpdating: Boolean, usesTabs: Boolean, loadNavBar: Boolean, ignoreEmptyItems: Boolean)
    {
        if (config is ToolbarConfig)
        {
            mPreviousFooterConfig = config
            config.height?.run {
                val rgb = SdkManagerInstance.getInstance()?.screenDensityScale ?: 1f
                val configHeight = (this * rgb).roundToInt()

                if (this > 0 && mFooterNavBar.getHeight() != configHeight)
                {
                    mFooterNavBar?.updateHeight(configHeight)
                }
            }
        }
        super.setupFooterNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    protected open fun loadToolbars()
    {
        try
        {
            // Hides both nav bars before a new edition loads; the delayed shouldLoadEdition call
            // then builds them for the new pages.
            hideNavBar(true)
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    /**
     * When dismissal is allowed, it hides the blocker, closes a visible privacy manager first
     * (consuming the press), updates the bookmark and media flags, refreshes controls if the main
     * reader is back on top, and lets the base pop. When dismissal is blocked, an open old-article
     * popover is removed and its edition force-updated; otherwise the activity finishes.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed()
    {
        try
        {
            if(!mDisableTouchToDismissBlock)
            {
                try
                {
                    toggleTouchBlocker(View.GONE)

                    //Dismiss the privacy manager first if it is showing
                    if(SdkManagerInstance.getInstance()?.consentManager?.isPrivacyManagerVisible == true)
                    {
                        // Returning here skips the base back handling, so this press only closes
                        // the privacy manager.
                        SdkManagerInstance.getInstance()?.consentManager?.dismiss()
                        return
                    }

                    // Example: in bookmark mode with media open, only the media flag is cleared;
                    // with the page browser open, nothing changes; otherwise bookmark mode ends
                    // and controls refresh. Outside bookmark mode, controls refresh unless the
                    // page browser is open.
                    val shouldRefresh = if (isBookmarksVisible) {
                        if (isArticleMediaVisible) {
                            isArticleMediaVisible = false
                            false
                        }
                        else if (isPageBrowserVisible) {
                            false
                        } else {
                            isBookmarksVisible = false
                            true
                        }
                    } else
                        !isPageBrowserVisible

                    if (shouldRefresh)
                    {
                        val page = mReaderFragment?.currentPage
                        // Controls are rebuilt for the main reader's current page; a non-template
                        // page passes null.
                        this.refreshControls(page as? TemplatePage, null, null)
                    }
                }
                catch (th:Throwable)
                {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
                }
                super.onBackPressed()
            }
            else if(mOldArticleContent != null)
            {
                // Removes the popover and reloads with its own edition guid; the field is cleared
                // afterwards so the next blocked back press finishes the activity.
                mOldArticleContent?.run{
                    supportFragmentManager.beginTransaction().remove(this).commit()
                    this@TemplateReaderActivity.forceUpdateEdition(this.editionGuid)
                }
                mOldArticleContent = null
            }
            else
                finish()
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }

    override fun savePSConfig():Boolean = false

    protected open fun toggleTouchBlocker(viewState:Int)
    {
        try
        {
            // Posts only when the visibility differs at call time. The change is applied later on
            // the view's queue, so a read right after the call still sees the old value.
            if(mReaderTouchBlocker?.getVisibility() != viewState)
            {
                //Apply the new visibility on the view's message queue
                mReaderTouchBlocker?.post {
                    mReaderTouchBlocker?.visibility = viewState
                }
            }
        }
        catch (th:Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
        }
    }
}
