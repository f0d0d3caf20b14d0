/*
 * Hosts one TemplatePageBrowserFragment as a child and lets the user toggle it between the page
 * list and the article list of a TemplateEdition, styling the two toggle buttons to show which
 * list is active. Callers use the setters to supply the edition, factory, start page, initial type
 * and header flags before the view is created. doPostOnCreateView then initializes only if both
 * the edition and the factory are present. Each switch refills the same child with the chosen
 * items and section jump points, building that child on first use, and every failure is passed to
 * ReaderManager.reportError rather than thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance

/**
 * Open so subclasses can override configurePageBrowserFragment and updateButtonStates.
 */
open class TemplatePageBrowserContainerFragment : BaseFragment() {

    companion object {
        /**
         * Content type values accepted by setInitialType and used by the toggle buttons; any other
         * value leaves the child with an empty item list.
         */
        const val TYPE_PAGES = 0
        const val TYPE_ARTICLES = 1
    }

    // Content
    private var mPageCollection: TemplateEdition? = null
    /**
     * Written into the child's arguments as arg_pagenum and applied again to the child's
     * mStartPage when switching back to the initial type.
     */
    private var mStartPage: Int = 0
    private var mInitialType: Int = TYPE_PAGES
    /**
     * When null, createAndShowFragment would build a plain TemplatePageBrowserFragment, but
     * doPostOnCreateView skips initialization without a factory.
     */
    private var mPageBrowserFactory: (() -> TemplatePageBrowserFragment)? = null
    /**
     * Set once by initialize; before that, setPageCollection only stores the edition.
     */
    private var mIsInitialized: Boolean = false

    // Configuration
    private var mStyle: StyleSettings? = null
    private var mShowHeader: Boolean = true
    private var mShowClose: Boolean = true
    private var mShowTitle: Boolean = true

    // Views
    private var mHeaderView: View? = null
    private var mCloseBtn: View? = null
    private var mTitleView: View? = null
    private var mPagesBtn: TextView? = null
    private var mArticlesBtn: TextView? = null

    // State
    private var mCurrentType: Int = -1
    /**
     * Created on the first switch and then reused for both types; mCurrentType starts at -1, so
     * that first switch never returns early.
     */
    private var mCurrentPageBrowserFragment: TemplatePageBrowserFragment? = null

    override fun getLayout(): Int {
        return R.layout.fragment_template_pagebrowser_container
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            mHeaderView = root?.findViewById(R.id.pageBrowser_header)
            mCloseBtn = root?.findViewById(R.id.pageBrowser_close)
            mPagesBtn = root?.findViewById(R.id.pageBrowser_pagesBtn)
            mArticlesBtn = root?.findViewById(R.id.pageBrowser_articlesBtn)
            mTitleView = root?.findViewById(R.id.pageBrowser_title)

            mCloseBtn?.setOnClickListener {
                try {
                    if (usable()) {
                        // Closing pops the parent's back stack, and only while usable() is true.
                        parentFragmentManager.popBackStack()
                    }
                } catch (ex: Exception) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
                }
            }

            mPagesBtn?.setOnClickListener { switchToType(TYPE_PAGES) }
            mArticlesBtn?.setOnClickListener { switchToType(TYPE_ARTICLES) }

            // At this point mCurrentType is still -1, so neither branch of updateButtonStates
            // matches and no colors are applied yet.
            updateButtonStates()

        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
    }

    override fun doPostOnCreateView(isInitialized: Boolean) {
        super.doPostOnCreateView(isInitialized)
        // Setters called after view creation do not trigger this, so the edition and factory must
        // be set beforehand or nothing is shown.
        if (mPageCollection != null && mPageBrowserFactory != null) {
            initialize()
        }
    }

    private fun switchToType(type: Int) {
        try {
            // Repeated taps on the active button do nothing; setPageCollection resets mCurrentType
            // to -1 to force a refill.
            if (mCurrentType == type) return
            mCurrentType = type

            updateButtonStates()

            val currentFragment = mCurrentPageBrowserFragment
            if (currentFragment != null) {
                updateFragmentData(currentFragment, type)
            } else {
                createAndShowFragment(type)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    private fun createAndShowFragment(type: Int) {
        // The child gets the container's argument bundle plus manual loading, the start page
        // number and the edition id.
        val frag = mPageBrowserFactory?.invoke() ?: TemplatePageBrowserFragment()

        // Sync arguments
        frag.arguments = arguments ?: Bundle()
        frag.arguments?.apply {
             putBoolean("arg_manual_load", true)
             putInt("arg_pagenum", mStartPage)
             putString("arg_edition_id", mPageCollection?.editionGuid)
        }

        // The container supplies its own header, so the child's close button, title and top strip
        // are hidden.
        frag.setShowClose(false)
        frag.setShowTopTitle(false)
        frag.setShowTopStrip(false)

        configurePageBrowserFragment(frag)

        updateFragmentData(frag, type)

        mCurrentPageBrowserFragment = frag

        childFragmentManager.beginTransaction()
            .add(R.id.pageBrowser_internal_container, frag)
            .commit()
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateFragmentData(fragment: TemplatePageBrowserFragment, type: Int) {
        // Prepare data: keep browsable pages (null entries pass through)
        val items = ArrayList<IBrowsable>()

        if (type == TYPE_PAGES) {
            mPageCollection?.sectionPages?.forEach { section ->
                 section.pages?.let { pages ->
                     items.addAll(pages.filterIsInstance<IBrowsable?>() as List<IBrowsable>)
                 }
            }
        } else if (type == TYPE_ARTICLES) {
            mPageCollection?.articles?.forEach { section ->
                 section.pages?.let { pages ->
                     items.addAll(pages.filterIsInstance<IBrowsable?>() as List<IBrowsable>)
                 }
            }
        }
        fragment.setPages(items)

        // Set Sections
        val templateSections = mPageCollection?.templateSections
        // Sections are sent to the child only when there are items; otherwise it keeps whatever
        // sections it had.
        if (items.isNotEmpty() && templateSections != null) {
             val list = ArrayList<ReaderSection>()
             templateSections.forEach { templateSection ->
                 // Find start page index
                 var startIndex = -1
                 run loop@{
                     // The search stops at the first TemplatePage whose section matches the
                     // template section name, ignoring case; sections with no matching page are
                     // dropped.
                     items.forEachIndexed { index, item ->
                         if (item is TemplatePage &&
                             item.section.equals(templateSection.name, ignoreCase = true)
                            ) {
                              startIndex = index
                              return@loop
                         }
                     }
                 }

                 if (startIndex > -1) {
                     list.add(ReaderSection().apply {
                         id = templateSection.id
                         name = templateSection.name
                         target = templateSection.name
                         // One-based: with items [A, A, B], section A starts at 1 and section B at
                         // 3.
                         startPage = startIndex + 1
                     })
                 }
             }
             list.trimToSize()
             fragment.setSections(list)
        }

        fragment.loadContent()

        // When showing the type that is not the initial one, the code matches the child's
        // currentTab text against the new section names and jumps to the matching section's
        // startPage.
        if (mInitialType != type) {
             // On first creation mCurrentPageBrowserFragment is still null, because it is assigned
             // after this call, so neither start-page branch runs then.
             mCurrentPageBrowserFragment?.let { oldFrag ->
                 val oldTab = oldFrag.currentTab
                 if (oldTab != null) {
                     // Try to find matching section by name
                     val match = fragment.sections?.firstOrNull { section ->
                         section.name.equals(oldTab.text.toString(), ignoreCase = true)
                     }
                     if (match != null) {
                         fragment.mStartPage = match.startPage
                     }
                 }
             }
        } else {
             if (mCurrentPageBrowserFragment != null) {
                 fragment.mStartPage = mStartPage
             }
        }
    }

    /**
     * Turns off dividers, skip buttons, titles and page numbers, then passes in the edition and
     * the page browser style from the SDK configuration.
     */
    protected open fun configurePageBrowserFragment(pageBrowser: TemplatePageBrowserFragment) {
        try {
            pageBrowser.showDividers = false
            pageBrowser.setShowTopTitle(false)
            pageBrowser.setEnableSkipBtns(false)
            pageBrowser.setApplyTopMargin(false)
            pageBrowser.setApplyItemDecoration(true)
            pageBrowser.setApplyHeadlineResize(false)
            pageBrowser.setShowPageTitles(false)
            pageBrowser.setShowPageNumbers(false)

            pageBrowser.setPageCollection(mPageCollection)
            pageBrowser.setStyle(SdkManagerInstance.instance?.configModel?.styling?.reader?.pageBrowser)
        } catch (ex: Throwable) {
             ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * The active button gets a "brand" background in light mode or a "reader_text_primary"
     * background in dark mode, with "reader_text_primary_dark" text. The other button gets
     * "reader_secondary" with "reader_text_primary" text.
     */
    protected open fun updateButtonStates() {
        try {
            val isDarkMode = SdkManagerInstance.instance?.readerManager?.isDarkMode == true
            val styling = SdkManagerInstance.instance?.readerManager?.stylingManager
            if (mCurrentType == TYPE_PAGES) {
                // Pages selected
                if (!isDarkMode)
                    styling?.applyBackgroundColor(mPagesBtn, "brand")
                else
                    styling?.applyBackgroundColor(mPagesBtn, "reader_text_primary")
                styling?.applyTextColor(mPagesBtn, "reader_text_primary_dark")
                styling?.applyBackgroundColor(mArticlesBtn, "reader_secondary")
                styling?.applyTextColor(mArticlesBtn, "reader_text_primary")
            } else if (mCurrentType == TYPE_ARTICLES)  {
                styling?.applyBackgroundColor(mPagesBtn, "reader_secondary")
                styling?.applyTextColor(mPagesBtn, "reader_text_primary")
                if (!isDarkMode)
                    styling?.applyBackgroundColor(mArticlesBtn, "brand")
                else
                    styling?.applyBackgroundColor(mArticlesBtn, "reader_text_primary")

                styling?.applyTextColor(mArticlesBtn, "reader_text_primary_dark")
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    // Public Setters
    fun setPageCollection(pageCollection: TemplateEdition?) {
        // After initialization, the new edition is passed to the child and the view switches back
        // to mInitialType, even if the user was on the other list.
        this.mPageCollection = pageCollection
        if (mIsInitialized) {
             mCurrentType = -1
             mCurrentPageBrowserFragment?.setPageCollection(pageCollection)
             switchToType(mInitialType)
        }
    }

    fun setStyle(style: StyleSettings?) {
        this.mStyle = style
    }

    fun setPageBrowserFactory(factory: () -> TemplatePageBrowserFragment) {
        this.mPageBrowserFactory = factory
    }

    /**
     * Affects the first display only if called before initialize; later it is used only when
     * switching back to the initial type.
     */
    fun setStartPage(startPage: Int) {
        this.mStartPage = startPage
    }

    fun setShowHeader(show: Boolean) {
        this.mShowHeader = show
        // These setters act at once if the views exist and also store the flag that initialize
        // applies again.
        mHeaderView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setShowClose(show: Boolean) {
        this.mShowClose = show
        mCloseBtn?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setShowTitle(show: Boolean) {
         this.mShowTitle = show
         mTitleView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Read by initialize, by setPageCollection and by each refill to decide whether to keep the
     * start page or match the previous section.
     */
    fun setInitialType(type: Int) {
        this.mInitialType = type
    }

    private fun initialize() {
        try {
            // Set before switching, so a setPageCollection call made during or after the switch
            // triggers a reload.
            mIsInitialized = true
            switchToType(mInitialType)
            // Visibility is applied after the first switch, which turns on the views that
            // setupViews found.
            mHeaderView?.visibility = if (mShowHeader) View.VISIBLE else View.GONE
            mCloseBtn?.visibility = if (mShowClose) View.VISIBLE else View.GONE
            mTitleView?.visibility = if (mShowTitle) View.VISIBLE else View.GONE
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }
}
