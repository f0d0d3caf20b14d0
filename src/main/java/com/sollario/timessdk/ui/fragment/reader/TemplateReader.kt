/*
 * Runs a paged reader for template-based editions. Before the edition reaches the base reader, it
 * makes sure the section and pullout lists are loaded. Each post-load jump, whether from a section
 * id, a remembered page id or a page number, becomes a pager index. Reader actions such as article
 * selection, popups, custom views, back navigation and URI opening become page jumps or
 * re-broadcast actions. The page an article was opened from is kept in mPreviousPage and saved per
 * edition guid in shared preferences; landing on a section front clears it. The class also builds
 * the page browser, swaps it into a container and rebuilds an open one when night mode changes,
 * and most methods report any Throwable through ReaderManager instead of letting it reach the
 * caller.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.configlib.model.StyleSettings
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition.EditionType
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticleStub
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserContainerFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.TemplatePageBrowserFragment
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils

/**
 * Base reader typed to TemplateEdition. Most helpers are open, so subclasses can replace the page
 * browser fragments, the fragment manager that hosts them and the navigation steps.
 */
open class TemplateReader : PSReader<TemplateEdition>() {
    /**
     * When non-empty, getPostLoadPageJumpNum resolves this id against the edition's template
     * sections to a page group index. doPostLoadPageJump then uses that value as an index
     * directly, not as a page number, and sets this field back to null after the jump.
     */
    var mPostLoadPageSectionId: String? = null

    /**
     * getPostLoadPageJumpNum reads this page id only while no section id is pending. The id is
     * cleared on that first lookup, so it shapes a single jump: the found page's page number is
     * returned in place of the stored jump number.
     */
    var mPostLoadArticleId: String? = null

    /**
     * After the base class stores the jump number, the id of the page shown at that moment is
     * remembered as well. getPostLoadPageJumpNum checks that id before the stored number, so the
     * next jump resolves to that page's page number when a page with the id still exists, and to
     * the stored number otherwise.
     */
    override fun setPostLoadPageJumpNum(postLoadPageJumpNum: Int) {
        super.setPostLoadPageJumpNum(postLoadPageJumpNum)

        try {
            if (mCurrentPage != null) {
                mPostLoadArticleId = mCurrentPage.pageId
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun setPostLoadPageJumpNum(postLoadPageJumpNum: Int, pageType: String?) {
        super.setPostLoadPageJumpNum(postLoadPageJumpNum, pageType)
    }

    /**
     * Receives edition-update custom view actions and is handed to the pages adapter when that
     * adapter is created.
     */
    protected var mDelegate: IContentDelegate? = null

    /**
     * Night-mode bits of the configuration, recorded in onResume and compared in
     * onConfigurationChanged; the value is 0 until the first resume.
     */
    protected var mCurrentUiMode = 0

    override fun onDestroy() {
        // Released before the base teardown, so the destroyed fragment no longer refers to the
        // delegate.
        mDelegate = null
        super.onDestroy()
    }

    /**
     * Template editions give the base reader no popup groups.
     */
    override fun getPopups(): PageGroups? {
        return null
    }

    /**
     * Moves the pager to the pending jump target once content, pager and adapter all exist. It
     * returns the requested number (not the resolved index), or -1 when no jump was made. Reading
     * postLoadPageJumpNum goes through this class's getter, so a pending section id has already
     * become a group index and a pending page id has become that page's number. Any throwable
     * becomes a reader load failure.
     */
    override fun doPostLoadPageJump(): Int {
        var desiredPostLoadIndex = -1
        try {
            // Nothing happens until hasContent() is true. The first and last group indices bound
            // the valid range. In a reversed edition firstPageIndex is the upper bound, which is
            // why the range test below swaps them.
            if (hasContent()) {
                //determine first and last pages
                val firstPageIndex: Int = mPageGroups.firstPageIndex
                val lastPageIndex: Int = mPageGroups.lastPageIndex

                //determine desired jump page
                val desiredNum: Int = postLoadPageJumpNum

                //check if pager & adapter exist
                if ((mViewPager != null) && (mViewPager.adapter != null) && (mPagesAdapter != null)
                ) {
                    //check if a desired jump page/index set
                    if (desiredNum > -1 || mIsFirstLoad) {
                        //map desired page to index
                        desiredPostLoadIndex =
                                if (mPostLoadPageSectionId == null) mPageGroups.getIndexForPnum(
                                        desiredNum
                                ) else desiredNum
                        // Cleared right after use, so a section id drives one jump only. Example:
                        // a section whose first qualifying page is in group 4 gives desiredNum 4,
                        // which is used as the index as is. A plain page number 7 instead goes
                        // through getIndexForPnum(7). On first load a -1 request is mapped as well
                        // and then faces the range check.
                        mPostLoadPageSectionId = null

                        //make sure index is within range
                        val isInRange: Boolean
                        // Both ends of the range are inclusive in either direction. Reversed
                        // groups run from lastPageIndex up to firstPageIndex.
                        if (mPageGroups.isReversed) {
                            isInRange =
                                    lastPageIndex <= desiredPostLoadIndex && desiredPostLoadIndex <= firstPageIndex
                        } else {
                            isInRange =
                                    firstPageIndex <= desiredPostLoadIndex && desiredPostLoadIndex <= lastPageIndex
                        }
                        if (isInRange) {
                            //set viewpager current item to match
                            if (mViewPager.currentItem != desiredPostLoadIndex) {
                                mViewPager.currentItem = desiredPostLoadIndex
                            }
                            // onPageChanged is forced only when the reader's own index differs
                            // from the target. When it already matches, no page change fires, so
                            // the posted runnable refreshes the web view of the visible template
                            // page on a later pass of the view's message queue.
                            if (mCurrentPageIndex != desiredPostLoadIndex) {
                                //force on page changed
                                onPageChanged(desiredPostLoadIndex, false)
                            } else {
                                mViewPager.post(Runnable {
                                    try {
                                        if ((mPagesAdapter != null)) {
                                            val existingFragment: Fragment? =
                                                    mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                                            if (existingFragment is TemplatePageFragment) {
                                                existingFragment.updateWebView()
                                            }
                                        }
                                    } catch (t: Throwable) {
                                        t.printStackTrace()
                                    }
                                })
                            }
                        } else {
                            // An out-of-range target keeps the page already shown. When nothing is
                            // shown yet (mCurrentPageIndex is -1), it falls back to the first
                            // page, and onPageChanged is still forced for the chosen index.
                            desiredPostLoadIndex =
                                    if (mCurrentPageIndex > -1) mCurrentPageIndex else firstPageIndex
                            //force on page changed
                            onPageChanged(desiredPostLoadIndex, false)
                        }

                        //reset desired jump page
                        clearPostLoadPageJumpNum()
                        // The stored jump is cleared just before this. The value returned is the
                        // requested number, even when the range check chose a fallback index.
                        return desiredNum
                    }
                }
            }
        } catch (e: Throwable) {
            // A failure here is reported as a load failure of the reader rather than through
            // reportError, and the method then returns -1.
            readerLoadFailure(
                    ContentException(
                            Reason.EXCEPTION,
                            TAG,
                            e
                    )
            )
        }
        return -1
    }

    /**
     * After the base update, two things happen. Landing on a section front (original template name
     * templateSection, compared case-sensitively here) forgets the page an article was opened
     * from. Then the fragment at the pager's current item has its web view refreshed when it is a
     * template page.
     */
    override fun onPageChanged(pageIndex: Int, sendAction: Boolean) {
        super.onPageChanged(pageIndex, sendAction)
        try {
            val page = mCurrentPage
            if (page is TemplatePage) {
                val originalTemplateName = page.originalTemplateName
                if (originalTemplateName == "templateSection") {
                    resetLastSection()
                }
            }

            if ((mPagesAdapter != null)) {
                val existingFragment: Fragment? =
                        mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                if (existingFragment is TemplatePageFragment) {
                    existingFragment.updateWebView()
                }
            }
        } catch (e: Throwable) {
            readerLoadFailure(
                    ContentException(
                            Reason.EXCEPTION,
                            TAG,
                            e
                    )
            )
        }
    }

    /**
     * Clears the remembered origin page and saves that state. SharedPreferences.Editor.putString
     * with a null value acts as remove, so this edition's stored entry is deleted.
     */
    protected open fun resetLastSection() {
        try {
            mPreviousPage = null
            saveArticleClickedFromSectionIndex()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Resolution order is: a pending section id, then a pending page id, then the number stored by
     * the base class. For a section id, the TemplateSection is matched by id ignoring case. Page
     * groups are then scanned in order for the first TemplatePage whose section equals that
     * section's name and which is a pullout or not a section front, and that group's index is
     * returned. Example: a regular templateSection front in group 5 is skipped, and its first
     * article page in group 6 gives 6.
     */
    override fun getPostLoadPageJumpNum(): Int {
        try {
            if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                val sections: List<TemplateSection>? =
                        mPageCollection?.getTemplateSections()
                val section: TemplateSection? =
                        sections?.firstOrNull { it.id.equals(mPostLoadPageSectionId, ignoreCase = true) }
                // With no matching section, or no qualifying page, control drops to the base
                // value. The section id stays set here; doPostLoadPageJump clears it.
                if (section != null) {
                    mPageCollection?.pageGroups?.let { pageGroups ->

                        for (i in 0 until pageGroups.size) {
                            val pageGroup = pageGroups[i]

                            for (page in pageGroup.pages) {
                                if (page is TemplatePage) {
                                    val isSectionTemplate = page.originalTemplateName.equals("templateSection", ignoreCase = true)
                                    // A pullout section front qualifies, but a regular section
                                    // front is skipped, so the jump lands on a non-front page of
                                    // that section.
                                    if (page.getSection().equals(section.name, ignoreCase = true) && (page.isPullout || !isSectionTemplate)) {
                                        return i
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.isNotEmpty()) {
                val referencedArticle: BaseReaderPage? =
                        mPageGroups.getPageById(mPostLoadArticleId)
                // The id is cleared before its result is used, so it is consumed even when no page
                // has that id, and a later call falls through to the base number.
                mPostLoadArticleId = null
                if (referencedArticle != null) return referencedArticle.pageNum
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
        return super.getPostLoadPageJumpNum()
    }

    /**
     * Makes sure the edition's template sections and then its pullouts are available. Each list is
     * loaded from the database through the content manager when the edition returns null for it.
     * The listener gets only the pullout result, or the first failure. When the SDK instance or
     * its managers are absent, the safe-call chain makes no call and the listener is never
     * notified.
     */
    override fun obtainSections(
            edition: TemplateEdition?,
            listener: IContentListListener<List<IContent>>?
    ) {
        try {
            // Only a null section list triggers the database load; an empty list goes straight to
            // the pullout step.
            if (edition?.getTemplateSections() == null) SdkManagerInstance.getInstance()
                    ?.readerManager?.contentManager?.getTemplateSectionsFromDb(
                    edition?.getEditionGuid(),
                    mContentOptions,
                    object : IContentListListener<List<IContent>> {
                        // The delivered section content is not looked at; its arrival only starts
                        // the pullout step.
                        override fun deliverContent(content: List<IContent>?) {
                            obtainPullouts(edition, listener)
                        }

                        override fun failed(ex: ContentException) {
                            listener?.failed(ex)
                        }
                    }
            )
            else obtainPullouts(edition, listener)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Pullouts already on the edition, even an empty list, are delivered synchronously. Otherwise
     * they are loaded from the database, and the result or failure is forwarded unchanged.
     */
    protected fun obtainPullouts(
            edition: TemplateEdition?,
            listener: IContentListListener<List<IContent>>?
    ) {
        val pullouts = edition?.getTemplatePullouts()
        if (pullouts == null) SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getTemplatePulloutsFromDb(
                edition?.getEditionGuid(),
                mContentOptions,
                object : IContentListListener<List<IContent>> {
                    override fun deliverContent(content: List<IContent>?) {
                        listener?.deliverContent(content)
                    }

                    override fun failed(ex: ContentException) {
                        listener?.failed(ex)
                    }
                }
        )
        else if (listener != null) listener.deliverContent(pullouts)
    }

    /**
     * Besides the base conditions, the edition must carry a template section list; an empty list
     * still counts as ready.
     */
    override fun isContentReady(collection: TemplateEdition?): Boolean {
        return super.isContentReady(collection) && collection?.getTemplateSections() != null
    }

    /**
     * With a non-empty section list, alreadyTrackedOpening is reset, trackEditionOpened runs, and
     * the contents are handed on at once. Otherwise sections and pullouts are fetched first:
     * onContentsObtained runs on delivery and a failure goes to onContentException. This method
     * calls trackEditionOpened only on the first path.
     */
    override fun onCollectionObtained(collection: TemplateEdition?) {
        super.onCollectionObtained(collection)
        try {
            if (collection != null && collection.getTemplateSections() != null && !collection.getTemplateSections()
                            .isEmpty()
            ) {
                alreadyTrackedOpening = false
                trackEditionOpened()
                onContentsObtained(collection)
            } else {
                obtainSections(
                        collection,
                        object : IContentListListener<List<IContent>> {
                            override fun deliverContent(content: List<IContent>?) {
                                try {
                                    onContentsObtained(collection)
                                } catch (t: Throwable) {
                                    ReaderManager.reportError(
                                            ContentException(
                                                    Reason.EXCEPTION,
                                                    TAG,
                                                    t
                                            )
                                    )
                                }
                            }

                            override fun failed(ex: ContentException) {
                                onContentException(ex)
                            }
                        })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Some actions are consumed by an early return. All others fall through to the base reader,
     * including ones handled only in part, such as media objects, logout and unmatched custom
     * views. ARTICLE_SELECTED returns handleArticleSelected's result directly, so an unmatched
     * guid returns false and the base reader never sees it. A caught exception is reported, and
     * the action then also falls through to the base handler.
     */
    override fun handleAction(action: Action): Boolean {
        try {
            when (action.name) {
                // Media objects get no special handling; the branch ends and the base reader
                // handles the action.
                ActionName.OPEN_MEDIA_OBJ -> {
                    if (action.params != null && !action.params.isEmpty()) {
                        val mediaObject: Any? = action.params.get(ActionParam.MEDIA_OBJECT)
                        if (mediaObject is MediaObject) {
                            //media objects are left to the base reader
                        }
                    }
                }

                // A non-empty string popup id is treated as an article guid. Any other popup
                // action is swallowed by returning true.
                ActionName.OPEN_POPUP -> {
                    if (action.params != null && !action.params.isEmpty()) {
                        val popupIdParam: Any? = action.params.get(ActionParam.POPUP_ID)
                        if (popupIdParam is String) {
                            val popupId: String = popupIdParam.toString()
                            if (popupId.length > 0) {
                                return handleArticleSelected(popupId, action)
                            }
                        }
                    }
                    return true
                }

                ActionName.OPEN_CUSTOM_VIEW -> {
                    if (action.params != null && action.params.containsKey(ActionParam.CUSTOM_VIEW)) {
                        val target: Any? = action.params.get(ActionParam.CUSTOM_VIEW)
                        if (!TextUtils.isEmpty(target?.toString())) {
                            // Targets are compared by equality with plain strings or config names.
                            // Home returns to the reader's start page.
                            if (target == "Home") {
                                goToStartPage()
                                return true
                            }
                            // The incoming VALUE is copied under FIT_TO_WIDTH and re-sent as a
                            // dedicated action from this reader. The page mode toggle below keeps
                            // the value under VALUE instead.
                            if (target == ActionName.TOGGLE_FIT_TO_WIDTH.configName) {
                                val toggleFitToWidthAction = Action(
                                        ActionName.TOGGLE_FIT_TO_WIDTH,
                                        TAG
                                )
                                toggleFitToWidthAction.addParam(
                                        ActionParam.FIT_TO_WIDTH,
                                        action.params.get(ActionParam.VALUE)
                                )
                                SdkManagerInstance.getInstance()
                                        ?.readerManager
                                        ?.actionManager
                                        ?.notify(toggleFitToWidthAction)
                                return true
                            }
                            if (target == ActionName.TOGGLE_PAGE_MODE.configName) {
                                val togglePageModeAction = Action(
                                        ActionName.TOGGLE_PAGE_MODE,
                                        TAG
                                )
                                togglePageModeAction.addParam(
                                        ActionParam.VALUE,
                                        action.params.get(ActionParam.VALUE)
                                )
                                SdkManagerInstance.getInstance()
                                        ?.readerManager
                                        ?.actionManager
                                        ?.notify(togglePageModeAction)
                                return true
                            }
                            if (target == "BackToSection") {
                                // This path needs the resource flag on and a remembered origin
                                // page. The reader then goes, by page number, to the last page in
                                // the list whose id matches the origin ignoring case, and forgets
                                // the origin even when nothing matched. Otherwise it jumps to the
                                // section page that shares an article with the current page.
                                if (resources.getBoolean(R.bool.showBackButtonFromSectionsOnly) && mPreviousPage != null) {
                                    val pages: List<BaseReaderPage>? =
                                            mPageCollection?.getPages()
                                    if (pages != null) {
                                        var previous: BaseReaderPage? = null
                                        // Each match overwrites previous, so the last matching
                                        // page wins. The loop runs up to getPageCount() while
                                        // indexing the collection's page list.
                                        for (p in 0 until getPageCount()) {
                                            val page = pages[p]
                                            if (page.pageId != null) {
                                                if (page.pageId.equals(
                                                                mPreviousPage?.pageId,
                                                                ignoreCase = true
                                                        )
                                                ) {
                                                    previous = page
                                                }
                                            }
                                        }
                                        if (previous != null) {
                                            goToPage(previous.pageNum)
                                        }
                                    }
                                    mPreviousPage = null
                                } else {
                                    goToParentSection()
                                }
                                return true
                            } else if (target == "editionUpdate") {
                                // Edition updates go to the delegate. The action counts as handled
                                // even when no delegate is set.
                                if (mDelegate != null) {
                                    mDelegate!!.handleEditionUpdatedAction(action)
                                }
                                return true
                            } else if (target == "BackToSectionPdf") {
                                // BackToSectionPdf always returns to the first page group.
                                goToIndex(0)
                                return true
                            }
                        }
                    }
                }

                ActionName.LOGIN_LOGOUT -> {
                    // With the resource flag on, logout returns to the first group, and the action
                    // still reaches the base reader afterwards.
                    if (resources.getBoolean(R.bool.returnToPageOneOnLogout)) {
                        goToIndex(0)
                    }
                }

                Action.ActionName.ARTICLE_SELECTED -> {
                    if (action.params != null && action.params.containsKey(ActionParam.PAGE_GUID)) {
                        // The cast expects a String guid. Any other type throws, the error is
                        // reported, and the action falls through to the base reader.
                        val articleGuid: String =
                                action.getParam(ActionParam.PAGE_GUID) as String
                        if (!TextUtils.isEmpty(articleGuid)) {
                            return handleArticleSelected(articleGuid, action)
                        }
                    }
                }

                ActionName.OPEN_URI -> {
                    if (action.params != null) {
                        // A CUSTOM_VIEW string supplied by the caller is kept. Otherwise one is
                        // chosen from the URI: a URI ending in .pdf opens in pdfFragment or
                        // browser depending on the flag. Anything else, including a missing URI,
                        // opens in webview. Example: a URI ending in .pdf with the flag off gives
                        // browser; one ending in .html gives webview.
                        val uri = action.params.get(ActionParam.URI) as? String
                        val custom = action.params.get(ActionParam.CUSTOM_VIEW)
                        if (custom !is String) {
                            action.params.put(
                                    ActionParam.CUSTOM_VIEW,
                                    if (uri != null && uri.endsWith(".pdf"))
                                        if (resources.getBoolean(R.bool.flag_reader_openPdfLinksInFragment)
                                        )
                                            "pdfFragment"
                                        else
                                            "browser"
                                    else
                                        "webview"
                            )
                        }
                        // The CUSTOM_VIEW entry was written into the incoming action's own params
                        // before those params are passed to the new OPEN_CUSTOM_VIEW action. That
                        // action also gets the default params.
                        val customViewAction = Action(
                                ActionName.OPEN_CUSTOM_VIEW,
                                TAG,
                                action.params
                        )
                        addDefaultParams(customViewAction)
                        ReaderManagerInstance.getInstance()
                                .actionManager
                                .notify(customViewAction)
                        return true
                    }
                }

                // Section selection is swallowed, so the base reader never handles it.
                Action.ActionName.SECTION_SELECTED -> return true
                else -> {}
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
        return super.handleAction(action)
    }

    /**
     * Jumps to the group holding the page returned by findParentPageForArticle. Nothing happens
     * when there is no current page or no match.
     */
    protected open fun goToParentSection() {
        try {
            if (mCurrentPage != null) {
                val referencedSectionPage: TemplatePage? = findParentPageForArticle()
                if (referencedSectionPage != null) {
                    if (mPageGroups != null) {
                        goToIndex(mPageGroups.getIndexForPage(referencedSectionPage))
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            javaClass.simpleName,
                            t
                    )
            )
        }
    }

    /**
     * Scans groups and their pages in order and returns the first page sharing any article guid
     * with the current page, compared with ==. Every page, and the current page, is cast to
     * TemplatePage, so a page of another type throws; the error is reported and null is returned.
     * A page without stubs never matches, and neither does anything when the current page has no
     * stubs.
     */
    protected open fun findParentPageForArticle(): TemplatePage? {
        try {
            if (mPageGroups != null) {
                for (pageGroup: PageGroup in mPageGroups) {
                    for (page: BaseReaderPage in pageGroup.pages) {
                        val templatePage: TemplatePage = page as TemplatePage
                        val articles: List<TemplateArticleStub>? = templatePage.articles
                        if (articles != null) {
                            for (articleStub: TemplateArticleStub in articles) {
                                val currentArticles: List<TemplateArticleStub>? = (mCurrentPage as TemplatePage).articles
                                if (currentArticles != null) {
                                    for (articleStubArticles: TemplateArticleStub in currentArticles) {
                                        if (articleStubArticles.articleGuid == articleStub.articleGuid) {
                                            return templatePage
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            javaClass.simpleName,
                            t
                    )
            )
        }
        return null
    }

    /**
     * On top of the base params, any action passed through here gets the edition's application
     * guid, when that guid is non-empty.
     */
    override fun addDefaultParams(action: Action?) {
        super.addDefaultParams(action)
        if (action != null) {
            try {
                if (mPageCollection != null) {
                    val applicationGuid: String? = mPageCollection!!.getApplicationGuid()
                    if (applicationGuid != null && applicationGuid.length > 0) {
                        action.addParam(ActionParam.APPLICATION_GUID, applicationGuid)
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(
                        ContentException(
                                Reason.EXCEPTION,
                                javaClass.simpleName,
                                t
                        )
                )
            }
        }
    }

    /**
     * Three passes, first hit wins. First, page groups: only "article"-level TemplatePages, left
     * before right, matched by a stub guid or, for pages with at least one stub, by page id; the
     * jump target is the group index. Second, the flat page list: templateArticle or page_pdf
     * pages, matched by stub guid. Third, any page by id. Both later passes jump to the index of
     * the page group holding the matched page.
     */
    protected open fun handleArticleSelected(articleGuid: String, action: Action): Boolean {
        try {
            if (!TextUtils.isEmpty(articleGuid)) {
                // index counts page groups in iteration order and is the goToIndex target of the
                // first pass. Groups that are skipped still advance it.
                var index = 0
                for (group: PageGroup in mPageGroups) {
                    // A group with a left page checks the left page, then the right. A group with
                    // only a right page checks that page alone. A group with neither is skipped.
                    if (group.hasLeft()) {
                        val leftPage: BaseReaderPage? = group.left
                        if (leftPage is TemplatePage) {
                            if ("article".equals(leftPage.level, ignoreCase = true)) {
                                val articles: List<TemplateArticleStub>? = leftPage.articles
                                if (articles != null && !articles.isEmpty()) {
                                    for (stub in articles) {
                                        if (articleGuid.equals(
                                                        stub.articleGuid,
                                                        ignoreCase = true
                                                ) || leftPage.pageId
                                                        .equals(articleGuid, ignoreCase = true)
                                        ) {
                                            // The origin is recorded while the reader still shows
                                            // it, because setPreviousPage reads the current page
                                            // and group. It is saved before goToIndex moves the
                                            // reader away.
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(index)
                                            return true
                                        }
                                    }
                                }
                            }
                        }

                        val rightPage: BaseReaderPage? = group.right
                        if (rightPage is TemplatePage) {
                            if ("article".equals(rightPage.level, ignoreCase = true)) {
                                val articles: List<TemplateArticleStub>? = rightPage.articles
                                if ((articles != null) && !articles.isEmpty()) {
                                    for (stub in articles) {
                                        if (articleGuid.equals(
                                                        stub.articleGuid,
                                                        ignoreCase = true
                                                ) || rightPage.pageId
                                                        .equals(articleGuid, ignoreCase = true)
                                        ) {
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(index)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    } else if (group.hasRight()) {
                        val rightPage: BaseReaderPage? = group.right
                        if (rightPage is TemplatePage) {
                            if ("article".equals(rightPage.level, ignoreCase = true)) {
                                val articles: List<TemplateArticleStub>? = rightPage.articles
                                if (articles != null && !articles.isEmpty()) {
                                    for (stub in articles) {
                                        if (articleGuid.equals(
                                                        stub.articleGuid,
                                                        ignoreCase = true
                                                ) || rightPage.pageId
                                                        .equals(articleGuid, ignoreCase = true)
                                        ) {
                                            setPreviousPage(action, articleGuid)
                                            saveArticleClickedFromSectionIndex()
                                            goToIndex(index)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    index++
                }

                // Unlike the first pass, this one ignores the page level and never matches by page
                // id. It stops at the first qualifying page whose stubs contain the guid, ignoring
                // case.
                if (mPageCollection != null) {
                    val pages: List<BaseReaderPage>? = mPageCollection?.getPages()
                    if (pages != null) {
                        val pageCount = pages.size
                        if (pageCount > 0) {
                            var pageMatch: BaseReaderPage? = null
                            for (pageIndex in 0 until pageCount) {
                                val page = pages[pageIndex]
                                if (page is TemplatePage) {
                                    if ("templateArticle".equals(
                                                    page.originalTemplateName,
                                                    ignoreCase = true
                                            ) || "page_pdf".equals(
                                                    page.originalTemplateName,
                                                    ignoreCase = true
                                            )
                                    ) {
                                        val articles: List<TemplateArticleStub>? = page.articles
                                        if (articles != null && !articles.isEmpty()) {
                                            if (articles.any { articleGuid.equals(it.articleGuid, true) }
                                            ) {
                                                pageMatch = page
                                                break
                                            }
                                        }
                                    }
                                }
                            }

                            // The last resort matches a page of any type by id, so a section front
                            // or non-template page can be the target.
                            if (pageMatch == null) {
                                for (pageIndex in 0 until pageCount) {
                                    val page = pages[pageIndex]
                                    if (page.pageId != null && page.pageId.equals(
                                                    articleGuid, ignoreCase = true
                                            )
                                    ) {
                                        pageMatch = page
                                        break
                                    }
                                }
                            }
                            if (pageMatch != null) {
                                setPreviousPage(action, articleGuid)
                                saveArticleClickedFromSectionIndex()
                                // The match comes from the flat page list, but the pager works in
                                // groups, so the page is mapped to its group index before the
                                // jump.
                                goToIndex(mPageGroups.getIndexForPage(pageMatch))
                                return true
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            TAG,
                            t
                    )
            )
        }
        // Returns false when the guid is empty, nothing matched, or an exception was reported.
        return false
    }

    /**
     * With an Int PAGE_NUM, the origin is taken from the current group: the left page when the
     * group is a double page and the number is 1, else the right page when present, else the left.
     * Example: PAGE_NUM 1 on a double group picks left; PAGE_NUM 2 on the same group picks right.
     * Without PAGE_NUM the current page is used. A non-Int PAGE_NUM, or a collection without
     * pages, changes nothing.
     */
    protected open fun setPreviousPage(action: Action, articleGuid: String) {
        try {
            if (mPageCollection?.getPages() != null) {
                if (action.params.containsKey(ActionParam.PAGE_NUM)) {
                    val currentPageIndex: Int? = action.params.get(ActionParam.PAGE_NUM) as? Int
                    if (currentPageIndex != null) {
                        if (mCurrentPageGroup.isDualPage && currentPageIndex == 1) {
                            mPreviousPage = mCurrentPageGroup.left
                        } else if (mCurrentPageGroup.hasRight()) {
                            mPreviousPage = mCurrentPageGroup.right
                        } else {
                            mPreviousPage = mCurrentPageGroup.left
                        }
                    }
                } else {
                    mPreviousPage = mCurrentPage
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Restores mPreviousPage from the page id saved for this edition guid, keeping the last page
     * in the list with that id ignoring case. A missing or empty entry, or no matching page,
     * leaves mPreviousPage as it was.
     */
    protected open fun loadArticleClickedFromSectionIndex() {
        try {
            val currentSharedPreferences =
                    ReaderManagerInstance.getInstance()?.applicationContext?.getSharedPreferences(
                            ARTICLE_JUMP_INDEXES,
                            Context.MODE_PRIVATE
                    )
            val previousArticleId =
                    currentSharedPreferences?.getString(mPageCollection?.getEditionGuid(), "")

            if (previousArticleId != null && previousArticleId.isNotEmpty()) {
                val pages: List<BaseReaderPage>? = mPageCollection?.getPages()
                var previous: BaseReaderPage? = null
                if (pages != null) {
                    for (pageIndex in 0 until getPageCount()) {
                        val page = pages[pageIndex]
                        if (page.pageId != null && page.pageId.equals(
                                    previousArticleId,
                                    ignoreCase = true
                            )
                        ) {
                            previous = page
                        }
                    }
                    if (previous != null) {
                        mPreviousPage = previous
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Writes the origin page's id under the edition guid into the editions_jumpIndexes preferences
     * with commit, which writes synchronously. A null id removes the entry. Nothing is written
     * when the reader manager or its context is missing.
     */
    protected open fun saveArticleClickedFromSectionIndex() {
        try {
            val prefsReplace =
                    ReaderManagerInstance.getInstance()?.applicationContext?.getSharedPreferences(
                                    ARTICLE_JUMP_INDEXES,
                                    Context.MODE_PRIVATE
                            )
                            ?.edit()
            prefsReplace?.putString(
                    mPageCollection?.getEditionGuid(),
                    mPreviousPage?.pageId
            )
                    ?.commit()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Replaces a page in the page groups with an updated copy. If the replaced page is the current
     * one, onPageChanged reruns without sending an action.
     */
    override fun updatePageContent(observedPage: ReaderPage?) {
        try {
            // Nothing is done without a page, or with null or empty page groups.
            if (observedPage == null || mPageGroups == null || (mPageGroups != null && mPageGroups.size <= 0)) return
            if (mPageGroups != null) {
                val currentObservedPage = mPageGroups.getPageById(observedPage.getId())
                if (currentObservedPage != null && observedPage is TemplatePage) {
                    // When the incoming template page has no full articles but the version already
                    // in the groups does, they are carried over before the swap, so the update
                    // does not drop loaded articles.
                    val currentTemplate = currentObservedPage as TemplatePage
                    val newTemplatePage = observedPage
                    if (currentTemplate.getFullArticles() != null && newTemplatePage.getFullArticles() == null) newTemplatePage.setFullArticles(
                            currentTemplate.getFullArticles()
                    )
                }
            }
            val pageIndex: Int = mPageGroups.setPage(observedPage)
            if (pageIndex > -1) {
                if (mCurrentPageIndex == pageIndex) {
                    onPageChanged(pageIndex, false)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Shows the page browser in the container with the given id. Replica PDF editions that have
     * both articles and section pages get a container fragment; all other cases get a plain page
     * browser. The visibility action is sent at once, while toggleCustomView only posts the
     * fragment transaction, so listeners hear of visibility before that transaction runs. Only
     * Exception is caught here.
     */
    override fun showPageBrowser(targetId: Int) {
        try {
            val pageGroups = mPageCollection?.getPageGroups()
            if (pageGroups != null) {
                val args = Bundle()
                args.putBoolean("arg_manual_load", true)
                // The group at currentPageIndex must hold a page. A null page throws here, the
                // error is reported, and no browser is shown.
                val currentPage = pageGroups.get(currentPageIndex).getPage()!!
                val fragment: Fragment
                fragment = if (shouldUseContainerFragment(currentPage)) {
                    createPageBrowserContainerFragment(currentPage, args)
                } else {
                    createPageBrowserFragment(pageGroups, currentPage, args)
                }

                toggleCustomView(fragment, targetId)

                //notify that the page browser is visible
                val action = Action(
                        ActionName.PAGEBROWSER_VISBILITY_CHANGED,
                        javaClass.simpleName
                )
                action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE)
                addPageParams(action, mCurrentPage)
                addDefaultParams(action)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            javaClass.simpleName,
                            e
                    )
            )
        }
    }

    /**
     * True only for a REPLICA_PDF edition whose current page is a TemplatePage and which has
     * non-empty article and section page groups.
     */
    private fun shouldUseContainerFragment(currentPage: BaseReaderPage?): Boolean {
        val edition = mPageCollection
        if (edition?.editionType == EditionType.REPLICA_PDF && currentPage is TemplatePage) {
            val articles = mPageCollection?.articles
            if (articles != null && !articles.isEmpty()) {
                val sectionFronts = mPageCollection?.sectionPages
                if (sectionFronts != null && !sectionFronts.isEmpty()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Opens on the article list when the current page's level is article, otherwise on section
     * pages. It starts at the page's position in that list, counted from one. Example: a page at
     * index 3 of the article groups gives start page 4; null groups give start page 1.
     */
    private fun createPageBrowserContainerFragment(
            currentPage: BaseReaderPage,
            args: Bundle
    ): TemplatePageBrowserContainerFragment {
        val page = currentPage as TemplatePage
        val startWithArticles = page.level.equals("article", ignoreCase = true)
        val index: Int
        val groups: PageGroups?
        if (startWithArticles) {
            groups = mPageCollection?.articles
        } else {
            groups = mPageCollection?.sectionPages
        }
        index = groups?.getIndexForPage(currentPage) ?: 0

        val f = createPageBrowserContainerFragmentInstance()
        f.arguments = args

        f.setPageCollection(mPageCollection)
        f.setStartPage(index + 1)

        //set style
        val connector = SdkManagerInstance.getInstance()
        val style: StyleSettings? = connector?.configModel?.styling?.reader?.pageBrowser
        f.setStyle(style)
        f.setInitialType(if (startWithArticles) TemplatePageBrowserContainerFragment.TYPE_ARTICLES else TemplatePageBrowserContainerFragment.TYPE_PAGES)

        //set settings
        f.setShowHeader(true)
        f.setShowClose(resources.getBoolean(R.bool.browser_pages_showClose))
        f.setShowTitle(false)

        //set pagebrowser factory
        f.setPageBrowserFactory { createPageBrowserFragmentInstance() }

        return f
    }

    /**
     * Hook for subclasses to supply their own container type; the caller applies all
     * configuration.
     */
    protected open fun createPageBrowserContainerFragmentInstance(): TemplatePageBrowserContainerFragment {
        return TemplatePageBrowserContainerFragment()
    }

    /**
     * Without all three arguments, a bare unconfigured instance is returned. Otherwise the browser
     * gets the edition guid, the page number of the current page, the style, fixed display flags,
     * the flat page list and, when the edition has template sections, a section list.
     */
    protected open fun createPageBrowserFragment(
            pageGroups: PageGroups? = null,
            currentPage: BaseReaderPage? = null,
            args: Bundle? = null
    ): TemplatePageBrowserFragment {
        val pageBrowserFragment: TemplatePageBrowserFragment
        if (pageGroups != null && currentPage != null && args != null) {
            pageBrowserFragment = createPageBrowserFragmentInstance()
            // arg_pagenum counts from one: the current page's group index plus one. Example: group
            // 0 gives 1.
            args.putInt(
                    "arg_pagenum",
                    pageGroups.getIndexForPage(currentPage) + 1
            )

            val edition = mPageCollection
            val pageBrowserSections = edition?.pageBrowserSections
            args.putString("arg_edition_id", edition?.editionGuid)
            pageBrowserFragment.arguments = args

            pageBrowserFragment.setPageCollection(mPageCollection)

            //set style
            val connector = SdkManagerInstance.getInstance()
            val style: StyleSettings? = connector?.configModel?.styling?.reader?.pageBrowser
            pageBrowserFragment.setStyle(style)

            //apply settings
            pageBrowserFragment.setShowClose(resources.getBoolean(R.bool.browser_pages_showClose))
            pageBrowserFragment.setShowTopTitle(false)
            pageBrowserFragment.setShowTopStrip(false)
            pageBrowserFragment.showDividers = false
            pageBrowserFragment.setEnableSkipBtns(false)
            pageBrowserFragment.setApplyTopMargin(false)
            pageBrowserFragment.setApplyItemDecoration(true)
            pageBrowserFragment.setApplyHeadlineResize(false)
            pageBrowserFragment.setShowPageTitles(false)
            pageBrowserFragment.setShowPageNumbers(false)

            //build & add sections
            val pages = pageGroups.pageList

            // No section list is set at all when the edition has no template sections, even if a
            // page browser section map exists.
            if (mPageCollection?.templateSections != null) {
                //get sections
                val sections: ArrayList<ReaderSection> = java.util.ArrayList<ReaderSection>()
                // When present, the page browser section map is used, keyed by page number counted
                // from zero. Example: key 0 named News becomes startPage 1 with target 1, and both
                // name and id are the section name. Otherwise each templateSection page in the
                // flat list becomes a section starting at its position counted from one, named
                // after its section and identified by its page id.
                if (pageBrowserSections != null) {
                    for (i in 0 until pageBrowserSections.size()) {
                        val pNum = pageBrowserSections.keyAt(i)
                        val sectionName = pageBrowserSections.get(pNum)
                        val section = ReaderSection()
                        section.name = sectionName
                        section.id = sectionName
                        section.startPage = pNum + 1
                        section.target = (section.startPage).toString()
                        sections.add(section)
                    }
                } else {
                    for (baseReaderPage in pages) {
                        if (baseReaderPage is TemplatePage) {
                            if ("templateSection".equals(
                                            baseReaderPage.originalTemplateName,
                                            ignoreCase = true
                                    )
                            ) {
                                val section = ReaderSection()
                                section.name = baseReaderPage.section
                                section.id = baseReaderPage.id
                                section.startPage = pages.indexOf(baseReaderPage) + 1
                                section.target = (pages.indexOf(baseReaderPage) + 1).toString()
                                sections.add(section)
                            }
                        }
                    }
                }

                //shrink back to size
                sections.trimToSize()

                //set to fragment
                pageBrowserFragment.setSections(sections)
            }

            //set pages
            pageBrowserFragment.setPages(pages)
        } else {
            pageBrowserFragment = createPageBrowserFragmentInstance()
        }
        return pageBrowserFragment
    }

    /**
     * Used both for the plain browser and as the container's page browser factory.
     */
    protected open fun createPageBrowserFragmentInstance(): TemplatePageBrowserFragment {
        return TemplatePageBrowserFragment()
    }

    /**
     * Posts the swap to the root view's queue, so it runs on the UI thread after the current pass.
     * Any fragment already in the target container is removed and the top back stack entry is
     * popped at once. The new fragment then replaces it with fade animations and goes on the back
     * stack, so Back dismisses it. Finally a BLOCK_READER_TOUCH action carrying the edition id and
     * page params is sent.
     */
    protected open fun toggleCustomView(customView: Fragment, targetId: Int) {
        try {
            mRootView.post(Runnable {
                try {
                    val fragmentManager = targetFragmentManager
                    val existingCustomView = fragmentManager.findFragmentById(targetId)

                    // Perform the fragment transactions
                    var transaction = fragmentManager.beginTransaction()
                    if (existingCustomView != null) {
                        transaction.remove(existingCustomView).commit()
                        fragmentManager.popBackStackImmediate()
                    }
                    transaction = fragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                                    android.R.anim.fade_in, android.R.anim.fade_out,
                                    android.R.anim.fade_in, android.R.anim.fade_out
                            )
                            .replace(targetId, customView)
                            .addToBackStack(null)
                            .commit()

                    val blockReaderTouchAction = Action(
                            ActionName.BLOCK_READER_TOUCH,
                            javaClass.simpleName
                    )
                    blockReaderTouchAction.addParam(ActionParam.FLAG, true)
                    blockReaderTouchAction.addParam(ActionParam.EDITION_GUID, mPageCollection?.id)
                    addPageParams(blockReaderTouchAction, mCurrentPage)
                    addDefaultParams(blockReaderTouchAction)
                    SdkManagerInstance.getInstance()
                            ?.readerManager
                            ?.actionManager
                            ?.notify(blockReaderTouchAction)
                } catch (t: Throwable) {
                    ReaderManager.reportError(
                            ContentException(
                                    Reason.EXCEPTION,
                                    javaClass.simpleName,
                                    t
                            )
                    )
                }
            })
        } catch (t: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            javaClass.simpleName,
                            t
                    )
            )
        }
    }

    /**
     * Open, so a subclass can host custom views in another manager; showing and removing the page
     * browser both go through it.
     */
    protected open val targetFragmentManager: FragmentManager
        /**
         * Fragment manager that hosts custom views such as the page browser.
         *
         * @return the parent FragmentManager
         */
        get() {
            return parentFragmentManager
        }

    /**
     * Removes whatever fragment sits in pageBrowser_container and pops the top back stack entry.
     * Returns true only when a fragment was there; onConfigurationChanged uses that to decide
     * whether to reopen the browser.
     */
    protected open fun removeExistingPageBrowser(): Boolean {
        try {
            val fragmentManager = targetFragmentManager
            val existingCustomView: Fragment? =
                    fragmentManager.findFragmentById(R.id.pageBrowser_container)
            if (existingCustomView != null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(existingCustomView).commit()
                fragmentManager.popBackStackImmediate()
                return true
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(
                    ContentException(
                            Reason.EXCEPTION,
                            javaClass.simpleName,
                            t
                    )
            )
        }
        return false
    }

    /**
     * Refreshes the web view of the visible template page and records the current night-mode bits,
     * which onConfigurationChanged compares against.
     */
    override fun onResume() {
        super.onResume()
        try {
            if ((mPagesAdapter != null)) {
                val existingFragment: Fragment? =
                        mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                if (existingFragment is TemplatePageFragment) {
                    existingFragment.updateWebView()
                }
            }
            mCurrentUiMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            //regenerate pagebrowser only if NightMode switched
            val newUiMode: Int = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            // Example: a switch from UI_MODE_NIGHT_NO to UI_MODE_NIGHT_YES changes the masked
            // value, so an open browser is removed and rebuilt in the same container. Other
            // configuration changes, or a closed browser, leave things as they are.
            if (mCurrentUiMode != newUiMode) {
                mCurrentUiMode = newUiMode
                if (removeExistingPageBrowser()) {
                    showPageBrowser(R.id.pageBrowser_container)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * With the double-page prompt disabled, the bookmark is toggled directly on each page of the
     * current group. Otherwise a prompt shows a message chosen by action: download has its own
     * message, and any action other than add, remove or download gets the page-deleted one.
     * isBookmarking is true only for adding or removing a bookmark. On failure, the base
     * implementation handles the action after the error is reported.
     */
    override fun bookmarkSavePageAction(action: Action) {
        try {
            if (resources.getBoolean(R.bool.flags_disable_doublePagePrompt)) {
                var isBookmarking = false
                when (action.name) {
                    ActionName.ADD_BOOKMARK, ActionName.REMOVE_BOOKMARK -> isBookmarking = true
                    else -> {}
                }

                if (mCurrentPageGroup != null) {
                    // Each non-null side of the group is toggled on its own, so a two-page group
                    // has both pages toggled.
                    if (mCurrentPageGroup.left != null) ReaderManagerInstance.getInstance().bookmarkManager.toggleBookmark(
                            mCurrentPageGroup.left,
                            pageCollection,
                            isBookmarking,
                            null
                    )

                    if (mCurrentPageGroup.right != null) ReaderManagerInstance.getInstance().bookmarkManager.toggleBookmark(
                            mCurrentPageGroup.right,
                            pageCollection,
                            isBookmarking,
                            null
                    )
                }
            } else {
                var message: String? = null
                var isBookmarking = false
                var languageRecord = PSLanguageTranslations.getInstance()

                when (action.name) {
                    ActionName.ADD_BOOKMARK -> {
                        message = getString(R.string.reader_dialog_selectPage_message_bookmark)
                        // A translated text replaces the default string only when
                        // PSUtils.isValidString accepts it.
                        if (languageRecord != null && PSUtils.isValidString(languageRecord.dpsDescriptionBookmark)) {
                            message = languageRecord.dpsDescriptionBookmark
                        }
                        isBookmarking = true
                    }

                    ActionName.REMOVE_BOOKMARK -> {
                        message =
                                getString(R.string.reader_dialog_selectPage_message_bookmark_remove)
                        if (languageRecord != null && PSUtils.isValidString(languageRecord.dpsDescriptionRemoveBookmark)) {
                            message = languageRecord.dpsDescriptionRemoveBookmark
                        }
                        isBookmarking = true
                    }

                    ActionName.DOWNLOAD_PAGE ->
                        message =
                                getString(R.string.reader_dialog_selectPage_message_page_downloaded)

                    else -> message =
                            getString(R.string.reader_dialog_selectPage_message_page_deleted)
                }

                promptForDoublePage(mPageCollection, isBookmarking, message, action)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, t))
            super.bookmarkSavePageAction(action)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_reader_templates
    }

    override fun savePSConfig(): Boolean {
        return false
    }

    /**
     * Page fragments live in the child fragment manager, and the adapter receives whichever
     * delegate is set at the moment it is created.
     */
    override fun createPagesAdapter(): PagesAdapter? {
        return SdkTemplatesPagesAdapter(childFragmentManager, mDelegate)
    }

    override fun openPopupsList(article: BaseReaderPage) {
        //not needed
    }

    /**
     * createPagesAdapter passes along whatever delegate is set when it runs; onDestroy clears it.
     */
    fun setDelegate(delegate: IContentDelegate?) {
        mDelegate = delegate
    }

    override fun loadSettings() {
        super.loadSettings()
    }

    /**
     * Shares a template page only when the visible fragment is a template or PDF page and the page
     * type is allowed, either by flag or by being templateArticle, page_pdf or replica_pdf_page. A
     * page with full articles shares its first article and returns without calling the base. Every
     * other path, including pages that fail these checks, ends in super.doSharePage. Only
     * Exception is caught.
     */
    override fun doSharePage(page: BaseReaderPage?) {
        try {
            if (usable()) {
                if (page is TemplatePage) {
                    val currentFrag: Fragment? = mPagesAdapter.getExistingFragment(mViewPager.currentItem)
                    if (((currentFrag is TemplatePageFragment)|| (currentFrag is TemplatePdfPage))
                            && (resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes) || page.originalTemplateName == "templateArticle"|| page.originalTemplateName == "page_pdf" || page.originalTemplateName == "replica_pdf_page")
                    ) {
                        val link: String?
                        val headline: String?

                        val articles: List<TemplateArticle>? = page.fullArticles
                        // Only the first full article is shared; its headline has each <br />
                        // removed before use.
                        val article: TemplateArticle? = articles?.get(0)
                        if (article != null) {
                            //determine if low/hi res images
                            val connector = SdkManagerInstance.getInstance()
                            val useLowResImages: Boolean =
                                    connector?.shouldUseLowResImages(mPageCollection?.editionGuid)
                                            ?: false

                            //get sharing manager
                            val sharingManager = ReaderManagerInstance.getInstance().sharingManager
                            val originatingActivity: Context? = activity

                            //set headline
                            headline = article.headline?.replace("<br />", "")

                            //check login and connectivity
                            if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn()
                                    && NetworkUtils.isConnected(context)
                            ) {
                                // A logged-in, connected reader shares the article's unique id as
                                // the link. Otherwise the article's share link is used, and
                                // failing that the default link template with {{{articleId}}}
                                // replaced by the unique id.
                                link = article.uniqueId
                            } else if (!TextUtils.isEmpty(article.shareLink)) {
                                link = article.shareLink
                            } else {
                                link = getString(R.string.defaults_sharing_articleLink).replace(
                                        "{{{articleId}}}", article.uniqueId
                                )
                            }

                            //share via SharingManager
                            val subHeadline: String? = ""
                            val cacheName: String? = article.headline
                            val editionGuid: String? = article.editionGuid

                            val config = SdkManagerInstance.getInstance()
                            // The low-res flag, both variants of the first image and the delegate
                            // edition's guid go to checkAsset. getShareableImage then turns the
                            // result into a Uri unless page thumbnails are disabled.
                            val sec = config?.checkAsset(
                                    useLowResImages,
                                    article.images?.get(0)?.image,
                                    article.images?.get(0)?.imageSmall,
                                    (mDelegate?.getEdition() as TemplateEdition?)?.editionGuid
                            )

                            sharingManager.share(
                                    originatingActivity,
                                    headline,
                                    subHeadline,
                                    link,
                                    getShareableImage(cacheName, editionGuid, sec),
                                    mRootView
                            )
                            return
                        } else {
                            //build title
                            val title: StringBuilder = StringBuilder()
                            // The page share title is the publication name for a ReaderEdition,
                            // else the collection name, followed by the display name and the page
                            // number. Example: publication Daily, display name Monday, page 5
                            // gives Daily, Monday - Page 5.
                            if (mPageCollection is ReaderEdition) {
                                title.append(mPageCollection?.publicationName)
                            } else {
                                title.append(mPageCollection?.getName())
                            }
                            title.append(", ")
                            title.append(mPageCollection?.displayName)
                            title.append(" - Page ").append(page.pageNum)

                            //check if SimpleContent to pull description
                            val simpleContent: SimpleContent? = page.pageContent
                            val shareDescription: String? = getShareDescription(simpleContent)
                            val shareLink: String? = getShareLink(simpleContent)
                            // An empty share link from the page content falls back to the endpoint
                            // manager's link for the page's edition guid and page number.
                            val link: String? = if (TextUtils.isEmpty(shareLink)) {
                                ReaderManagerInstance.getInstance()
                                        .endpointManager
                                        .getShareLink(page.editionGuid, page.pageNum)
                                        .toString()
                            } else {
                                shareLink
                            }

                            //set thumbnail Url
                            var imageUri: Uri? = null
                            if (!TextUtils.isEmpty(page.thumbnailUrl)) {
                                val original: String = page.thumbnailUrl
                                // The https origin. prefix in the thumbnail URL becomes plain
                                // https. Without a thumbnail, the page JPG endpoint for iosPid and
                                // lastModified is used when iosPid is set.
                                imageUri = Uri.parse(original.replace("https://origin.", "https://"))
                            }
                            if (imageUri == null && !TextUtils.isEmpty(page.iosPid)) imageUri =
                                    ReaderManagerInstance.getInstance()
                                            .getEndpointManager()
                                            .getPageJpgEndpoint(page.iosPid, page.lastModified)

                            //share via SharingManager
                            if (imageUri != null) {
                                // With an image, the reader's share helper is used, with the page
                                // id, or image when there is none, as the cache name. Without an
                                // image, the sharing manager shares only the title, description
                                // and link.
                                share(
                                        imageUri, title.toString(), shareDescription, link, (if (page.pageId != null) page.pageId else "image")
                                )
                            } else {
                                ReaderManagerInstance.getInstance()
                                        .sharingManager
                                        .share(
                                                activity,
                                                title.toString(),
                                                shareDescription,
                                                link,
                                                null,
                                                mRootView
                                        )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, TAG, e))
        }
        super.doSharePage(page)
    }

    /**
     * Returns null when the flag disables sharing thumbnails or the image path is null or empty;
     * otherwise returns the path parsed as a Uri unchanged.
     */
    protected open fun getShareableImage(
            cacheName: String?,
            editionGuid: String?,
            image: String?
    ): Uri? {
        if (!resources.getBoolean(R.bool.flags_disable_sharePageThumbnail) && image != null && !TextUtils.isEmpty(
                        image
                )
        ) {
            return Uri.parse(image)
        }
        return null
    }

    companion object {
        internal const val TAG: String = "TemplateReader"

        /**
         * Name of the shared preferences file that maps an edition guid to the id of the page an
         * article was opened from.
         */
        private const val ARTICLE_JUMP_INDEXES: String = "editions_jumpIndexes"
    }
}
