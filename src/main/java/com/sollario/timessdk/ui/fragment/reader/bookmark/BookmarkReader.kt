/*
 * Shows the user's bookmarked template pages in a swipeable pager and responds to reader actions
 * while they read. setupComponents registers an action observer and a page-change listener, then
 * loadContentFromDb asks the bookmark manager for bookmarked template pages. The delivered list is
 * stored in mPages, and loadContent builds a fresh adapter on the UI thread, selects the page
 * matching mSelectedBookmarkId and announces PAGE_CHANGED. mPages, mCurrentPage and
 * mSelectedBookmarkId are shared by pager selection, action parameters, bookmark removal and
 * sharing. The observer is enabled in onResume, disabled in onPause and removed in onDestroy, and
 * a lightbox video player stays in the root view until goBack puts it back.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.gallery.ImageGalleryActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.action.ReaderActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.gallery.ImageGallery
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.parser.content.ImageGalleryParser
import com.sollario.reader_sdk.component.reader.PSReaderPager
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.util.ContentManipUtils
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * Open class whose protected open members (actionHandler, addParamsToAction, getPagesAdapter,
 * loadedContent, the loading helpers) act as hooks, so subclasses can change behaviour without
 * replacing the page-loading flow.
 */
open class BookmarkReader : BaseFragment() {

    /**
     * Id compared against each page's id in loadContent to choose the start page. It comes from
     * the "currentpageid" argument, is refreshed from the current page in onPause, and is moved to
     * a neighbour when the shown page is removed.
     */
    protected open var mSelectedBookmarkId: String? = null
    /**
     * Non-null only while an embedded video player has been added to the root view; canGoBack
     * depends on it, and goBack reads its original container from tag R.id.tag_metaItem.
     */
    protected open var mVideoPlayerView: View? = null
    /**
     * Page shown in the pager, updated by onPageSelected and loadContent; addParamsToAction,
     * notifyPageChange and sharePageAction read their values from it.
     */
    protected open var mCurrentPage: TemplatePage? = null
    protected open var mPager: PSReaderPager? = null
    /**
     * Bookmarked pages from the bookmark manager. actionHandler removes entries from this list in
     * place and then rebuilds the adapter from it.
     */
    protected open var mPages: MutableList<BaseReaderPage>? = null
    protected open var mAdapter: SdkTemplatesPagesAdapter? = null
    protected open var mProgressBar: ProgressBar? = null
    /**
     * One instance is kept so the same observer can be enabled, disabled and removed on the action
     * manager across the lifecycle.
     */
    protected open var mActionListener: IActionListener? = null

    /**
     * Passed to every adapter built by getPagesAdapter, and used by sharePageAction for the
     * current edition and the short code.
     */
    open var mDelegate: IContentDelegate? = null

    /**
     * When true, a bookmark-removal action takes the page out of mPages and reloads the pager.
     * When false, only addParamsToAction marks the matching page as unbookmarked.
     */
    protected open var removeBookmarkedWhileReading: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The slide-in enter transition is optional; if inflating it fails, the error is
            // reported and the fragment still opens without the animation.
            val transition = TransitionInflater.from(
                    requireContext()).inflateTransition(R.transition.slide_in)
            setEnterTransition(transition)
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * True while a video player is shown full-screen, so a host can call goBack to close the
     * player instead of leaving the fragment.
     */
    open fun canGoBack(): Boolean {
        return mVideoPlayerView != null
    }

    /**
     * Moves the full-screen video player back to its original container.
     */
    open fun goBack() {
        // The player is detached from its current parent and re-added to the ViewGroup stored in
        // its tag. If the tag holds no ViewGroup, the view is only detached. The fullscreen status
        // of its controls is then cleared.
        try {
            if (mVideoPlayerView != null) {
                val holdingView = mVideoPlayerView?.parent as? ViewGroup
                holdingView?.removeView(mVideoPlayerView)

                val originalContainer = mVideoPlayerView?.getTag(R.id.tag_metaItem)
                if (originalContainer is ViewGroup) {
                    originalContainer.addView(mVideoPlayerView)
                }
                if (mVideoPlayerView is SimpleMediaPlayer) {
                    val player = mVideoPlayerView as SimpleMediaPlayer
                    if (player.mediaControls != null) {
                        player.mediaControls?.setFullscreenStatus(false)
                    }
                }

                // Clearing the tag and the field makes canGoBack return false, so a second goBack
                // does nothing.
                mVideoPlayerView?.setTag(R.id.tag_metaItem, null)
                mVideoPlayerView = null
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }


    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        try {
            if (args != null) {
                // When the argument is missing, the id stays null and loadContent opens on the
                // first page.
                mSelectedBookmarkId = args.getString("currentpageid", null)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)

        try {
            if (rootView != null) {
                // Views are looked up once here; every later use null-checks them, so a layout
                // without these ids only disables paging and the spinner.
                mPager = rootView.findViewById(R.id.readerPager)
                mProgressBar = rootView.findViewById(R.id.progress_bar)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            // The mIsFirstLoad guard makes observer registration, the page listener and the
            // database load happen once, even if setupComponents runs again for the same instance.
            if (mIsFirstLoad) {
                mIsFirstLoad = false

                // Forwards both callbacks to overridable methods, so subclasses change action
                // handling by overriding actionHandler and addParamsToAction rather than the
                // listener.
                mActionListener = object : ReaderActionListener() {
                    override fun handleAction(action: Action): Boolean {
                        return actionHandler(action)
                    }

                    override fun addParams(action: Action) {
                        addParamsToAction(action)
                    }
                }

                // Registered here, toggled by onResume and onPause, and removed in onDestroy.
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addObserver(mActionListener)

                if (mPager != null) {
                    mPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float,
                                                    positionOffsetPixels: Int) {
                            // Nothing to do
                        }

                        // Maps the pager position straight onto mPages, so the adapter must list
                        // pages in the same order as mPages; loadContent builds it from that list.
                        override fun onPageSelected(position: Int) {
                            try {
                                mCurrentPage = if (mPages != null) {
                                    mPages!![position] as TemplatePage
                                } else {
                                    null
                                }
                                notifyPageChange(position)
                            } catch (ex: Throwable) {
                                ReaderManager.reportError(ContentException(
                                        ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
                            }

                        }

                        override fun onPageScrollStateChanged(state: Int) {
                            // Nothing to do
                        }
                    })
                }

                // Runs after the page listener is attached, so the setCurrentItem call in
                // loadContent reaches onPageSelected.
                loadContentFromDb()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Adds the current page's details to the given action.
     */
    protected open fun addParamsToAction(action: Action?) {
        // Fills page details into any action. Defaults come from mCurrentPage. For removal actions
        // whose PAGE_GUID matches a page's pageId, that page's values are used instead, and the
        // page is flagged unbookmarked in mPages but not removed. Example: page 3 is shown and a
        // removal names the page id of page 7; the action then gets page 7's edition GUID and page
        // number, IS_BOOKMARKED false and state DEFAULT.
        if (action != null) {
            try {
                var editionGuid: String? = null
                var notifyAction: Boolean? = null
                var pageNum: Int? = null

                // Without a current page all three values stay null, so IS_BOOKMARKED is null and
                // the bookmarked state falls back to DEFAULT.
                editionGuid = if (mCurrentPage != null) mCurrentPage!!.editionGuid else editionGuid
                notifyAction = if (mCurrentPage != null) mCurrentPage!!.isBookmarked else notifyAction
                pageNum = if (mCurrentPage != null) mCurrentPage!!.pageNum else pageNum

                val actionType = action.name
                if (actionType === Action.ActionName.BOOKMARK_REMOVED || actionType === Action.ActionName.REMOVE_BOOKMARK) {
                    val params = action.params
                    if (params != null) {
                        val pageSelected = if (params.containsKey(Action.ActionParam.PAGE_GUID))
                            params[Action.ActionParam.PAGE_GUID] as? String
                        else
                            null
                        try {
                            if (mPages != null) {
                                var pageRemovedFrom: BaseReaderPage? = null
                                // A missing or empty PAGE_GUID leaves the current page's values
                                // untouched.
                                if (!pageSelected.isNullOrEmpty()) {
                                    //Update bookmarked state for pages
                                    for (currentPage in mPages!!) {
                                        if (currentPage.pageId == pageSelected) {
                                            pageRemovedFrom = currentPage
                                            break
                                        }
                                    }

                                    if (pageRemovedFrom != null) {
                                        // indexOf finds the entry just matched, so the flag is
                                        // flipped on the list element itself; the actual removal
                                        // from the list is done in actionHandler.
                                        val indexBookmark = mPages?.indexOf(pageRemovedFrom) ?: -1
                                        if (indexBookmark >= 0) {
                                            mPages?.get(indexBookmark)?.setIsBookmarked(false)
                                        }
                                        editionGuid = pageRemovedFrom.editionGuid
                                        notifyAction = false
                                        pageNum = pageRemovedFrom.pageNum
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }

                    }
                }

                action.addParam(Action.ActionParam.EDITION_GUID, editionGuid)
                // Only a true flag yields ACTIVE; both false and null yield DEFAULT.
                action.addParam(Action.ActionParam.IS_BOOKMARKED_STATE,
                        if (notifyAction == true) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT)
                action.addParam(Action.ActionParam.IS_BOOKMARKED, notifyAction)
                action.addParam(Action.ActionParam.PAGE_NUM, pageNum)

                // Add the first article's id when an image was clicked.
                val params = action.params
                // Applies only when CUSTOM_VIEW is exactly "clickedImage". PAGE_GUID is then
                // overwritten with the first article's GUID, or null when there is no current page
                // or no article list.
                if (params != null && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                    val customView = params[Action.ActionParam.CUSTOM_VIEW]
                    if (customView is String && !TextUtils.isEmpty(customView)) {
                        if (customView == "clickedImage") {
                            action.addParam(Action.ActionParam.PAGE_GUID,
                                    if (mCurrentPage == null) null else if (mCurrentPage!!.articles == null) null else mCurrentPage!!.articles!![0]?.articleGuid)
                        }
                    }
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }

        }
    }

    /**
     * Handles actions notified through the action manager.
     */
    protected open fun actionHandler(action: Action?): Boolean {
        // Returns true only when OPEN_URI, OPEN_EMAIL or OPEN_VIDEO is handled without an
        // exception. Removal, gallery, unknown actions and any caught exception all return false.
        if (action != null) {
            try {
                val actionType = action.name
                when (actionType) {
                    Action.ActionName.BOOKMARK_REMOVED, Action.ActionName.REMOVE_BOOKMARK -> {
                        run {
                            val params = action.params
                            if (params != null) {
                                val pageRemoved = if (params.containsKey(Action.ActionParam.PAGE_GUID))
                                    params[Action.ActionParam.PAGE_GUID] as? String
                                else
                                    null
                                // With removeBookmarkedWhileReading off, removals leave mPages and
                                // the pager unchanged here.
                                if (removeBookmarkedWhileReading) {
                                    if (mPages != null) {
                                        var pageRemovedFrom: BaseReaderPage? = null
                                        //Update bookmarked state for pages
                                        for (currentPage in mPages!!) {
                                            // The removed page is found by pageId against
                                            // PAGE_GUID, while the reselection below compares id
                                            // values.
                                            if (currentPage.pageId == pageRemoved) {
                                                pageRemovedFrom = currentPage
                                                break
                                            }
                                        }

                                        if (pageRemovedFrom != null) {
                                            val indexBookmark = mPages?.indexOf(pageRemovedFrom) ?: -1
                                            if (indexBookmark >= 0) {
                                                mPages?.removeAt(indexBookmark)
                                            }

                                            // Removing the last bookmark leaves the screen through
                                            // the activity's back press and skips the reload.
                                            if (mPages == null || mPages!!.isEmpty()) {
                                                val activity = activity
                                                activity?.onBackPressed()
                                                return false
                                            }

                                            // The neighbour is chosen only when the removed page
                                            // was the one on screen, keeping the same index
                                            // clamped to the shorter list. Example: with three
                                            // pages, removing index 2 gives min(2, 1) = 1;
                                            // removing index 0 gives 0, which is now the former
                                            // second page.
                                            if (pageRemovedFrom.id == currentPage?.id) {
                                                // Stay within the list when the last page was removed
                                                val newIndex = Math.max(Math.min(indexBookmark, mPages!!.size - 1), 0)
                                                mCurrentPage = if (mPages != null)
                                                    mPages!![newIndex] as TemplatePage
                                                else
                                                    null
                                                mSelectedBookmarkId =
                                                        if (mCurrentPage == null)
                                                            null
                                                        else
                                                            mCurrentPage!!.id
                                            }

                                            // Rebuilds the adapter from the shortened list and
                                            // reselects by mSelectedBookmarkId, so the pager never
                                            // keeps an adapter that still holds the removed page.
                                            loadContent()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Opens the URI with an ACTION_VIEW intent, adding the MIME type when one is
                    // given as a String. Empty URIs are ignored. If no activity can handle the
                    // intent, startActivity throws, the error is reported and false is returned.
                    Action.ActionName.OPEN_URI -> {
                        val params = action.params
                        if (params != null && params[Action.ActionParam.URI] is String) {
                            val uri = params[Action.ActionParam.URI] as String?
                            if (!TextUtils.isEmpty(uri)) {
                                val openIntent = Intent(Intent.ACTION_VIEW)
                                val mimeType = params[Action.ActionParam.MIME_TYPE]
                                if (mimeType is String) {
                                    openIntent.setDataAndType(Uri.parse(uri), mimeType)
                                } else {
                                    openIntent.data = Uri.parse(uri)
                                }

                                startActivity(openIntent)
                            }
                        }
                        return true
                    }
                    // Hands off to the sharing manager only for a non-empty String address; a
                    // title or content that is not a String is passed as null.
                    Action.ActionName.OPEN_EMAIL -> {
                        val params = action.params
                        if (params != null) {
                            val email = params[Action.ActionParam.EMAIL]
                            if (email is String) {
                                val title = params[Action.ActionParam.TITLE]
                                val content = params[Action.ActionParam.CONTENT]

                                val validatedTitle: String? = title as? String
                                val validateContent: String? = content as? String

                                if (!TextUtils.isEmpty(email)) {
                                    ReaderManagerInstance.getInstance().sharingManager.email(activity, email,
                                            validatedTitle, validateContent)
                                }
                            }
                        }
                        return true
                    }
                    Action.ActionName.OPEN_VIDEO -> {
                        val params = action.params
                        if (params != null && params[Action.ActionParam.MEDIA_OBJECT] is MediaObject) {
                            val mediaItem = params[Action.ActionParam.MEDIA_OBJECT] as MediaObject?
                            if ("VIMEO".equals(mediaItem!!.mediaType, ignoreCase = true)) {
                                val idVimeoProcessed = mediaItem.target!!.replace("http://", "").replace("tel://", "").replace("https://", "")
                                if (!TextUtils.isEmpty(idVimeoProcessed)) {
                                    val url = getString(R.string.urls_vimeo).replace("{{{ID}}}", idVimeoProcessed)

                                    val openIntent = Intent(Intent.ACTION_VIEW)
                                    val mimeType = params[Action.ActionParam.MIME_TYPE]
                                    if (mimeType is String) {
                                        openIntent.setDataAndType(Uri.parse(url), mimeType)
                                    } else {
                                        openIntent.data = Uri.parse(url)
                                    }

                                    startActivity(openIntent)
                                }
                            } else if ("VIDEO".equals(mediaItem.mediaType, ignoreCase = true)) {
                                if (ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance().embeddingManager != null) {
                                    mVideoPlayerView = ReaderManagerInstance.getInstance().embeddingManager.getLightboxVideoPlayerEmbed(context,
                                            mediaItem)

                                    if (mVideoPlayerView != null) {
                                        mRootView?.addView(mVideoPlayerView)
                                    } else {
                                        val uriPath = mediaItem.target
                                        if (!TextUtils.isEmpty(uriPath)) {
                                            val openIntent = Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(uriPath))
                                            startActivity(openIntent)
                                        }
                                    }
                                } else {
                                    val uriPath = mediaItem.target
                                    if (!TextUtils.isEmpty(uriPath)) {
                                        val openIntent = Intent(Intent.ACTION_VIEW,
                                                Uri.parse(uriPath))
                                        startActivity(openIntent)
                                    }
                                }
                            }
                        }
                        return true
                    }
                    // Fetches the feed at the media object's target asynchronously. The parsed
                    // gallery is used only to check that it has images; the gallery activity
                    // receives the feed URL and loads it itself.
                    Action.ActionName.OPEN_GALLERY -> {
                        if (action.params != null) {
                            val mediaFile = action.getParam(Action.ActionParam.MEDIA_OBJECT)
                            if (mediaFile is MediaObject) {
                                val feedUrl = mediaFile.target

                                ReaderManagerInstance.getInstance().contentManager.getFeed(feedUrl,
                                        object : IContentManager.IContentListener<Feed> {
                                            override fun deliverContent(content: Feed) {
                                                try {
                                                    // The callback arrives later, so it does nothing
                                                    // when usable() is false, and it also needs a
                                                    // non-null activity before starting the gallery.
                                                    if (usable()) {
                                                        val jsonFeed = JSONObject(content.content)
                                                        val gallery = ReaderManagerInstance.getInstance().parserManager.parse(ImageGalleryParser(),
                                                                jsonFeed,
                                                                null) as ImageGallery?

                                                        if (gallery != null && gallery.gallerySize > 0) {
                                                            val mActivity = activity
                                                            if (mActivity != null) {
                                                                val url = feedUrl

                                                                val galleryIntent = Intent(mActivity,
                                                                        ImageGalleryActivity::class.java)
                                                                galleryIntent.putExtra("arg_url", url)
                                                                galleryIntent.putExtra("arg_manual_load", true)
                                                                mActivity.startActivity(galleryIntent)
                                                            }
                                                        }
                                                    }
                                                } catch (ex: Throwable) {
                                                    ReaderManager.reportError(
                                                            ContentException(ContentException.Reason.EXCEPTION,
                                                                    javaClass.simpleName, ex))
                                                }

                                            }

                                            // Feed failures are only reported; the user sees no
                                            // gallery.
                                            override fun failed(exception: ContentException) {
                                                ReaderManager.reportError(exception)
                                            }
                                        })
                            }
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }

        }

        return false
    }

    /**
     * Helper method, used to notify page change, allows for params to be added.
     */
    protected open fun notifyPageChange(newPosition: Int) {
        // Builds a PAGE_CHANGED action from addParamsToAction's common fields. It adds the
        // publication GUID and name when the page has a pubGuid, BOOKMARK as the first article's
        // GUID, and PAGE_INDEX, then notifies the action manager.
        try {
            val action = Action(Action.ActionName.PAGE_CHANGED, javaClass.simpleName)
            addParamsToAction(action)

            if (mCurrentPage != null) {
                val pubGuid = mCurrentPage!!.pubGuid
                if (pubGuid != null) {
                    action.addParam(Action.ActionParam.PUBLICATION_GUID, pubGuid)
                    action.addParam(Action.ActionParam.PUBLICATION_NAME,
                            SdkManagerInstance.getInstance()?.readerManager?.getPublicationNameFromGuid(pubGuid))
                }
            }

            // The non-empty check makes reading the first article here always within range.
            if (mCurrentPage != null && mCurrentPage!!.articles != null && !mCurrentPage!!.articles!!.isEmpty()) {
                action.addParam(Action.ActionParam.BOOKMARK,
                        if (mCurrentPage == null) null else if (mCurrentPage!!.articles == null) null else mCurrentPage!!.articles!![0]?.articleGuid)
            }

            action.addParam(Action.ActionParam.PAGE_INDEX, newPosition)

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            // Remembers the shown page so a later reload opens on it again; without a current page
            // the earlier id is kept.
            mSelectedBookmarkId = mCurrentPage?.id ?: mSelectedBookmarkId

            // Disabled rather than removed so onResume can re-enable the same listener instance.
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.disableObserver(mActionListener)

            // Pauses an embedded player so video does not keep playing while the fragment is
            // paused.
            if (mVideoPlayerView is SimpleMediaPlayer) {
                (mVideoPlayerView as SimpleMediaPlayer).mediaPlayer!!.pause()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.enableObserver(mActionListener)
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Announces the custom "bookmarksDismissed" action before removing the observer, then releases
     * any embedded player and detaches it from the root. super.onDestroy runs last, after this
     * cleanup.
     */
    override fun onDestroy() {
        try {
            val action = Action(Action.ActionName.CUSTOM_ACTION, javaClass.simpleName)
            action.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, "bookmarksDismissed")
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)

            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.removeObserver(mActionListener)

            if (mVideoPlayerView != null) {
                if (mVideoPlayerView is SimpleMediaPlayer) {
                    (mVideoPlayerView as SimpleMediaPlayer).onDestroy()
                }

                mRootView?.removeView(mVideoPlayerView)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        super.onDestroy()
    }

    /**
     * Loads the bookmarked pages from the bookmark manager.
     */
    protected open fun loadContentFromDb() {
        // Requests only pages of type "template" that are bookmarked. The spinner is shown first;
        // failure hides it, and success hides it through loadContent.
        try {
            showLoading()

            val toGet = ContentOptions()
            toGet.pageType = "template"
            toGet.bookmarked = true

            // Fetch all bookmarked template pages
            val bookmarkManager = ReaderManagerInstance.getInstance().bookmarkManager
            bookmarkManager?.getAllBookmarks(toGet,
                    object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                        override fun failed(ex: ContentException) {
                            ReaderManager.reportError(ex)
                            hideLoading()
                        }

                        override fun deliverContent(pages: List<BaseReaderPage>?) {
                            try {
                                // Stored as a mutable list so actionHandler can remove entries in
                                // place. A null delivery leaves mPages null, and loadContent then
                                // only hides the spinner.
                                mPages = pages as MutableList<BaseReaderPage>?

                                loadContent()
                            } catch (ex: Throwable) {
                                ReaderManager.reportError(
                                        ContentException(ContentException.Reason.EXCEPTION,
                                                javaClass.simpleName, ex))
                            }

                        }
                    })
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Factory hook called on every loadContent, so each load or removal gets a fresh adapter built
     * with the current delegate.
     */
    protected open fun getPagesAdapter(): SdkPublishedTemplatesPagesAdapter {
        return SdkPublishedTemplatesPagesAdapter(childFragmentManager, mDelegate)
    }

    /**
     * Runs on the UI thread through PSThreadManager because it replaces the pager adapter. It
     * hides the spinner, installs a new adapter over mPages, picks the start page and finally
     * calls loadedContent. Nothing happens beyond hiding the spinner when mPages is null.
     */
    protected open fun loadContent() {
        PSThreadManager.getInstance().submitOnUiThread {
            try {
                hideLoading()

                if (mPages != null) {
                    mAdapter = getPagesAdapter()
                    if (mAdapter != null && mPages != null) {
                        mAdapter!!.setContents(PageGroups(mPages!!))
                    }

                    if (mPager != null) {
                        mPager!!.adapter = mAdapter
                    }

                    // With no remembered id or an empty list, the first page (null if there is
                    // none) becomes current and position 0 is announced.
                    if (mSelectedBookmarkId == null || mPages == null || mPages!!.isEmpty()) {
                        mCurrentPage = mPages?.getOrNull(0) as? TemplatePage
                        notifyPageChange(0)
                    } else {
                        var pageSelected: BaseReaderPage? = null
                        //Format bookmarks with page selected.
                        for (fram in mPages!!) {
                            if (fram.id == mSelectedBookmarkId) {
                                pageSelected = fram
                                break
                            }
                        }

                        val startAt = if (mPages != null) mPages!!.indexOf(pageSelected) else -1
                        // For a found index other than 0, mCurrentPage and the notification come
                        // from onPageSelected after setCurrentItem. Index 0 is assigned and
                        // announced here directly.
                        if (startAt != -1) {
                            if (mPager != null) {
                                mPager!!.setCurrentItem(startAt)
                            }

                            if (startAt == 0) {
                                mCurrentPage = mPages?.get(0) as? TemplatePage
                                notifyPageChange(0)
                            }
                        } else {
                            //No bookmark found, use first page.
                            mCurrentPage = mPages?.get(0) as? TemplatePage
                            notifyPageChange(0)
                        }
                    }

                    // Subclass hook that runs after every successful rebuild, including reloads
                    // after a bookmark removal.
                    loadedContent()
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_template_bookmark
    }

    /**
     * Read-only access to the shown page; the currentPage compared in actionHandler's removal
     * branch is this property.
     */
    val currentPage: TemplatePage?
        get() = mCurrentPage

    /**
     * Moves the pager to the page with the given id. Null, empty or unknown ids are ignored, and a
     * real move goes through onPageSelected, which updates mCurrentPage and notifies.
     */
    fun goToPage(pageId: String?) {
        try {
            if (pageId != null && !TextUtils.isEmpty(pageId) && mPages != null && mPages!!.isNotEmpty()) {
                val index = mPages!!.map { it.id }.indexOf(pageId)
                if (index != -1) {
                    if (mPager != null) {
                        mPager!!.currentItem = index
                    }
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * The visibility change is posted to the progress bar. The check reads the visibility before
     * earlier posts have run, so it only avoids some repeated posts.
     */
    protected open fun showLoading() {
        try {
            if (mProgressBar != null && mProgressBar!!.visibility != View.VISIBLE) {
                mProgressBar?.post { mProgressBar?.visibility = View.VISIBLE }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Mirror of showLoading; posts GONE unless the bar is already gone.
     */
    protected open fun hideLoading() {
        try {
            if (mProgressBar != null && mProgressBar!!.visibility != View.GONE) {
                mProgressBar?.post { mProgressBar?.visibility = View.GONE }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Called once the pages have been loaded into the pager.
     */
    protected open fun loadedContent() {

    }

    /**
     * Shares the current page only when the pager's current fragment is a TemplatePageFragment or
     * TemplatePdfPage. Unless flags_reader_allowShareAllPageTypes is set, only pages whose
     * originalTemplateName is "templateArticle" qualify. Pages without a full article share a page
     * link; otherwise the first article is shared.
     */
    fun sharePageAction(action: Action?) {
        try {
            val cPage = mCurrentPage
            val adapter = mAdapter
            val currentFrag = adapter?.getExistingFragment(if (mPager != null) mPager!!.currentItem else 0)


            if (!(currentFrag is TemplatePageFragment || currentFrag is TemplatePdfPage)) {
                return
            }

            if (!resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes)) {
                if (cPage?.originalTemplateName != "templateArticle") {
                    return
                }
            }


            // True only when the SDK manager exists and reports low-res images for this page's
            // edition.
            val wantsLowRes = SdkManagerInstance.getInstance()?.shouldUseLowResImages(cPage?.editionGuid) == true

            val currentEdition = mDelegate?.getEdition() as TemplateEdition?
            val currentArticle = cPage?.fullArticles?.get(0)

            // Page share: the title is displayName, then name, then page number, and the link
            // template's placeholders are filled with the URL mask, page id, edition GUID and
            // short code, each empty when missing.
            if (currentArticle == null) {
                val pageTitle = (cPage?.displayName ?: cPage?.name ?: cPage?.pageNum).toString()
                val pageLink = getString(R.string.defaults_sharing_pageLink)
                        .replace("{{{urlMask}}}", SdkManagerInstance.getInstance()?.readerManager?.sharingManager?.getUrlMask() ?: "")
                        .replace("{{{pageId}}}", cPage?.id ?: "")
                        .replace("{{{editionId}}}", cPage?.editionGuid ?: "")
                        .replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: "")

                ReaderManagerInstance.getInstance().sharingManager.share(activity, pageTitle, "", pageLink,
                        getShareableImage(currentEdition?.editionGuid,
                                cPage?.id,
                                cPage?.image),
                        mRootView)
            } else {
                val articleTitle = ""

                // The headline with "<br />" removed is used both as the share title and as the
                // file name of the shared image.
                val linkMain = if (currentArticle.headline == null)
                    null
                else
                    currentArticle.headline!!.replace("<br />", "")

                val share: String?
                if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn && NetworkUtils.isConnected(context)) {
                    share = currentArticle.uniqueId
                } else if (!TextUtils.isEmpty(currentArticle.shareLink)) {
                    share = currentArticle.shareLink
                } else {
                    var articleId = ""
                    if (TextUtils.isEmpty(currentArticle.uniqueId)) {
                        articleId = currentArticle.id
                    } else {
                        articleId = currentArticle.uniqueId
                    }
                    share = getString(R.string.defaults_sharing_articleLink)
                        .replace("{{{urlMask}}}", SdkManagerInstance.getInstance()?.readerManager?.sharingManager?.getUrlMask() ?: "")
                        .replace("{{{articleId}}}", articleId)
                        .replace("{{{pageId}}}", cPage?.id ?: "")
                        .replace("{{{editionId}}}", cPage?.editionGuid ?: "")
                        .replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: "")
                }

                val editionId = currentEdition?.editionGuid

                var imageShared: String? = null

                val sdkManager = SdkManagerInstance.getInstance()
                if (sdkManager != null) {
                    // Passes the first image's large and small variants, the low-res flag and the
                    // edition GUID to checkAsset. imageShared stays null without an SDK manager or
                    // when the article has no images.
                    imageShared = sdkManager.checkAsset(wantsLowRes,
                            if (currentArticle.images == null) null else currentArticle.images!![0]?.image,
                            if (currentArticle.images == null) null else currentArticle.images!![0]?.imageSmall,
                            if (currentEdition == null) null else currentEdition.editionGuid)
                }

                ReaderManagerInstance.getInstance().sharingManager.share(activity, linkMain, articleTitle, share,
                        getShareableImage(editionId, linkMain, imageShared), mRootView)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

    }

    /**
     * Copies a cached page image into the app cache directory and returns a content URI for it. It
     * returns null when sharePageThumbnail is disabled, imageItem is empty, no published edition
     * matches, the resolved file lies outside the cache directory, or an exception is reported.
     */
    protected open fun getShareableImage(editionGuid: String?, nameToUse: String?, imageItem: String?): Uri? {
        try {
            if (!resources.getBoolean(R.bool.flags_disable_sharePageThumbnail) && imageItem != null && !TextUtils.isEmpty(imageItem)) {
                val pubPublication = SdkManagerInstance.getInstance()?.publishedEditionsManager?.findPublishedEdition(editionGuid ?: "")
                if (pubPublication != null) {
                    // The cached file is located by the cache manager's hashed name for imageItem
                    // inside the edition's persistent directory.
                    val fileName = SdkManagerInstance.getInstance()?.readerManager?.cacheManager?.getHashedName(imageItem)
                    val path = SdkManagerInstance.getInstance()?.readerManager?.pathManager?.getPersistentDirFor(
                            pubPublication.publicationGUID, pubPublication.editionGUID, pubPublication.publishedGUID)

                    // Read thumbnail
                    val output = SdkManagerInstance.getInstance()?.readerManager?.cacheManager?.getCachedBytesFromDisk(path + fileName, false)


                    // Work out the file extension from the first byte.
                    val bos = ContentManipUtils.getMimeTypeExtension(output?.get(0))

                    // store locally for share intent.
                    val cacheDir = File(context?.cacheDir.toString())
                    // The file name is nameToUse plus the extension derived from the first byte,
                    // so a headline or id containing separators or ".." could resolve somewhere
                    // else; the canonical path check below returns null in that case.
                    val file = File(cacheDir.toString() + File.separator + nameToUse + bos)
                    if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                        return null
                    }
                    val outputFile = FileOutputStream(file)
                    try {
                        outputFile.write(output)
                        outputFile.flush()
                    } finally {
                        outputFile.close()
                    }

                    // Return uri to file stored.
                    return Uri.parse("content://" + context?.packageName + "/" + nameToUse + bos)
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return null
    }

}
