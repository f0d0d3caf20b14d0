/*
 * Shows search results by reusing BookmarksAdapter and overriding only what differs for
 * SearchResult items: title, subtitle, thumbnail URL, thumbnail folder and popup text. Any content
 * that is not a SearchResult goes to the parent's version. Image lookups and the popup update
 * catch any Throwable, wrap it in a ContentException tagged with BasicContentAdapter.TAG, and
 * report it through NewsstandManager. After a caught error, the image lookups return the parent's
 * result.
 */
package com.sollario.readerui.component.adapter

import android.text.Html
import android.view.View

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.BookmarkViewHolder
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.component.viewholder.PopupViewHolder

class SearchAdapter(clickListener: View.OnClickListener,
                    blockedClickListener: View.OnClickListener? = null,
                    shareClickHandler: (content: BaseContent) -> Unit): BookmarksAdapter(clickListener, blockedClickListener, shareClickHandler){
    /**
     * Guid of the searched publication; getImagePath uses it to pick the temp folder that holds
     * result thumbnails.
     */
    var mPublicationGuid: String? = null

    override fun getTitle(content: BaseContent?): String? {
        if(content is SearchResult){
            // A hit on page 12 gets the title "<mTitlePrefix> 12", with the prefix inherited from
            // the parent.
            return "$mTitlePrefix ${content.pageNum}"
        }
        return super.getTitle(content)
    }

    override fun getLayout(viewType: Int): Int {
        // Every view type uses this layout, which matches the single type that getItemViewType
        // reports.
        return R.layout.ps_item_search_result
    }

    override fun getImageUrl(content: BaseContent?): String? {
        try{
            if(content is SearchResult){
                // The thumbnail URL is built from the result id and page number at mImageHeight,
                // with lastModified passed to the endpoint as well.
                return ReaderManagerInstance.getInstance().endpointManager.getImageByPnumEndpoint(content.id, content.pageNum.toString(), mImageHeight, content.lastModified).toString()
            }
        } catch (e: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.setInternalException(e)
            NewsstandManager.reportError(exception)
        }
        // Reached for non-search content and after a reported error, so a failed lookup still
        // returns the parent's URL.
        return super.getImageUrl(content)
    }

    override fun getImagePath(content: BaseContent?): String? {
        try{
            if(content is SearchResult){
                // All results share one "thumbnails" temp folder under mPublicationGuid.
                return ReaderManagerInstance.getInstance().pathManager.getTempDirFor(mPublicationGuid, "thumbnails")
            }
        } catch (e: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.setInternalException(e)
            NewsstandManager.reportError(exception)
        }
        return super.getImagePath(content)
    }

    override fun getSubTitle(content: BaseContent?): String? {
        if(content is SearchResult){
            return content.displayName
        }
        return super.getSubTitle(content)
    }

    override fun updatePopupTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        try{
            if(contentViewHolder is PopupViewHolder && content is SearchResult){
                if(contentViewHolder.mPopupTitle != null) {
                    // The result text is parsed as HTML, so markup in the matched snippet shows as
                    // styled text. Only a PopupViewHolder with a title view gets it.
                    contentViewHolder.mPopupTitle?.text = Html.fromHtml(content.text)
                }
            }
        } catch (e: Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.setInternalException(e)
            NewsstandManager.reportError(exception)
        }
    }

    override fun updatePublicationTitle(contentViewHolder: ContentViewHolder?, content: BaseContent?) {
        if(contentViewHolder is BookmarkViewHolder){
            val isSearch = content is SearchResult
        }
    }

    override fun getImageHeight(): String? {
        // Gives the search thumbnail height in pixels, as a decimal string.
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(com.sollario.readerui.R.dimen.ps_urls_thumbnails_search_imageHeight).toString()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row reports view type 2.
        return 2
    }
}
