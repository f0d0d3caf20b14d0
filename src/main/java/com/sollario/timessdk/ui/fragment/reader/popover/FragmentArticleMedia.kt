/*
 * Shows a swipeable gallery of the media that belong to one article, whose id comes in through the
 * fragment arguments. setupArguments stores the id, and loadContent asks the content manager to
 * read that article from the database. When the article arrives, the overload fills mList with the
 * first article's media, builds an adapter and posts a task that attaches the adapter to the
 * content container. notifyPageChange then reports each page change as an action that carries the
 * article's edition guid, its id and the media item at that position. onDestroyView releases
 * reader touch and clears the stored state, and every step reports its errors through
 * ReaderManager instead of throwing them.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.adapter.gallery.ArticleMediaGalleryAdapter
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment

open class FragmentArticleMedia : StandaloneContentFragment() {

    /**
     * Id of the article whose media is shown; it is null when the "currentpageid" argument is
     * absent.
     */
    protected var mContentId : String? = null
    /**
     * First article from the database lookup; its media fill mList, and its edition guid and id go
     * into page-change actions.
     */
    protected var mFirstArticle : TemplateArticle? = null

    /**
     * Media items in pager order; null until content is delivered and again after the view is
     * destroyed.
     */
    protected var mList : ArrayList<IContent>? = null

    override fun getLayout(): Int {
        return R.layout.fragment_reader_article_media
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try{
            mContentId = args?.getString("currentpageid",null)
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    override fun loadContent() {
        try {
            // With no id, no lookup is made and the gallery stays empty.
            if(!mContentId.isNullOrEmpty()) {
                // The database query takes a list of ids, so the single id is wrapped in a
                // one-element list.
                val idList= ArrayList<String>()
                idList.add(mContentId!!)
                idList.trimToSize()

                ReaderManagerInstance.getInstance().contentManager.getTemplateArticlesFromDb(idList,ContentOptions(),object : IContentManager.IContentListListener<List<TemplateArticle>?>{
                    override fun deliverContent(articles: List<TemplateArticle>?) {
                        // A null delivery is ignored; only failed() reports an error.
                        if(articles != null) {
                            try {
                                loadContent(articles)
                            }catch (t : Throwable){
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this@FragmentArticleMedia.javaClass.simpleName,
                                        t
                                    )
                                )
                            }
                        }

                    }

                    override fun failed(ex: ContentException) {
                        ReaderManager.reportError(ex)
                    }
                })
            }

        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    override fun notifyPageChange(position: Int) {
        super.notifyPageChange(position)
        try {
            // The action is sent on every page change; an index outside mList throws, and the
            // catch below reports it.
            val action = Action(Action.ActionName.PAGE_CHANGED,javaClass.simpleName)
            action.addParam(Action.ActionParam.EDITION_GUID,mFirstArticle?.editionGuid)
            action.addParam(Action.ActionParam.PAGE_GUID,mFirstArticle?.id)
            action.addParam(Action.ActionParam.PAGE_INDEX,position)
            // While mList is still null, the action carries a null page.
            val content = mList?.get(position)
            action.addParam(Action.ActionParam.PAGE,content)

            ReaderManagerInstance.getInstance()?.actionManager?.notify(action)
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    protected open fun loadContent(articles : List<TemplateArticle>?){
        if(articles != null) {
            try {
                // Only the first article is used; an empty list throws here and is reported by the
                // catch below.
                mFirstArticle = articles[0]
                if (mFirstArticle != null) {
                    mList = ArrayList()
                    mList?.addAll(mFirstArticle!!.media)
                    mList?.trimToSize()

                    // The elvis binds before the comparison, so a null list counts as size 0 and
                    // takes the branch that hides the dots.
                    if (mList?.size?:0 > 0) {
                        // Because of the cast, any override of createAdapter must still return an
                        // ArticleMediaGalleryAdapter.
                        mAdapter = createAdapter(mList!!)
                        (mAdapter as ArticleMediaGalleryAdapter).mEditionGuid =
                            mFirstArticle!!.editionGuid
                        // The adapter is attached in a task posted to the container, not inside
                        // the listener callback; the start page is mCurrentPageIndex, or 0 when
                        // that is null.
                        mContentContainer?.post {
                            try {
                                mContentContainer?.adapter = mAdapter
                                mContentContainer?.currentItem = mCurrentPageIndex ?: 0
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        "StandaloneContentFragment",
                                        t
                                    )
                                )
                            }
                        }
                        // The dot indicator needs at least two items: with 3 media items,
                        // setupDotProgress gets 3 and the current index, while a single item hides
                        // the dots.
                        if (mList?.size?:0 > 1)
                            setupDotProgress(mList!!.size, mCurrentPageIndex ?: 0)
                        else
                            hideDotProgress()

                    } else {
                        hideDotProgress()

                    }
                }
            }catch (t : Throwable){
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))

            }
        }
    }


    /**
     * Open hook that lets subclasses supply a different pager adapter over the same media list.
     */
    protected open fun createAdapter(list : ArrayList<IContent>) : FragmentPagerAdapter {
    return ArticleMediaGalleryAdapter(childFragmentManager,list)
    }

    override fun handleCloseClick(closeBtn: View?) {
        try {
            // The fragment does not remove itself; it sends a CLOSE_VIEW action from "MEDIA_VIEW"
            // to the action manager.
            val action = Action(Action.ActionName.CLOSE_VIEW,"MEDIA_VIEW")
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        }catch (e : Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,e))
        }
    }

    override fun onDestroyView() {
        try {
            // A BLOCK_READER_TOUCH action with FLAG false is sent before super.onDestroyView, so
            // reader touch is released when the media view goes away.
            val action = Action(Action.ActionName.BLOCK_READER_TOUCH,"MEDIA_VIEW")
            action.addParam(Action.ActionParam.FLAG,false)
            ReaderManagerInstance.getInstance().actionManager.notify(action)
        }catch (e : Exception){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,e))
        }
        super.onDestroyView()
        // The fields are cleared after super, which drops the references to the article and its
        // media.
        mList = null
        mFirstArticle = null
        mContentId = null
    }

}
