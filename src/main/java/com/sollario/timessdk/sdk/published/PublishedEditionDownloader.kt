package com.sollario.timessdk.sdk.published

import android.content.Context
import android.net.Uri
import android.util.Log
import com.sollario.httputils.filemanager.PS_UnZipper
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IPathManager
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ZipContent
import com.sollario.reader_sdk.component.parser.IParserManager
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionContentsModelItem
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsContentListener
import java.io.File
import java.util.Stack
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.io.FileUtils

/**
 * Offline class for directing and holding logic specific to downloading a full published edition.
 * Will download
 *
 * 1) Content JSON. Will parse and return message.
 * 2) First wave of content (the requested zip groups, "0" and "1" by default)
 * 3) Second wave of content (all remaining zip groups referenced in Content JSON)
 */
open class PublishedEditionDownloader : PublishedEditionLoader(), IPublishedEditionDownloader {

    companion object {
        /**This value represents the max number of concurrent downloads*/
        protected const val BATCH_SIZE = 4
    }

    //Vars for Download
    protected var mCurrentDownloadGroups : ArrayList<String>? = null
    /**
     * One listener takes both byte and zip results so every finished item goes through the same
     * release-and-continue path.
     */
    protected var mQueueDownloadListener : IContentManager.IContentListener<ByteContent>? = null
    protected var mPublishedEdition : PublishedEdition? = null
    protected var mPublishedEditionContentModel: PublishedEditionContentModel? = null
    protected var mContentManager : IContentManager? = null
    protected var mParserManager : IParserManager? = null
    protected var mPathManager : IPathManager? = null
    protected var mCacheManager : ICacheManager? = null
    protected var mDownloadQueue : Stack<PublishedEditionContentsModelItem>? = null
    protected var mTotalProgress : Int = 0
    protected var mDownloadQueueOriginalSize : Int = 0

    protected var mListener : IPublishedEditionListener? = null
    /**
     * Fair ordering hands permits out in request order; BATCH_SIZE caps concurrent downloads.
     */
    protected val mSemaphore = Semaphore(BATCH_SIZE, true)

    /**
     * These flags make sure each stage is reported at most once.
     */
    protected var hasDownloadedFirstGroup : Boolean = false
    protected var hasDownloadedSecondGroup : Boolean = false

    /**
     * Starts true so a new instance can download without being armed first.
     */
    protected var isInProgress : AtomicBoolean = AtomicBoolean(true)

    /**
     * Is responsible to gather all information required for the top level edition in the specified account to be downloaded
     * to local storage. Will run through the steps enumerated at class level.
     *
     * After each step, outcome will be sent to listener.
     *
     * @param context The current context of the application.
     * @param publishedEdition This represents a specific edition in a specific publication. Holds no meta data regarding content state.
     * @param listener Interface to relay updates / messages back to the caller regarding the success of each step in the class.
     *
     * @return always false
     */
    override fun downloadEdition(
        context: Context,
        publishedEdition: PublishedEdition,
        contentManager: IContentManager,
        parserManager: IParserManager,
        pathManager: IPathManager,
        cacheManager: ICacheManager,
        listener: IPublishedEditionListener?
    ): Boolean {
        try {
            mPublishedEdition = publishedEdition
            mContentManager = contentManager
            mParserManager = parserManager
            mPathManager = pathManager
            mCacheManager = cacheManager
            mListener = listener
            mQueueDownloadListener = object : IContentManager.IContentListener<ByteContent> {
                override fun failed(error: ContentException) {
                    processDownloadItemFailed(error)
                }
                override fun deliverContent(content: ByteContent) {
                    processDownloadedItem(content)
                }
            }

            // The zip groups can only be queued once the content JSON has been parsed into a
            // model.
            downloadPublishedEditionContentFile(context, publishedEdition = mPublishedEdition, listener = object : PublishedEditionsContentListener {
                override fun publishedEditionContentObtained(publishedEditionContentModel: PublishedEditionContentModel?) {
                    try {
                        if (publishedEditionContentModel != null){
                            mPublishedEditionContentModel = publishedEditionContentModel
                            mPublishedEdition?.contentModel = publishedEditionContentModel
                            mListener?.downloadedFileList(publishedEditionContentModel)
                            downloadPublishedEditionFileGroups()
                        } else {
                            // A null model ends the process here; no groups are downloaded.
                            listener?.failed(ContentException(ContentException.Reason.EXCEPTION))
                        }
                        
                    } catch (e: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
                        listener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
                    }
                }

                override fun failed(error: ContentException) {
                    listener?.failed(error)
                }
            }, contentManager = contentManager, parserManager = parserManager)
        } catch (e: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
            listener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        // The outcome of every step reaches the caller through the listener, not this return
        // value.
        return false
    }

    /**
     * Handles an item delivered from the download queue. Items whose url ends with .zip are
     * extracted into the content dir, other items are recorded in the cache under the
     * dir they were stored in before the queue continues.
     *
     * @param content The downloaded ByteContent item
     * @return always false
     */
    override fun processDownloadedItem(content: ByteContent?): Boolean {
        try {
            if (content != null) {
                // The extension check ignores case here, so ".ZIP" urls are also extracted.
                if (!content.url.isNullOrEmpty() && content.url.endsWith(".zip", true)){
                    var zipUri = Uri.parse(content.url)
                    zipUri?.let {
                        var unzipper = com.sollario.httputils.filemanager.PS_UnZipper(
                            content.fileName,
                            content.getContentDir(),
                            Uri.parse(content.contentDir).buildUpon().let {
                                // The extraction folder is the zip's last path segment with ".zip"
                                // replaced by "/", e.g. "1.zip" becomes "1/" under contentDir.
                                return@let it.appendEncodedPath(zipUri.lastPathSegment?.replace(".zip", "/"))
                            }
                                .build().toString(), object : PS_UnZipper.PS_UnZipListener {
                                override fun filedUnzipped(uri: Uri?, fileGuid: String?, isCorrupt : Boolean) {}

                                override fun unzipCompleted(folderGuid: String, contentDir : String?, isCorrupt: Boolean) {
                                    // The permit is given back only once extraction finishes, so
                                    // the next download does not take this slot while the zip is
                                    // still unpacking.
                                    mSemaphore.release()
                                    processQueue()
                                }

                                override fun unzipFailed(folderGuid: String, exception : Exception?) {
                                    processDownloadItemFailed(ContentException(ContentException.Reason.ZIP_ERROR, javaClass.simpleName))
                                }
                            })
                        unzipper.unzip()
                    }
                    // Zip items continue through the unzip callback, not through the release
                    // below.
                    return false
                }  else {
                    //Save the downloaded item into the network cache
                    if (!content.url.isNullOrEmpty()) {
                        mPublishedEdition?.let {
                            // Non-zip items are recorded under the dir they were stored in, keyed
                            // by url, with the hashed url used as both filename and hashedUrl.
                            val contentPath = content.contentDir
                            val cachedObject = CachedObject()
                            cachedObject.key = content.url
                            cachedObject.filename = mCacheManager?.getHashedName(content.url)
                            cachedObject.hashedUrl = mCacheManager?.getHashedName(content.url)
                            cachedObject.url = content.url
                            cachedObject.isFromCache =true
                            cachedObject.dirPath = contentPath
                            mCacheManager?.updateCache(cachedObject, contentPath, null)
                        }
                    }
                    // Releasing before processQueue lets the freed slot be refilled from the queue
                    // straight away.
                    mSemaphore.release()
                    processQueue()

                }
            }
            return false
        } catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e)
            ReaderManager.reportError(contentException)
            mListener?.failed(contentException)
        }
        return false
    }

    /**
     * On failure of a download, sub classes can override this method to handle telemetry.
     *
     * @param contentException The failed ContentException detailing the error
     * @return always false
     */
    override fun processDownloadItemFailed(contentException: ContentException): Boolean {
        try {
            ReaderManager.reportError(contentException)
            // A failed item has already been popped, so it is not retried; its permit is freed and
            // the queue moves on.
            mSemaphore.release()
            processQueue()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            mListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return false
    }

    /**
     * Queues the items of the given zip groups (groups "0" and "1" by default) for download,
     * skipping items with a duplicate hash, and starts processing the queue.
     *
     * Populates the mDownloadQueue that will initilised the consuming process
     *
     * @param groupsToDownload the zip groups to download, or null for the default groups
     * @return true if items were queued, false otherwise
     */
    override fun downloadPublishedEditionFileGroups(groupsToDownload: ArrayList<String>?) : Boolean {
        try {

            //Prevent downloading published edition from existing since cancel has happened
            if (!isInProgress.get()){return false}

            // Null groups default to "0" and "1"; only an empty list reaches the early return
            // below.
            mCurrentDownloadGroups = groupsToDownload ?: arrayListOf("0", "1")
            if (mCurrentDownloadGroups == null || mCurrentDownloadGroups?.size == 0){
                processQueue()
                return false
            }

            //If the file model is already parsed populate required items for download
            var requiredDownloads = mPublishedEditionContentModel?.let { contentFileModel ->
                contentFileModel.filter {
                    // Zip is compared through its string form, so a Zip value of 0 matches the
                    // group "0".
                    return@filter mCurrentDownloadGroups?.contains("${it.zip}") == true
                }.distinctBy {
                    // Only the first item for each Hash is kept, so content shared by several
                    // entries is fetched once and mDownloadQueueOriginalSize counts unique items.
                    return@distinctBy it.hash
                }
            }

            // With nothing to queue, processQueue runs on the existing queue, which can report a
            // completed stage if an earlier wave left it empty.
            if (requiredDownloads.isNullOrEmpty()){
                processQueue()
                return false
            }


            // Kept as the denominator for progressUpdate of this wave.
            mDownloadQueueOriginalSize = requiredDownloads.size
            mDownloadQueue = Stack()
            mDownloadQueue?.addAll(requiredDownloads)
            // Stack.pop takes from the end, so after addAll the first item would come out last;
            // reversing [a, b, c] makes the pop order a, b, c.
            mDownloadQueue?.reverse() //Make sure the first zip is at the top of stack and will take priority.
            processQueue()
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
            mListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return false
    }

    /**
     * Processes the download queue, starting downloads for the available permits. Once the queue
     * is empty and no other download is running, reports the completed stage and queues the
     * remaining zip groups.
     *
     * @return true if was successful, false if cancelled or on error.
     */
    override fun processQueue(): Boolean {
        try {

            //Prevent downloading published edition from existing since cancel has happened
            if (!isInProgress.get()){return false}

            // A null queue, before the first wave or after cancel, starts nothing and reports
            // nothing.
            if (mDownloadQueue != null && !mDownloadQueue.isNullOrEmpty()) {
                //If the queue holds at least a full batch, start downloads until no permits are left
                if (mDownloadQueue?.size!! >= BATCH_SIZE) {
                    // Each acquired permit starts one download, so up to BATCH_SIZE items run at
                    // once.
                    while (!mDownloadQueue.isNullOrEmpty() && mSemaphore.tryAcquire()) {
                        processBatch()
                    }
                } else {
                    //If smaller, start a single download.
                    if (mSemaphore.tryAcquire()) {
                        processBatch()
                    }
                }
            } else if (mDownloadQueue != null) {
                //Queue is empty and no other download is running: report the completed stage
                if (mSemaphore.availablePermits() == BATCH_SIZE) {
                    if (!hasDownloadedFirstGroup) {
                        hasDownloadedFirstGroup = true
                        mListener?.firstStageComplete(mPublishedEditionContentModel)
                        // The second wave is every zip group not in the current groups; grouping
                        // by the Zip string and taking keys gives each remaining group once.
                        var secondQueue = mPublishedEditionContentModel?.let {
                            return@let it.filter {
                                return@filter mCurrentDownloadGroups?.contains("${it.zip}") != true
                            }.groupBy {
                                return@groupBy "${it.zip}"
                            }.keys.toList()
                        }
                        // With no other groups in the model, both stages are reported in the same
                        // call.
                        if (secondQueue.isNullOrEmpty()){
                            if (!hasDownloadedSecondGroup) {
                                hasDownloadedSecondGroup = true
                                mListener?.secondStageComplete(javaClass)
                            }
                        } else {
                            // This starts the second wave and replaces mCurrentDownloadGroups,
                            // mDownloadQueue and mDownloadQueueOriginalSize; since
                            // hasDownloadedFirstGroup is already true, the next empty queue
                            // reports secondStageComplete.
                            downloadPublishedEditionFileGroups(ArrayList(secondQueue))
                        }
                    } else if (!hasDownloadedSecondGroup) {
                        hasDownloadedSecondGroup = true
                        mListener?.secondStageComplete(javaClass)
                    }
                }
            }
            return true
        }catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
            mListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return false
    }

    /**
     * Processes the next item in the download queue: reports progress and requests the item
     * from the content manager with the matching storage path.
     *
     * @return true if successfully processed, false if cancelled or on error
     */
    override fun processBatch(): Boolean {
        try {

            //Prevent downloading published edition from existing since cancel has happened
            if (!isInProgress.get()){return false}

            if (mDownloadQueue != null && !mDownloadQueue.isNullOrEmpty()) {
                // Progress is reported before the pop, so the first item of a queue of 10 reports
                // 0 of 10; mTotalProgress keeps counting across both waves and is reported against
                // the full content model size.
                mTotalProgress++
                mPublishedEdition?.publishedGUID?.let { guid -> mListener?.progressUpdate(guid, mDownloadQueueOriginalSize - mDownloadQueue!!.size, mDownloadQueueOriginalSize, mTotalProgress, mPublishedEditionContentModel?.size ?: 0) }
                var content = mDownloadQueue!!.pop()

                // When the edition's image string equals this item's Hash, it is swapped for the
                // item's Url.
                if (mPublishedEdition?.imageStr == content.hash) {
                    mPublishedEdition?.imageStr = content.url
                }

                var contentOptions = ContentOptions()
                //Resources are stored in the account dir, other content in the edition's persistent dir.
                mPublishedEdition?.let {
                    // A null isResource() counts as false, so such items go to the edition's
                    // persistent dir.
                    contentOptions.requestedPath = when (content.isResource == true) {
                        true -> {
                            mPathManager?.getPersistentDirFor(it.accountGUID)
                        }
                        false -> {
                            mPathManager?.getPersistentDirFor(it.publicationGUID, it.editionGUID, it.publishedGUID)
                        }
                    }
                }

                when {
                    content.url?.endsWith(".zip") == true -> {
                        //Zip downloads are not saved as records
                        contentOptions.shouldSaveRecord = false
                        mContentManager?.getZip(content.url, contentOptions, object : IContentManager.IContentProgressListener<ZipContent> {
                            override fun progressUpdate(url: String?, progress: Int, state: PSEditionManager.PSDownloadState?) {}
                            override fun failed(error: ContentException) {
                                mQueueDownloadListener?.failed(error)
                            }

                            /**
                             * When a zip is finished downloading, we will read the zip file from its uri
                             * and copy it to its local path as defined by the zip content answer.
                             * We will then remove the temporary download by its id and pass the
                             * content into the primary queue listener.
                             */
                            override fun deliverContent(content: ZipContent?) {
                                try {
                                    var resolver = ReaderManagerInstance.getInstance()?.getApplicationContext()?.contentResolver
                                    var iStream = if (ReaderManagerInstance.getInstance() != null &&
                                        ReaderManagerInstance.getInstance()?.getApplicationContext() != null &&
                                        resolver != null){
                                        resolver.openInputStream(Uri.parse(content?.getZipLocation()))
                                    }  else {
                                        null
                                    }
                                    var localFile = if (content != null && content.getFullPath() != null){
                                        File(content.getFullPath()!!)
                                    } else {
                                        null
                                    }
                                    if (content != null &&
                                            localFile != null) {
                                        if (localFile.exists()) {
                                            // Any existing file is removed first so the copy
                                            // writes a fresh file at the full path.
                                            FileUtils.deleteQuietly(localFile)
                                        }

                                        if (iStream != null) {
                                            //Copy Zip Stream File to Download Location
                                            FileUtils.copyInputStreamToFile(iStream, localFile)
                                            try {
                                                // A failure deleting the temp zip is only logged;
                                                // the copied content is still delivered.
                                                mContentManager?.deleteTempZip(content.getId().toLong(), null)
                                            } catch (e : Throwable){
                                                Log.e(javaClass.simpleName, "download id was null when attempting to delete the temporary zip", e)
                                            }
                                            mQueueDownloadListener?.deliverContent(content)
                                        } else {
                                            mQueueDownloadListener?.failed(ContentException(ContentException.Reason.ZIP_ERROR, javaClass.simpleName))
                                        }
                                    } else {
                                        iStream?.close()
                                        mQueueDownloadListener?.failed(ContentException(ContentException.Reason.ZIP_ERROR, javaClass.simpleName))
                                    }
                                }catch (e: Exception){
                                    // Only Exception is caught here; errors then surface as
                                    // failures through the queue listener.
                                    mQueueDownloadListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
                                }
                            }
                        })
                    }
                    // A null Url also lands in the else branch, because the safe call yields null
                    // rather than false.
                    content.url?.contains("edition.json") == false -> {
                        //Download via byte request
                        contentOptions.cacheStrategy = "prefer_network"
                        mContentManager?.getBytesFromUrl(content.url, contentOptions, mQueueDownloadListener)
                    }
                    else -> {
                        //edition.json is not downloaded again
                        mSemaphore.release()
                        processQueue()
                    }
                }
            }
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
            mListener?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
        return false
    }

    override fun cancelDownload() : Boolean{
        try {
            // The flag is cleared before the fields so callbacks still in flight stop at the
            // isInProgress checks instead of using half-cleared state.
            isInProgress.set(false)
            mCurrentDownloadGroups = null
            mPublishedEditionContentModel = null
            mPathManager = null
            mQueueDownloadListener = null
            mContentManager = null
            mParserManager = null
            mCacheManager = null
            // Nulling the queue also stops processQueue from reporting any further stage.
            mDownloadQueue = null
            mDownloadQueueOriginalSize = 0
            mTotalProgress = 0
            mPublishedEdition = null
            mListener = null
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName,e))
        }
        return false
    }
}
