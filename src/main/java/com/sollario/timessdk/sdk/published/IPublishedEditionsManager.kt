/*
 * Declares the top-level API for published editions: reading the published and downloaded lists,
 * refreshing and downloading them, deleting single editions or everything, scheduling background
 * downloads, and loading or saving editions by key. The download manager is exposed as
 * downloadsManager. Download events come back through IPublishedEditionListener, and template
 * editions through ITemplateEditionListener. In findPublishedEdition the editions default is a
 * call to getPublishedEditions() with no arguments, evaluated anew at each call, so a caller that
 * passes nothing searches that default list.
 */
package com.sollario.timessdk.sdk.published

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners

interface IPublishedEditionsManager {

    //Getters
    val downloadsManager: IPublishedEditionsDownloadManager
    fun getDownloadedEditions(): HashMap<String, PageCollection>?
    fun getPublishedEditions(
        applicationGuid: String? = null,
        editionGuid: String? = null
    ): PublishedEditionsModel?

    fun findPublishedEdition(
        targetGuid: String,
        editions: PublishedEditionsModel? = getPublishedEditions()
    ): PublishedEdition?

    fun getPublishedEditionsContentModel(
        editionGuid: String
    ): PublishedEditionContentModel?

    //Setters
    fun setDownloadOnWifiOnly(downloadOnWifiOnly: Boolean)

    //Actions
    fun deleteEdition(
        context: Context?,
        downloadedEdition: PageCollection,
        listener: Listeners.CompleteFailedListener?
    )

    fun deleteEverything(context: AppCompatActivity, listener: Listeners.CompleteFailedListener?)
    fun deletePublishedEdition(editionKey: String, publishedEdition: PublishedEdition?)
    /**
     * Unlike the deleteEdition overload above, which takes the downloaded PageCollection, this one
     * takes an edition guid; both report through an optional CompleteFailedListener.
     */
    fun deleteEdition(context: Context?, editionGuid: String?, listener: Listeners.CompleteFailedListener?)

    /**
     * Returns a nullable TemplateEdition, not a Boolean.
     */
    fun isEditionDownloaded(editionGuid: String?): TemplateEdition?
    fun loadDownloadedPublishedEdition(
        publishedEdition: PublishedEdition?,
        completion: ITemplateEditionListener?
    ): Boolean

    //Actions...
    fun refreshEditionList(
        applicationGuid: String? = null,
        accountGuid: String? = null,
        publishedEditionsListener: PublishedEditionsListener?,
        editionGuid: String?,
        forceRefresh: Boolean = false,
        silent: Boolean = false
    ): Boolean

    /**
     * applicationGuid is required here, whereas refreshEditionList above defaults it to null,
     * makes forceRefresh and silent default to false, and has an editionGuid with no default that
     * must be passed even when null.
     */
    fun updateDownloadedEditions(applicationGuid: String, listener: PublishedEditionsListener?)

    //Public api callers....
    fun downloadPublishedEdition(
        publishedEdition: PublishedEdition,
        publishedEditionListener: IPublishedEditionListener? = null,
        completion: ITemplateEditionListener? = null,
        isFromReader: Boolean = false
    ): Boolean

    /**
     * options defaults to a new ContentOptions created on each call. listener has no default and
     * follows parameters that do, so a call that omits those earlier parameters has to pass
     * listener by name.
     */
    fun downloadPublishedEditions(
        url: String? = null,
        accountGuid: String? = null,
        applicationGuid: String? = null,
        options: ContentOptions? = ContentOptions(),
        listener : PublishedEditionsListener?
    ): Boolean

    //Background Downloads
    fun scheduleBackgroundDownload(
        application: Application,
        editionGuid: String? = null,
        hour: Int = -1,
        minute: Int = -1
    )

    /**
     * editionGuid defaults to null here as in scheduleBackgroundDownload above, whose hour and
     * minute default to -1.
     */
    fun doBackgroundDownload(context: Context, editionGuid: String? = null)

    //loaders and savers
    fun loadPublishedEdition(editionKey: String): PublishedEdition?
    fun loadPublishedEditionContents(
        publishedEdition: PublishedEdition?,
        completion: ((model: PublishedEditionContentModel?) -> Unit)?
    )

    fun savePublishedEdition(publishedEdition: PublishedEdition, editionKey: String)

    /**
     * All three parameters are nullable.
     */
    fun stopListeningForEditionDownload(
        publishedEdition: PublishedEdition?,
        listener: IPublishedEditionListener?,
        firstStageCompletion: ITemplateEditionListener?
    )

    fun bumpExistingDownload(edition: PublishedEdition?)

    /**
     * Reports its result both as a Boolean and through the nullable completion listener.
     */
    fun createPublishedEdition(
        publishedEdition: PublishedEdition?,
        publishedEditionContentModel: PublishedEditionContentModel?,
        completion: ITemplateEditionListener?
    ) : Boolean
}
