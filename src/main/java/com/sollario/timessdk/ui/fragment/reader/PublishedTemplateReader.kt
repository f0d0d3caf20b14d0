/*
 * A reader fragment for published template editions that swaps in its own layout, pages adapter
 * and page-browser fragments, and adds data from the matching published edition to content options
 * and actions. That edition is found through SdkManagerInstance's publishedEditionsManager by the
 * page collection's edition guid. Sharing a page image copies cached bytes from the edition's
 * persistent directory into the app cache directory and returns a content URI. The published
 * edition list is refreshed on resume and on PAGE_CHANGED actions. When the page changes to a
 * pullout, a flag is written to shared preferences. Most overrides run the base method first, then
 * catch every throwable and pass it to onContentException, ReaderManager.reportError or
 * printStackTrace.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedPageBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedTemplatePageBrowserContainerFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserContainerFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import java.io.File
import java.io.FileOutputStream

open class PublishedTemplateReader : TemplateReader() {


    /**
     * Shows the page blocker before the base prompt runs; a throwable from either call is only
     * printed, so it never reaches the caller.
     */
    override fun promptForDownload() {
        try {
            showPageBlocker()
            super.promptForDownload()


        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Empty override, so answering the download prompt starts no edition download in this reader.
     */
    override fun triggerEditionDownloadFromPrompt() {
    }

    override fun getLayout(): Int {
        return R.layout.fragment_reader_published
    }

    /**
     * Building the adapter on childFragmentManager makes this fragment the owner of the page
     * fragments; mDelegate is passed through unchanged.
     */
    override fun createPagesAdapter(): PagesAdapter? {
        return SdkPublishedTemplatesPagesAdapter(
            childFragmentManager,
            mDelegate
        )
    }

    /**
     * Builds a content URI for sharing a page image: copies the cached bytes into the app cache
     * dir once, and returns null when sharing is turned off by the flag, the image is empty, no
     * file could be written, or anything throws.
     */
    override fun getShareableImage(cacheName: String?, editionGuid: String?, image: String?): Uri? {
        try {
            // The resource flag is checked first, so when it is set no cache file is ever written.
            if (resources.getBoolean(R.bool.flags_disable_sharePageThumbnail) || image == null || TextUtils.isEmpty(
                    image
                )
            ) return null

            // The extension comes from the image URL, so ".../p1.jpg" gives "jpg". A URL with no
            // extension gives an empty string, which is treated as missing and falls back to
            // "png".
            var extension = MimeTypeMap.getFileExtensionFromUrl(image)
            if (extension != null) {
                if (extension.length <= 0) extension = null
            }
            if (extension == null) extension = "png"

            var filename = "${context?.cacheDir}" + File.separator + cacheName + "." + extension

            val localFile = File(filename)

            // An existing cache file is reused as it is and never rewritten, so the bytes are
            // copied once for each cacheName and extension.
            if (!localFile.exists()) {
                val publishedEdition = SdkManagerInstance.instance?.publishedEditionsManager?.findPublishedEdition(editionGuid ?: "")
                if (publishedEdition != null) {
                    // The cached image is found by joining the edition's persistent directory with
                    // the hashed image name.
                    val imageCacheGuidKey = SdkManagerInstance.instance?.readerManager?.cacheManager?.getHashedName(image)
                    val persistentKey = SdkManagerInstance.instance?.readerManager?.pathManager?.getPersistentDirFor(
                        publishedEdition.publicationGUID, publishedEdition.editionGUID , publishedEdition.publishedGUID )
                    val dataToWrite = SdkManagerInstance.instance?.readerManager?.cacheManager?.getCachedBytesFromDisk("${persistentKey}${imageCacheGuidKey}",false )
                    if (dataToWrite != null) {
                        // If the write fails, the partial file is deleted so a later call does not
                        // find it and share truncated bytes. The exception is then rethrown to the
                        // outer catch, which reports it and returns null.
                        try {
                            FileOutputStream(localFile).use { localOutStream ->
                                localOutStream.write(dataToWrite)
                                localOutStream.flush()
                            }
                        } catch (e: Throwable) {
                            localFile.delete()
                            throw e
                        }
                    }
                }
                // Still no file here means either no published edition matched or no cached bytes
                // were found.
                if (!localFile.exists()) return null
            }

            return Uri.parse("content://" + context?.packageName + File.separator + cacheName + "." + extension)

        } catch (e: Throwable) {
            // Here failures go to ReaderManager.reportError instead of onContentException, and the
            // method falls through to return null.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@PublishedTemplateReader.javaClass.simpleName,
                    e
                )
            )
        }

        return null
    }

    override fun onPageChanged(pageIndex: Int, sendAction: Boolean) {
        super.onPageChanged(pageIndex, sendAction)
        try {
            // mCurrentPage is read after super.onPageChanged has run.
            val page = mCurrentPage

            if (page is TemplatePage) {
                // Only pullout pages write to the "previouslyOpened" preferences. The key joins
                // editionGuid and section through PSUtils.insertSeparator, and commit writes the
                // value synchronously.
                if (page.isPullout) {
                    context?.let { ctx ->
                        val prefs = ctx.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)
                        if (prefs != null) {
                            val edit = prefs.edit()
                            if (edit != null) {
                                edit.putBoolean(
                                    PSUtils.insertSeparator(
                                        page.editionGuid, page.section
                                    ), false
                                )?.commit()
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            onContentException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@PublishedTemplateReader.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun createPageBrowserFragmentInstance(): TemplatePageBrowserFragment {
        return PublishedPageBrowserFragment()
    }

    override fun createPageBrowserContainerFragmentInstance(): TemplatePageBrowserContainerFragment {
        return PublishedTemplatePageBrowserContainerFragment()
    }

    override fun addExtraContentOptions(original : ContentOptions?) {
        super.addExtraContentOptions(original)
        try {

            // Fetches the published editions for this edition guid, flattens them and takes the
            // first one whose editionGUID matches. The result is null when nothing matches.
            val publishedEdition: PublishedEdition? = SdkManagerInstance.instance?.publishedEditionsManager?.getPublishedEditions(null,mPageCollection?.editionGuid)?.flattenedList?.firstOrNull { edition ->
                edition.editionGUID == mPageCollection?.editionGuid
            }

            if(original != null)
            {
                // If no edition matches, additionalUrl is set to null, which replaces any value
                // the base call gave it.
                original.additionalUrl = publishedEdition?.editionLink
            }
        } catch (e: Throwable) {
            onContentException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@PublishedTemplateReader.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun addDefaultParams(action : Action?) {
        super.addDefaultParams(action)
        try {
            if(action != null)
            {
                // Same lookup as in addExtraContentOptions, done only when an action is given.
                val publishedEdition: PublishedEdition? = SdkManagerInstance.instance?.publishedEditionsManager?.getPublishedEditions(null,mPageCollection?.editionGuid)?.flattenedList?.firstOrNull { edition ->
                    edition.editionGUID == mPageCollection?.editionGuid
                }
                
                if(publishedEdition != null)
                {
                    // A null or empty datePublished adds no PUBLISHED_DATE. When present, the raw
                    // string is added as it is.
                    publishedEdition.datePublished?.let { datePublished ->
                        if(datePublished.length > 0)
                            action.addParam(Action.ActionParam.PUBLISHED_DATE, datePublished)
                    }

                    publishedEdition.editionDate?.let { publicationDate ->
                        if(publicationDate.length > 0) {
                            // DATE is not the raw editionDate but the result of passing it through
                            // formatTimeStampToDate.
                            action.addParam(Action.ActionParam.DATE,
                                SdkManagerInstance.instance?.formatTimeStampToDate(
                                    publicationDate
                                ))
                        }
                    }
                }
            }

        } catch (e: Throwable) {
           // Unlike the other overrides, a failure here is only printed and never reported as a
           // content exception.
           e.printStackTrace()
        }
    }

    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        try {

            val edition = mDelegate?.getEdition()

            // Refreshes the list for the delegate edition's publication id and edition guid,
            // leaving the two middle arguments null.
            SdkManagerInstance.instance?.publishedEditionsManager?.refreshEditionList(edition?.publicationId,null,null,edition?.editionGuid)

        } catch (e: Exception) {
            onContentException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@PublishedTemplateReader.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Refreshes the published edition list when the page changes, then passes the action on to the base reader.
     *
     * @param action action to handle
     * @return the result of the base reader's handling
     */
    override fun handleAction(action: Action): Boolean {
        try {
            when (action.name) {
                Action.ActionName.PAGE_CHANGED -> {
                    // A page change refreshes the list by edition guid alone. A failure is
                    // reported, and the action still reaches the base reader, which supplies the
                    // return value.
                    SdkManagerInstance.instance?.publishedEditionsManager?.refreshEditionList(null,null,null,mDelegate?.getEdition()?.editionGuid)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            onContentException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this@PublishedTemplateReader.javaClass.simpleName,
                    e
                )
            )
        }

        return super.handleAction(action)
    }
}
