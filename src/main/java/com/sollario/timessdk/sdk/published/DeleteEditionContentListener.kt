/*
 * Second step of deleting a downloaded edition, run on the result of saving the edition update. On
 * success it sends a deleted-edition action through the reader's action manager. On failure it
 * tells the caller's complete/failed listener. Published and formatted dates go on the action only
 * for template editions that have a published record.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.utilities.Listeners

internal class DeleteEditionContentListener(private val manager: PublishedEditionsManager, private val downloadedEdition: PageCollection, private val publishedEdition: PublishedEdition?, private val listener: Listeners.CompleteFailedListener?):
    IContentManager.IContentListener<PageCollection> {
    override fun deliverContent(insertedContent: PageCollection) {
        try {
            // The action carries the default item state, the GUID of the edition as it was
            // downloaded, and the updated edition returned by the content manager.
            val action = Action(Action.ActionName.DELETED_EDITION, manager.mTag)
            action.addParam(Action.ActionParam.STATE, PSConfigItemState.ITEM_STATE.DEFAULT)
            action.addParam(Action.ActionParam.EDITION_GUID, downloadedEdition.editionGuid)
            action.addParam(Action.ActionParam.EDITION, insertedContent)
            if (insertedContent is TemplateEdition) {
                action.addParam(Action.ActionParam.APPLICATION_GUID, insertedContent.applicationGuid)
                // publishedEdition is the record loaded before it was deleted; when it is null the
                // two date parameters are left off.
                publishedEdition?.apply {
                    action.addParam(Action.ActionParam.PUBLISHED_DATE, datePublished)
                    action.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(date))
                }
            }
            manager.mReaderManager.actionManager?.notify(action)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * This listener only reports failure; the caller's complete() on success comes from
     * DeleteEditionListener.
     */
    override fun failed(ex: ContentException) {
        try {
            listener?.failed()
        }catch (t:Throwable) {
            t.printStackTrace()
        }
    }
}
