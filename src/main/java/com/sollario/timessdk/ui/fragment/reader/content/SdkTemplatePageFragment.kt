/*
 * Customizes a template reader page before and around the base class's rendering. It takes the
 * text size and config from the SDK manager, and uses the delegate's gallery icons and paddings.
 * It fills font, masthead and logo placeholders in mHtmlTemplate before the base render, and
 * reacts to reader actions. Article loading and padding updates are not done inline: they are
 * posted as runnables on mRootView, with any pending copy removed first. mBlockTouch is shared by
 * handleAction and handleArticleSelected. An image click sets it, and a media view close or a
 * failure clears it.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.os.Bundle
import android.text.TextUtils
import androidx.constraintlayout.widget.ConstraintLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.timessdk.SdkManagerInstance

open class SdkTemplatePageFragment : TemplatePageFragment() {

    /**
     * While true, handleArticleSelected ignores every selection. It is set on an image click or by
     * a BLOCK_READER_TOUCH Boolean flag, and cleared by a MEDIA_VIEW close or a failed click.
     */
    protected open var mBlockTouch = false
    /**
     * Last toolbar heights seen. TOOLBAR_CHANGED compares fresh heights against these so that
     * unchanged heights schedule no padding update.
     */
    protected open var mHeaderHeight = 0
    protected open var mFooterHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1.0f when no SDK instance exists.
        mCurrentTextSize = SdkManagerInstance.getInstance()?.currentTextSize ?: 1.0f
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    override fun getWebViewFragment(): PopupWebViewFragment?
        = TemplateWebViewFragment()

    /**
     * The delegate's icon wins only when it is non-null and non-empty; otherwise the base class
     * supplies it.
     */
    override fun obtainBase64ImageGalleryIcon(): String? {
        val imageGalleryIcon = mDelegate?.getImageGalleryIcon()
        if (!imageGalleryIcon.isNullOrEmpty())
            return imageGalleryIcon
        return super.obtainBase64ImageGalleryIcon()
    }

    override fun obtainBase64VideoGalleryIcon(): String? {
        val videoGalleryIcon = mDelegate?.getVideoGalleryIcon()
        if (!videoGalleryIcon.isNullOrEmpty())
            return videoGalleryIcon
        return super.obtainBase64VideoGalleryIcon()
    }

    /**
     * Calls super.loadArticles rather than the override below, so running the posted runnable does
     * not schedule itself again. It skips the load if mTemplatePage is null by the time it runs.
     */
    protected open val loadArticles = Runnable {
        if (mTemplatePage != null)
            super.loadArticles()
    }

    /**
     * Refreshes the cached heights, then takes the delegate's paddings. With no delegate, or a
     * null answer, the current padding is reused, so nothing changes.
     */
    protected open val updatePadding = Runnable {
        try {
            mHeaderHeight = mDelegate?.getHeaderToolbarHeight(mTemplatePage) ?: 0
            mFooterHeight = mDelegate?.getFooterToolbarHeight(mTemplatePage) ?: 0

            if (mRootView != null) {
                val topPadding = mDelegate?.getTopPadding(mTemplatePage) ?: mRootView!!.paddingTop
                val bottomPadding = mDelegate?.getBottomPadding(mTemplatePage) ?: mRootView!!.paddingBottom

                // Layout is touched only when a value differs. The bottom value becomes the web
                // view container's bottomMargin while the root keeps its own paddingBottom.
                // Example: delegate top 56 and bottom 48, root 0/0: root paddingTop becomes 56 and
                // the container's bottomMargin becomes 48.
                if (topPadding != mRootView!!.paddingTop || bottomPadding != mRootView!!.paddingBottom) {
                    (mWebViewContainer.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = bottomPadding
                    mRootView!!.setPadding(mRootView!!.paddingLeft, topPadding, mRootView!!.paddingRight, mRootView!!.paddingBottom)
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    /**
     * Removing both runnables first collapses repeated calls into one pending load and one padding
     * update. The load runs on the next loop pass, and the padding update 333 ms later. Without a
     * root view nothing is scheduled; only a stack trace is printed.
     */
    override fun loadArticles() {
        try {
            mRootView?.let {
                it.removeCallbacks(updatePadding)
                it.removeCallbacks(loadArticles)
                it.postDelayed(updatePadding, 333)
                it.post(loadArticles)
            } ?: Exception("NoRootView()").printStackTrace()
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    /**
     * Restarts the 333 ms padding timer so it runs after the new web view is created, replacing
     * any pending update.
     */
    override fun createWebViewFragment(page: TemplatePage, content: String) {
        mRootView?.removeCallbacks(updatePadding)
        mRootView?.postDelayed(updatePadding, 333)

        super.createWebViewFragment(page, content)
    }

    /**
     * A failure inside the when is reported but does not stop super.handleAction, whose result is
     * always returned.
     */
    override fun handleAction(action: Action?): Boolean {

        try {
            when (action?.name) {
                ActionName.TOOLBAR_CHANGED -> {

                    val headerHeight = mDelegate?.getHeaderToolbarHeight(mTemplatePage) ?: 0
                    val footerHeight = mDelegate?.getFooterToolbarHeight(mTemplatePage) ?: 0

                    // Example: header 0 to 56 with footer unchanged updates both caches and
                    // restarts the padding timer; equal heights do nothing.
                    if (headerHeight != mHeaderHeight || footerHeight != mFooterHeight) {
                        mHeaderHeight = headerHeight
                        mFooterHeight = footerHeight

                        mRootView?.removeCallbacks(updatePadding)
                        mRootView?.postDelayed(updatePadding, 333)
                    }
                }
                ActionName.UPDATE_SETTING ->
                    if (action.params?.containsKey(ActionParam.FONT_SIZE) == true) {
                        // A missing value becomes "textSizeMedium". A non-String value throws
                        // ClassCastException, which the catch reports. loadTemplate then reloads
                        // the page with the new size.
                        val fontSize = (action.params?.get(ActionParam.FONT_SIZE) ?: "textSizeMedium") as String
                        mCurrentTextSize = SdkManagerInstance.getInstance()?.convertToTextSize(fontSize) ?: 1.0f

                        loadTemplate()
                    }
                ActionName.BLOCK_READER_TOUCH -> {
                    if (action.params?.containsKey(ActionParam.FLAG) == true) {
                        val flag = action.params?.get(ActionParam.FLAG)
                        // Values that are not Boolean leave the block unchanged.
                        if (flag is Boolean)
                            mBlockTouch = flag
                    }
                }
                ActionName.CLOSE_VIEW -> {
                    // Only a close coming from the media view lifts the block set by an image
                    // click.
                    if (action.origin.equals("MEDIA_VIEW")) {
                        mBlockTouch = false
                    }
                }
                else -> {}
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }

        return super.handleAction(action)
    }

    /**
     * A blocked page drops the selection entirely; not even the base handler sees it.
     */
    override fun handleArticleSelected(value: String?, currentPage: Int?) {
        if (mBlockTouch)
            return

        try {
            // Empty or digit-only values and anything other than exactly "clickedImage" go to the
            // base handler.
            if (!TextUtils.isEmpty(value) && !TextUtils.isDigitsOnly(value)) {
                if ("clickedImage" == value) {
                    // Blocked before notifying, so further taps are ignored until the media view
                    // closes or this handler fails.
                    mBlockTouch = true

                    val openIntent = Action(ActionName.OPEN_CUSTOM_VIEW, this.javaClass.simpleName)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(openIntent)
                    // Throws on an empty article list, as does the media lookup below on an
                    // out-of-range currentPage. The catch reports it, clears the touch block and
                    // falls back to the base handler.
                    val article = mArticles?.get(0)

                    openIntent.addParam(ActionParam.CUSTOM_VIEW, "clickedImage")
                    openIntent.addParam(ActionParam.PAGE, mContent)
                    openIntent.addParam(ActionParam.PAGE_INDEX, mDelegate?.getIndexForPageId(mTemplatePage?.id))
                    openIntent.addParam(ActionParam.PAGE_GUID, article?.articleGuid)
                    openIntent.addParam(ActionParam.EDITION, mDelegate?.getEdition())
                    openIntent.addParam(ActionParam.VALUE, currentPage)
                    // currentPage is used directly as an index into the first article's media
                    // list.
                    openIntent.addParam(ActionParam.MEDIA_OBJECT, if (currentPage != null) article?.media?.get(currentPage) else null)

                    mReaderManager?.actionManager?.notify(openIntent)
                } else
                    super.handleArticleSelected(value, currentPage)
            } else
                super.handleArticleSelected(value, currentPage)
        } catch (throwable: Throwable) {
            // Lifting the block here keeps a failed image click from leaving the page
            // unresponsive.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
            mBlockTouch = false
            super.handleArticleSelected(value, currentPage)
        }
    }

    override fun onDestroyView() {
        // Drops a pending padding update so it does not run against a view being torn down.
        mRootView?.removeCallbacks(updatePadding)
        super.onDestroyView()
    }

    /**
     * Each replace writes back into mHtmlTemplate, so super.renderContents receives the
     * substituted template. Every failure is reported and skips the base render.
     */
    override fun renderContents(templateEdition: TemplateEdition?, listener: TemplateGenerationListener?) {
        try {
            // A null template renders nothing, and the base class is not called.
            if (mHtmlTemplate == null) return
            val configModel = SdkManagerInstance.getInstance()?.getConfigModel()
            if (configModel != null) {
                val fonts = configModel.fonts
                if (fonts != null) {
                    // Font names replace four fixed placeholder names; a missing font yields an
                    // empty string.
                    mHtmlTemplate = mHtmlTemplate?.replace("StyleFont1Name", fonts.sectionFront?.headline?.name
                            ?: "")
                    mHtmlTemplate = mHtmlTemplate?.replace("StyleFont2Name", fonts.sectionFront?.body?.name
                            ?: "")
                    mHtmlTemplate = mHtmlTemplate?.replace("StyleFont3Name", fonts.article?.headline?.name
                            ?: "")
                    mHtmlTemplate = mHtmlTemplate?.replace("StyleFont4Name", fonts.article?.body?.name
                            ?: "")

                    // Sizes replace fixed pixel placeholders. Example: headline size 18 turns
                    // "1000px" into "18px"; a missing size gives "0px".
                    mHtmlTemplate = mHtmlTemplate?.replace("1000px", "${fonts.sectionFront?.headline?.size
                            ?: 0}px")
                    mHtmlTemplate = mHtmlTemplate?.replace("2000px", "${fonts.sectionFront?.body?.size
                            ?: 0}px")
                    mHtmlTemplate = mHtmlTemplate?.replace("3000px", "${fonts.article?.headline?.size
                            ?: 0}px")
                    mHtmlTemplate = mHtmlTemplate?.replace("4000px", "${fonts.article?.body?.size
                            ?: 0}px")

                    // Color keywords in the template act as placeholders and become rgb(value); a
                    // missing color gives "rgb(auto)".
                    mHtmlTemplate = mHtmlTemplate?.replace("darkgoldenrod", "rgb(${fonts.sectionFront?.headline?.color
                            ?: "auto"})")
                    mHtmlTemplate = mHtmlTemplate?.replace("darkolivegreen", "rgb(${fonts.sectionFront?.body?.color
                            ?: "auto"})")
                    mHtmlTemplate = mHtmlTemplate?.replace("dodgerblue", "rgb(${fonts.article?.headline?.color
                            ?: "auto"})")
                    mHtmlTemplate = mHtmlTemplate?.replace("lightgoldenrodyellow", "rgb(${fonts.article?.body?.color
                            ?: "auto"})")
                }

                val masthead = configModel.masthead
                if (masthead != null) {
                    // Every branch below either fills or blanks both masthead placeholders, so raw
                    // braces never reach the page.
                    if (masthead.left?.value != null)
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadLeft}}}", masthead.left?.value ?: "")
                    else
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadLeft}}}", "")

                    if (masthead.right?.value != null)
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadRight}}}", masthead.right?.value ?: "")
                    else
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadRight}}}", "")
                } else {
                    mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadLeft}}}", "")
                    mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadRight}}}", "")
                }
            } else {
                mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadLeft}}}", "")
                mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.MastHeadRight}}}", "")
            }

            // Only pullout pages look up their section, matched by name ignoring case, and pass
            // its logoUrl through getSectionLogo. A non-pullout page or no matching section yields
            // "".
            val sectionLogoUrl = if (mTemplatePage?.isPullout == true) {
                val section = templateEdition?.templateSections?.firstOrNull { it.name.equals(mTemplatePage?.section, ignoreCase = true) }
                section?.let { getSectionLogo(it.logoUrl) } ?: ""
            } else ""

            // An empty section logo falls back to the SDK's edition logo, then to "".
            val logoUrl = if (sectionLogoUrl.isNullOrEmpty()) SdkManagerInstance.getInstance()?.getLogo(templateEdition) ?: "" else sectionLogoUrl
            mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.Logo}}}", logoUrl)

            super.renderContents(templateEdition, listener)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    /**
     * Hook that returns logoUrl unchanged; subclasses may map it.
     */
    protected open fun getSectionLogo(logoUrl: String?): String?
        = logoUrl

}
