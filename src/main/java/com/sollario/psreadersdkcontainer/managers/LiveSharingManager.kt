/*
 * Builds the share text for an article. When a URL is present, it is masked and combined with the
 * byline and title; otherwise the inherited share body is returned unchanged.
 */
package com.sollario.psreadersdkcontainer.managers

import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.readerui.component.sharing.NewsstandSharingManager

class LiveSharingManager(readerManager: IReaderManager?): NewsstandSharingManager(readerManager) {
    override fun buildShareBody(
            context: Context?,
            articleTitle: String?,
            articleByline: String?,
            mArticleUrl: String?
    ): String {
        // Check if able to build on a share link
        if (!mArticleUrl.isNullOrEmpty()) {
            val sUrl = maskUrl(context, mArticleUrl)
            // A byline containing %s is a template, so "Read: %s" gives "Read: <masked url>" and
            // the title is dropped. Otherwise the text is byline, blank line, title, url. A null
            // title is printed as "null". The result is trimmed and then ends with a blank line.
            val sText = (if (!articleByline.isNullOrEmpty()) {
                if(articleByline.contains("%s")){
                    String.format(articleByline,
                        sUrl)
                } else {
                    "$articleByline\n\n$articleTitle\n$sUrl"
                }
            } else {
                "$articleTitle\n$sUrl"
            }).trim().trimIndent()

            // Return the text combined with the masked url
            return sText + "\n\n"
        }

        // Fallback to parent
        return super.buildShareBody(context, articleTitle, articleByline, mArticleUrl)
    }
}
