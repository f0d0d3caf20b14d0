/*
 * Lists the reader's bookmarked pages and opens the reader at a page when one is tapped.
 * loadContent fetches bookmarks and their editions through nested listener callbacks. It collects
 * pages in mItems and passes editions to the inherited addContent. updateContent then gives mItems
 * and mEditions to the adapter and refreshes the empty-state view on the list's thread. Taps come
 * back from the adapter into itemClicked, which finds the page by the position tag on the clicked
 * view.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.SollaRioBookmarksAdapter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity

open class SollaRioBookmarksFragment : SollaRioContentFragment() {

    /**
     * Pages in the order they were added during loading. The integer stored under tag_metaPosition
     * on a clicked view indexes into this list. It is null until loadContent first runs, and each
     * load replaces it.
     */
    protected var mItems: ArrayList<BaseContent>? = null
    /**
     * Created in setupAdapter. Every use is a safe call, so adapter updates do nothing before that
     * runs.
     */
    protected var mAdapter: SollaRioBookmarksAdapter? = null

    override fun setupNoContentView() {
        super.setupNoContentView()
        // Each text or icon change is skipped when its view is null, and a failure such as a
        // missing resource is printed rather than thrown.
        try {
            mNoContentTitle?.text = getString(R.string.no_saved_bookmarks_title)
            mNoContentLabel?.text = getString(R.string.no_saved_bookmarks_label)
            mNoContentIcon?.setImageResource(R.drawable.empty_bookmark_icon)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun actionHandler(action: Action?): Boolean {
        action?.name?.let {
            // Only BOOKMARK_REMOVED gets extra handling here, an empty-state check. Every action,
            // that one included, still goes to the base class, whose result is returned.
            when (it) {
                Action.ActionName.BOOKMARK_REMOVED -> {
                    updateNoContent()
                }
                else -> {
                }
            }
        }
        return super.actionHandler(action)
    }

    override fun loadContent() {
        try {
            // A new list on each load keeps a repeated load from appending a second copy of every
            // page.
            mItems = ArrayList<BaseContent>()
            // Bookmarks load in three stages: bookmarked pages, then their editions, then the
            // template editions for the same guids. Pages go into mItems only after the edition
            // lookups finish or fail. If no bookmarks come back, nothing further is loaded and
            // updateContent runs with the empty list.
            ReaderManagerInstance.getInstance().bookmarkManager.getAllBookmarks(object: IContentManager.IContentListListener<List<BaseReaderPage>>{
                override fun failed(ex: ContentException) {
                    // If the bookmarks themselves fail, mItems stays empty and updateContent is
                    // not called, so the adapter is not refreshed.
                    updateNoContent()
                }

                override fun deliverContent(content: List<BaseReaderPage>?) {
                    try {
                        if(!content.isNullOrEmpty()) {
                            // Guids are deduplicated before the query: pages with guids A, A, B
                            // give [A, B]. Pages with a null guid add nothing.
                            val editionGuidList = ArrayList<String>()
                            content.forEach {
                                if(!editionGuidList.contains(it.editionGuid)) {
                                    it.editionGuid?.let { guid -> editionGuidList.add(guid) }
                                }
                            }

                            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(editionGuidList, object: IContentManager.IContentListListener<List<PageCollection>>{
                                // If the edition lookup fails, the pages are still listed, without
                                // edition data, and the template stage is never reached.
                                override fun failed(ex: ContentException) {
                                    try {
                                        content.forEach {
                                            addBookmarkedContent(it)
                                        }
                                        updateContent()
                                    }catch (t: Throwable){
                                        t.printStackTrace()
                                    }
                                }

                                override fun deliverContent(editionContent: List<PageCollection>?) {
                                    try {
                                        editionContent?.forEach {
                                            addContent(it)
                                        }
                                        // Also load the template editions for the same guids
                                        val templateOptions = ContentOptions()
                                        templateOptions.pageType = "template"
                                        // The second query passes null as its middle argument and
                                        // the template options as its last. A failure here still
                                        // lists the pages, keeping the editions added by the first
                                        // stage.
                                        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(editionGuidList, null, object: IContentManager.IContentListListener<List<PageCollection>>{
                                            override fun failed(ex: ContentException) {
                                                try {
                                                    content.forEach {
                                                        addBookmarkedContent(it)
                                                    }
                                                    updateContent()
                                                }catch (t: Throwable){
                                                    t.printStackTrace()
                                                }
                                            }

                                            override fun deliverContent(editionContent: List<PageCollection>?) {
                                                try {
                                                    editionContent?.forEach {
                                                        addContent(it)
                                                    }
                                                    // Pages are added only after both edition stages, so
                                                    // the adapter receives pages and editions in the
                                                    // same update.
                                                    content.forEach {
                                                        addBookmarkedContent(it)
                                                    }
                                                    updateContent()
                                                }catch (t: Throwable){
                                                    t.printStackTrace()
                                                }
                                            }
                                        }, templateOptions)
                                    }catch (t: Throwable){
                                        t.printStackTrace()
                                    }
                                }
                            })
                        } else {
                            // With no bookmarks, updateContent runs on the empty list, which leads
                            // to the no-content view.
                            updateContent()
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            })
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun updateContent() {
        try {
            // The adapter receives references to this fragment's list and edition map, not new
            // collections.
            mAdapter?.setItems(mItems)
            mAdapter?.mEditionMap = mEditions

            for (edition in mEditions.values) {
                if(edition is TemplateEdition) {
                    // The key is the guid followed by epochPubDate, so guid "abc" with
                    // epochPubDate 1234 gives "abc1234". Only TemplateEdition entries are looked
                    // up, and a null result adds nothing to the map.
                    val editionKey = edition.editionGuid + edition.epochPubDate
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.loadPublishedEdition(editionKey)?.let {
                        mAdapter?.mPublishedEditionsMap?.put(editionKey, it)
                    }
                }
            }

            // Posting puts the refresh and the empty-state check on the view's thread after the
            // callbacks finish. If mRecyclerView is null, neither runs.
            mRecyclerView?.post {
                mAdapter?.notifyDataSetChanged()
                updateNoContent()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Subclasses can override this to filter or change pages before they are listed.
     */
    protected open fun addBookmarkedContent(content: BaseReaderPage) {
        mItems?.add(content)
    }

    override fun setupAdapter(): RecyclerView.Adapter<*>? {
        try {
            // Each click the adapter reports is forwarded with its view to itemClicked.
            mAdapter = SollaRioBookmarksAdapter {
                itemClicked(it)
            }
            // The three formats are passed in the order first input, second input, output.
            mAdapter?.setDateFormats(getString(R.string.ps_dateFormat_bookmarks_input), getString(R.string.ps_dateFormat_bookmarks_inputSecond), getString(R.string.ps_dateFormat_bookmarks_output))
            mAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_library_page)
            return mAdapter
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // Returns null if building the adapter threw.
        return null
    }

    override fun itemClicked(viewClicked: View?) {
        viewClicked?.also {
            try {
                val metaPosition = it.getTag(R.id.tag_metaPosition)
                // A missing or non-Int tag yields null, and the click is ignored. An index outside
                // mItems throws and is caught below.
                val itemClicked: BaseContent? = if(metaPosition is Int) mItems?.get(metaPosition.toInt()) else null

                if(itemClicked is BaseReaderPage) {
                    val readerOptions = ContentOptions()
                    readerOptions.layoutId = R.id.reader_fragment_target
                    readerOptions.pageNum = itemClicked.pageNum


                    // Template pages open in a separate activity that receives the page id. Other
                    // pages go through loadReader with readerOptions, which carries the target
                    // layout and page number.
                    if (itemClicked is TemplatePage) {
                        readerOptions.pageType = "template"
                        activity?.let { activity ->
                            val fvpIntent = Intent(activity, getBookmarkedEditionReaderActivity())
                            fvpIntent.putExtra("currentpageid", itemClicked.pageId)

                            // An edition that holds only the guid is sent along with the intent
                            // under that guid. If the guid is null, the activity starts with just
                            // the page id.
                            itemClicked.editionGuid?.let { guid ->
                                val pageCollection = ReaderEdition()
                                pageCollection.setEditionGuid(guid)
                                ReaderManagerInstance.getInstance().courierManager.passObjectViaIntent(fvpIntent, pageCollection, guid)
                            }
                            // Nothing starts when the fragment has no activity.
                            activity.startActivity(fvpIntent)
                        }
                    } else {
                        ReaderManagerInstance.getInstance().loadReader(context, itemClicked.editionGuid, readerOptions, null)
                    }

                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Subclasses can override this to open the bookmarked page in a different activity class.
     */
    protected open fun getBookmarkedEditionReaderActivity(): Class<out BookmarkedEditionReaderActivity> {
        return BookmarkedEditionReaderActivity::class.java
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_bookmarks
    }
}
