package com.sollario.timessdk.sdk

import com.sollario.timessdk.sdk.published.PublishedEditionDownloader

/**
 * An un-published edition downloader, which skips downloading the file groups
 * and notifies the listener that both stages are complete
 */
internal open class UnpublishedEditionDownloader : PublishedEditionDownloader() {


    /**
     * groupsToDownload is ignored. Both stages are reported at once, so the listener still sees
     * completion, and true is returned.
     */
    override fun downloadPublishedEditionFileGroups(groupsToDownload:ArrayList<String>?):Boolean {
        //We should still notify the listener that we're done with the unpublished edition
        mListener?.firstStageComplete(mPublishedEditionContentModel)
        mListener?.secondStageComplete(javaClass)
        return true
    }


}
