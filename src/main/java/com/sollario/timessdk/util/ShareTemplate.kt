/*
 * Base class for share text builders. It reads the default message and subject strings from
 * resources when constructed and provides token substitution. Subclasses implement setShareText to
 * fill tokens and createMessage to choose a template. createSubject runs readerSubjectDefault
 * through the subclass's setShareText.
 */
package com.sollario.timessdk.util

import android.content.Context
import com.sollario.timessdk.R

abstract class ShareTemplate(val context: Context) {
    /**
     * These defaults are resolved once in the constructor, so context must be able to resolve the
     * string resources at that point.
     */
    protected var readerMsgDefault: String = context.getString(R.string.ps_defaults_sharing_reader_body)
    protected var readerArticleMsgDefault: String = context.getString(R.string.ps_defaults_sharing_reader_article_body)
    protected var readerSubjectDefault: String = context.getString(R.string.ps_defaults_sharing_reader_subject)
    protected var msgDefault: String = context.getString(R.string.ps_defaults_sharing_article_body)
    /**
     * The subject template is just the headline token, so filling it gives the bare headline.
     */
    protected var subjectDefault = "{{{HEADLINE}}}"

    open fun replacePlaceholders(
        msg: String,
        appname: String,
        publicationName: String = "",
        subscribeUrl: String = "",
        storeLink: String = "",
        headline: String = "",
        shareLink: String = "",
        publishedName: String = "",
        editionName: String = "",
        pageNum: String = ""
    ): String{
        // Each replace changes every occurrence, one token after another in this order. A value
        // that contains a later token is therefore substituted again; for example, an appname
        // containing "{{{HEADLINE}}}" becomes the headline. Tokens not passed default to "", so
        // they are removed, and unknown tokens stay as written.
        return msg.replace("{{{APP_NAME}}}", appname)
            .replace("{{{PUBLICATION_NAME}}}", publicationName)
            .replace("{{{SUBSCRIBE_URL}}}", subscribeUrl)
            .replace("{{{APP_STORE_PLAY_STORE_LINK}}}", storeLink)
            .replace("{{{HEADLINE}}}", headline)
            .replace("{{{SHARE_LINK}}}", shareLink)
            .replace("{{{ARCHIVE_NAME}}}", publishedName)
            .replace("{{{EDITION_NAME}}}", editionName)
            .replace("{{{PAGE_NUM}}}", pageNum)
    }

    abstract fun setShareText(msg: String): String

    abstract fun createMessage(sharedType: SharedTypes) : String

    /**
     * The base version ignores sharedType and gives every type the same subject.
     */
    open fun createSubject(sharedType: SharedTypes) : String {
        return setShareText(readerSubjectDefault)
    }
}
