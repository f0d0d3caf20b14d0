package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader

/**
 * Listener for listening for published results
 * NOTE: All callbacks will be on a background thread so run on UI as needed
 */
interface IPublishedEditionListener : BaseListener {

    /**
     * BACKGROUND THREAD.
     * Current progress of the download
     * @param   editionGuid Edition being downloaded
     * @param   stageProgress Progress within the current stage
     * @param   stageTotal Total for the current stage
     * @param   current Current overall progress
     * @param   total Overall total
     */
    fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int)

    /**
     * BACKGROUND THREAD.
     * Called when the list of files has been returned from content delivery
     * @param fileList Download file list
     */
    fun downloadedFileList(fileList: PublishedEditionContentModel)

    /**
     * BACKGROUND THREAD.
     * Called when the second stage of the download is complete
     * @param downloaderType The downloader type that completed the stage
     */
    fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>)

    /**
     * Called when the first stage of the download is complete
     * @param publishedEditionContentModel
     */
    fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?)

}
