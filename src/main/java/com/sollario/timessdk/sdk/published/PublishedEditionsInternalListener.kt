/*
 * Wraps a published-editions listener so a one-time cache migration can run before the wrapped
 * listener receives the editions. Failures pass straight through.
 */
package com.sollario.timessdk.sdk.published

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.util.PublishedEditionsListener

internal class PublishedEditionsInternalListener(private val manager: PublishedEditionsManager,  private val listener: PublishedEditionsListener?):
    PublishedEditionsListener {
    override fun failed(ex: ContentException) {
        listener?.failed(ex)
    }

    override fun publishedEditionsObtained(editions: PublishedEditionsModel?) {
        // Guarded by an internal preference that defaults to true and is set to false afterwards,
        // so later calls skip the migration.
        if (com.sollario.reader_sdk.component.preferences.ReaderPreferences.getInternalPrefs()?.getBoolean("7.3.6_cacheUpdate", true) == true) {
            //Only needs to be ran once: pull down all published editions, loop over contents,
            //get that persistentDir, and if it's a resource then resave the cache entry for that URL
            //into the account's persistent dir
            manager.getPublishedEditions()?.flattenedList?.forEach { publication ->
                publication.id?.let {
                    manager.getPublishedEditionsContentModel(it)?.filter { model -> model.isResource == true }?.forEach { model ->
                        val dirLocation = manager.mReaderManager.pathManager?.getPersistentDirFor(publication.publicationGUID, publication.editionGUID, publication.publishedGUID)
                        val accountDirLocation = manager.mReaderManager.pathManager?.getPersistentDirFor(publication.accountGUID)
                        val cacheUrl = "${model.url}"
                        // The new cache entry uses the resource URL as key and url, and its hashed
                        // name as both filename and hashedUrl. Its dirPath is the edition's
                        // persistent directory, and it is written with the account's persistent
                        // directory.
                        val cachedObject = com.sollario.reader_sdk.component.downloads2.cache.CachedObject()
                        cachedObject.key = cacheUrl
                        cachedObject.filename = manager.mReaderManager.cacheManager?.getHashedName(cacheUrl)
                        cachedObject.hashedUrl = manager.mReaderManager.cacheManager?.getHashedName(cacheUrl)
                        cachedObject.url = cacheUrl
                        cachedObject.setIsFromCache(true)
                        cachedObject.dirPath = dirLocation
                        manager.mReaderManager.cacheManager?.updateCache(cachedObject, accountDirLocation, cachedObject.filename, null)
                    }
                }
            }

            // Set only after the loop finishes, so an exception inside the loop leaves the flag
            // true and the migration runs again on the next call.
            com.sollario.reader_sdk.component.preferences.ReaderPreferences.addInternalPref("7.3.6_cacheUpdate", false)
        }

        listener?.publishedEditionsObtained(editions)
    }
}
