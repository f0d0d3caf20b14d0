/*
 * Called when the first download stage yields a template edition. It forwards the edition to every
 * first-stage listener for the published GUID. It then marks the edition complete only when this
 * downloader type matches the manager's current published downloader class, compared by name and
 * ignoring case.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.ITemplateEditionListener

internal class SecondStageCompleteListener(private val manager: PublishedEditionsManager, private val publishedEdition: PublishedEdition, private val downloaderType: Class<out IPublishedEditionDownloader>): ITemplateEditionListener {
    override fun obtainedTemplateEdition(content: TemplateEdition?) {
        manager.findFirstStageDownloadListener(publishedEdition.publishedGUID)?.forEach { l ->
            l.obtainedTemplateEdition(content)
        }
        if (downloaderType.name.equals(manager.mPublishedEditionsDownloadManager.getPublishedDownloaderClass()?.name, true)) {
            manager.markPublishedEditionAsComplete(publishedEdition, downloaderType)
        }
    }
}
