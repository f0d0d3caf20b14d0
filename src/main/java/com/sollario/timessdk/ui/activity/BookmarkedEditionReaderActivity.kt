/*
 * Shows an edition's bookmarked pages in the reader's fragment area instead of loading an edition
 * directly. loadContent opens the bookmark reader at the page id passed in the intent, and
 * getCurrentEdition prefers the edition that this reader reports. PAGE_VIEWED actions refresh
 * mCurrentEdition from the page now showing. addDefaultParams then stamps that edition's
 * publication, edition and page-count details onto outgoing actions. Back presses go to the
 * bookmark reader first, then to any open overlay, and finish the activity only when nothing else
 * closes.
 */
package com.sollario.timessdk.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PopupContainerActivity
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader

import java.util.ArrayList

open class BookmarkedEditionReaderActivity : PublishedEditionReaderActivity() {

    // Views
    protected var mBookmarksContainer: View? = null

    override fun getLayout(): Int
        = super.getLayout()

    override fun setupViews() {
        // The container and the visibility flag are set before the parent's setupViews runs, so
        // anything the parent reads from them during setup already sees the bookmark state.
        mBookmarksContainer = findViewById(getBookmarksTarget())
        isBookmarksVisible = true
        super.setupViews()
    }

    override fun showBookmarks(pageId: String?) {
        // The container is made visible first, then the parent shows the bookmarks; pageId is null
        // when the intent carried no starting page.
        mBookmarksContainer?.visibility = View.VISIBLE
        super.showBookmarks(pageId)
    }
    
    override fun showMyContentBrowser(customViewName: String) {
        // This works as a toggle. When the page browser is already open, the back handler closes
        // it, unless the bookmark reader can still step back, in which case that step is taken
        // instead.
        val wasVisible = isPageBrowserVisible
        if (wasVisible) {
            onBackPressed()
        } else {
            super.showMyContentBrowser(customViewName)
        }
        try {
            val psAction = Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, PopupContainerActivity.TAG)
            // The visibility is taken from the state before the toggle: GONE if the browser was
            // open, VISIBLE otherwise. It is not read again after the back press.
            psAction.addParam(Action.ActionParam.VISIBILITY, if (wasVisible) View.GONE else View.VISIBLE)
            this.addDefaultParams(psAction)
            ReaderManagerInstance.getInstance().actionManager.notify(psAction)
        } catch (e: Throwable) {
            // A failed notification is only printed, so the toggle itself still takes effect.
            e.printStackTrace()
        }

    }
    
    override fun getBookmarksTarget(): Int {
        // Bookmarks share the reader fragment's container, so setupViews picks up that same view
        // as mBookmarksContainer.
        return getReaderFragmentTarget()
    }

    override fun loadContent() {
        try {
            // A missing extras bundle and a missing key both give null, which is passed on to
            // showBookmarks as is.
            val currentPageId = intent.extras?.getString("currentpageid", null)

            // Setup Bookmark Reader
            showBookmarks(currentPageId)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    override fun onBackPressed() {
        try {
            // The checks run in order: a step back inside the bookmark reader, then closing the
            // page browser or article media through the parent, then hiding the font adjuster or
            // the text-to-speech view, and only then finishing the activity.
            if (mBookmarkReader is EditionBookmarksReader
                && (mBookmarkReader as EditionBookmarksReader).canGoBack()) {
                (mBookmarkReader as EditionBookmarksReader).goBack()
            } else if (isPageBrowserVisible || isArticleMediaVisible) {
                super.onBackPressed()
            } else if (mFontAdjuster != null
                    && mFontAdjuster!!.visibility == View.VISIBLE) {
                hideFontAdjusterView()
            } else if (mTextToSpeechView != null
                    && mTextToSpeechView!!.visibility == View.VISIBLE) {
                hideTTSView()
            } else {
                finish()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

    }

    override fun handleSingleAction(psAction: Action?, psConfigItemState: PSConfigItemState.ITEM_STATE?) {
        // Each argument becomes a list of at most one item. Null arguments are skipped, so
        // onStateChanged can receive either list empty.
        val psActions: MutableList<Action> = ArrayList()
        val psConfigItemStates = ArrayList<PSConfigItemState.ITEM_STATE>()
        try {
            if (psAction != null) {
                // Only the action gets the edition details; the state is passed through unchanged.
                addDefaultParams(psAction)
                psActions.add(psAction)
            }
            if (psConfigItemState != null) {
                psConfigItemStates.add(psConfigItemState)
            }
            onStateChanged(psActions, psConfigItemStates)
        } catch (exp: Throwable) {
            onContentException(ContentException(ContentException.Reason.EXCEPTION, ReaderContainerActivity.TAG, exp))
        }

    }

    protected open fun addDefaultParams(psAction: Action) {
        try {
            // With no current edition, no params are added and the action goes out as it came in.
            if (mCurrentEdition != null) {
                val currentEdition = mCurrentEdition
                psAction.addParam(Action.ActionParam.PUBLICATION_NAME, currentEdition!!.publicationName)
                psAction.addParam(Action.ActionParam.EDITION_GUID, currentEdition.editionGuid)
                psAction.addParam(Action.ActionParam.EDITION_NAME, currentEdition.name)
                psAction.addParam(Action.ActionParam.PUBLICATION_GUID, currentEdition.publicationId)

                // Application guid and formatted date are added only for template editions; DATE
                // is null when no SDK manager instance exists.
                if (currentEdition is TemplateEdition) {
                    psAction.addParam(Action.ActionParam.APPLICATION_GUID, currentEdition.applicationGuid)
                    psAction.addParam(Action.ActionParam.DATE, SdkManagerInstance.getInstance()?.formatTimeStampToDate(currentEdition.epochPubDate))
                }

                psAction.addParam(Action.ActionParam.PAGE_COUNT, currentEdition.pageCount)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, PopupContainerActivity.TAG, e))
        }

    }

    override fun handleAction(psAction: Action?): Boolean {
        try {
            when (psAction?.name) {
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val params = psAction!!.params
                    if (params != null
                            && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                        val value = params[Action.ActionParam.CUSTOM_VIEW]
                        if (value is String
                                && !TextUtils.isEmpty(value)) {
                            // Only the PageBrowser custom view is consumed here, returning true
                            // without reaching the parent; any other view name falls through to
                            // super.handleAction.
                            if (value == "PageBrowser") {
                                showMyContentBrowser("PageBrowser")
                                return true
                            }
                        }
                    }
                }
                // Looks up the edition of the page showing in the bookmark reader and replaces
                // mCurrentEdition in the callback. If delivery comes later, actions handled in
                // between still carry the previous edition.
                Action.ActionName.PAGE_VIEWED -> {
                    //Get Edition
                    val bookMarkReaderFragment = mBookmarkReader
                    if (bookMarkReaderFragment != null) {
                        val templatePage:TemplatePage? = bookMarkReaderFragment.currentPage
                        if (templatePage != null) {
                            val edition = templatePage.editionGuid
                            if (edition != null) {
                                val contentOptions = ContentOptions()
                                contentOptions.pageType = "template"
                                val contentManager = SdkManagerInstance.getInstance()?.readerManager?.contentManager
                                contentManager?.getEdition(edition, contentOptions, object: IContentManager.IContentListener<PageCollection> {
                                    override fun deliverContent(pageCollection: PageCollection) {
                                        // A collection that is not a ReaderEdition clears the
                                        // current edition rather than keeping the old one.
                                        mCurrentEdition = if (pageCollection is ReaderEdition) pageCollection else null
                                    }

                                    // A failed lookup leaves mCurrentEdition as it was.
                                    override fun failed(exp: ContentException) { }
                                })
                            }
                        }
                    }
                }
                else -> { }
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        // After the local handling, PAGE_VIEWED and unmatched actions are always passed on to the
        // parent.
        return super.handleAction(psAction)
    }

    override fun getBookmarkReader(): BookmarkReader = EditionBookmarksReader()

    override fun getCurrentEdition(): PageCollection? {
        val currentEdition:PageCollection? = (mBookmarkReader as? EditionBookmarksReader)?.getCurrentEdition()
        // Falls back to the parent's edition when the bookmark reader is not an
        // EditionBookmarksReader or reports no edition.
        return currentEdition ?: super.getCurrentEdition()
    }

    override fun isReaderReady(): Boolean
        = true

    override fun setupFooter() {
        // The footer view is looked up once and reused, then marked loaded and hidden, so the
        // bookmark view shows without it.
        if (mFooterNavBar == null) {
            mFooterNavBar = findViewById<PSNavigationBarView>(R.id.footerNavigationBar)
        }
        mFooterNavBar!!.setLoaded(true)
        hideFooterNavBar(true)
    }

    override fun onDestroy() {
        // The parent's teardown runs first. Removing this activity as an action observer comes
        // afterwards, and any failure there is reported instead of thrown out of onDestroy.
        super.onDestroy()
        try {
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.removeObserver(this)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }
}
