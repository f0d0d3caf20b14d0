/*
 * Builds the share message for reader content by picking a text template from the app config and
 * filling in its placeholders. createMessage chooses the template for the given SharedTypes value
 * and passes it to setShareText. setShareText supplies values from the ReaderShare and the config
 * to the base class's replacePlaceholders.
 */
package com.sollario.timessdk.util

import android.content.Context
import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.util.PSUtils

class ReaderShareTemplate(
    context: Context,
    private val appConfig: ConfigModel?,
    private val readerShare: ReaderShare
) : ShareTemplate(context) {

    /**
     * Inside with(readerShare), headline, shareLink and the edition fields come from readerShare,
     * and any null becomes an empty string. The exception is shareLink, which falls back to the
     * literal "%s", so the share-link token becomes "%s" rather than disappearing.
     */
    override fun setShareText(msg: String): String { with(readerShare) {
        return replacePlaceholders(
            msg = msg,
            appname = PSUtils.getApplicationName(context) ?: "",
            publicationName = appConfig?.app?.name ?: "",
            subscribeUrl = appConfig?.subscriptionsConfig?.loginpage?.subscribeurl ?: "",
            storeLink = appConfig?.app?.appStoreLink ?: "",
            headline = headline ?: "",
            shareLink = shareLink ?: "%s",
            publishedName = archiveName ?: "",
            editionName = editionName ?: "",
            pageNum = pageNum ?: ""
        )
    }}

    override fun createMessage(sharedType: SharedTypes): String {
        return setShareText(
            when(sharedType) {
                SharedTypes.TemplateArticle, SharedTypes.PopoverArticle ->
                    appConfig?.app?.popOverArticleMessageTemplate.takeIf { !it.isNullOrEmpty() }
                        ?: readerMsgDefault
                SharedTypes.EditionPage ->
                    appConfig?.app?.shareEditionPageMessageTemplate.takeIf { !it.isNullOrEmpty() }
                        ?: readerMsgDefault
                else -> readerMsgDefault
            }
        )
    }
}
