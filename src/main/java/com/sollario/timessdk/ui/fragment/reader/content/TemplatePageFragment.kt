/*
 * Turns a template page's HTML bytes into a finished document and shows it in a child web-view
 * fragment. loadWebView leads to loadArticles and then to loadTemplate, which debounces on the
 * handler, decodes the bytes on PSThreadManager and calls renderContents to fill the per-article
 * placeholders in mHtmlTemplate. Single-column templates finish in renderSectionContents and
 * multi-column ones in renderArticleContents. Both hand the HTML through a
 * TemplateGenerationListener to createWebViewFragment. mHtmlTemplate is rewritten in place by
 * every step, and mImagesLoading with mImageArray track image downloads, so multi-column output
 * completes only when the count reaches zero.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.sollario.configlib.util.TemplateConsts
import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSDataHolder
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager
import com.sollario.timessdk.ui.viewholder.TemplatePageErrorViewHolder
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils

import java.util.ArrayList

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses PopupPageFragment for pages whose template is rendered on the device. Besides the
 * render chain, it swaps in a template error card with debug options and tints the progress bar
 * from dark mode or the brand colour. It also tags page-view actions with template event names and
 * gives Puzzles pages their own error text and icon. Most members are open, so a subclass can
 * replace single steps such as image handling, the icons or the final substitution.
 */
open class TemplatePageFragment : PopupPageFragment() {

    companion object {
        private const val TAG = "TemplatePageFragment"
    }

    /**
     * Set when a web-view refresh is wanted but cannot be applied yet: by updateWebView while no
     * TemplateWebViewFragment exists, and by an orientation change. createWebViewFragment reads
     * it, calls updateWebView on the child and clears it.
     */
    private var shouldUpdateWebView = false

    /**
     * Open accessor pair, so a subclass can store or derive the pending-refresh flag elsewhere;
     * the fragment itself reads and writes the flag only through these two methods.
     */
    protected open fun getShouldUpdateWebView(): Boolean {
        return shouldUpdateWebView
    }

    protected open fun setShouldUpdateWebView(shouldUpdateWebView: Boolean) {
        this.shouldUpdateWebView = shouldUpdateWebView
    }

    /**
     * Articles that fill the template; entry i fills the placeholders numbered i + 1, so the first
     * article feeds {{{Articles.Headline.1}}}. Set by loadArticles from the page's full articles
     * or from the database lookup, and cleared in onDestroy.
     */
    protected open var mArticles: List<TemplateArticle>? = null
    /**
     * Recomputed on every render: true only on non-phone devices whose template text contains
     * multiColumn. It picks renderArticleContents over renderSectionContents and is passed to the
     * web view as templateIsMulticolumn.
     */
    protected open var isMultiColumn = false
    /**
     * Set to true as soon as a webview page arrives in loadPageContent, then recomputed in
     * renderContents from the template marker or a Puzzles section. It chooses the headline rule,
     * the injected head styles and the templateIsScrolling argument.
     */
    protected open var isScrolling = false
    protected open var bylineImageTemplate = false
    /**
     * Open so a subclass can turn image work off; when false, no image placeholders are filled, no
     * downloads start and mImagesLoading is not raised by image work.
     */
    protected open val loadImages = true
    /**
     * Scale written into {{fontsize}} as its plain number, so the default gives 1.05. It is also
     * mapped to a size name through TemplateConsts for {{fontsizename}}.
     */
    protected open var mCurrentTextSize = 1.05f
    /**
     * Count of image work still outstanding, reset to zero at the start of each render. Every
     * increment must be matched by exactly one decrement, because renderSectionContents,
     * renderArticleContents and the download callbacks finish the template only when it reads
     * zero.
     */
    protected open var mImagesLoading = 0
    /**
     * Working copy of the page HTML. The loadTemplate runnable rebuilds it from the page bytes on
     * each run, and every later step replaces text in it in place. A step that runs twice on the
     * same copy finds its placeholders already gone.
     */
    protected open var mHtmlTemplate: String? = null
    /**
     * Run on PSThreadManager through postLoadTemplate. It decodes the page bytes as UTF-8 into
     * mHtmlTemplate, rewrites read() click handlers, finds the edition and starts renderContents,
     * whose listener opens the web view. If the page content is not a byte array, or the fragment
     * is detached, nothing is rendered.
     */
    protected open var loadTemplate: Runnable = Runnable {
        try {
            if (isAdded) {
                Log.d("Avery", "$timeStamp Time to loadTemplate: ${System.currentTimeMillis() - timeStamp}")
                val content = mTemplatePage?.getPageContent()?.getContent()
                if (content != null && content is ByteArray) {
                    mHtmlTemplate = String(content, Charsets.UTF_8)
                    // Any inline onclick that calls read() is rewired to navigate the window to a
                    // text-to-speech link instead; the contains check only skips the replace when
                    // no such handler exists.
                    if (mHtmlTemplate != null && mHtmlTemplate!!.contains("onclick=\"read()\"")) {
                        mHtmlTemplate = mHtmlTemplate!!.replace(
                            "onclick=\"read()\"",
                            "onclick=\"window.location = 'infinity://TEXTTOSPEECH'\""
                        )
                    }
                    mHtmlTemplate = injectTextSizeCallbacks(mHtmlTemplate)
                    // The edition comes first from the shared PSDataHolder entry arg_edition and
                    // otherwise from the delegate by the page's edition guid. A missing edition is
                    // tolerated: renderContents then fills every edition placeholder with an empty
                    // string and passes a null edition guid to checkAsset.
                    var edition =
                        PSDataHolder.getInstance().getData("arg_edition") as? TemplateEdition
                    if (edition == null) {
                        edition = (mDelegate?.getEdition(mTemplatePage?.getEditionGuid()) as? TemplateEdition)
                        if (edition == null && Consts.isDebug) {
                            Exception("NoTemplateEdition").printStackTrace()
                        }
                    }
                    // The lambda is the TemplateGenerationListener for this render. It receives
                    // the page and the finished HTML and builds or reloads the web view. Errors
                    // there are reported inside the lambda, so they do not escape into whichever
                    // method called templateGenerated.
                    renderContents(edition) { page, renderedContent ->
                        try {
                            createWebViewFragment(page, renderedContent)
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    e
                                )
                            )
                        }
                    }
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }
    /**
     * Image entries gathered from finished downloads. Replaced by a new array at the start of each
     * render, and written into the contents JSON under images by finishArticleLoading.
     */
    protected open var mImageArray = JSONArray()
    /**
     * Supplies the edition, the current section and page indexes to this fragment; public so the
     * owner can set it, and cleared in onDestroy.
     */
    open var mDelegate: IContentDelegate? = null
    /**
     * Used only through null-safe calls, for content, images, courier, sharing and actions, so
     * every one of those steps is skipped while it is null.
     */
    protected open var mReaderManager: IReaderManager? = null
    protected open var mTemplatePage: TemplatePage? = null
    /**
     * Frame size passed to renderSectionContents; reset to 0 whenever views are set up or the
     * orientation changes.
     */
    protected open var mContainerWidth = 0
    protected open var mContainerHeight = 0
    /**
     * Set at the start of onCreate; the debug timing logs subtract it from the current time to
     * show milliseconds since creation.
     */
    protected open var timeStamp = 0L

    /**
     * Shows the superclass error card, then adds debug options when the card is the
     * TemplatePageErrorViewHolder that createErrorCardVH makes; a holder of any other type gets
     * only the base card.
     */
    override fun showErrorCard(ce: ContentException?) {
        super.showErrorCard(ce)
        try {
            if (mErrorCardVH is TemplatePageErrorViewHolder) {
                (mErrorCardVH as TemplatePageErrorViewHolder).showDebugOptions(ce)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Factory hook used by the superclass; returning the template holder is what lets
     * showErrorCard offer its debug options.
     */
    override fun createErrorCardVH(
        parent: ViewGroup?,
        onRefreshClicked: View.OnClickListener?,
        onDismissClicked: View.OnClickListener?,
    ): ErrorCardVH {
        return TemplatePageErrorViewHolder(parent, onRefreshClicked, onDismissClicked)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stamped before super.onCreate so that the timing logs include the superclass setup.
        timeStamp = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
    }

    override fun doPostOnCreate(isInitialized: Boolean) {
        super.doPostOnCreate(isInitialized)
        // The reader manager is fetched after the superclass post-create step; a null SDK instance
        // leaves it null, and the later content, image and action calls then do nothing.
        mReaderManager = SdkManagerInstance.getInstance()?.readerManager
    }

    /**
     * Acts only when the orientation differs from the previous one. The container size is reset
     * and the aspect ratio reapplied. Article, advert_html and section templates then drop their
     * web-view reference, mark a pending refresh, show progress and queue loadTemplate, so the
     * HTML is rebuilt from the page bytes for the new shape. Other templates only get their
     * background restyled.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (mPreviousOrientation != newConfig.orientation) {
                mContainerWidth = 0
                mContainerHeight = 0
                updateContentRatio()
                val pageContent = mTemplatePage?.getTemplateName()
                if (pageContent == "templateArticle" || pageContent == "advert_html" || pageContent == "templateSection") {
                    if (mWebViewFragment is TemplateWebViewFragment) {
                        (mWebViewFragment as TemplateWebViewFragment).hideDotProgress()
                    }
                    // Clearing the reference makes createWebViewFragment build a new child and
                    // attach its listeners again when the rebuilt HTML arrives.
                    mWebViewFragment = null
                    setShouldUpdateWebView(true)
                    showProgressBar(false)
                    loadTemplate()
                }

                applyStyling()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Paints the root view with the styling manager's reader_primary colour, falling back to
     * white; nothing happens before the root view exists.
     */
    private fun applyStyling() {
        try {
            if (mRootView != null) {
                val reverseColour =
                    ReaderManagerInstance.getInstance().stylingManager.getColor("reader_primary", Color.WHITE)
                ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(
                    mRootView,
                    "reader_primary",
                    reverseColour
                )
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Called when views are built, so the frame size starts at zero and the background is styled
     * before any content loads.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        mContainerWidth = 0
        mContainerHeight = 0
        applyStyling()
    }

    /**
     * Tints the spinner after the superclass shows it. In dark mode both drawables turn white.
     * Otherwise the configured brand colour is parsed and used; a null or empty brand colour, or a
     * parse result of 0, leaves the default tint.
     */
    override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.let { progress ->
                val darkMode = SdkManagerInstance.getInstance()?.readerManager?.isDarkMode() ?: false
                if (darkMode) {
                    progress.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    progress.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                } else {
                    SdkManagerInstance.getInstance()?.let { sdkManager ->
                        sdkManager.configModel?.app?.theme?.brandColor?.let { brandColor ->
                            if (!TextUtils.isEmpty(brandColor)) {
                                val color = ColourUtils.convertRgbToColour(brandColor)
                                if (color != 0) {
                                    progress.progressDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                                    progress.indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Adds an event name from the page level: feedEdition.articleView for article and
     * feedEdition.sectionView for section. Any other or missing level gets an empty name. The
     * application guid is added only when the delegate's edition for mEditionGuid is a
     * TemplateEdition.
     */
    override fun createPageViewedAction(): Action {
        val action = super.createPageViewedAction()
        val eventName = when (mTemplatePage?.getLevel()) {
            "article" -> "feedEdition.articleView"
            "section" -> "feedEdition.sectionView"
            else -> ""
        }
        action.addParam(Action.ActionParam.EVENT_NAME, eventName)

        mDelegate?.getEdition(mEditionGuid)?.let { edition ->
            if (edition is TemplateEdition) {
                action.addParam(Action.ActionParam.APPLICATION_GUID, edition.getApplicationGuid())
            }
        }
        return action
    }

    /**
     * Only pages whose content type is webview take the template route, and they are flagged as
     * scrolling before loadWebView. Every other type goes to the superclass loader with the given
     * listener.
     */
    override fun loadPageContent(content: PageGroup, contentListener: IContentManager.IContentListener<PageGroup>) {
        Log.d("Avery", "$timeStamp Time to loadPageContent: ${System.currentTimeMillis() - timeStamp}")
        if (content.getPage().contentType == "webview") {
            isScrolling = true
            loadWebView(content)
        } else {
            super.loadPageContent(content, contentListener)
        }
    }

    /**
     * Chooses how a template page is shown once the fragment is usable. Byte content with article
     * stubs goes to loadArticles. A page of content type webview without byte content opens the
     * web view directly. Byte content without articles, a non-template page, an unusable fragment
     * or a reported exception all fall through to the superclass loader at the end.
     */
    override fun loadWebView(content: PageGroup) {
        try {
            Log.d("Avery", "$timeStamp Time to loadWebView: ${System.currentTimeMillis() - timeStamp}")
            if (usable()) {
                if (content.getPage() is TemplatePage) {
                    // Stored for the rest of the chain: loadArticles, renderContents and
                    // createWebViewFragment all read mTemplatePage rather than the PageGroup.
                    mTemplatePage = content.getPage() as TemplatePage
                    if (mTemplatePage!!.getPageContent() is ByteContent) {
                        if (mTemplatePage!!.getArticles() != null) {
                            loadArticles()
                            return
                        } else if (Consts.isDebug) {
                            Exception("NoArticles()").printStackTrace()
                        }
                    } else if (mTemplatePage!!.getContentType() == "webview") {
                        // Here the content argument is the page URL, so the courier entry for this
                        // page holds the URL rather than rendered HTML.
                        createWebViewFragment(content.getPage() as TemplatePage, mTemplatePage!!.getUrl())
                        return
                    } else if (Consts.isDebug) {
                        Exception("PageContentNotBytes()").printStackTrace()
                    }
                } else if (Consts.isDebug) {
                    Exception("NoWebViewInLoadWebView()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
        // Reached only when neither early return fired, including after an exception was reported.
        super.loadWebView(content)
    }

    /**
     * Collects the articles for the template and then queues loadTemplate. Full articles attached
     * to the page are used directly; otherwise the stubs' guids are looked up in the database with
     * default ContentOptions. A null delivery leaves mArticles unchanged, and a failed lookup is
     * only reported, so in both cases no render starts.
     */
    protected open fun loadArticles() {
        try {
            if (isAdded) {
                if (mTemplatePage != null) {
                    Log.d(
                        "Avery",
                        "[${mTemplatePage?.getSection()}]$timeStamp Time to loadArticles: ${System.currentTimeMillis() - timeStamp}"
                    )
                    if (mTemplatePage?.getFullArticles() != null) {
                        mArticles = mTemplatePage?.getFullArticles()
                        loadTemplate()
                    } else {
                        // Guids are collected in the order of the page's stubs.
                        val articleGuids = ArrayList<String>()
                        mTemplatePage?.getArticles()?.forEach { stub ->
                            articleGuids.add(stub.getArticleGuid())
                        }
                        articleGuids.trimToSize()
                        mReaderManager?.getContentManager()
                            ?.getTemplateArticlesFromDb(
                                articleGuids,
                                ContentOptions(),
                                object : IContentManager.IContentListListener<List<TemplateArticle>> {
                                    override fun deliverContent(content: List<TemplateArticle>?) {
                                        try {
                                            if (content != null) {
                                                mArticles = content
                                                loadTemplate()
                                            } else if (Consts.isDebug) {
                                                Exception("NoArticles()").printStackTrace()
                                            }
                                        } catch (e: Throwable) {
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    TAG,
                                                    e
                                                )
                                            )
                                        }
                                    }

                                    override fun failed(ex: ContentException) {
                                        ReaderManager.reportError(ex)
                                    }
                                })
                    }
                } else if (Consts.isDebug) {
                    Exception("NoTemplatePage()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Hop from the handler to PSThreadManager: the delay runs on the handler, while the decoding
     * and substitution in the loadTemplate runnable run on the thread manager.
     */
    private val postLoadTemplate = Runnable {
        PSThreadManager.getInstance().submit(loadTemplate)
    }

    /**
     * Debounces template loading: any pending post is removed before a new one is scheduled 333 ms
     * out. For example, loadArticles at 0 ms and an orientation change at 100 ms give a single
     * load at about 433 ms. With no handler nothing is scheduled and the page is not rendered.
     */
    protected open fun loadTemplate() {
        try {
            mHandler?.removeCallbacks(postLoadTemplate)
            mHandler?.postDelayed(postLoadTemplate, 333L)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Fills the template in two hops. After a 333 ms delay posted on the web-view container, it
     * updates the aspect ratio on that view's thread, then submits the text substitution to
     * PSThreadManager. isAdded is checked at each hop because the fragment can be detached while
     * waiting. The final HTML reaches listener from renderSectionContents or finishArticleLoading,
     * not from this method.
     */
    protected open fun renderContents(
        templateEdition: TemplateEdition?,
        listener: TemplateGenerationListener?,
    ) {
        try {
            if (isAdded) {
                mWebViewContainer.postDelayed({
                    try {
                        if (isAdded) {
                            updateContentRatio()
                            PSThreadManager.getInstance().submit {
                                try {
                                    if (isAdded) {
                                        // The counter and the image list are reset here, so a new
                                        // render does not inherit counts or images from an earlier
                                        // one.
                                        mImagesLoading = 0
                                        mImageArray = JSONArray()

                                        // The section starts from the page. When the page has
                                        // none, the loop below takes it from the first article
                                        // with a non-empty section name, and the articles after it
                                        // then share that value.
                                        var section = mTemplatePage?.getSection()
                                        val articleCount = mArticles?.size ?: 0
                                        // Section templates take short descriptions; all other
                                        // templates take full descriptions.
                                        val shortDescription = mTemplatePage?.getTemplateName() == "templateSection"
                                        // Low-res choice for this edition, handed to every
                                        // checkAsset call along with the full and small URLs.
                                        val isLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mEditionGuid) ?: false

                                        // The dark-mode marker becomes the class ps-dark-mode in
                                        // dark mode and is removed otherwise.
                                        if (mHtmlTemplate?.contains("{{{DARKMODE}}}") == true) {
                                            if (SdkManagerInstance.getInstance()?.readerManager?.isDarkMode() == true) {
                                                mHtmlTemplate =
                                                    mHtmlTemplate?.replace("{{{DARKMODE}}}", "ps-dark-mode")
                                            } else {
                                                mHtmlTemplate = mHtmlTemplate?.replace("{{{DARKMODE}}}", "")
                                            }
                                        }

                                        // Edition placeholders; a null edition turns them all into
                                        // empty strings. {{{Page.Title}}} receives the edition
                                        // date, the same value as {{{EditionDate}}}.
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Edition.Name}}}",
                                            templateEdition?.getName() ?: ""
                                        )
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{EditionDate}}}",
                                            templateEdition?.getDate() ?: ""
                                        )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace("{{{AMPM}}}", templateEdition?.getDateMode() ?: "")
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace("{{{Page.Title}}}", templateEdition?.getDate() ?: "")

                                        var lineBreaks = ""
                                        // Phones never get the multi-column layout, whatever the
                                        // template says.
                                        isMultiColumn = !DeviceUtils.isPhone(context)
                                                && mHtmlTemplate?.contains("multiColumn") == true
                                        if (isMultiColumn) {
                                            // In multi-column mode, <br /> is stripped from
                                            // headlines and author emails. In single-column mode
                                            // lineBreaks stays empty, and replacing an empty
                                            // string with an empty string leaves the text
                                            // unchanged.
                                            lineBreaks = "<br />"
                                        }

                                        // Scrolling when the template holds the isScrolling
                                        // marker, or when the section read so far is puzzles in
                                        // any letter case. The && binds before the ||, so a
                                        // Puzzles section scrolls even without the marker.
                                        isScrolling =
                                            mHtmlTemplate != null
                                                    && mHtmlTemplate!!.contains("isScrolling") || "puzzles".equals(
                                                section,
                                                ignoreCase = true
                                            )
                                        bylineImageTemplate =
                                            mHtmlTemplate != null && mHtmlTemplate!!.contains("bylineImageTemplate")

                                        // Tracks whether any article recoloured the template. The
                                        // first article with a section colour replaces every
                                        // lightseagreen and PageSectionColor in the whole
                                        // document, so later articles find nothing left to
                                        // replace. The page colour below applies only when no
                                        // article had one. A colour 12,34,56 becomes
                                        // rgb(12,34,56).
                                        var templateIsColored = false
                                        // One pass per article, in which article i fills the
                                        // placeholders suffixed i + 1. Numbered placeholders above
                                        // the article count are not touched by this loop.
                                        for (i in 0 until articleCount) {
                                            val article = mArticles?.get(i)
                                            if (section == null && article != null) {
                                                val sectionTitle = article.getSectionName()
                                                if (sectionTitle != null && sectionTitle.isNotEmpty()) {
                                                    section = sectionTitle
                                                }
                                            }

                                            var shortHeadline = article?.getShortHeadline()
                                            if (!TextUtils.isEmpty(article?.getSectionColour())) {
                                                templateIsColored = true
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "lightseagreen",
                                                    "rgb(" + article?.getSectionColour() + ")"
                                                )
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "PageSectionColor",
                                                    "rgb(" + article?.getSectionColour() + ")"
                                                )
                                            }

                                            // Image caption and credit placeholders come from the
                                            // article's first image, and both values must be
                                            // non-null there: a null throws, the catch below
                                            // reports it and this render stops. Articles without
                                            // images get both placeholders blanked.
                                            val images = article?.getImages()
                                            if (images != null && images.isNotEmpty()) {
                                                val imageCaption = images[0].getImageCaption()
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCaption." + (i + 1) + "}}}",
                                                    imageCaption!!
                                                )
                                                val imageCredits = images[0].getImageCopyright()
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCredit." + (i + 1) + "}}}",
                                                    imageCredits!!
                                                )
                                            } else {
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCaption." + (i + 1) + "}}}",
                                                    ""
                                                )
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCredit." + (i + 1) + "}}}",
                                                    ""
                                                )
                                            }

                                            // Headline rule: non-scrolling pages prefer the short
                                            // headline and fall back to the full one. Scrolling
                                            // pages prefer the full headline and keep the short
                                            // one only when the full one is empty. Both the
                                            // Headline and ShortHeadline placeholders get the
                                            // chosen text.
                                            if (!isScrolling) {
                                                if (TextUtils.isEmpty(shortHeadline)) {
                                                    shortHeadline = article?.getHeadline()
                                                }
                                            } else {
                                                if (!TextUtils.isEmpty(article?.getHeadline())) {
                                                    shortHeadline = article?.getHeadline()
                                                }
                                            }

                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Headline." + (i + 1) + "}}}",
                                                shortHeadline?.replace(lineBreaks, "").orEmpty()
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.ShortHeadline." + (i + 1) + "}}}",
                                                shortHeadline?.replace(lineBreaks, "").orEmpty()
                                            )
                                            // The description source follows shortDescription; a
                                            // null value is written as an empty string.
                                            var description: String? = ""
                                            description = if (shortDescription) {
                                                article?.getShortDescription()
                                            } else {
                                                article?.getDescription()
                                            }
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Description." + (i + 1) + "}}}",
                                                description ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Label." + (i + 1) + "}}}",
                                                article?.getLabel() ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Byline." + (i + 1) + "}}}",
                                                article?.getByline() ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Author." + (i + 1) + "}}}",
                                                article?.getAuthor() ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.AuthorCredit." + (i + 1) + "}}}",
                                                article?.getAuthorCredit() ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.SubHeadline." + (i + 1) + "}}}",
                                                article?.getSubHeadline() ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.AuthorEmail." + (i + 1) + "}}}",
                                                article?.getAuthoremail()?.replace(lineBreaks, "") ?: ""
                                            )

                                            // Section and Category both receive the current
                                            // section value, which may have come from this article
                                            // or an earlier one.
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Section." + (i + 1) + "}}}",
                                                section ?: ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Category." + (i + 1) + "}}}",
                                                section ?: ""
                                            )
                                            // Dropcaps are switched off by renaming the
                                            // first-letter selectors, so their CSS rules stop
                                            // matching. The replace is global, so one article with
                                            // dropcaps disabled turns them off for the whole page.
                                            // The double-colon description selector is rewritten
                                            // to the single-colon form.
                                            if (article != null && article.isDropcapsDisabled()) {
                                                mHtmlTemplate =
                                                    mHtmlTemplate?.replace(
                                                        "description:first-letter",
                                                        "disableddescription:first-letter"
                                                    )
                                                mHtmlTemplate =
                                                    mHtmlTemplate?.replace(
                                                        "description::first-letter",
                                                        "disableddescription:first-letter"
                                                    )
                                                mHtmlTemplate =
                                                    mHtmlTemplate?.replace(
                                                        "description p:first-of-type::first-letter",
                                                        "disableddescription p:first-of-type::first-letter"
                                                    )
                                            }

                                            // The lead asset decides the main image URL and
                                            // caption. Images and videos resolve their URL through
                                            // checkAsset from the full and small URLs. Crops are
                                            // resolved only when that URL is non-empty and the
                                            // asset carries crops. Any other asset, including
                                            // none, blanks the caption placeholder and leaves
                                            // imageUrl empty.
                                            var imageUrl: String? = ""
                                            var imageUrlCrop11: String? = null
                                            var imageUrlCrop23: String? = null
                                            var imageUrlCrop32: String? = null
                                            var caption = ""
                                            when (val leadAsset = article?.getLeadAsset()) {
                                                is TemplateImage -> {
                                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                                        isLowRes,
                                                        leadAsset.getImage(),
                                                        leadAsset.getImageSmall(),
                                                        templateEdition?.getEditionGuid()
                                                    )
                                                    caption = leadAsset.getImageCaption() ?: ""
                                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                                        "{{{Articles.Caption." + (i + 1) + "}}}",
                                                        caption
                                                    )
                                                    val crops = leadAsset.getCrops()
                                                    if (!TextUtils.isEmpty(imageUrl) && Uri.parse(imageUrl) != null && crops != null) {
                                                        if (crops.getCrop11() != null) {
                                                            imageUrlCrop11 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop11()?.getUrl(),
                                                                    crops.getCrop11()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                        if (crops.getCrop23() != null) {
                                                            imageUrlCrop23 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop23()?.getUrl(),
                                                                    crops.getCrop23()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                        if (crops.getCrop32() != null) {
                                                            imageUrlCrop32 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop32()?.getUrl(),
                                                                    crops.getCrop32()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                    }
                                                }
                                                is TemplateVideo -> {
                                                    imageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                                        isLowRes,
                                                        leadAsset.getVideoImageUrl(),
                                                        leadAsset.getVideoImageUrlSmall(),
                                                        templateEdition?.getEditionGuid()
                                                    )
                                                    caption = leadAsset.getVideoCaption() ?: ""
                                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                                        "{{{Articles.Caption." + (i + 1) + "}}}",
                                                        caption
                                                    )
                                                    val crops = leadAsset.getCrops()
                                                    if (!TextUtils.isEmpty(imageUrl) && Uri.parse(imageUrl) != null && crops != null) {
                                                        if (crops.getCrop11() != null) {
                                                            imageUrlCrop11 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop11()?.getUrl(),
                                                                    crops.getCrop11()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                        if (crops.getCrop23() != null) {
                                                            imageUrlCrop23 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop23()?.getUrl(),
                                                                    crops.getCrop23()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                        if (crops.getCrop32() != null) {
                                                            imageUrlCrop32 = SdkManagerInstance.getInstance()
                                                                ?.checkAsset(
                                                                    isLowRes,
                                                                    crops.getCrop32()?.getUrl(),
                                                                    crops.getCrop32()?.getUrlSmall(),
                                                                    templateEdition?.getEditionGuid()
                                                                )
                                                        }
                                                    }
                                                }
                                                else -> mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.Caption." + (i + 1) + "}}}",
                                                    ""
                                                )
                                            }
                                            // Crop placeholders are handled only when the template
                                            // holds any. Each resolved crop fills its own
                                            // placeholder. A missing Crop23 takes the Crop11 URL
                                            // and a missing Crop32 takes the Crop23 one, but only
                                            // for the URL passed to replaceImageUrl, not for the
                                            // placeholder. With only Crop11, ImageCrop11 is
                                            // filled, ImageCrop23 and ImageCrop32 stay in the
                                            // text, and replaceImageUrl gets the Crop11 URL.
                                            if (mHtmlTemplate?.contains("{{{Articles.ImageCrop") == true) {
                                                if (imageUrlCrop11 != null) {
                                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                                        "{{{Articles.ImageCrop11." + (i + 1) + "}}}",
                                                        imageUrlCrop11
                                                    )
                                                } else {
                                                    imageUrlCrop11 = null
                                                }

                                                if (imageUrlCrop23 != null) {
                                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                                        "{{{Articles.ImageCrop23." + (i + 1) + "}}}",
                                                        imageUrlCrop23
                                                    )
                                                } else {
                                                    imageUrlCrop23 = imageUrlCrop11
                                                }

                                                if (imageUrlCrop32 != null) {
                                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                                        "{{{Articles.ImageCrop32." + (i + 1) + "}}}",
                                                        imageUrlCrop32
                                                    )
                                                } else {
                                                    imageUrlCrop32 = imageUrlCrop23
                                                }

                                                // Each increment here is paired with
                                                // replaceImageUrl, which in this class only
                                                // decrements, so the count is back where it was when
                                                // the call returns. An override that works
                                                // asynchronously has to make that decrement itself
                                                // once it is done.
                                                if (loadImages && imageUrlCrop32 != null) {
                                                    mImagesLoading++
                                                    replaceImageUrl(
                                                        imageUrlCrop32,
                                                        listener
                                                    )
                                                }
                                            }
                                            // The main image placeholder gets the resolved URL, or
                                            // an empty string when the asset had none, and goes
                                            // through the same increment and replaceImageUrl
                                            // pairing.
                                            if (loadImages) {
                                                mImagesLoading++
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.Image." + (i + 1) + "}}}",
                                                    imageUrl ?: ""
                                                )
                                                replaceImageUrl(
                                                    imageUrl,
                                                    listener
                                                )
                                            }
                                        }

                                        // The unnumbered Section and Category placeholders take
                                        // the section as it stands after all articles, which
                                        // covers a page whose own section was null.
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.Section.}}}",
                                            section ?: ""
                                        )
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.Category.}}}",
                                            section ?: ""
                                        )
                                        val templatePage = mTemplatePage
                                        // The page number is written only for pages numbered 0 or
                                        // more; a page numbered -1 keeps the placeholder.
                                        if (templatePage == null || templatePage.getPageNum() > -1) {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.PageNumber}}}",
                                                mTemplatePage?.getPageNum().toString()
                                            )
                                        }

                                        var sectionFirstPage = ""
                                        val classNames: String
                                        // Any section page gets the first-in-section class and a
                                        // header height. Only FIRST_EVER also shows the header
                                        // logo and gets the first-page class. Platform id 3 gets a
                                        // header height of 80; all others get 120.
                                        if (mTemplatePage?.getIsSectionPage() != TemplatePage.SECTION_PAGE.NONE) {
                                            if (mTemplatePage?.getIsSectionPage() == TemplatePage.SECTION_PAGE.FIRST_EVER) {
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Edition.Showheader}}}",
                                                    "showLogo"
                                                )
                                                sectionFirstPage = "first-page"
                                            } else {
                                                sectionFirstPage = ""
                                            }
                                            mHtmlTemplate = if (mTemplatePage?.getPlatformId() == 3) {
                                                mHtmlTemplate?.replace("{{{Page.HeaderHeight}}}", "80")
                                            } else {
                                                mHtmlTemplate?.replace("{{{Page.HeaderHeight}}}", "120")
                                            }
                                            classNames = "first-in-section"
                                        } else {
                                            classNames = ""
                                        }
                                        // Both class placeholders are replaced on every render,
                                        // with empty strings on pages that are not section pages.
                                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Template.ClassNames}}}", classNames)
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Template.SectionFirstPage}}}",
                                            sectionFirstPage
                                        )

                                        if (!templateIsColored) {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "lightseagreen",
                                                "rgb(" + mTemplatePage?.getSectionColour() + ")"
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "PageSectionColor",
                                                "rgb(" + mTemplatePage?.getSectionColour() + ")"
                                            )
                                        }

                                        // The scale is written with Float.toString, so 1.05f gives
                                        // 1.05.
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{fontsize}}",
                                            mCurrentTextSize.toString()
                                        )
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{fontsizename}}",
                                            TemplateConsts.TemplateTextSize.sizeToName(mCurrentTextSize)
                                        )

                                        // Force a fixed viewport so the rendered template scales consistently
                                        val viewportStart = mHtmlTemplate?.indexOf("name=\"viewport\"") ?: -1
                                        // Only the first viewport meta tag is changed. The span
                                        // from its name attribute up to and including the next >
                                        // is replaced, so attributes written before name stay and
                                        // any after it are dropped. For <meta id=v name=viewport
                                        // content=a>, id=v is kept and content=a gives way to the
                                        // fixed content.
                                        val viewportEnd = if (viewportStart > -1) {
                                            mHtmlTemplate?.indexOf(">", viewportStart) ?: -1
                                        } else {
                                            -1
                                        }
                                        if (viewportStart > -1 && viewportEnd > -1) {
                                            mHtmlTemplate = mHtmlTemplate?.replaceRange(
                                                viewportStart,
                                                viewportEnd + 1,
                                                "name=\"viewport\" content=\"width=device-width, maximum-scale=2.0, minimum-scale=1.0, initial-scale=1.0\">"
                                            )
                                        }

                                        // Single-column templates are finished in place;
                                        // multi-column ones build JSON per article and wait for
                                        // the image downloads.
                                        if (!isMultiColumn) {
                                            renderSectionContents(mContainerWidth, mContainerHeight, listener)
                                        } else {
                                            renderArticleContents(listener, templateEdition)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            TAG,
                                            e
                                        )
                                    )
                                }

                            }
                        }
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TAG,
                                e
                            )
                        )
                    }

                }, 333L)
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Hook called for every crop and main-image URL after mImagesLoading was raised. The base
     * version only lowers the count again. Overrides must keep that one-for-one decrement, or
     * renderSectionContents will not notify its listener.
     */
    protected open fun replaceImageUrl(
        imageUrl: String?,
        listener: TemplateGenerationListener?,
    ) {
        mImagesLoading--
    }

    /**
     * Builds the JSON contents for each article and starts downloads for its lead asset and its
     * other videos and images. finishArticleLoading writes the result once mImagesLoading reaches
     * zero. The returned string is the template at the time of return, before any download
     * finishes, so callers get the final HTML only through listener. An empty or missing article
     * list returns the template untouched and never notifies.
     */
    protected open fun renderArticleContents(
        listener: TemplateGenerationListener?,
        templateEdition: TemplateEdition?,
    ): String? {
        try {
            if (isAdded) {
                val articles = mArticles
                if (articles == null || articles.isEmpty()) {
                    Exception("NoArticles()").printStackTrace()
                    return mHtmlTemplate
                }

                val numberOfArticles = mArticles?.size ?: 0
                // Icons come as base64 text. The base versions return empty strings, so the video
                // and imageGallery keys hold empty strings unless a subclass supplies an icon.
                val videoIcon = obtainBase64VideoGalleryIcon() ?: ""
                val galleryIcon = obtainBase64ImageGalleryIcon() ?: ""
                val isLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mEditionGuid) ?: false
                for (i in 0 until numberOfArticles) {
                    var description: String?
                    val article = mArticles?.get(i)
                    val videos = article?.getVideos()
                    val images = article?.getImages()

                    // The full headline is preferred, with the short headline used when it is
                    // empty. <br /> tags and newlines are removed, and double quotes become single
                    // quotes.
                    val headline: String? = if (!TextUtils.isEmpty(article?.getHeadline())) {
                        article?.getHeadline()
                    } else article?.getShortHeadline()
                    val standfirst = article?.getSubHeadline() ?: ""

                    val contents = JSONObject()
                    // Strip line breaks and swap double quotes so the values embed cleanly in the template
                    contents.put("headline", headline?.replace("<br />", "")?.replace("\"", "'")?.replace("\n", ""))
                    // A current section known to the delegate overrides the article's own section
                    // name.
                    var section: String? = article?.getSectionName()
                    mDelegate?.getCurrentSection()?.let { currentSection ->
                        if (currentSection.getName() != null) {
                            section = currentSection.getName()
                        }
                    }
                    contents.put("section", section)

                    description = article?.getDescription()

                    // Embeds in the description are processed against the page id by the template
                    // embedding manager and counted for the log. A page without an id drops the
                    // description; any other embedding manager leaves it unchanged.
                    if (isMultiColumn && !description.isNullOrEmpty()) {
                        val guid = mTemplatePage?.getId()
                        if (guid != null) {
                            val sdkManager = SdkManagerInstance.getInstance()
                            val readerManager = sdkManager?.readerManager
                            val embeddingManager = if (sdkManager != null && readerManager != null) {
                                readerManager.getEmbeddingManager()
                            } else {
                                null
                            }

                            if (embeddingManager is TemplateEmbeddingManager) {
                                val buttonText = embeddingManager.getTemplateEmbedButtonText()
                                description = embeddingManager.processEmbedsForMultiColumn(
                                    description, isMultiColumn, buttonText, guid
                                )

                                val embedsCount = embeddingManager.templateEmbedHandler.getStoredEmbedCount(guid)
                                if (embedsCount > 0) {
                                    Log.d(TAG, "Processed $embedsCount embeds for page '$guid'")
                                }
                            }
                        } else {
                            description = null
                        }
                    }

                    // Double quotes become single quotes in these text fields; only headline and
                    // description also lose their newlines. A null description or byline is put as
                    // null and so is absent from the JSON.
                    contents.put("description", description?.replace("\"", "'")?.replace("\n", ""))
                    contents.put("standfirst", standfirst.replace("\"", "'"))
                    contents.put("byline", article?.getByline()?.replace("\"", "'"))
                    contents.put("contact", (article?.getAuthoremail() ?: "").replace("\"", "'"))
                    contents.put("credit", (article?.getAuthorCredit() ?: "").replace("\"", "'"))
                    // darkMode is added only in dark mode; otherwise the key is absent.
                    if (mReaderManager != null && mReaderManager!!.isDarkMode()) {
                        contents.put("darkMode", "true")
                    }

                    var mainImageUrl: String?
                    var caption: String
                    var credits = ""
                    val leadAsset = article?.getLeadAsset()
                    // One count is held for this article until all its downloads are queued, so a
                    // callback that arrives early cannot bring mImagesLoading to zero before then.
                    mImagesLoading++
                    var queued = false
                    when (leadAsset) {
                        is TemplateImage -> {
                            mainImageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                isLowRes,
                                leadAsset.getImage(),
                                leadAsset.getImageSmall(),
                                templateEdition?.getEditionGuid()
                            )
                            caption = leadAsset.getImageCaption() ?: ""
                            credits = leadAsset.getImageCopyright() ?: ""
                            if (!TextUtils.isEmpty(mainImageUrl) && loadImages) {
                                mImagesLoading++
                                queued = true
                                downloadArticleImage(
                                    imageUrl = mainImageUrl,
                                    imageCaption = caption,
                                    imageCredit = credits,
                                    contents = contents,
                                    listener = listener
                                )
                            }
                        }
                        is TemplateVideo -> {
                            mainImageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                isLowRes,
                                leadAsset.getVideoImageUrl(),
                                leadAsset.getVideoImageUrlSmall(),
                                templateEdition?.getEditionGuid()
                            )
                            caption = leadAsset.getVideoCaption() ?: ""
                            credits = ""

                            contents.put("video", if (!TextUtils.isEmpty(videoIcon)) "data:image/png;base64,$videoIcon" else "")

                            if (!TextUtils.isEmpty(mainImageUrl) && loadImages) {
                                mImagesLoading++
                                queued = true
                                downloadArticleImage(
                                    imageUrl = mainImageUrl,
                                    imageCaption = caption,
                                    imageCredit = "",
                                    isVideoThumbnail = true,
                                    contents = contents,
                                    listener = listener
                                )
                            }
                        }
                        else -> {
                            credits = ""
                        }
                    }

                    // Remaining videos: any video flagged as lead, or equal to the lead asset, is
                    // skipped. Each other video resets the video key and queues its thumbnail,
                    // carrying over the credits left from the lead asset.
                    if (videos != null && videos.isNotEmpty()) {
                        var j = 0
                        val length = videos.size
                        while (j < length) {
                            val video = videos[j]
                            if (video.isLeadAsset() || video == leadAsset) {
                                j++
                                continue
                            }

                            val videoCaption = video.getVideoCaption() ?: ""
                            mainImageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                isLowRes,
                                video.getVideoImageUrl(),
                                video.getVideoImageUrlSmall(),
                                templateEdition?.getEditionGuid()
                            )

                            credits = credits.replace("\"", "'")
                            caption = videoCaption.replace("\"", "'")

                            contents.put("video", if (!TextUtils.isEmpty(videoIcon)) "data:image/png;base64,$videoIcon" else "")
                            if (!TextUtils.isEmpty(mainImageUrl) && loadImages) {
                                mImagesLoading++
                                queued = true
                                downloadArticleImage(
                                    imageUrl = mainImageUrl,
                                    imageCaption = caption,
                                    imageCredit = credits,
                                    isVideoThumbnail = true,
                                    contents = contents,
                                    listener = listener
                                )
                            }
                            j++
                        }
                    }
                    // Remaining images follow the same skip rule. Each sets the imageGallery key
                    // and queues a download with its own credit plus its advert and
                    // video-thumbnail flags.
                    if (images != null && images.isNotEmpty()) {
                        var j = 0
                        val length = images.size
                        while (j < length) {
                            val image = images[j]
                            if (image.isLeadAsset() || image == leadAsset) {
                                j++
                                continue
                            }

                            val imageCaption = image.getImageCaption() ?: ""
                            mainImageUrl = SdkManagerInstance.getInstance()?.checkAsset(
                                isLowRes,
                                image.getImage(),
                                image.getImageSmall(),
                                templateEdition?.getEditionGuid()
                            )
                            val imageCredit = image.getImageCopyright() ?: ""
                            val isAdvert = image.isAdvert()
                            val isVideoThumbnail = image.isVideoThumbnail()

                            val imageCredits = imageCredit.replace("\"", "'")
                            caption = imageCaption.replace("\"", "'")

                            contents.put("imageGallery", if (!TextUtils.isEmpty(galleryIcon)) "data:image/png;base64,$galleryIcon" else "")
                            if (!TextUtils.isEmpty(mainImageUrl) && loadImages) {
                                mImagesLoading++
                                queued = true
                                downloadArticleImage(
                                    imageUrl = mainImageUrl,
                                    imageCaption = caption,
                                    imageCredit = imageCredits,
                                    isAdvert = isAdvert,
                                    isVideoThumbnail = isVideoThumbnail,
                                    contents = contents,
                                    listener = listener
                                )
                            }
                            j++
                        }
                    }

                    // The held count is released. At zero nothing is pending any more and the
                    // article finishes here; when no download was queued for it, the icon keys are
                    // blanked first. The count is shared across articles, so a download still
                    // pending from an earlier article also holds this branch back.
                    mImagesLoading--
                    if (mImagesLoading == 0) {
                        if (!queued) {
                            contents.put("video", "")
                            contents.put("imageGallery", "")
                        }
                        finishArticleLoading(listener, contents)
                    }
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, TAG, e)
            )
        }
        return mHtmlTemplate
    }

    /**
     * Starts one asynchronous image download through the image manager. Delivery and failure each
     * lower mImagesLoading once, and whichever callback brings it to zero calls
     * finishArticleLoading with the contents object it was given. That object belongs to the
     * article that queued this download. Nothing is decremented once the fragment is no longer
     * added, and with no image manager the call does nothing.
     */
    protected open fun downloadArticleImage(
        imageUrl: String?, imageCaption: String?, imageCredit: String?,
        link: String? = null, isAdvert: Boolean = false, isVideoThumbnail: Boolean = false,
        contents: JSONObject, listener: TemplateGenerationListener?,
    ) {
        try {
            mReaderManager?.getImageManager()?.downloadImage(mReaderManager?.getApplicationContext(),
                imageUrl, object : IContentManager.IContentListener<ByteContent> {
                    override fun deliverContent(content: ByteContent?) {
                        try {
                            if (isAdded) {
                                mImagesLoading--
                                val image = JSONObject()
                                // Every delivered image adds an entry with its caption and credit,
                                // even when decoding fails or there are no bytes; size, data URL
                                // and flags are added only when bytes are present.
                                image.put("caption", imageCaption)
                                image.put("credit", imageCredit)
                                try {
                                    content?.getContent()?.let { bytes ->
                                        val options = BitmapFactory.Options()
                                        // A bounds-only decode reads the width and height without
                                        // building a bitmap.
                                        options.inJustDecodeBounds = true
                                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                                        image.put("width", options.outWidth)
                                        image.put("height", options.outHeight)
                                        // processImage turns the bytes into a data URL, so the web
                                        // view gets the image inline rather than by its remote
                                        // URL. A null result leaves url, isAdvert, link and
                                        // hasVideoIcon out of the entry.
                                        val uri = processImage(bytes)
                                        if (uri != null) {
                                            image.put("url", uri)
                                            image.put("isAdvert", isAdvert)
                                            image.put("link", link ?: "")
                                            image.put("hasVideoIcon", isVideoThumbnail)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            PopupPageFragment.TAG,
                                            e
                                        )
                                    )
                                }
                                // Entries go into the shared array in delivery order, not in the
                                // order the downloads were queued.
                                mImageArray.put(image)
                                if (mImagesLoading == 0) {
                                    finishArticleLoading(
                                        listener,
                                        contents
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    TAG,
                                    e
                                )
                            )
                        }
                    }

                    // A failed download still lowers the count, so the page can finish without
                    // that image; the error is reported afterwards.
                    override fun failed(ex: ContentException) {
                        try {
                            if (isAdded) {
                                mImagesLoading--
                                if (mImagesLoading == 0) {
                                    finishArticleLoading(
                                        listener,
                                        contents
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            TODO("Not yet implemented")
                        }
                        ReaderManager.reportError(ex)
                    }
                }
            )
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * The base icons are empty strings. A subclass returns base64 PNG text, which
     * renderArticleContents wraps as a data:image/png;base64 URL.
     */
    protected open fun obtainBase64ImageGalleryIcon(): String? {
        return ""
    }

    protected open fun obtainBase64VideoGalleryIcon(): String? {
        return ""
    }

    /**
     * Completes a multi-column render. The collected images are attached as contents.images,
     * {{content}} is replaced with the JSON text, the body tag gets horizontal paging styles, and
     * the listener receives the page and the HTML. A null contents writes an empty string.
     */
    protected open fun finishArticleLoading(
        listener: TemplateGenerationListener?,
        contents: JSONObject?,
    ) {
        try {
            if (isAdded) {
                contents?.put("images", mImageArray)
                mHtmlTemplate = mHtmlTemplate?.replace("{{content}}", contents?.toString() ?: "")

                // Matches only a bare <body> tag; a body tag with attributes keeps its own style.
                mHtmlTemplate = mHtmlTemplate?.replace(
                    "<body>",
                    "<body style=\"overflow-x: auto; overflow-y: -webkit-paged-x;\">"
                )
                if (listener != null) {
                    listener.templateGenerated(mTemplatePage, mHtmlTemplate)
                } else if (Consts.isDebug) {
                    Exception("NoListenerToCompleteLoading").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    /**
     * Encodes the bytes as a base64 data URL labelled image/jpg, whatever the real format. NO_WRAP
     * keeps the text on one line, so it can sit inside the JSON and the HTML.
     */
    protected open fun processImage(content: ByteArray?): String? {
        return "data:image/jpg;base64," + Base64.encodeToString(
            content,
            Base64.NO_WRAP
        )
    }

    /**
     * Completes a single-column render. It removes the disableScaling line, injects head styles
     * for scrolling or fixed pages, fills the puzzle list and notifies listener when no image work
     * is pending. When mImagesLoading is not zero here, the listener is not called from this
     * method. Returns the template as it stands.
     */
    protected open fun renderSectionContents(
        frameWidth: Int,
        frameHeight: Int,
        listener: TemplateGenerationListener?,
    ): String? {
        try {
            if (isAdded) {
                mHtmlTemplate = mHtmlTemplate?.replace("var disableScaling = true;", "")
                // The bare <head> tag is replaced by itself plus a style block. Scrolling pages
                // get full-size html and body with overflow. Fixed pages get a full-height body
                // and an html height reduced by 10px. Both pin .pinnedbottom to the bottom.
                val metaTags: String = if (isScrolling) {
                    "<head><style>html, body{ height:100% !important;width:100% !important; overflow:auto} .pinnedbottom {position:absolute;bottom:-0.0vh}  body{ }@media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh}}</style>"
                } else {
                    "<head><style>.pinnedbottom {position:absolute;bottom:-0.0vh}  body{height:100% !important;overflow:auto !important} html{height:calc(100% - 10px) !important;overflow:auto !important;width:100% !important; transform-origin:left top;} @media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh} html{margin-top:0.0vh !important; height:calc(100% - 10px) !important;width:100% !important;}}</style>"
                }

                Log.d(
                    TAG,
                    "renderSectionContents: $metaTags"
                )

                mHtmlTemplate = mHtmlTemplate?.replace("<head>", metaTags)
                mHtmlTemplate = mHtmlTemplate?.replace(
                    "<body>",
                    "<body>"
                )
                // Puzzle entries become a JSON array with id, title, url and type; a page with no
                // puzzles keeps the {{{Puzzles}}} placeholder.
                mTemplatePage?.getPuzzles()?.let { puzzles ->
                    if (puzzles.isNotEmpty()) {
                        val puzzleJSonArray = JSONArray()
                        puzzles.forEach { puzzle ->
                            val puzzleJSon = JSONObject()
                            puzzleJSon.put("id", puzzle.getId())
                            puzzleJSon.put("title", puzzle.getDisplayName())
                            puzzleJSon.put("url", puzzle.getUrl())
                            puzzleJSon.put("type", puzzle.getPuzzleType())
                            puzzleJSonArray.put(puzzleJSon)
                        }
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Puzzles}}}", puzzleJSonArray.toString())
                    }
                }
                if (listener != null && mImagesLoading == 0) {
                    listener.templateGenerated(mTemplatePage, mHtmlTemplate)
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
        return mHtmlTemplate
    }

    /**
     * Hands the rendered HTML, or a URL for webview pages, to the child web view. Arguments go in
     * a bundle, and the content itself goes through the courier manager under templateContents
     * plus the page id. The child is created and given its listeners only once. Later calls reuse
     * it, update its arguments, apply any pending refresh, and either attach it or reset and
     * reload it.
     */
    protected open fun createWebViewFragment(page: TemplatePage, content: String) {
        try {
            if (isAdded) {
                val bundle = Bundle()
                bundle.putString("arg_edition_id", mEditionGuid)
                bundle.putString("popupContent", page.getId())
                bundle.putString("popupContentDir", page.getContentDir())
                bundle.putString("templateType", page.getOriginalTemplateName())
                bundle.putBoolean("templateIsScrolling", isScrolling)
                bundle.putBoolean("templateIsMulticolumn", isMultiColumn)
                if (!TextUtils.isEmpty(page.getAppendToUrl())) {
                    bundle.putString("templateAppendToUrl", page.getAppendToUrl())
                }
                bundle.putString("url", page.getUrl())
                // Redirect prompts stay enabled only for pages of content type webview; rendered
                // templates disable them.
                bundle.putBoolean("disableRedirectPrompt", page.getContentType() != "webview")

                if (page.getContentType() == "webview") {
                    Log.e(
                        "Avery",
                        "[" + page.getId() + "][" + mTemplatePage?.getSection() + ", Loading webview: " + mTemplatePage?.getUrl() + "]"
                    )
                } else {
                    // The size log uses whole kilobytes, so 2,500 bytes shows as 2KB.
                    Log.e(
                        "Avery",
                        "[" + page.getId() + "][" + mTemplatePage?.getSection() + ", " + mTemplatePage?.getUrl() +
                            "] RenderedContent: " + (content.toByteArray(Charsets.UTF_8).size / 1024).toString() + "KB"
                    )
                }

                bundle.putString("arg_contentType", page.getContentType())

                // The courier key is tied to the page id, so two pages with different ids do not
                // overwrite each other's entry.
                mReaderManager?.getCourierManager()
                    ?.passObjectViaBundle(bundle, content, "templateContents" + page.getId())

                // Listeners are attached only when a new child is created, for example after an
                // orientation change cleared the reference. A reused child keeps the listeners
                // from its first creation, and these capture the page passed at that time.
                if (mWebViewFragment == null) {
                    mWebViewFragment = webViewFragment
                    // The web-view load callback only logs; a load failure is handed to
                    // onPageLoadFailed.
                    mWebViewFragment!!.setWebViewLoadListener(object : LoadingCallback {
                        override fun loaded(updated: Boolean) {
                            try {
                                if (isAdded) {
                                    if (mWebViewFragment!!.getWebView() != null) {
                                        Log.d(
                                            "Avery",
                                            "$timeStamp Time to add android JS interface: ${System.currentTimeMillis() - timeStamp}"
                                        )
                                    } else if (Consts.isDebug) {
                                        Exception("NoWebView()").printStackTrace()
                                    }
                                } else if (Consts.isDebug) {
                                    Exception("NotAdded()").printStackTrace()
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }

                        override fun failed(ex: ContentException) {
                            try {
                                if (isAdded) {
                                    onPageLoadFailed(ex, false)
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }
                    })
                    // Content-load callback: for templateArticle pages, a small script that makes
                    // the body paginate horizontally is defined first and then called. On every
                    // page, onPageContentLoaded follows. A content failure hides the progress bar
                    // and still calls onPageContentLoaded.
                    mWebViewFragment!!.setWebViewContentLoadListener(object : LoadingCallback {
                        override fun loaded(updated: Boolean) {
                            try {
                                Log.d(
                                    "Avery",
                                    "$timeStamp Time to finishLoadWebViewContent: ${System.currentTimeMillis() - timeStamp}"
                                )
                                if (isAdded) {
                                    if ("templateArticle".equals(
                                            mTemplatePage?.getOriginalTemplateName(),
                                            ignoreCase = true
                                        )
                                    ) {
                                        mWebViewFragment!!.getWebView()
                                            .loadUrl("javascript:function initialize() { var d = document.getElementsByTagName('body')[0];d.style.overflow = '-webkit-paged-x';}")
                                        mWebViewFragment!!.getWebView().loadUrl("javascript:initialize()")
                                    }
                                    onPageContentLoaded(page)
                                } else if (Consts.isDebug) {
                                    Exception("NotAdded()").printStackTrace()
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }

                        override fun failed(ex: ContentException) {
                            try {
                                if (isAdded) {
                                    hideProgressBar()
                                    onPageContentLoaded(page)
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }
                    })
                    // Sharing uses the page display name as both title and text, with the page
                    // URL; print and textToSpeech do nothing here.
                    mWebViewFragment!!.setArticleInteractionListener(object :
                        PopupPageFragment.ArticleInteractionListener {
                        override fun share() {
                            try {
                                if (usable()) {
                                    mReaderManager?.getSharingManager()?.share(
                                        activity,
                                        page.getDisplayName(),
                                        page.getDisplayName(),
                                        page.getUrl(),
                                        mRootView
                                    )
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        TAG,
                                        e
                                    )
                                )
                            }
                        }

                        override fun print() {}
                        override fun textToSpeech() {}
                    })
                }

                (mWebViewFragment as TemplateWebViewFragment).setTemplateAndroidInterface(object : TemplateWebViewFragment.ClickListener{
                    override fun clicked(value: String?, currentPage: Int?) {
                        handleArticleSelected(value, currentPage)
                    }
                })

                mWebViewFragment!!.setArguments(bundle)

                // A pending refresh is applied to the child and then cleared.
                if(getShouldUpdateWebView()) {
                    (mWebViewFragment as TemplateWebViewFragment).updateWebView()
                    setShouldUpdateWebView(false)
                }

                // A child that is not yet added is attached to webViewContainer through the child
                // fragment manager. One that is already added is reset and asked to load again
                // with the new arguments.
                if (!mWebViewFragment!!.isAdded()) {
                    val childFragmentManager: FragmentManager = getChildFragmentManager()
                    val fragmentTransaction: FragmentTransaction =
                        childFragmentManager.beginTransaction()
                    fragmentTransaction.replace(
                        R.id.webViewContainer,
                        mWebViewFragment as Fragment
                    )
                    fragmentTransaction.commit()
                } else {
                    mWebViewFragment!!.resetFirstLoad()
                    mWebViewFragment!!.loadContent()
                }
                Log.d(
                    "Avery",
                    "$timeStamp Time to commitFragment: ${System.currentTimeMillis() - timeStamp}"
                )
            } else {
                Exception("NotAdded()").printStackTrace()
            }
        } catch (e: Throwable) {
            // Errors in this method are reported with the cause set separately through
            // setInternalException.
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            )
            ce.setInternalException(e)
            ReaderManager.reportError(ce)
        }
    }

    /**
     * Applies an aspect ratio to the web-view container when the root is a ConstraintLayout. The
     * landscape or portrait string resource is chosen by the current orientation, and the layout's
     * constraints are cloned. templateArticle pages get a null ratio, while other pages get the
     * resource ratio. An empty resource leaves the constraints untouched.
     */
    protected open fun updateContentRatio() {
        try {
            if (mRootView is ConstraintLayout) {
                var ratio: String? = null
                ratio = if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getString(R.string.feedEdition_aspectRatio_landscape)
                } else {
                    getString(R.string.feedEdition_aspectRatio_portrait)
                }

                if (ratio != null && ratio.length > 0) {
                    val layout: ConstraintLayout? = mRootView as ConstraintLayout?
                    val articleId: Int = mWebViewContainer.getId()

                    val constraints = ConstraintSet()
                    constraints.clone(layout)
                    constraints.setDimensionRatio(
                        articleId,
                        if (mTemplatePage?.getTemplateName() == "templateArticle") null else ratio
                    )
                    constraints.applyTo(layout)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Turns a 1-based article number clicked in the page into an ARTICLE_SELECTED action. A value
     * of 3 with five stubs selects index 2, while 0 or 6 selects nothing. Digits too large for an
     * Int throw NumberFormatException and fall back to index 0, selecting the first article. The
     * action carries the stub's article guid, the edition guid, the delegate's page index and the
     * zero-based index.
     */
    protected open fun handleArticleSelected(value: String?, currentPage: Int?) {
        try {
            if (!TextUtils.isEmpty(value)) {
                var articleIdx = 0
                var numberOfArticles = 0
                val articles = mTemplatePage?.getArticles()
                if (articles != null) {
                    numberOfArticles = articles.size
                }
                // Only non-empty digit strings on a page with stubs are considered; the count
                // comes from the stub list, not from the rendered articles.
                if (numberOfArticles > 0 && TextUtils.isDigitsOnly(value)) {
                    articleIdx = try {
                        value?.toInt()?.minus(1) ?: -1
                    } catch (e: NumberFormatException) {
                        0
                    }
                    if (articleIdx >= 0 && articleIdx < numberOfArticles) {
                        val article = articles?.get(articleIdx)

                        val action =
                            Action(Action.ActionName.ARTICLE_SELECTED, TAG)
                        action.addParam(Action.ActionParam.PAGE_GUID, article?.getArticleGuid())
                        mTemplatePage?.let { templatePage ->
                            action.addParam(
                                Action.ActionParam.EDITION_GUID,
                                templatePage.getEditionGuid()
                            )
                        }
                        action.addParam(
                            Action.ActionParam.PAGE_INDEX,
                            mDelegate?.getIndexForPageId(mTemplatePage?.getId())
                        )
                        action.addParam(Action.ActionParam.VALUE, articleIdx)
                        mReaderManager?.getActionManager()?.notify(action)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TAG,
                    e
                )
            )
        }
    }

    override fun decrypt(): Boolean {
        return false
    }

    override fun getPageTypeDef(): String {
        return "template"
    }

    /**
     * Connection and invalid-URL errors on pages whose section is Puzzles, in any letter case, get
     * the puzzles error message; every other case uses the superclass text.
     */
    override fun translateException(error: BaseError?): String {
        try {
            val content = mContent?.getPage() as? TemplatePage
            if (content != null && (error == ContentException.Reason.CONNECTION_ERROR
                        || error === ContentException.Reason.INVALID_URL)
            ) {
                if (content.getSection().equals("Puzzles", true)) {
                    //Show more helpful message if Puzzles section
                    return getString(R.string.puzzles_error_message)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
        return super.translateException(error)
    }

    /**
     * Teardown order matters. The page id is read for embed cleanup before mTemplatePage is
     * cleared, and the child web view is removed before the references are nulled and the
     * superclass is destroyed. Stored embeds for this page are cleared only when there are some
     * and the embedding manager is the template one; errors there are only logged.
     */
    override fun onDestroy() {
        //Clear embeds for this page if present
        try {
            val guid = mTemplatePage?.getId()
            if (guid != null) {
                val sdkManager = SdkManagerInstance.getInstance()
                val readerManager = sdkManager?.readerManager
                val embeddingManager = if (sdkManager != null && readerManager != null) {
                    readerManager.getEmbeddingManager()
                } else {
                    null
                }

                if (embeddingManager is TemplateEmbeddingManager) {
                    val embedsCount = embeddingManager.templateEmbedHandler
                        .getStoredEmbedCount(guid)
                    if (embedsCount > 0) {
                        embeddingManager.clearTemplateEmbeds(guid)
                        Log.d(TAG, "Cleared $embedsCount embeds for page '$guid'")
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error clearing embeds in TemplatePageFragment onDestroy", e)
        }

        // Removal is skipped when the child fragment manager is already destroyed, since a
        // transaction cannot be committed there.
        if (mWebViewFragment != null && !childFragmentManager.isDestroyed) {
            Log.e("Avery", "### Removing...")
            getChildFragmentManager().beginTransaction().remove(
                mWebViewFragment!!
            ).commit()
        }
        // References are cleared so that the delegate, page, articles, HTML and manager are not
        // held after destruction.
        mDelegate = null
        mTemplatePage = null
        mArticles = null
        mHtmlTemplate = null
        mReaderManager = null
        mWebViewFragment = null
        super.onDestroy()

        try {
            // Unregisters this fragment from the shared action manager after the superclass
            // teardown; failures are reported.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Connection and invalid-URL errors on Puzzles pages show the reader SDK refresh icon. Every
     * other case, and a missing context, falls back to the superclass icon.
     */
    override fun getErrorIcon(error: BaseError?): Drawable? {
        try {
            context?.let { context ->
                val content = mContent?.getPage() as? TemplatePage
                if (content != null && (error == ContentException.Reason.CONNECTION_ERROR
                            || error === ContentException.Reason.INVALID_URL)
                ) {
                    if (content.getSection().equals("Puzzles", true)) {
                        //Show a refresh icon if Puzzles section
                        return ContextCompat.getDrawable(context, com.sollario.reader_sdk.R.drawable.ic_refresh)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }

        return super.getErrorIcon(error)
    }

    /**
     * Refreshes the child web view now when it is a TemplateWebViewFragment; otherwise marks the
     * refresh as pending for the next createWebViewFragment.
     */
    fun updateWebView() {
        if (mWebViewFragment is TemplateWebViewFragment) {
            (mWebViewFragment as TemplateWebViewFragment).updateWebView()
        }
        else {
            setShouldUpdateWebView(true)
        }
    }
}
