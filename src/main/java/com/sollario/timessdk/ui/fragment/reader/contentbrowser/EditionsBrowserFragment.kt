/*
 * Shows a list of editions as a carousel, where each edition becomes a PageBrowserPage and its
 * pullouts become sub-pages. setupViews binds the content view and spinner, applies the background
 * colour and then runs any deferred loader. fetchContents passes through obtainedPagesFromDB into
 * loadContent, which builds carousel items from mPages. Editions and pullouts the user opened
 * before are read from the "previouslyOpened" SharedPreferences and handed to the carousel. Clicks
 * and destruction are reported as OPEN_CUSTOM_VIEW actions through the reader's action manager.
 * Style flags are stored on the fragment so loadContent can apply them, and are also pushed to a
 * carousel that already exists.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.pagebrowser.PageBrowserFragment
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView

import java.util.ArrayList
import java.util.regex.Pattern

open class EditionsBrowserFragment : PageBrowserFragment<IBrowsable>() {
    /**
     * Forwarded to a TemplateCarouselView both in loadContent and in setApplyHeadlineResize.
     */
    protected open var applyHeadlineResizing = false
    protected open var mStyle: StyleSettings? = null
    protected open var editionBrowserClickHandler: EditionBrowserClickHandler? = null
    protected open var mLoadingSpinner: View? = null
    protected open var mContentView: ViewGroup? = null
    protected open var showPageTitle = true
    /**
     * Runs at the end of setupViews, so loading that needs mContentView or mLoadingSpinner can be
     * deferred until they are bound. It is not cleared, so it runs again each time setupViews
     * runs.
     */
    var mContentLoader: Runnable? = null
    /**
     * Comes from the "arg_parent_page" argument and is only passed on to a
     * TemplateEditionCarouselView in loadContent.
     */
    open var mPulloutSection: String? = null

    interface EditionBrowserClickHandler {
        /**
         * @param edition The Edition clicked
         * @param pullout If non null pullout/subpage clicked
         */
        fun clickedEdition(edition: IBrowsable?, pullout: TemplatePullout? = null)
    }

    override fun setupViews(root: View?) {
        // This is the value onDestroy sends in the ToggleEditionsVisibility action, unless
        // something changes it first.
        mVisibility = View.GONE
        super.setupViews(root)

        try {
            mContentView = root?.findViewById(R.id.pageBrowser_content)

            val backgroundColor = mStyle?.backgroundColor
            // If the style has no background colour, Integer.MAX_VALUE is passed as the fallback.
            // A malformed colour string makes Color.parseColor throw, and the catch below reports
            // it, which also skips the deferred loader.
            val bgColor = if (!backgroundColor.isNullOrEmpty()) {
                Color.parseColor(backgroundColor)
            } else {
                Integer.MAX_VALUE
            }

            mLoadingSpinner = root?.findViewById(R.id.fragment_editions_loadingSpinner)

            ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(
                mContentView, "reader_pagebrowser_bg", bgColor
            )

            // Execute deferred content loading
            if (mContentLoader != null) {
                mContentLoader?.run()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if (null != args) {
                // Each key overrides its field only when present, so a missing "arg_pagenum" keeps
                // whatever start page the base class set.
                if (args.containsKey("arg_pagenum")) mStartPage = args.getInt("arg_pagenum")
                if (args.containsKey("arg_parent_page")) mPulloutSection =
                    args.getString("arg_parent_page")
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun onIndexClickedListener(view: View?, index: Int) {
        try {
            // A non-negative index selects the item by position, and an index past the end throws
            // and gets reported. A negative index falls back to the PageBrowserPage stored in the
            // clicked view's tag.
            if (mImageCarouselView?.items?.isNotEmpty() == true) {
                val carouselItem: PageBrowserPage?
                if (index > -1)
                    carouselItem = mImageCarouselView?.items?.get(index)
                else {
                    carouselItem = view?.getTag(com.sollario.reader_sdk.R.id.tag_itemConfig) as? PageBrowserPage
                }
                if (carouselItem != null) {
                    // Matches by id. If nothing matches, edition is null and the action is still
                    // sent with that null.
                    val edition = mPages.firstOrNull { e: IBrowsable? -> e?.id == carouselItem.id }

                    var pullout: TemplatePullout? = null

                    // Sub-pages built in loadContent carry the pullout's sectionid in meta, so a
                    // click on a sub-page resolves back to its pullout here.
                    if (edition is TemplateEdition)
                        if (edition.templatePullouts != null) {
                            pullout = edition.templatePullouts?.firstOrNull { p: TemplatePullout? ->
                                p?.sectionid == carouselItem.meta
                            }
                        }

                    // The selection is published as a "SelectEdition" custom-view action carrying
                    // the edition and pullout, rather than being passed to
                    // editionBrowserClickHandler.
                    val action =
                        Action(Action.ActionName.OPEN_CUSTOM_VIEW, javaClass.simpleName)

                    SdkManagerInstance.getInstance()?.readerManager?.actionManager
                        ?.addDefaultParams(action)

                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "SelectEdition")
                    action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, edition)
                    action.addParam(Action.ActionParam.PULLOUT, pullout)
                    ReaderManagerInstance.getInstance()
                        .actionManager.notify(action)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * The editions browser has no section tabs, so the tab and page-change hooks below are left
     * empty.
     */
    override fun findTabForPage(page: IBrowsable): TabLayout.Tab? {
        return null
    }

    override fun fetchContents() {
        // Nothing is fetched here. The pages already held in mPages are fed straight into the load
        // path.
        obtainedPagesFromDB(mPages)
    }

    override fun onSectionTabSelected(tab: TabLayout.Tab) {

    }

    override fun handlePageChanged(index: Int, page: IBrowsable) {
    }

    override fun obtainedPagesFromDB(content: List<IBrowsable>) {
        // The content argument is ignored and loading always works from mPages.
        if (null != mPages) loadContent()
    }

    override fun loadContent() {
        try {
            // If the carousel has not been created yet, nothing is built. The same call can run
            // again later, for example through mContentLoader.
            if (null != mPages && null != mImageCarouselView) {
                // Posting hides the spinner through the view's message queue rather than setting
                // it directly.
                mLoadingSpinner?.post { mLoadingSpinner?.visibility = View.GONE }

                mImageCarouselView?.setUsePageDisplayName(true)

                (mImageCarouselView as? TemplateCarouselView)?.setStyle(mStyle)
                (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResizing)
                (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(showPageTitle)

                val pages = ArrayList<PageBrowserPage>(mPages.size)
                // An existing section list is emptied in place instead of replaced.
                if (mSections != null) mSections.clear() else mSections = ArrayList()

                // Must be computed before the loop, because the loop appends opened pullouts into
                // these lists by edition index. get(i) is non-null only at indexes that start a
                // group in getPreviouslyOpened, so pullouts of other editions are never added.
                val previouslyOpened = getPreviouslyOpened()

                val sharedPreferences = context?.getSharedPreferences(
                    "previouslyOpened",
                    Context.MODE_PRIVATE
                )

                for (i in mPages.indices) {
                    val pageBrowsable = mPages[i]

                    val page = PageBrowserPage()
                    page.id = pageBrowsable.id
                    page.date = SdkManagerInstance.getInstance()
                        ?.formatTimeStampToShortDate(pageBrowsable.date)
                    page.name = pageBrowsable.name
                    page.displayName = pageBrowsable.name
                    page.url = pageBrowsable.image
                    page.isEncrypted = pageBrowsable.isEncrypted
                    // The edition's position in mPages.
                    page.number = i

                    pages.add(page)

                    if (pageBrowsable is TemplateEdition) {
                        pageBrowsable.templatePullouts?.let {
                            if (it.size > 0) {
                                page.subPages = ArrayList()

                                for (j in it.indices) {
                                    val pullout = it[j]
                                    if (pullout != null) {
                                        val subPage = PageBrowserPage()
                                        subPage.id = pullout.editionGuid
                                        subPage.meta = pullout.sectionid
                                        subPage.date = pullout.name
                                        subPage.name = pullout.name
                                        subPage.displayName = pullout.name
                                        subPage.url = pullout.thumbnail
                                        subPage.isEncrypted = pullout.isEncrypted
                                        // Numbers follow the parent's index. For example, the
                                        // edition at index 2 with two pullouts gives sub-page
                                        // numbers 3 and 4.
                                        subPage.number = i + j + 1

                                        page.subPages.add(subPage)

                                        // A pullout counts as opened when the key
                                        // PSUtils.insertSeparator(editionGuid, name) exists in the
                                        // preferences, whatever its value.
                                        if (sharedPreferences != null && sharedPreferences.contains(
                                                PSUtils.insertSeparator(
                                                    pullout.editionGuid,
                                                    pullout.name
                                                )
                                            )
                                        ) {
                                            previouslyOpened?.get(i)?.add(pullout)
                                        }
                                    }
                                }

                                // Drops the spare capacity once all of the pullouts have been
                                // added.
                                page.subPages?.trimToSize()
                            }
                        }
                    }
                }

                // The current page is set before the items are supplied.
                mImageCarouselView?.setCurrentPage(mStartPage)
                mImageCarouselView?.setItems(pages)
                (mImageCarouselView as? TemplateEditionCarouselView)?.setPreviouslyOpened(
                    previouslyOpened
                )
                (mImageCarouselView as? TemplateEditionCarouselView)?.setPulloutSection(
                    mPulloutSection
                )
                mRootView?.visibility = View.VISIBLE

                // Page 0 needs no scroll. Other start pages jump there without animation.
                if (mStartPage > 0)
                    mImageCarouselView?.scrollToSelectedChild(mStartPage, false)

                // After a 1000 ms delay, the child view at mStartPage gets input focus and
                // accessibility focus. If there is no child at that index, nothing happens.
                mImageCarouselView?.postDelayed({
                    val view = mImageCarouselView?.getChildAt(mStartPage)

                    if (view != null) {
                        view.requestFocus()
                        view.performAccessibilityAction(
                            AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                            null
                        )
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    }
                }, 1000)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Groups opened editions by carousel position. An edition whose id is a preference key uses
     * its own id as the group key when the stored boolean is true, or otherwise the part of its id
     * before the literal "{|}". For example, with mPages [A, A{|}2, C], A=true and A{|}2=false,
     * the result is {0: [A, A{|}2]}. It returns null when mPages or the context is missing or an
     * error is reported, and an empty array when nothing was opened.
     */
    protected open fun getPreviouslyOpened() : SparseArray<ArrayList<IBrowsable>>? {
        try {
            if (null != mPages) {
                val sharedPreferences = context?.getSharedPreferences(
                    "previouslyOpened",
                    Context.MODE_PRIVATE
                )

                if (sharedPreferences != null) {
                    val mapped = linkedMapOf<String, ArrayList<IBrowsable>>()
                    val positions = ArrayList<Int>()
                    val sparse = SparseArray<ArrayList<IBrowsable>>()

                    for (i in mPages.indices) {
                        val page = mPages[i]
                        if (sharedPreferences.contains(page.id)) {
                            // getBoolean throws if the stored value is not a boolean. The catch
                            // below then reports it and the method returns null.
                            val masterOpenedId = if (sharedPreferences.getBoolean(page.id, true)) page.id else page.id.split(Pattern.quote(
                                "{|}"
                            ).toRegex())[0]
                            // A new group records the index of its first edition, and linkedMapOf
                            // keeps the groups in insertion order. That order is what lets the
                            // loop below pair the Nth group with the Nth position.
                            val list = mapped[masterOpenedId] ?: ArrayList<IBrowsable>().also { positions.add(i) }

                            list.add(page)
                            mapped[masterOpenedId] = list
                        }
                    }

                    for ((index, value) in mapped.values.withIndex()) {
                        sparse.put(positions[index], value)
                    }

                    return sparse
                }
            }
        } catch (e : Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }

        return null
    }

    override fun onDestroy() {
        // The base class is torn down first. The observer is then removed before the visibility
        // action is sent.
        super.onDestroy()

        try {
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
            val action = Action(
                Action.ActionName.OPEN_CUSTOM_VIEW,
                javaClass.simpleName
            )

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)

            action.addParam(Action.ActionParam.VISIBILITY, mVisibility)
            // Carries the edition guid of the current page collection together with the
            // visibility, so listeners know which edition's browser went away.
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.editionGuid)
            action.addParam(Action.ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
            ReaderManagerInstance.getInstance()
                .actionManager.notify(action)
        } catch (e: Exception) {
            // Only Exception is caught here, unlike the Throwable handlers elsewhere, and the
            // cause is attached through internalException.
            val contentException =
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            contentException.internalException = e
            ReaderManager.reportError(contentException)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_browser_editions
    }

    /**
     * Only stores the handler. The click path above reports selections through the action manager.
     */
    fun setClickHandler(clickHandler: EditionBrowserClickHandler?) {
        this.editionBrowserClickHandler = clickHandler
    }

    /**
     * Each setter stores its value for the next loadContent and, if the carousel already exists as
     * a TemplateCarouselView, applies it at once.
     */
    fun setStyle(style: StyleSettings?) {
        this.mStyle = style

        (mImageCarouselView as? TemplateCarouselView)?.setStyle(style)
    }

    fun setApplyHeadlineResize(apply: Boolean) {
        this.applyHeadlineResizing = apply

        (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResizing)
    }

    /**
     * Also read by loadContent when it configures the carousel.
     */
    fun setShowPageTitles(show: Boolean) {
        this.showPageTitle = show

        (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(show)
    }
}
