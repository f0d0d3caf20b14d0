/*
 * Contract a host implements to give the reader its edition data, page indexes, current section,
 * short code, subscription URL and gallery icons, and per-page paddings and toolbar heights.
 * Paddings may be null, while toolbar heights are non-null Ints.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.timessdk.data.model.PublishedEdition

/**
 * Interface which must be implemented by any delegate wishing to handle content functionality
 * of the reader component
 */
interface IContentDelegate {

    /**
     * Both edition getters default editionGuid to null, so callers may omit it.
     */
    fun getEdition(editionGuid: String? = null): PageCollection?
    fun getPublishedEdition(editionGuid: String? = null): PublishedEdition?

    fun getIndexForPageId(pageId: String?): Int

    fun handleEditionUpdatedAction(action: Action)

    fun getShortCode(): String?

    fun getSubscriptionUrl(): String?

    fun getVideoGalleryIcon(): String?

    fun getImageGalleryIcon(): String?

    fun getCurrentSection(): TemplateSection?

    fun getTopPadding(templatePage: TemplatePage?): Int?

    fun getBottomPadding(templatePage: TemplatePage?): Int?

    fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int

    fun getFooterToolbarHeight(templatePage: TemplatePage?): Int

}
