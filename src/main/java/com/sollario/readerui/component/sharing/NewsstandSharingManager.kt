/*
 * Shares a reader page as a title, a share link and, where possible, a thumbnail image. sharePage
 * builds the title, the page number and the link, and asks getImageUrl for an image URL.
 * downloadImageThenShare then either shares the link alone or downloads the image asynchronously.
 * The downloaded bytes are decoded, written as a JPEG to the external cache and shared through a
 * FileProvider URI. Failures are wrapped in a ContentException with reason EXCEPTION and reported.
 * A failure while building the URL still leads to a link-only share, but a failure during download
 * or save stops the share.
 */
package com.sollario.readerui.component.sharing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.sharing.PSSharingManager
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

open class NewsstandSharingManager : PSSharingManager {

    companion object {
        val TAG = NewsstandSharingManager::class.java.simpleName
    }

    /**
     * The reader manager is only handed on to PSSharingManager.
     */
    constructor(aReaderManager: IReaderManager?) : super(aReaderManager)

    /**
     * Does nothing when aPage is null; all failures are reported rather than thrown to the caller.
     */
    open fun sharePage(aActivity: Context, aPage: BaseContent?, aPublicationName: String, aEditionGuid: String, aEditionTitle: String) {
        if (aPage != null) {
            try {
                // Page numbers are read only from BaseReaderPage and SearchResult; any other
                // content falls back to page 1 in the share link.
                var pageNum = 1

                if (aPage is BaseReaderPage) {
                    pageNum = aPage.getPageNum()
                } else if (aPage is SearchResult) {
                    pageNum = aPage.getPageNum()
                }

                // With publication "Gazette", edition title "Issue 12", a prefix resource of
                // "Page" and display name "7", the title becomes "Gazette, Issue 12 - Page 7".
                val title = aPublicationName + ", " + aEditionTitle + " - " + aActivity.getString(R.string.ps_prefixes_library_page) + " " + aPage.getDisplayName()
                val shareLink = ReaderManagerInstance.getInstance().getEndpointManager().getShareLink(aEditionGuid, pageNum).toString()
                // The thumbnail height dimension is converted to pixels and passed as a string,
                // because the endpoint methods take it as text.
                val imageUrl = getImageUrl(aPage, aActivity.getResources().getDimensionPixelSize(R.dimen.ps_urls_thumbnails_imageHeight).toString())
                // The name becomes the cache file name, so pages with the same id, or pages with
                // no id, overwrite the same file.
                var imageName = "image"

                if (aPage.getId() != null) {
                    imageName = aPage.getId()!!
                }

                downloadImageThenShare(aActivity, imageUrl, title, shareLink, imageName)

            } catch (e: Throwable) {
                val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
                error.setInternalException(e)
                NewsstandManager.reportError(error)
            }

        }
    }

    /**
     * A PopupPage with a non-empty thumbnail URL uses that URL; otherwise it uses the page JPEG
     * endpoint, which takes no height. BaseReaderPage and SearchResult use the page-number image
     * endpoint with the given height, and a SearchResult passes its own id as the first argument.
     * Any other type, or an exception, gives null.
     */
    protected open fun getImageUrl(aPage: BaseContent?, aHeight: String?): Uri? {

        try{
            if (aPage is PopupPage) {
                return if (!TextUtils.isEmpty(aPage.getThumbnailUrl())) {
                    Uri.parse(aPage.getThumbnailUrl())
                } else ReaderManagerInstance.getInstance().getEndpointManager().getPageJpgEndpoint(aPage.getPageId(), aPage.getLastModified())

            } else if (aPage is BaseReaderPage) {
                return ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(aPage.getEditionGuid(), aPage.getDisplayName(), aHeight, aPage.getLastModified())
            } else if (aPage is SearchResult) {
                return ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(aPage.getId(), aPage.getPageNum().toString(), aHeight, aPage.getLastModified())
            }
        } catch (e: Throwable) {
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(e)
            NewsstandManager.reportError(error)
        }

        return null
    }

    /**
     * The image is shared only after the asynchronous download is delivered; the method itself
     * returns before that happens.
     */
    protected open fun downloadImageThenShare(aActivity: Context, aImage: Uri?, aTitle: String, aShareLink: String, aImageName: String) {
        try{
           // A null URL skips the download and shares the title and link alone.
           if(aImage != null) {
               val listener = object : IContentManager.IContentListener<ByteContent> {
                   override fun deliverContent(aContent: ByteContent?) {
                       // A null delivery ends the flow silently, with no share and no error
                       // report.
                       if (aContent != null) {
                           try {
                               // The cast throws when the content is not a byte array; the outer
                               // catch reports it.
                               val byteArray = aContent.getContent() as ByteArray
                               val myBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                               // decodeByteArray returns null for bytes that are not a decodable
                               // image, and in that case nothing is shared.
                               if (myBitmap != null) {
                                   //Save to file
                                   val root = aActivity.getExternalCacheDir()
                                   val fileName = root.toString() + "/" + aImageName + ".jpeg"
                                   val imageFile = File(fileName)

                                   //Compress the bitmap
                                   var fileOutStream: FileOutputStream? = null
                                   try {
                                       fileOutStream = FileOutputStream(imageFile.toString())
                                       // The image is compressed as a JPEG at quality 100, the
                                       // highest setting.
                                       myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream)
                                       fileOutStream.close()
                                   } catch (e: FileNotFoundException) {
                                       val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                       error.setInternalException(e)
                                       ReaderManager.reportError(error)
                                       return
                                   } catch (e: IOException) {
                                       val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                       error.setInternalException(e)
                                       ReaderManager.reportError(error)
                                       return
                                   }

                                   //Share url
                                   val imageUri = FileProvider.getUriForFile(aActivity, aActivity.getApplicationContext().getPackageName() + ".shareProvider", imageFile)
                                   share(aActivity, aTitle, "", aShareLink, imageUri, null)

                               }
                           } catch (e: Throwable) {
                               val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
                               error.setInternalException(e)
                               NewsstandManager.reportError(error)
                           }

                       }
                   }

                   // A failed download is wrapped and reported, and nothing is shared, not even
                   // the link.
                   override fun failed(aError: ContentException) {
                       val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
                       error.setInternalException(aError)
                       NewsstandManager.reportError(error)
                   }
               }

               //Download bitmap
               ReaderManagerInstance.getInstance().getImageManager().downloadImage(aActivity, aImage.toString(), listener)

           }else{
               //Share link only
               share(aActivity, aTitle, "", aShareLink, aImage?.toString(), null)
           }
        } catch (e: Throwable) {
            // This catches synchronous failures, such as calls to getImageManager or to share;
            // errors raised later inside the listener are handled in the listener itself.
            val error = ContentException(ContentException.Reason.EXCEPTION, TAG)
            error.setInternalException(e)
            NewsstandManager.reportError(error)
        }

    }
}
