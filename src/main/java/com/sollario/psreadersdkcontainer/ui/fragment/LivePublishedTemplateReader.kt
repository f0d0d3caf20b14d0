/*
 * Customises page sharing in the template reader. When the fragment shown in the view pager is one
 * of the template page fragment types, and the page is a TemplatePage of an allowed template, it
 * builds the subject, message, link and an optional image itself and hands them to the reader's
 * sharing manager. Article and section pages are described by their first full article. Other
 * pages are described by edition, section and page details. Every other case, and any exception
 * thrown while building the share, falls through to the parent's share. On destroy it also
 * unregisters itself from the action manager.
 */
package com.sollario.psreadersdkcontainer.ui.fragment

import android.net.Uri

import com.sollario.psreadersdkcontainer.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.PublishedTemplateReader
import com.sollario.timessdk.ui.fragment.reader.content.TemplateDpsPageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfCoverFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfRearCoverFragment
import com.sollario.timessdk.util.ReaderShare
import com.sollario.timessdk.util.ReaderShareTemplate
import com.sollario.timessdk.util.SharedTypes

class LivePublishedTemplateReader : PublishedTemplateReader() {

    override fun doSharePage(page: BaseReaderPage?) {
        try {
            if (usable()) {
                // Looks up the fragment actually on screen by the pager's current position, so the
                // type check is not based only on the page object passed in.
                val currentFragment = mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                if ((currentFragment is TemplatePageFragment || currentFragment is TemplatePdfPage || currentFragment is TemplatePdfCoverFragment || currentFragment is TemplatePdfRearCoverFragment || currentFragment is TemplateDpsPageFragment) && page is TemplatePage) {
                    // With the allow-all flag off, only templateArticle, page_pdf and
                    // replica_pdf_page pages are shared here; for example, a templateSection page
                    // goes to the parent share unless the flag is set.
                    if (resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes) || page.originalTemplateName == "templateArticle" || page.originalTemplateName == "page_pdf" || page.originalTemplateName == "replica_pdf_page") {
                        // Uses full-resolution assets when the SDK instance is absent or returns
                        // null.
                        val useLowResImages: Boolean = SdkManagerInstance.getInstance()?.shouldUseLowResImages(mPageCollection?.editionGuid) ?: false
                        val pageId = page.id
                        val configModel = SdkManagerInstance.getInstance()?.configModel
                        val publishedEdition = mDelegate?.getPublishedEdition(page.editionGuid)

                        var shareImageLink: Uri? = null
                        val subject: String
                        val message: String
                        // A templateSection page only reaches this branch when the allow-all flag
                        // is set.
                        if (page.originalTemplateName == "templateArticle" || page.originalTemplateName == "templateSection") {
                            val sharedType: SharedTypes
                            if (page.originalTemplateName == "templateArticle"){
                                sharedType = SharedTypes.TemplateArticle
                            } else {
                                sharedType = SharedTypes.TemplateSection
                            }

                            // Headline and image of the first article
                            val article = page.fullArticles?.get(0)
                            // An empty article list makes get(0) throw, and the catch then reports
                            // the error and falls back to the parent share; with a null article
                            // list the subject is empty.
                            subject = (article?.headline?.replace("<br />", "") ?: "")
                            val thumbnailId: String? = article?.headline

                            val editionGuid: String? = article?.editionGuid
                            // checkAsset receives the article's large and small image, the low-res
                            // flag and the current edition's guid; a missing SDK instance gives a
                            // null URL, and an edition of another type makes the cast throw into
                            // the catch.
                            val thumbnailCDN_URL: String? = SdkManagerInstance.getInstance()?.checkAsset(useLowResImages, article?.images?.get(0)?.image, article?.images?.get(0)?.imageSmall, (mDelegate?.getEdition() as TemplateEdition?)?.editionGuid)
                            shareImageLink = getShareableImage(thumbnailId, editionGuid, thumbnailCDN_URL)

                            val share = ReaderShare(
                                    headline = subject,
                                    shareLink = article?.shareLink,
                                    section = article?.sectionName,
                                    uniqueId = article?.id,
                                    byline = article?.byline,
                                    date = article?.dateCreated,
                                    pageNum = page.pageNum.toString(),
                                    archiveName = publishedEdition?.name,
                                    editionName = mPageCollection?.name)
                            // The message comes from the share template for the chosen type, while
                            // the subject stays the cleaned headline.
                            message = ReaderShareTemplate(context = requireContext(), appConfig = configModel, readerShare = share).createMessage(sharedType)
                        } else {
                            // IF Editions Page
                            val share = ReaderShare(
                                    section = mDelegate?.getCurrentSection()?.name,
                                    uniqueId = pageId,
                                    date = page.date,
                                    pageNum = page.pageNum.toString(),
                                    archiveName = publishedEdition?.name,
                                    editionName = mPageCollection?.name)
                            val shareObject = ReaderShareTemplate(context = requireContext(), appConfig = configModel, readerShare = share)
                            subject = shareObject.createSubject(SharedTypes.EditionPage)
                            // Edition pages get an image only when this flag is set; otherwise
                            // shareImageLink stays null.
                            if (resources.getBoolean(R.bool.flag_reader_attachImageToEditionShare)) {

                                // The page thumbnail is passed as both the large and the small
                                // asset, so the low-res flag cannot select a different image.
                                shareImageLink = getShareableImage(pageId, page.editionGuid, SdkManagerInstance.getInstance()?.checkAsset(useLowResImages, page.thumbnailUrl, page.thumbnailUrl, (mDelegate?.getEdition() as TemplateEdition?)?.editionGuid))
                            }
                            message = shareObject.createMessage(SharedTypes.EditionPage)
                        }
                        // Fills the pageId, editionId and shortcode placeholders in the link
                        // template, and a missing short code becomes empty. A null page id or
                        // edition guid throws, and the catch reports it before the parent share
                        // runs.
                        ReaderManagerInstance.getInstance().sharingManager.share(activity, subject, message, getString(R.string.defaults_sharing_articleLink).replace("{{{pageId}}}", pageId!!).replace("{{{editionId}}}", page.editionGuid!!).replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: ""), shareImageLink, mRootView)
                        // Returns here so the parent share does not run after the custom one.
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are reported rather than rethrown, so the parent share still runs below.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        super.doSharePage(page)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this reader as an action observer after the parent teardown; any failure,
        // even a non-Exception Throwable, is only reported so that destruction completes.
        try {
            (ReaderManagerInstance.getInstance().actionManager.removeObserver(this))
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

    }
}
