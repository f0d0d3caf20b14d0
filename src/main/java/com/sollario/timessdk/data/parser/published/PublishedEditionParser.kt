/*
 * Turns a published edition into a locally readable one: after the base TemplateEditionParser
 * builds the edition, parse rewrites page, thumbnail, image, video and crop addresses to the
 * locations held in a PublishedEditionContentModel, matching each address against an item's hash.
 * The model comes from setContentModel or, failing that, from the SDK's published editions manager
 * by the edition id, and the field then keeps it for later calls on this instance. When a model is
 * present, parse also drops a leading ad manager advert page and shifts page numbers, section
 * start pages and page-browser keys down by one. preparePages links section articles with their
 * article pages and gives PDF pages link media objects.
 */
package com.sollario.timessdk.data.parser.published

import android.util.Log
import android.util.SparseArray
import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticleStub
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import java.util.HashMap

open class PublishedEditionParser : TemplateEditionParser {

    /**
     * Content model searched by every address lookup in parse; null means parse fetches it from
     * the SDK manager on its next call, and once filled it is kept for later editions parsed by
     * this same instance.
     */
    protected open var publishedEditionContentModel: PublishedEditionContentModel? = null

    constructor(rules: PSConfigEditionRules?) : super(rules)

    constructor(existingEdition: TemplateEdition) : super(existingEdition)


    /**
     * Reports every edition parsed here as not a preview.
     */
    override fun isPreview(): Boolean {
        return false
    }

    /**
     * All the rewriting runs inside one try that catches Throwable, so a failure part way leaves
     * the edition partly remapped and is returned without any error.
     */
    override fun parse(input: Any?, position: Int): TemplateEdition {
        var templateEdition = super.parse(input, position)
        try {

            //Update Display name
            if (extras != null)
                // The display name comes from the "name" extra and replaces whatever the base
                // parser set, even with null when the extra has no such key.
                templateEdition.displayName = extras.getString("name")

            if (publishedEditionContentModel == null)
                // Only looked up when no model was set beforehand; if the manager or its model is
                // missing, the field stays null and none of the remapping or advert removal below
                // runs.
                publishedEditionContentModel = SdkManagerInstance.instance?.publishedEditionsManager?.getPublishedEditionsContentModel(templateEdition.id)
            //Update page URLs with local Paths
            if (publishedEditionContentModel != null) {
                for (page in templateEdition.pages) {
                    // Example: a page url "../../../templates/p1.html" becomes "p1.html", which is
                    // then the key compared against each model item's hash.
                    var otherUrl = page.url.replace("../../../templates/", "")

                    // find is a linear scan returning the first item with a matching non-null
                    // hash, so a duplicate hash resolves to the earliest item in the model.
                    val editionContentModelItem =
                        publishedEditionContentModel?.find { it ->
                            it.hash != null && it.hash == otherUrl
                        }
                    if (editionContentModelItem != null) {
                        // A matching item with a null url keeps the stripped address.
                        otherUrl = editionContentModelItem.url ?: otherUrl
                    }
                    // The stripped address is written back and the page is marked downloaded
                    // whether or not a matching item was found.
                    page.setUrl(otherUrl)
                    page.setIsDownloaded(true)


                    if (page is TemplatePage) {
                        // Same lookup pattern used for every field below: replace the value with
                        // the matching item's url, or keep the value unchanged when no hash
                        // matches or the item has no url.
                        page.thumbnailUrl =
                            publishedEditionContentModel?.find { it.hash != null && it.hash == page.thumbnailUrl }?.url
                                ?: page.thumbnailUrl

                        // Any article list the page already had is discarded and rebuilt as one
                        // stub per full article, carrying only its section name and guid.
                        page.articles = ArrayList()

                        val articles = page.articles
                        if (articles != null) {
                            val fullArticles = page.fullArticles
                            if (fullArticles != null) {
                                for (article in fullArticles) {
                                    val articleStub = TemplateArticleStub()
                                    articleStub.sectionName = article.sectionName
                                    articleStub.articleGuid = article.articleGuid

                                    val images = article.images
                                    if (images != null) {
                                        for (image in images) {
                                            // The images are changed in place on the full article,
                                            // so the remapped addresses are seen by anything
                                            // holding the page's fullArticles.
                                            image.image =
                                                publishedEditionContentModel?.find { it.hash != null && it.hash == image.image }?.url
                                                    ?: image.image

                                            image.imageSmall =
                                                publishedEditionContentModel?.find { it.hash != null && it.hash == image.imageSmall }?.url
                                                    ?: image.imageSmall

                                            // Each of the three crop ratios is handled only when
                                            // present; its url and urlSmall are looked up
                                            // separately, so one can be remapped while the other
                                            // keeps its original value.
                                            image.crops?.crop11?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop11?.url
                                                    }?.url
                                                        ?: image.crops.crop11?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop11?.urlSmall
                                                    }?.url
                                                        ?: image.crops.crop11?.urlSmall
                                            }

                                            image.crops?.crop23?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop23?.url
                                                    }?.url
                                                        ?: image.crops.crop23?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop23?.urlSmall
                                                    }?.url
                                                        ?: image.crops.crop23?.urlSmall
                                            }

                                            image.crops?.crop32?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop32?.url
                                                    }?.url
                                                        ?: image.crops.crop32?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == image.crops.crop32?.urlSmall
                                                    }?.url
                                                        ?: image.crops.crop32?.urlSmall
                                            }

                                        }
                                    }

                                    // Videos get the same treatment as images: the two preview
                                    // image addresses and then each available crop.
                                    val videos = article.videos
                                    if (videos != null) {
                                        for (video in videos) {
                                            video.videoImageUrl =
                                                publishedEditionContentModel?.find { it.hash != null && it.hash == video.videoImageUrl }?.url
                                                    ?: video.videoImageUrl

                                            video.videoImageUrlSmall =
                                                publishedEditionContentModel?.find { it.hash != null && it.hash == video.videoImageUrlSmall }?.url
                                                    ?: video.videoImageUrlSmall

                                            video.crops?.crop11?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop11?.url
                                                    }?.url
                                                        ?: video.crops.crop11?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop11?.urlSmall
                                                    }?.url
                                                        ?: video.crops.crop11?.urlSmall
                                            }

                                            video.crops?.crop23?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop23?.url
                                                    }?.url
                                                        ?: video.crops.crop23?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop23?.urlSmall
                                                    }?.url
                                                        ?: video.crops.crop23?.urlSmall
                                            }

                                            video.crops?.crop32?.let {
                                                it.url =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop32?.url
                                                    }?.url
                                                        ?: video.crops.crop32?.url

                                                it.urlSmall =
                                                    publishedEditionContentModel?.find { someObject ->
                                                        someObject.hash != null && someObject.hash == video.crops.crop32?.urlSmall
                                                    }?.url
                                                        ?: video.crops.crop32?.urlSmall
                                            }
                                        }
                                    }

                                    // The stub is added after its images and videos have been
                                    // remapped, one stub per full article in the same order.
                                    articles.add(articleStub)
                                }
                            }
                        }
                    }
                }


                //Remove leading ad manager advert page
                val firstPage = templateEdition.pages?.get(0)
                // The first page is dropped only when all four tests hold; on an empty page list
                // get(0) throws and the catch ends the pass here.
                if (firstPage is TemplatePage
                    && firstPage.originalTemplateName == "advert_html"
                    && firstPage.advertType == "googleadmanager"
                    && firstPage.isPage0()
                ) {
                    // Removing page 0 moves every later page down one position, so the numbers
                    // below are lowered to match.
                    templateEdition.pages?.removeAt(0)

                    for (pageStub in templateEdition.pages) {
                        if (pageStub is TemplatePage) {
                            // Only values above zero are lowered, so a page already at zero stays
                            // at zero; for example pageNum 3 becomes 2 and pageNum 0 stays 0.
                            if (pageStub.orderBy > 0)
                                pageStub.orderBy = pageStub.orderBy - 1

                            if (pageStub.pageNum > 0)
                                pageStub.pageNum = pageStub.pageNum - 1
                        }
                    }


                    if (templateEdition.sections?.isNotEmpty() == true) {
                        for (sectionStub in templateEdition.sections) {
                            // Keeps each section pointing at the same content now that it sits one
                            // page earlier, e.g. startPage 4 becomes 3.
                            if (sectionStub.startPage > 0)
                                sectionStub.startPage = sectionStub.startPage - 1
                        }
                    }

                    if (templateEdition.pageBrowserSections != null && templateEdition.pageBrowserSections.size() != 0) {
                        // SparseArray keys cannot be changed in place, so a new array is filled
                        // with every key lowered by one, e.g. key 5 mapped to "Sport" becomes key
                        // 4, and then replaces the old array.
                        val updatedPageBrowserSections = SparseArray<String>()

                        for (s in 0 until templateEdition.pageBrowserSections.size()) {
                            val keyTracker =
                                templateEdition.pageBrowserSections.keyAt(s)

                            updatedPageBrowserSections.put(
                                keyTracker - 1,
                                templateEdition.pageBrowserSections.valueAt(s)
                            )
                        }

                        templateEdition.pageBrowserSections = updatedPageBrowserSections
                    }
                }
            }
        } catch (ignored: Throwable) {

        }

        // Outside the try, so a null edition from the base parser raises NullPointerException here
        // instead of being swallowed.
        return templateEdition!!
    }

    override fun preparePages(
        pages: MutableList<TemplatePage>?,
        articles: HashMap<String, TemplateArticle>
    ) {
        if (pages != null) {
            // Buckets are keyed by the page's position in the list; mutableMapOf keeps insertion
            // order, so each bucket is walked in page order.
            val sectionPages = mutableMapOf<Int, TemplatePage>()
            val articlePages = mutableMapOf<Int, TemplatePage>()
            val regularPages = mutableMapOf<Int, TemplatePage>()
            val pdfPages = mutableMapOf<Int, TemplatePage>()

            for (templatePage in pages.withIndex()) {
                // Pages are sorted by templateName; any name other than the three listed falls
                // into regularPages.
                when(templatePage.value.templateName) {
                    "templateSection" -> sectionPages[templatePage.index] = templatePage.value
                    "templateArticle" -> articlePages[templatePage.index] = templatePage.value
                    "page_pdf" -> pdfPages[templatePage.index] = templatePage.value
                    else -> regularPages[templatePage.index] = templatePage.value
                }
            }

            for(templatePageSection in sectionPages) {
                templatePageSection.key
                val sectionArticles = templatePageSection.value.fullArticles
                if (sectionArticles != null) {
                    for(templateArticle in sectionArticles) {
                        val linkedArticles = mutableMapOf<Int, TemplatePage>()
                        for(articlePage in articlePages) {
                            // An article page belongs to a section article when its first full
                            // article has the same guid; pages with no full articles are skipped.
                            if(articlePage.value.fullArticles?.isNotEmpty() == true
                                && articlePage.value.fullArticles?.get(0)?.articleGuid == templateArticle.articleGuid)
                                linkedArticles[articlePage.key] = articlePage.value
                        }

                        //Pages
                        for(pageArticle in linkedArticles) {
                            // Links both ways: the section's article gets each matching page
                            // article as content, in page order.
                            templateArticle.addContent(pageArticle.value.fullArticles?.get(0))
                        }


                        //Section
                        for(pageArticle in linkedArticles) {
                            // Each matching page article in turn gets the section's article as
                            // content.
                            pageArticle.value.fullArticles?.get(0)?.addContent(templateArticle)
                        }

                        // Logs the matched pages for each section article at debug level.
                        Log.d("preparePages", linkedArticles.toString())
                    }
                }
            }




            //Update PDF's
            for(templatePagePdf in pdfPages) {
                templatePagePdf.key
                val pdfPage = templatePagePdf.value

                //Create a Media object from the page's hyperlinks
                if (pdfPage.hyperlinks != null) {
                    val linkMediaObjects = mutableListOf<MediaObject>()
                    // One media object is made per hyperlink, each with the same fixed position
                    // and size values and the hyperlink as its target.
                    for (hyperlink in pdfPage.hyperlinks) {
                        val mediaObject: MediaObject = MediaObject()
                        mediaObject.setPageNumber(pdfPage.pageNum)
                        mediaObject.setEditionGuid(pdfPage.editionGuid)
                        mediaObject.setX(1.0)
                        mediaObject.setY(1.0)
                        mediaObject.setWidth(99.0)
                        mediaObject.setHeight(99.0)
                        mediaObject.setTarget(hyperlink)
                        mediaObject.setMediaType("LINK")
                        linkMediaObjects.add(mediaObject)
                    }
                    // Media objects are replaced only when at least one link was made, so a page
                    // with an empty hyperlink list keeps the media objects it already had.
                    if (linkMediaObjects.isNotEmpty()) pdfPage.mediaObjects = linkMediaObjects
                }
            }
        }
    }


    override fun getPageParser(editionGuid: String?, sectionsMap: HashMap<String, TemplateSection>?, editionRules: PSConfigEditionRules?): BasicParser<TemplatePage> {
        // Single pages are parsed by PublishedEditionPageParser, which is also handed this
        // parser's publication guid.
        return PublishedEditionPageParser(editionGuid, sectionsMap, editionRules, mPublicationGuid)
    }

    /**
     * Calling this before parse skips the lookup through the SDK manager; passing null makes the
     * next parse fetch the model again.
     */
    fun setContentModel(contentModel: PublishedEditionContentModel?) {
        this.publishedEditionContentModel = contentModel
    }

}
