/*
 * Serves WebView resource requests for a published edition from files stored on local disk.
 * setupArguments has to run first. It fetches the cache manager, finds the edition from the
 * "arg_edition_id" argument and resolves two directories: one for the edition's own files and one
 * shared across the account. getResponse uses the superclass answer when there is one. Otherwise
 * it picks a directory by whether the URL names the edition, then retries the edition directory
 * after a miss in the shared one. makeResponse turns the URL into a hashed file name and wraps
 * that file's bytes.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebResourceResponse
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.containsAnyOf
import java.io.ByteArrayInputStream
import java.io.File
import java.util.HashMap

/**
 *
 * Template WebView for all published template.
 * Implements the customisation for the template WebView to access cached files
 * from [com.sollario.reader_sdk.component.downloads2.cache.ICacheManager]
 * as the published files are stored locally.
 *
 */
open class PublishedTemplateWebViewFragment: TemplateWebViewFragment() {

    /**
     * Account-wide persistent directory, derived from the edition's accountGUID; set empty when no
     * published edition is found.
     */
    protected open var mSharedCacheDir: String? = null
    /**
     * Edition-specific persistent directory, derived from the publication, edition and published
     * GUIDs; set empty when no edition is found.
     */
    protected open var mUpdatedCacheDir: String? = null
    protected open var mCacheManager: ICacheManager? = null
    protected open var publishedEdition: PublishedEdition? = null

    /**
     * Drops the cache manager first, so a later makeResponse gets no hashed name and returns null.
     */
    override fun onDestroy() {
        mCacheManager = null
        super.onDestroy()
    }

    /**
     * Resolves the collaborators and directories that getResponse and makeResponse depend on;
     * nothing is set when args is null.
     */
    override fun setupArguments(
            args: Bundle?
    ) {
        super.setupArguments(args)
        try {
            if (args != null) {
                val sdkInstance = SdkManagerInstance.getInstance()
                mCacheManager = sdkInstance?.readerManager?.cacheManager
                mEditionGuid = args["arg_edition_id"] as? String
                mEditionGuid?.let {
                    // A GUID with no matching published edition leaves both directories empty,
                    // which makes getResponse skip every lookup.
                    publishedEdition = sdkInstance?.publishedEditionsManager?.findPublishedEdition(it)

                    val edition = publishedEdition
                    mUpdatedCacheDir = if (edition != null) {
                        sdkInstance?.readerManager?.pathManager
                                ?.getPersistentDirFor(edition.publicationGUID, edition.editionGUID, edition.publishedGUID)
                    } else {
                        ""
                    }

                    mSharedCacheDir = if (edition != null) {
                        sdkInstance?.readerManager?.pathManager
                                ?.getPersistentDirFor(edition.accountGUID)
                    } else {
                        ""
                    }
                }
            }
        } catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun getResponse(
            url: String?
    ): WebResourceResponse? {
        // The superclass answer wins, and local files are consulted only when it returns null.
        var response = super.getResponse(url)
        try {
            if(url != null && response == null){
                // Content of type "webview" never reads from the local cache.
                if("webview" != mContentType){
                    // A URL that containsAnyOf matches against one of the three edition GUIDs goes
                    // to the edition directory; any other URL (for example an account-level asset)
                    // goes to the shared directory.
                    val cacheDirName = if (url.containsAnyOf(
                                    publishedEdition?.publicationGUID,
                                    publishedEdition?.editionGUID,
                                    publishedEdition?.publishedGUID)
                    ) {
                        mUpdatedCacheDir
                    } else {
                        mSharedCacheDir
                    }
                    // A null or empty directory means no lookup is made, and only a log line is
                    // written.
                    if(cacheDirName.isNullOrEmpty().not()) {
                        response = makeResponse(url, cacheDirName!!)

                        // The retry happens only when the first attempt used the shared directory;
                        // a miss in the edition directory is just logged.
                        if(mUpdatedCacheDir != null && response == null){
                            if(cacheDirName == mSharedCacheDir) {
                                response = makeResponse(url, mUpdatedCacheDir!!)
                            } else {
                                Log.e("Tobias", "File not exists: $url")
                            }
                        }
                    } else {
                        Log.e("Tobias", "Cache dir name empty: $url")
                    }
                }
            }
        } catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return response
    }

    protected open fun makeResponse(
            url: String,
            cacheDir: String
    ): WebResourceResponse? {
        try {
            // Files are stored under the cache manager's hash of the full URL, not the URL path
            // itself.
            val cacheFileName = mCacheManager?.getHashedName(url)
            if (TextUtils.isEmpty(cacheFileName).not()) {
                // Plain concatenation, so cacheDir is expected to end with a path separator.
                val cacheFile = File(cacheDir + cacheFileName)
                if (cacheFile.exists()) {
                    // The MIME type comes from the URL suffix alone, so "a.js?v=1" ends in neither
                    // suffix and is served as octet-stream.
                    val content = when {
                        url.endsWith(".js") -> "application/javascript"
                        url.endsWith(".css") -> "text/css"
                        else -> "application/octet-stream"
                    }
                    val headers = HashMap<String, String>()
                    // The wildcard CORS header lets scripts loaded from any origin read this
                    // locally served file.
                    headers["Access-Control-Allow-Origin"] = "*"
                    // The whole file is read into memory. If the cache manager yields null, the !!
                    // throws, the catch reports it, and null is returned.
                    return WebResourceResponse(
                            content,
                            "UTF-8",
                            200, "OK", headers,
                            ByteArrayInputStream(
                                    mCacheManager?.getCachedBytesFromDisk(cacheFile.absolutePath, false)!!
                            )
                    )
                }
            }
        } catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return null
    }
}
