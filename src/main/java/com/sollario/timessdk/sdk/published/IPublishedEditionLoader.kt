package com.sollario.timessdk.sdk.published

import android.content.Context
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.PublishedEditionsContentListener

interface IPublishedEditionLoader {

    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)

    /**
     * Downloads and parses the file list of the edition; the result goes to the listener.
     * @return true if the request was sent off
     */
    fun downloadPublishedEditionContentFile(
        context: Context?,
        publishedEdition: PublishedEdition?,
        listener: PublishedEditionsContentListener?,
        contentManager: IContentManager? = ReaderManagerInstance.getInstance()?.contentManager,
        parserManager: IParserManager? = ReaderManagerInstance.getInstance()?.parserManager
    ): Boolean
}
