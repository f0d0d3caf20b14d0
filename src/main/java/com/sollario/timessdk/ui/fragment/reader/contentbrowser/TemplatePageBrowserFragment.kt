/*
 * Shows the pages of a template edition as a carousel of thumbnails with section tabs, on top of
 * the generic PSPageBrowserFragment. setupArguments reads the start page, setupViews finds the
 * content view and applies the style, and loadContent configures the TemplateCarouselView before
 * the base class loads pages, then moves accessibility focus to the start page.
 * buildPageBrowserPage picks a title and thumbnail for each page from its template name. Page
 * changes, index clicks and tab lookups recolour the section tab bar from the section colour.
 * Style and display flags live in fields so they work whether they are set before or after the
 * carousel exists, and most steps report errors through ReaderManager.reportError instead of
 * throwing.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.tabs.CustomTabLayout
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.StyleSettings
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.carousel.TemplateCarouselView
import com.sollario.utilities.ColourUtils

open class TemplatePageBrowserFragment : PSPageBrowserFragment<IBrowsable>() {

    /**
     * Kept in fields so that values set before the carousel exists are still passed to it in
     * loadContent.
     */
    protected open var applyHeadlineResizing = true
    protected open var showPageTitle = true
    /**
     * When null, applyStyle does nothing, so the base class appearance stays.
     */
    protected open var mStyle: StyleSettings? = null
    protected open var mContentView: ViewGroup? = null
    /**
     * Typefaces resolved from the FONT_TITLE and FONT_SUBTITLE entries in applyFonts; while null,
     * the tab typeface getters fall back to the base class.
     */
    protected open var mTitleTypeface: Typeface? = null
    protected open var mSubTitleTypeface: Typeface? = null

    override fun getLayout(): Int {
        return R.layout.ps_template_pagebrowser_fragment
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if (args != null) {
                if (args.containsKey("arg_pagenum")) {
                    // Only overwritten when the key is present; loadContent later uses mStartPage
                    // as the index of the child view that gets accessibility focus.
                    mStartPage = args.getInt("arg_pagenum")
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }

    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            // mContentView receives the background colour in applyStyle, so the style is applied
            // again here in case setStyle ran before the views existed.
            mContentView = root?.findViewById(R.id.pageBrowser_content)
            applyStyle()
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    override fun buildImageOptions(): ImageOptions {
        val options = super.buildImageOptions()
        // FIT_CENTER shows the whole thumbnail inside its frame rather than cropping it.
        options.loadedScaleType = ImageView.ScaleType.FIT_CENTER
        return options
    }

    override fun loadContent() {
        try {
            val carouselView = mImageCarouselView
            if (mPages != null && carouselView != null) {
                carouselView.setUsePageDisplayName(false)
                carouselView.setUsePageLabel(true)
                carouselView.isPopup = true

                // If the layout supplies another carousel type, this cast throws; the error is
                // reported, separators and style are skipped, and super.loadContent below still
                // runs.
                val templateCarouselView: TemplateCarouselView = carouselView as TemplateCarouselView
                templateCarouselView.setStyle(mStyle)
                templateCarouselView.setApplyHeadlineResize(applyHeadlineResizing)
                templateCarouselView.setShowPageTitles(showPageTitle)

                //Separators go before the first page of every section after the first one
                if (mSections != null) {
                    val sectionLocations: MutableList<Int> = ArrayList()
                    mSections.drop(1).forEach {
                        // Section startPage values are treated as 1-based, so sections starting at
                        // pages 1, 5 and 9 give separator positions 4 and 8, and a startPage of 0
                        // would give -1, which is clamped to 0.
                        val location = it.startPage - 1
                        sectionLocations.add(if (location < 0) 0 else location)
                    }
                    templateCarouselView.separatorPositions = sectionLocations;
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }

        // Runs outside the try blocks, so pages still load if configuring the carousel failed.
        super.loadContent()

        try {
            val carouselView = mImageCarouselView
            //Move accessibility focus to the start page once the carousel is laid out
            carouselView?.postDelayed(Runnable {
                if (mImageCarouselView != null) {
                    val childView = mImageCarouselView?.getChildAt(mStartPage)
                    if (childView != null) {
                        childView.requestFocus()
                        childView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                        childView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    }
                }
            }, 1000L)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    /**
     * Tab colours come from the tab bar background set in updateBackgroundColour and from the
     * per-tab selector set in updateTabBackground.
     */
    override fun setTabColours() {
        //Do nothing, handled by tab background
    }

    override fun setTabAppearance(tab: TabLayout.Tab?, isSelected: Boolean) {
        super.setTabAppearance(tab, isSelected)
        try {
            // Tab text that is not a String becomes null here, which matches no section, so the
            // default colour is used.
            updateBackgroundColour(tab?.text as? String)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    override fun getSelectedTabTypeface(): Typeface? {
        return if (mTitleTypeface != null) mTitleTypeface else super.getSelectedTabTypeface()
    }

    override fun getDefaultTabTypeface(): Typeface? {
        return if (mSubTitleTypeface != null) mSubTitleTypeface else super.getDefaultTabTypeface()
    }

    /**
     * Handles TemplatePage only; any other page type, or an exception while building, falls
     * through to the base class result.
     */
    override fun buildPageBrowserPage(page: IBrowsable?): PageBrowserPage {
        try {
            if (page is TemplatePage) {
                val browserPage = PageBrowserPage()

                //Resolve the thumbnail and title by template design
                var thumbnailUrl = page.thumbnailUrl
                // The template name becomes the displayName and is also the key for the branch
                // below; names not listed keep the page's own thumbnail and no title.
                browserPage.displayName = page.originalTemplateName
                // Null when the SDK instance is missing; the checkAsset calls below then treat it
                // as false.
                val useLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(page.editionGuid)
                when (browserPage.displayName) {
                    "templateWebview" -> {
                        browserPage.id = page.id
                        thumbnailUrl = page.thumbnailUrl
                        browserPage.name = page.name
                    }
                    "advert_html",
                    "pdf",
                    "jpeg",
                    "advert_pdf",
                    "templateSection",
                    "templateMultiArticles" -> {
                        browserPage.name = page.section
                    }
                    "templateArticle",
                    "page_pdf",
                    "replica_pdf_page" -> {
                        // Section-level replica pages get no title at all, even if they have
                        // articles.
                        if (browserPage.displayName == "replica_pdf_page" && page.level == "section") {
                            browserPage.name = null
                        } else if (page.fullArticles != null && page.fullArticles.isNotEmpty()) {
                            val article = page.fullArticles[0]
                            if (article != null) {
                                // The lead asset is tried first: an image, or a video's preview
                                // image. checkAsset chooses between the full and small variants
                                // using useLowRes, which counts as false when unavailable.
                                if (article.leadAsset != null && article.leadAsset is TemplateImage) {
                                    val image = article.leadAsset as TemplateImage
                                    thumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes?: false, image.image, image.imageSmall, page.editionGuid)
                                } else if (article.leadAsset != null && article.leadAsset is TemplateVideo) {
                                    val video = article.leadAsset as TemplateVideo
                                    thumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes?: false, video.videoImageUrl, video.videoImageUrlSmall, page.editionGuid)
                                }
                                // The fallback order after the lead asset is the first video's
                                // preview image, then the first image; videos win when both lists
                                // are non-empty.
                                if (TextUtils.isEmpty(thumbnailUrl)) {
                                    if (article.videos != null && article.videos.size > 0) {
                                        thumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes?: false, (article.videos[0] as TemplateVideo).videoImageUrl, (article.videos[0] as TemplateVideo).videoImageUrlSmall, page.editionGuid)
                                    } else if (article.images != null && article.images.size > 0) {
                                        thumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(useLowRes?: false, (article.images[0] as TemplateImage).image, (article.images[0] as TemplateImage).imageSmall, page.editionGuid)
                                    }
                                }
                                // The headline is preferred over the short headline; if both are
                                // empty the name stays unset.
                                if (!TextUtils.isEmpty(article.headline)) {
                                    browserPage.name = article.headline
                                } else if (!TextUtils.isEmpty(article.shortHeadline)) {
                                    browserPage.name = article.shortHeadline
                                }
                            }
                        } else {
                            // Pages of these types without articles get a generated title, for
                            // example pageNum 3 gives "Page 3".
                            browserPage.name = "Page " + page.pageNum
                        }
                    }
                }

                // The last resort depends on mode: popups use the page JPG endpoint by pageId,
                // otherwise iosPid with its encryption flag is used when present, else an empty
                // URL.
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    if (mIsPopup) {
                        thumbnailUrl = SdkManagerInstance.getInstance()?.readerManager?.endpointManager?.getPageJpgEndpoint(page.pageId, 0L).toString()

                    } else if (!TextUtils.isEmpty(page.iosPid)) {
                        thumbnailUrl = SdkManagerInstance.getInstance()?.readerManager?.endpointManager?.getPageJpgEndpoint(page.iosPid, page.isEncrypted, 0L).toString()
                    } else {
                        thumbnailUrl = ""
                    }
                }
                browserPage.url = thumbnailUrl
                browserPage.isEncrypted = page.isEncrypted
                browserPage.number = page.pageNum
                return browserPage
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }

        return super.buildPageBrowserPage(page)
    }

    override fun handlePageChanged(position: Int, page: IBrowsable?) {
        super.handlePageChanged(position, page)

        try {
            // The page is looked up by position, not taken from the page argument, before the tabs
            // are updated.
            val browsablePage = getPageForPosition(position)
            if (browsablePage != null) {
                updateTabs(browsablePage)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
        }
    }


    override fun findTabForPage(page: IBrowsable?): TabLayout.Tab? {
        var tab: TabLayout.Tab? = null
        if (page != null) {
            try {
                // pageNum is 1-based to match section startPage; a page missing from mPages gives
                // 0, matches no section and ends on tab 0.
                val pageNum = mPages.indexOf(page) + 1
                var sectionTabIndex = 0
                //Find the tab to scroll to based on the page number and the index of the section.
                for (i in mSections.indices.reversed()) {
                    val section = mSections[i]
                    if (pageNum >= section.startPage) {
                        sectionTabIndex = i
                        break
                    }
                }
                tab = mSectionTabs.getTabAt(sectionTabIndex)
                // tab is assigned before this cast, so if non-String tab text makes it throw, the
                // tab is still returned after the error is reported.
                updateBackgroundColour(tab?.text as String?)
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName, t))
            }
        }
        return tab
    }

    override fun updateTab(tab: TabLayout.Tab?) {
        super.updateTab(tab)
        try {
            // Runs after the base class update so the selector background replaces whatever the
            // base class set on the tab view.
            updateTabBackground(tab)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    /**
     * Colours the whole tab bar from the section whose name matches, ignoring case because tab
     * texts are uppercased in getTextForSectionTab. Acts only when the collection is a
     * TemplateEdition with at least one section; an unknown section or an empty colour gives the
     * default colour from resources.
     */
    protected open fun updateBackgroundColour(sectionName: String?) {
        try {
            if (mPageCollection is TemplateEdition) {
                if ((mPageCollection as TemplateEdition).templateSections != null && (mPageCollection as TemplateEdition).templateSections.isNotEmpty()) {
                    val section = (mPageCollection as TemplateEdition).templateSections?.firstOrNull { it.name.equals(sectionName, true) }
                    if (section != null) {
                        if (!TextUtils.isEmpty(section.colour)) {
                            mSectionTabs.setBackgroundColor(ColourUtils.convertRgbToColour(section.colour))
                        } else {
                            mSectionTabs.setBackgroundColor(Color.parseColor(getString(R.string.defaults_tabs_noSection)))
                        }
                    } else {
                        mSectionTabs.setBackgroundColor(Color.parseColor(getString(R.string.defaults_tabs_noSection)))
                    }

                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
        }
    }

    protected open fun updateTabBackground(tab: TabLayout.Tab?) {
        if (tab == null)
            return

        try {
            // Each tab view gets a background from the tint selector drawable, and the selector's
            // states determine how a tab looks when selected or not.
            tab.view?.background = ResourcesCompat.getDrawable(requireContext().resources,
                    R.drawable.selector_tab_background_tint, null)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }
    }

    override fun getTextForSectionTab(section: ReaderSection): String {
        // Kotlin's uppercase() does not depend on the device locale, so tab texts are the same on
        // every device.
        return super.getTextForSectionTab(section).uppercase()
    }

    override fun onIndexClickedListener(v: View?, index: Int) {
        super.onIndexClickedListener(v, index)

        try {
            // An index outside mPages throws here and is reported; only TemplatePage entries
            // update the colour and tabs.
            val page = mPages?.get(index)
            if (page is TemplatePage) {
                updateBackgroundColour(page.section)
                updateTabs(page)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
        }
    }

    /**
     * Can be called before or after the views exist: the style is stored for loadContent and
     * setupViews, pushed to an existing carousel, and applied at once.
     */
    fun setStyle(style: StyleSettings?) {
        mStyle = style
        try {
            val carouselView = mImageCarouselView
            if (carouselView is TemplateCarouselView) {
                carouselView.setStyle(style)
            }
            // Also set again by applyFonts inside applyStyle whenever the style is non-null.
            mSecondaryFont = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(style?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.name)
            applyStyle()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
        }
    }

    /**
     * Unlike setStyle, an exception here is not caught; the flag is stored first, so loadContent
     * still applies it.
     */
    fun setApplyHeadlineResize(resize: Boolean) {
        applyHeadlineResizing = resize
        val carouselView = mImageCarouselView
        if (carouselView is TemplateCarouselView) {
            carouselView.setApplyHeadlineResize(resize)
        }
    }

    /**
     * Same pattern as setApplyHeadlineResize: stored for loadContent and pushed to an existing
     * carousel.
     */
    fun setShowPageTitles(show: Boolean) {
        showPageTitle = show
        val carouselView = mImageCarouselView
        if (carouselView is TemplateCarouselView) {
            carouselView.setShowPageTitles(show)
        }
    }

    protected open fun applyStyle() {
        try {
            if (mStyle != null) {
                // Stays Integer.MAX_VALUE when the style has no background colour, and is passed
                // as is to applyBackgroundColor together with the resource key.
                var bg = Integer.MAX_VALUE
                if (mStyle?.backgroundColor != null && mStyle!!.backgroundColor.isNotEmpty()) {
                    // Color.parseColor throws on an unparseable string; the catch below then skips
                    // every later step of the style.
                    bg = Color.parseColor(mStyle!!.backgroundColor)
                }
                ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(mContentView, "reader_pagebrowser_bg", bg)

                applyFonts(mStyle as StyleSettings)

                if (mStyle?.toolbarConfig != null) {
                    val bgColour = mStyle!!.toolbarConfig.backgroundColor
                    if (!TextUtils.isEmpty(bgColour)) {
                        // The tab bar colour set here is replaced by updateBackgroundColour
                        // whenever a section tab is matched.
                        mJumpControlsView?.setBackgroundColor(Color.parseColor(bgColour))
                        mSectionTabs?.setBackgroundColor(Color.parseColor(bgColour))
                    }
                }

                // Text colours change only when both title and subtitle colours are set: the
                // subtitle colour is used for unselected tabs and the title colour for the
                // selected tab.
                if (!TextUtils.isEmpty(mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.color) && !TextUtils.isEmpty(mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.color)) {
                    val textSize = mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.size
                    // The title font size is applied only if the tab bar is a CustomTabLayout.
                    textSize?.let {
                        (mSectionTabs as? CustomTabLayout)?.updateTextSize(it)
                    }
                    mSectionTabs?.setTabTextColors(
                            ColourUtils.convertRgbToColour(mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.color),
                            ColourUtils.convertRgbToColour(mStyle?.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.color))
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
        }
    }

    /**
     * Resolves the four template fonts by name through the styling manager; headline and
     * subheadline go to the base class fonts, title and subtitle to the tab typefaces.
     */
    protected open fun applyFonts(style: StyleSettings) {
        try {
            mPrimaryFont = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(style.fontMap?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE)?.name)
            mSecondaryFont = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(style.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBHEADLINE)?.name)
            mTitleTypeface = SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(style.fontMap?.get(TemplateConsts.TemplateFonts.FONT_TITLE)?.name)
            mSubTitleTypeface =   SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.getFont(style.fontMap?.get(TemplateConsts.TemplateFonts.FONT_SUBTITLE)?.name)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, e))
        }

    }
}
