/*
 * Shows the user's bookmarked template pages in a carousel under a single "saved articles" tab.
 * fetchContents reads the bookmarked pages into mPages. It then reads the editions those pages
 * belong to into mEditions, and only after that calls loadContent on the UI thread to rebuild the
 * section, the tabs and the carousel items. buildPageBrowserPage and the bookmark click handling
 * both look up a page's edition in mEditions by edition GUID, so edition names and edition data
 * are missing until that fetch delivers. A carousel click either opens the bookmark through an
 * action or asks the bookmark manager to remove it, and a later BOOKMARK_REMOVED action drops the
 * page from mPages and reloads.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView

open class MyContentBrowserFragment : TemplatePageBrowserFragment() {

    /**
     * Warning view shown when the bookmark list is empty; loadContent toggles it.
     */
    protected open var mNoneAvailable: TextView? = null
    /**
     * Editions matching the bookmarked pages; stays null until the edition fetch delivers, so
     * lookups by edition GUID return null before then.
     */
    protected open var mEditions: List<PageCollection>? = null
    protected open var mProgressBarText: TextView? = null

    /**
     * On BOOKMARK_REMOVED with a non-empty String PAGE_GUID, the matching page is removed from
     * mPages and the view reloaded. The super implementation still runs for every action,
     * including this one and after a caught error, and its result is returned.
     */
    public override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {
                Action.ActionName.BOOKMARK_REMOVED -> {
                    val params = action?.params
                    if (params != null && params.containsKey(Action.ActionParam.PAGE_GUID)) {
                        val guidRaw = params[Action.ActionParam.PAGE_GUID]
                        if (guidRaw is String && guidRaw.isNotEmpty()) {
                            // Only TemplatePage entries can match, since any other entry casts to
                            // null and never equals the GUID; the first match is removed.
                            val pageToRemove: IBrowsable? = mPages?.firstOrNull {
                                (it as? TemplatePage)?.id == guidRaw
                            }
                            if (pageToRemove != null) {
                                // Removing before loadContent lets both the carousel and the tab
                                // count in updateTab reflect the shorter list; with no match
                                // nothing reloads.
                                mPages?.remove(pageToRemove)
                                loadContent()
                            }
                        }
                    }
                }
                else -> {
                    // Handled by super
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return super.handleAction(action)
    }

    override fun getLayout(): Int = R.layout.fragment_browser_mycontent

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            mNoneAvailable = root?.findViewById(R.id.pageBrowser_noneAvailable)
            // Assigns the inherited progress bar field after super.setupViews has run.
            mProgressBar = root?.findViewById(R.id.progress_bar)
            mProgressBarText = root?.findViewById(R.id.progress_bar_text)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun buildImageOptions(): ImageOptions {
        val imgOptions = super.buildImageOptions()
        // FIT_CENTER scales each loaded image to fit inside its view without cropping.
        imgOptions.loadedScaleType = ImageView.ScaleType.FIT_CENTER
        return imgOptions
    }

    override fun fetchContents() {
        fetchContentsFromDb()
    }

    // Loads the bookmarked template pages, then the editions they belong to
    protected open fun fetchContentsFromDb(){
        try {
            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getPageListFromDb("", ContentOptions().apply {
                pageType = "template"
                bookmarked = true
            }, object : IContentManager.IContentListListener<MutableList<BaseReaderPage?>?> {
                override fun deliverContent(content: MutableList<BaseReaderPage?>?) {
                    try {
                        mPages = content
                        // Each page's edition GUID is collected in page order, so pages from the
                        // same edition give repeated GUIDs.
                        val ids = mPages?.map { (it as BaseReaderPage).editionGuid }
                        // The edition query is nested in the page callback, so it starts only once
                        // mPages is set.
                        SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEditionListFromDb(ids, null, object : IContentManager.IContentListListener<MutableList<PageCollection>?> {
                            override fun deliverContent(content: MutableList<PageCollection>?) {
                                mEditions = content
                                // Content is loaded only after the editions arrive, so
                                // buildPageBrowserPage can fill in edition names. If the edition
                                // fetch fails, content is loaded without edition names.
                                loadContent()
                            }

                            // On edition failure, content still loads using whatever mEditions
                            // held, so dates may be blank.
                            override fun failed(ex: ContentException?) {
                                ex?.let { ReaderManager.reportError(it) }
                                loadContent()
                            }
                        }, ContentOptions().apply {
                            pageType = "template"
                        })
                    } catch (e: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                    }
                }

                // If the page query fails before any delivery, mPages becomes an empty list so
                // loadContent takes the empty branch; an existing list is kept.
                override fun failed(ex: ContentException?) {
                    ex?.let { ReaderManager.reportError(it) }
                    // Nothing was read, so the empty-list warning is shown.
                    if (mPages == null) mPages = ArrayList()
                    loadContent()
                }
            })
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * The whole rebuild is submitted to the UI thread and skipped when usable() is false, so a
     * late callback after the fragment is gone changes nothing.
     */
    override fun loadContent() {
        PSThreadManager.getInstance().submitOnUiThread {
            try {
                if (usable()) {
                    // A fresh one-element section list replaces the previous one on every call;
                    // the section starts at page 1 and its name is uppercased when the toolbar
                    // style asks for it.
                    mSections = ArrayList<ReaderSection>()
                    val mySectionCategory = ReaderSection().apply {
                        startPage = 1
                        name = resources.getString(R.string.browser_mycontent_articles)
                        if (mStyle?.toolbarConfig?.uppercaseText == true) {
                            name = name.uppercase()
                        }
                    }
                    mSections.add(mySectionCategory)
                    (mSections as ArrayList<ReaderSection?>).trimToSize()

                    (mImageCarouselView as? TemplateCarouselView)?.setStyle(mStyle)
                    (mImageCarouselView as? TemplateCarouselView)?.setApplyHeadlineResize(applyHeadlineResizing)
                    (mImageCarouselView as? TemplateCarouselView)?.setShowPageTitles(showPageTitle)

                    if (mSections != null){
                        // Rebuilding the tabs leads to updateTab, which writes the current saved
                        // count into the tab.
                        updateSectionTabs()
                        updateTabs(null)
                    }

                    // While mPages is still null (no delivery yet), the carousel is left
                    // untouched.
                    if (mPages != null && mImageCarouselView != null) {
                        // With 3 bookmarked pages the carousel receives 3 built items; with 0 it
                        // receives an empty list, clearing it while the warning is shown.
                        val carouselPages = ArrayList<PageBrowserPage?>(mPages!!.size)
                        if (mPages!!.isNotEmpty()) {
                            // Visibility changes are posted to the view's message queue instead of
                            // being applied in this runnable.
                            mNoneAvailable?.post {
                                mNoneAvailable?.visibility = View.GONE //Hide warning
                            }
                            for (x in mPages!!.indices) {
                                carouselPages.add(buildPageBrowserPage(mPages!![x]))
                            }
                            carouselPages.trimToSize()
                        } else {
                            mNoneAvailable?.post {
                                mNoneAvailable?.visibility = View.VISIBLE //Non available warning
                            }
                        }
                        mImageCarouselView?.setItems(carouselPages)
                        mImageCarouselView?.adapter?.notifyDataSetChanged()
                    }
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }
    }

    /**
     * Adds the page's section as meta and the matching edition's name as date; date is null when
     * mEditions is not loaded or has no edition with that GUID. Pages that are not TemplatePage
     * keep the base values.
     */
    override fun buildPageBrowserPage(page: IBrowsable?): PageBrowserPage {
        return super.buildPageBrowserPage(page).apply {
            if (page is TemplatePage) {
                this.meta = page.section
                val pageEdition = mEditions?.firstOrNull { it.editionGuid == page.editionGuid }
                this.date = pageEdition?.name
            }
        }
    }

    /**
     * Replaces the tab's view with an inflated TextView reading the articles label, the size of
     * mPages and the saved label. Its typeface, title colour and title size come from the current
     * style.
     */
    override fun updateTab(tab: TabLayout.Tab?) {
        super.updateTab(tab)
        try {
            val newTab = LayoutInflater.from(context).inflate(R.layout.item_custom_tab, null) as TextView
            var text = resources.getString(R.string.browser_mycontent_articles) + ": " + mPages?.size + " " + resources.getString(R.string.browser_mycontent_articles_saved)
            if (mStyle?.toolbarConfig?.uppercaseText == true) {
                text = text.uppercase()
            }
            newTab.text = text
            newTab.typeface = selectedTabTypeface
            // An unparsable title colour throws here. The catch then leaves the tab without this
            // custom view. A missing colour keeps the default text colour.
            mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.color?.let {
                newTab.setTextColor(Color.parseColor(it))
            }
            mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.let {
                // TextView.setTextSize(float) treats the value as scaled pixels.
                newTab.setTextSize(it.size.toFloat())
            }
            tab?.customView = newTab
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * An index of -1 falls back to an Int stored under tag_metaPosition on the clicked view. An
     * index outside mPages throws and is reported by the catch.
     */
    override fun onIndexClickedListener(v: View?, index: Int) {
        try {
            if (usable() && mPages != null) {
                var newIndex = index
                if (newIndex == -1) {
                    val metaIndexObj = v?.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition)
                    if (metaIndexObj is Int) {
                        newIndex = metaIndexObj
                    }
                }
                val page = mPages!![newIndex]
                if (page != null) {
                    // The resolved page is passed along with the original index, not the fallback
                    // one.
                    handleItemClick(v, index, page)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }


    /**
     * A view with no tag_itemAction tag is treated as opening the bookmark; any tag means removal.
     * Pages that are not TemplatePage are reported as invalid instead of handled.
     */
    protected open fun handleItemClick(v: View?, index: Int, page: IBrowsable){
        try {
            if (page is TemplatePage) {
                handleBookmarkClick(v?.getTag(com.sollario.reader_sdk.R.id.tag_itemAction) == null, page)
            } else {
                ReaderManager.reportError(ContentException(ContentException.Reason.INVALID_PAGES, javaClass.simpleName))
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Opening sends an OPEN_BOOKMARK action carrying the page and edition GUIDs to the action
     * manager. Removing uses toggleBookmark for template pages and removeBookmark by id for
     * others, both with the page's edition from mEditions when found.
     */
    protected open fun handleBookmarkClick(isBookmark: Boolean, page: IBrowsable) {
        try {
            if (isBookmark) {
                // open bookmark
                val action = Action(Action.ActionName.OPEN_BOOKMARK, javaClass.simpleName, Action.ActionParam.PAGE_GUID, page.id)
                action.addParam(Action.ActionParam.EDITION_GUID, page.editionGuid)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            } else {
                // remove bookmark
                val pageEdition = mEditions?.firstOrNull { it.editionGuid == page.editionGuid }
                if (page is TemplatePage) {
                    SdkManagerInstance.getInstance()?.readerManager?.bookmarkManager?.toggleBookmark(page, pageEdition, true, null)
                } else {
                    SdkManagerInstance.getInstance()?.readerManager?.bookmarkManager?.removeBookmark(page.id, pageEdition?.editionGuid, true, null)
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * The empty body means no tab background update runs in this fragment.
     */
    override fun updateTabBackground(tab: TabLayout.Tab?) {}

    /**
     * The empty body means section selection is not tracked here.
     */
    override fun trackSectionSelected(section: ReaderSection?) {}
}
