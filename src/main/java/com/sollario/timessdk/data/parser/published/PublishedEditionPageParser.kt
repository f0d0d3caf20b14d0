/*
 * Extends TemplatePageParser for published editions. After the base class builds a TemplatePage,
 * parse flags it as downloaded. When the base left the page without media objects, parse reads
 * them from the input's mediaObject array through the shared media objects parser. parseArticles
 * replaces the base step: it parses the articles array into full articles on mResult and, when the
 * two lists line up, copies puzzle display names into article headlines.
 */
package com.sollario.timessdk.data.parser.published

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.config.PSConfigEditionRules
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePuzzle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.parser.ListParser
import com.sollario.reader_sdk.component.parser.content.template.TemplateArticleParser
import com.sollario.reader_sdk.component.parser.content.template.TemplatePageParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * Template Page parser for published editions; parsed pages are marked as downloaded
 */
open class PublishedEditionPageParser(editionGuid: String?, sectionsMap: HashMap<String, TemplateSection>?, editionRules: PSConfigEditionRules?, publicationGuid: String?)
    : TemplatePageParser(editionGuid, sectionsMap, editionRules, publicationGuid) {

    /**
     * Override of templatePageParser, so the page is flagged as downloaded and missing media objects are parsed
     */
    override fun parse(input: Any?, position: Int): TemplatePage {
        // super.parse builds the page, and the steps below only adjust that result.
        val page = super.parse(input, position)

        // Mark the page as already downloaded
        page.setIsDownloaded(true)

        // Media objects come from the raw JSON only when the page has none, as either null or an
        // empty list; a non-empty list set by the base parser is kept, and non-JSONObject input
        // skips this step.
        if (input is JSONObject) {
            if (page.getMediaObjects() != null) {
                if (page?.getMediaObjects()?.isEmpty() == true) {
                    page.setMediaObjects(parseMediaObject(input.optJSONArray("mediaObject")))
                }
            } else {
                page.setMediaObjects(parseMediaObject(input.optJSONArray("mediaObject")))
            }
        }
        return page!!
    }

    /**
     *  Parses the media objects array with the shared media objects parser
     */
    protected open fun parseMediaObject(input: Any?): List<MediaObject>? {
        try {
            // optJSONArray gives null when the key is absent or not an array, so that case returns
            // null without calling the parser.
            if (input != null) {
                // The parser output is cast unchecked to a list of MediaObject; a failing parse or
                // cast is reported and yields null.
                return ReaderManagerInstance.getInstance().parserManager.getMediaObjectsParser(null).parse(input) as List<MediaObject>?
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        return null
    }


    protected override fun parseArticles(articlesArray: JSONArray?, puzzles: List<TemplatePuzzle>?) {
        try {

            // Articles are parsed through the parser manager with a ListParser wrapping a
            // TemplateArticleParser bound to this edition's GUID.
            val articles = mParserManager.parse(ListParser(TemplateArticleParser(mEditionGuid)), articlesArray, null) as List<TemplateArticle?>?

            if (articles != null) {

                // Headlines are matched by position only when the sizes are equal: with three
                // puzzles and three articles, article i takes puzzle i's display name, while null
                // puzzles or any size mismatch leave headlines unchanged.
                if (puzzles != null && puzzles.size == articles.size) {
                    articles.forEachIndexed { i, article ->
                        article?.setHeadline(puzzles[i].getDisplayName())
                    }
                }

                (mResult as TemplatePage).setFullArticles(articles)

            }

        } catch (ex: Throwable) {
            // On failure the error is reported and setFullArticles is not reached, so no full
            // articles are set by this call.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }


}
