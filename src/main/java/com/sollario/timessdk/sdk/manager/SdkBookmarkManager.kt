/*
 * Extends the reader SDK's bookmark manager so that bookmark actions for template editions also
 * carry published-edition details taken from the SdkManager singleton.
 */
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition

open class SdkBookmarkManager(readerManager: IReaderManager?) : PSBookmarkManager(readerManager) {

    /**
     * The key is editionGuid followed by epochPubDate, so "abc" and 12345 give "abc12345". Only
     * when the edition is a TemplateEdition and a published record is found are the published
     * date, the formatted date and the application GUID added; otherwise the base action is
     * returned unchanged.
     */
    override fun buildBookmarkAction(edition: PageCollection, page: BaseReaderPage, isAdding: Boolean, actionName: ActionName): Action {
        val action: Action = super.buildBookmarkAction(edition, page, isAdding, actionName)
        if(edition is TemplateEdition) {
            val item: PublishedEdition? = (SdkManagerInstance.getInstance()?.publishedEditionsManager)?.loadPublishedEdition(edition.editionGuid + edition.epochPubDate)
            if (item != null) {
                action.addParam(ActionParam.PUBLISHED_DATE, item.datePublished)
                action.addParam(ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(item.date))
                action.addParam(ActionParam.APPLICATION_GUID, edition.applicationGuid)
            }
        }
        return action
    }
}
