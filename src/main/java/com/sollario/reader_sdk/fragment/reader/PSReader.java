/*
 * Loads a page collection, groups its pages into single pages or spreads, shows them in a
 * PSReaderPager and reports page changes through the action manager. Control runs doPostOnCreate
 * (settings, observer registration), then setupViews (pager), then doPostOnCreateView, then
 * loadCollection, then onCollectionObtained, then onContentsObtained, then doPostLoadPageJump or
 * goToStartPage, then goToIndex, then onPageChanged. mPostLoadPageJumpNum holds a page to jump to
 * once content is shown. mShownCollection and mCurrentPageIndex decide whether a show or page
 * change is skipped. Actions from the action manager toggle page modes, bookmark and share pages,
 * and mode changes rebuild the groups through reloadGroups.
 */
package com.sollario.reader_sdk.fragment.reader;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.adapter.reader.PSPagesAdapter;
import com.sollario.reader_sdk.adapter.reader.PagesAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.listener.PageSelectedListener;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.pageprompt.PSPageSelectPrompt;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.reader.PSReaderPager;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reader: loads an edition (arg_edition_id, arg_content_options), groups its pages (single pages or
 * double page spreads), pages through them with a PSReaderPager and tells the action manager what happens.
 */
public class PSReader<T extends PageCollection> extends com.sollario.reader_sdk.fragment.BaseFragment implements IReader<T>, IActionListener {
    /**
     * Used as the source of the actions this reader sends.
     */
    public static final String TAG = PSReader.class.getSimpleName();

    protected T mPageCollection;
    protected String mEditionGuid;
    /**
     * Starts non-null so addExtraContentOptions and getEdition receive options even when no
     * arguments carry any.
     */
    protected ContentOptions mContentOptions = new ContentOptions();
    protected PageGroups mPageGroups;
    protected PSReaderPager mViewPager;
    protected PagesAdapter mPagesAdapter;
    protected BaseReaderPage mCurrentPage;
    protected PageGroup mCurrentPageGroup;
    /**
     * -1 means no page has been handled yet. Resetting it to -1 makes goToIndex call onPageChanged
     * even for the index already shown.
     */
    protected int mCurrentPageIndex = -1;
    public BaseReaderPage mPreviousPage;
    protected boolean alreadyTrackedOpening;
    /**
     * Page number to jump to once content is shown; -1 means none. It is set from options,
     * reloadGroups and resetContents, and cleared after use by doPostLoadPageJump.
     */
    protected int mPostLoadPageJumpNum = -1;
    protected String mPostLoadPageType;
    protected boolean mFitToWidth;
    protected boolean mDualPageSpread;
    /**
     * The collection last bound to the adapter; onContentsObtained skips the same instance, so
     * callers that want a rebuild null this first.
     */
    protected T mShownCollection;
    protected ReaderLoadListener mLoadListener;
    protected PSPageSelectPrompt mPageSelectPrompt;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_reader;
    }

    public void setLoadListener(ReaderLoadListener listener) { mLoadListener = listener; }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        // Keeps the current guid when the argument is absent.
        mEditionGuid = args.getString("arg_edition_id", mEditionGuid);
        Object options = args.getSerializable("arg_content_options");
        if (options instanceof ContentOptions) {
            mContentOptions = (ContentOptions) options;
            // A jump already pending wins over the options' page. For example, options pageNum 5
            // with no pending jump sets 5; with 3 pending it stays 3.
            if (mContentOptions.pageNum > -1 && mPostLoadPageJumpNum < 0) mPostLoadPageJumpNum = mContentOptions.pageNum;
        }
    }

    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        // Settings are read on every call, but observer registration and becoming the current
        // reader happen only when isInitialized is true.
        loadSettings();
        if (isInitialized) {
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
            ReaderManagerInstance.getInstance().setReader(this);
        }
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        View pager = root.findViewById(R.id.readerPager);
        if (pager instanceof PSReaderPager) {
            mViewPager = (PSReaderPager) pager;
        } else if (root instanceof ViewGroup) {
            mViewPager = new PSReaderPager(root.getContext());
            mViewPager.setId(View.generateViewId());
            ((ViewGroup) root).addView(mViewPager, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Whichever of this listener and goToIndex runs first updates mCurrentPageIndex.
                // The other then sees the same index, so a page change is handled and announced
                // once.
                if (position != mCurrentPageIndex) onPageChanged(position, true);
            }
        });
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // Content is loaded only when isInitialized is true.
        if (isInitialized) loadCollection();
    }

    /** Takes the edition handed over in PSDataHolder, or asks the content manager for it. */
    @SuppressWarnings("unchecked")
    protected void loadCollection() {
        addExtraContentOptions(mContentOptions);
        // Data already held in PSDataHolder under the edition guid is used directly when it is a
        // PageCollection with at least one page; otherwise the content manager is asked.
        Object held = mEditionGuid != null ? PSDataHolder.getInstance().getData(mEditionGuid) : null;
        if (held instanceof PageCollection && ((PageCollection) held).getPages() != null && !((PageCollection) held).getPages().isEmpty()) {
            onCollectionObtained((T) held);
            return;
        }
        ReaderManagerInstance.getInstance().getContentManager().getEdition(mEditionGuid, mContentOptions, new IContentManager.IContentListener<T>() {
            @Override
            public void deliverContent(T content) {
                // Content that arrives after the fragment stopped being usable is dropped.
                if (usable()) onCollectionObtained(content);
            }

            @Override
            public void failed(ContentException ex) {
                // Failures are reported even when the fragment is no longer usable.
                readerLoadFailure(ex);
            }
        });
    }

    /**
     * Hook for subclasses to adjust the options before loading; it does nothing here.
     */
    protected void addExtraContentOptions(ContentOptions original) {
    }

    /**
     * Ready means at least one page; PSPopupReader relaxes this when it has popups.
     */
    protected boolean isContentReady(T collection) {
        return collection != null && collection.getPages() != null && !collection.getPages().isEmpty();
    }

    protected void onCollectionObtained(T collection) {
        // The collection is kept even when not ready, so getters and action parameters can still
        // use it.
        mPageCollection = collection;
        if (collection != null && isContentReady(collection)) {
            // Tracking happens only once per reader, because of alreadyTrackedOpening.
            trackEditionOpened();
            onContentsObtained(collection);
        }
    }

    protected void obtainSections(T edition, IContentManager.IContentListListener<List<IContent>> listener) {
        // The default delivers an empty list at once.
        if (listener != null) listener.deliverContent(new ArrayList<>());
    }

    protected PageGroups getPopups() {
        return null;
    }

    /** The pages grouped for paging: the popups when this reader shows popups, else the edition's pages. */
    protected PageGroups buildPageGroups(T collection) {
        PageGroups popups = getPopups();
        // Popups take priority. Otherwise, in single page mode, the collection's own groups are
        // used if it has any; spreads are always built fresh from the pages.
        if (popups != null) return popups;
        if (!isDualPageSpread() && collection.getPageGroups() != null && collection.getPageGroups().size() > 0) return collection.getPageGroups();
        return new PageGroups(collection.getPages(), isDualPageSpread());
    }

    /** Shows the collection: builds the page groups and the adapter, then jumps to the requested page. */
    protected void onContentsObtained(T collection) {
        // Showing the same collection instance again does nothing, so a second delivery does not
        // rebuild the adapter.
        if (collection == null || collection == mShownCollection || !usable()) return;
        mShownCollection = collection;
        mPageCollection = collection;
        mPageGroups = buildPageGroups(collection);
        mPagesAdapter = createPagesAdapter();
        // The adapter is configured before it is attached to the pager.
        mPagesAdapter.setFitToWidth(mFitToWidth);
        mPagesAdapter.setEditionGuid(collection.getEditionGuid());
        mPagesAdapter.setContents(mPageGroups);
        mViewPager.setAdapter(mPagesAdapter);
        // doPostLoadPageJump returns -1 when no jump was pending; only then, and only on a first
        // load, does the reader go to the start page.
        if (doPostLoadPageJump() < 0 && mIsFirstLoad) goToStartPage();
        mIsFirstLoad = false;
        if (mLoadListener != null) mLoadListener.loaded();
    }

    protected PagesAdapter createPagesAdapter() {
        // The child fragment manager makes the page fragments children of this fragment.
        return new PSPagesAdapter(getChildFragmentManager());
    }

    public boolean hasContent() {
        // True only after onContentsObtained has built at least one group.
        return mPageGroups != null && mPageGroups.size() > 0;
    }

    public int getPostLoadPageJumpNum() { return mPostLoadPageJumpNum; }
    public void setPostLoadPageJumpNum(int postLoadPageJumpNum) { mPostLoadPageJumpNum = postLoadPageJumpNum; }

    /**
     * Records the page type together with the number; clearPostLoadPageJumpNum drops both.
     */
    public void setPostLoadPageJumpNum(int postLoadPageJumpNum, String pageType) {
        setPostLoadPageJumpNum(postLoadPageJumpNum);
        mPostLoadPageType = pageType;
    }

    public void clearPostLoadPageJumpNum() {
        mPostLoadPageJumpNum = -1;
        mPostLoadPageType = null;
    }

    /** Goes to the page asked for before the content arrived; returns its number, or -1 when none was pending. */
    protected int doPostLoadPageJump() {
        int desiredNum = getPostLoadPageJumpNum();
        if (!hasContent() || desiredNum < 0) return -1;
        // A page number that maps to no group (-1) falls back to the first page's index.
        int index = mPageGroups.getIndexForPnum(desiredNum);
        goToIndex(index > -1 ? index : mPageGroups.getFirstPageIndex());
        // Cleared so later shows of new groups do not repeat the jump.
        clearPostLoadPageJumpNum();
        // Returns the requested page number, not the group index.
        return desiredNum;
    }

    public void goToStartPage() {
        // Reversed groups start at their last page index.
        if (hasContent()) goToIndex(mPageGroups.isReversed() ? mPageGroups.getLastPageIndex() : mPageGroups.getFirstPageIndex());
    }

    public void goToPage(int pageNum) {
        if (hasContent()) {
            int index = mPageGroups.getIndexForPnum(pageNum);
            // Unknown page numbers are ignored here, unlike in doPostLoadPageJump, which falls
            // back to the first page.
            if (index > -1) goToIndex(index);
        }
    }

    public void goToIndex(int index) {
        // Indexes outside 0 to size-1 are ignored.
        if (!hasContent() || index < 0 || index >= mPageGroups.size()) return;
        // Moves without animation, and only when the pager is elsewhere.
        if (mViewPager != null && mViewPager.getCurrentItem() != index) mViewPager.setCurrentItem(index, false);
        if (index != mCurrentPageIndex) onPageChanged(index, true);
    }

    protected void onPageChanged(int pageIndex, boolean sendAction) {
        if (!hasContent()) return;
        mCurrentPageIndex = pageIndex;
        mCurrentPageGroup = mPageGroups.get(pageIndex);
        mCurrentPage = mCurrentPageGroup != null ? mCurrentPageGroup.getPage() : null;
        if (mCurrentPage != null && mPageCollection != null) {
            // The last page number is stored per edition under "lastPage_" plus the edition guid.
            ReaderPreferences.addInternalPref("lastPage_" + mPageCollection.getEditionGuid(), mCurrentPage.getPageNum());
        }
        // Both callers in this class pass true, so every page change here notifies PAGE_CHANGED.
        if (sendAction && ReaderManagerInstance.getInstance() != null) {
            Action action = new Action(Action.ActionName.PAGE_CHANGED, TAG);
            addDefaultParams(action);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    @Override
    public T getPageCollection() { return mPageCollection; }
    @Override
    public BaseReaderPage getCurrentPage() { return mCurrentPage; }
    public int getCurrentPageIndex() { return mCurrentPageIndex; }
    public PageGroup getCurrentPageGroup() { return mCurrentPageGroup; }
    public PageGroups getPageGroups() { return mPageGroups; }
    public PagesAdapter getPagesAdapter() { return mPagesAdapter; }

    public int getPageCount() {
        // Counts the collection's pages, not the groups; 0 before a collection arrives.
        return mPageCollection != null ? mPageCollection.getPageCount() : 0;
    }

    @Override
    public boolean isFitToWidth() { return mFitToWidth; }

    @Override
    public boolean isDualPageSpread() { return mDualPageSpread; }

    /** Reads the page mode settings: spreads in landscape unless turned off, fit to width as last chosen. */
    protected void loadSettings() {
        // Without user prefs, fit to width is off.
        mFitToWidth = ReaderPreferences.getUserPrefs() != null && ReaderPreferences.getUserPrefs().getBoolean("fitToWidth", false);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Spreads are allowed when prefs are missing or the key is unset.
        boolean dpsAllowed = ReaderPreferences.getUserPrefs() == null || ReaderPreferences.getUserPrefs().getBoolean("dualPageSpread", true);
        // Fit to width always rules out spreads. For example, landscape with spreads allowed but
        // fitToWidth true gives single pages, and portrait never gives spreads.
        mDualPageSpread = landscape && dpsAllowed && !mFitToWidth;
    }

    /**
     * Only fit to width is stored here; the spread preference is written directly in handleAction.
     */
    protected boolean savePSConfig() {
        ReaderPreferences.addUserPref("fitToWidth", mFitToWidth);
        return true;
    }

    @Override
    public void addDefaultParams(Action action) {
        if (action == null) return;
        if (mPageCollection != null) {
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
            action.addParam(Action.ActionParam.PUBLICATION_GUID, mPageCollection.getPublicationId());
            action.addParam(Action.ActionParam.PUBLICATION_NAME, mPageCollection.getPublicationName());
            action.addParam(Action.ActionParam.PAGE_COUNT, mPageCollection.getPageCount());
        }
        // Can be -1 before any page has been handled.
        action.addParam(Action.ActionParam.PAGE_INDEX, mCurrentPageIndex);
        addPageParams(action, mCurrentPage);
    }

    protected void addPageParams(Action action, BaseReaderPage page) {
        if (action == null || page == null) return;
        action.addParam(Action.ActionParam.PAGE, page);
        action.addParam(Action.ActionParam.PAGE_GUID, page.getPageId());
        action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        action.addParam(Action.ActionParam.SECTION_NAME, page.getSection());
    }

    protected void trackEditionOpened() {
        // Set once per instance and never reset, so reloads and resetContents do not track the
        // opening again.
        if (alreadyTrackedOpening || mPageCollection == null || ReaderManagerInstance.getInstance() == null) return;
        alreadyTrackedOpening = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("editionGuid", mPageCollection.getEditionGuid());
        params.put("publicationGuid", mPageCollection.getPublicationId());
        params.put("publicationName", mPageCollection.getPublicationName());
        ReaderManagerInstance.getInstance().getTrackingManager().trackEvent("EditionOpened", params);
    }

    @Override
    public boolean handleAction(Action action) {
        // Returns false when unusable, so the action is not claimed.
        if (action == null || action.getName() == null || !usable()) return false;
        switch (action.getName()) {
            case SHARE_PAGE:
                sharePageAction(action);
                return true;
            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
            case DOWNLOAD_PAGE:
                bookmarkSavePageAction(action);
                return true;
            case TOGGLE_FIT_TO_WIDTH:
                // The flag is flipped, stored, and then the groups are rebuilt, because fit to
                // width also decides spread mode.
                mFitToWidth = !mFitToWidth;
                savePSConfig();
                reloadGroups();
                return true;
            case TOGGLE_PAGE_MODE:
                // Stores the opposite of the current mode, which reloadGroups then reads back. In
                // portrait, mDualPageSpread is false, so this stores true, yet pages stay single
                // until landscape.
                ReaderPreferences.addUserPref("dualPageSpread", !mDualPageSpread);
                reloadGroups();
                return true;
            case BLOCK_READER_TOUCH:
                Object flag = action.getParam(Action.ActionParam.FLAG);
                // A true flag disables paging. The method returns false, so the action is not
                // claimed as handled.
                if (mViewPager != null && flag instanceof Boolean) mViewPager.setPagingEnabled(!(Boolean) flag);
                return false;
            default:
                return false;
        }
    }

    /** Regroups the pages after the page mode changed, staying on the same page. */
    protected void reloadGroups() {
        T collection = mPageCollection;
        if (collection == null) return;
        // The current page becomes the pending jump before the rebuild, so onContentsObtained
        // returns to the same page in the new grouping.
        if (mCurrentPage != null) setPostLoadPageJumpNum(mCurrentPage.getPageNum());
        // Settings are reloaded first because buildPageGroups reads isDualPageSpread.
        loadSettings();
        mShownCollection = null;
        // Clearing mShownCollection lets the same collection be shown again, and the -1 index
        // makes the jump announce the page even when the index is unchanged.
        mCurrentPageIndex = -1;
        onContentsObtained(collection);
    }

    public void sharePageAction(Action action) {
        doSharePage(mCurrentPage);
    }

    protected void doSharePage(BaseReaderPage page) {
        if (page == null || mPageCollection == null || ReaderManagerInstance.getInstance() == null) return;
        // The share link is built from the edition guid and the page number.
        String link = ReaderManagerInstance.getInstance().getEndpointManager().getShareLink(mPageCollection.getEditionGuid(), page.getPageNum());
        // Falls back to the page's display name when the publication has no name.
        String title = mPageCollection.getPublicationName() != null ? mPageCollection.getPublicationName() : page.getDisplayName();
        ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), title, page.getDisplayName(), link, mRootView);
    }

    protected void share(android.net.Uri imageUri, String title, String description, String link, String cacheName) {
        ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), title, description, link, imageUri, mRootView);
    }

    protected String getShareDescription(SimpleContent content) {
        return content != null ? content.getName() : null;
    }

    protected String getShareLink(SimpleContent content) {
        return content != null ? content.getUrl() : null;
    }

    /** Bookmarks (or applies the action to) the current page; a spread asks which page first. */
    protected void bookmarkSavePageAction(Action action) {
        // Nothing happens before a page group is current.
        if (mCurrentPageGroup == null || ReaderManagerInstance.getInstance() == null) return;
        // DOWNLOAD_PAGE passes false; both bookmark actions pass true.
        boolean isBookmarking = action.getName() == Action.ActionName.ADD_BOOKMARK || action.getName() == Action.ActionName.REMOVE_BOOKMARK;
        promptForDoublePage(mPageCollection, isBookmarking, getString(action.getName() == Action.ActionName.REMOVE_BOOKMARK
                ? R.string.reader_dialog_selectPage_message_bookmark_remove : R.string.reader_dialog_selectPage_message_bookmark), action);
    }

    /** Asks which page of a spread the action is for; one page spreads skip the question. */
    protected void promptForDoublePage(final PageCollection collection, final boolean isBookmarking, String message, final Action action) {
        if (mCurrentPageGroup == null) return;
        // Single pages, groups with fewer than two pages, or a missing root view skip the prompt
        // and act on the group's page.
        if (!mCurrentPageGroup.isDualPage() || mCurrentPageGroup.getPageCount() < 2 || mRootView == null) {
            applyToPage(mCurrentPageGroup.getPage(), collection, isBookmarking);
            return;
        }
        // The prompt is created and added to the root once, then reused with a new message, group
        // and listener each time.
        if (mPageSelectPrompt == null) {
            mPageSelectPrompt = new PSPageSelectPrompt(getContext());
            mRootView.addView(mPageSelectPrompt);
        }
        // The group is captured so the choice applies to the spread shown when the prompt opened.
        final PageGroup group = mCurrentPageGroup;
        mPageSelectPrompt.setDescription(message);
        mPageSelectPrompt.setPageGroup(group);
        mPageSelectPrompt.setPageSelectedListener(new PageSelectedListener() {
            @Override
            public void leftPageSelected() {
                applyToPage(group.getLeft(), collection, isBookmarking);
                mPageSelectPrompt.hideView();
            }

            @Override
            public void rightPageSelected() {
                applyToPage(group.getRight(), collection, isBookmarking);
                mPageSelectPrompt.hideView();
            }

            @Override
            public void bothPagesSelected() {
                // Both pages are handled in turn, left first.
                applyToPage(group.getLeft(), collection, isBookmarking);
                applyToPage(group.getRight(), collection, isBookmarking);
                mPageSelectPrompt.hideView();
            }
        });
        mPageSelectPrompt.showView();
    }

    protected void applyToPage(BaseReaderPage page, PageCollection collection, boolean isBookmarking) {
        // Each chosen page goes to the bookmark manager's toggleBookmark with the isBookmarking
        // flag; a null page is skipped.
        if (page != null) ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(page, collection, isBookmarking, null);
    }

    protected void promptForDownload() {
    }

    protected void triggerEditionDownloadFromPrompt() {
    }

    /** Stops paging while a prompt covers the pages. */
    protected void showPageBlocker() {
        // Paging stays off until something re-enables it, such as BLOCK_READER_TOUCH with false.
        if (mViewPager != null) mViewPager.setPagingEnabled(false);
    }

    protected void openPopupsList(BaseReaderPage article) {
        if (article == null || getActivity() == null) return;
        // The class manager's popup activity is used when it is set; otherwise
        // PSPopupContainerActivity.
        Class<?> clazz = ReaderManagerInstance.getInstance().getClassManager().getPopupActivityClass();
        Intent intent = new Intent(getActivity(), clazz != null ? clazz : PSPopupContainerActivity.class);
        intent.putExtra("arg_edition_id", article.getEditionGuid());
        intent.putExtra("arg_page_id", article.getPageId());
        startActivity(intent);
    }

    /** Redraws the page that changed when it is one of this reader's pages. */
    protected void updatePageContent(ReaderPage observedPage) {
        if (observedPage == null || !hasContent() || mPagesAdapter == null) return;
        // The whole adapter is refreshed when the changed page's id belongs to the current groups.
        if (mPageGroups.getIndexForId(observedPage.getPageId()) > -1) mPagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPageBrowser(int containerId) {
        if (mPageCollection == null || getActivity() == null) return;
        PSPageBrowserFragment<BaseReaderPage> browser = new PSPageBrowserFragment<>();
        browser.setPageCollection(mPageCollection);
        // The browser starts at the current group index, or 0 when no page has been handled yet.
        browser.mStartPage = Math.max(0, mCurrentPageIndex);
        // The browser replaces the container's contents and is put on the back stack, so back
        // returns to the reader. commitAllowingStateLoss commits even after state was saved.
        getParentFragmentManager().beginTransaction().replace(containerId, browser).addToBackStack(PSPageBrowserFragment.TAG).commitAllowingStateLoss();
    }

    protected void readerLoadFailure(ContentException ex) {
        // The listener is told first; then the error is reported and PAGE_LOAD_FAILED is sent.
        if (mLoadListener != null) mLoadListener.failed(ex);
        onContentException(ex);
    }

    protected void onContentException(ContentException ex) {
        ReaderManager.reportError(ex);
        Action action = new Action(Action.ActionName.PAGE_LOAD_FAILED, TAG);
        action.addParam(Action.ActionParam.EXCEPTION, ex);
        if (mEditionGuid != null) action.addParam(Action.ActionParam.EDITION_GUID, mEditionGuid);
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer receives actions only while resumed. It is registered in doPostOnCreate and
        // removed in onDestroy.
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
    }

    @Override
    public void onPause() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Groups are rebuilt only when the spread mode actually flips. For example, rotating to
        // landscape with spreads allowed and fit to width off turns spreads on.
        boolean wasDual = mDualPageSpread;
        loadSettings();
        if (wasDual != mDualPageSpread) reloadGroups();
    }

    @Override
    public void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
            // The global reader is cleared only if it still points to this instance.
            if (ReaderManagerInstance.getInstance().getReader() == this) ReaderManagerInstance.getInstance().setReader(null);
        }
        if (mPageSelectPrompt != null) mPageSelectPrompt.onDestroy();
        if (mPagesAdapter != null) mPagesAdapter.onDestroy();
        super.onDestroy();
    }

    /** Drops the pages shown and loads the edition again, as after a restart. */
    public void resetContents() {
        mShownCollection = null;
        mCurrentPageIndex = -1;
        // Marking a first load again means the start page is used unless a jump is pending, and
        // the current page is made pending in the next line.
        mIsFirstLoad = true;
        if (mCurrentPage != null) setPostLoadPageJumpNum(mCurrentPage.getPageNum());
        if (usable()) loadCollection();
    }

    public void resetFirstLoad() {
        // The next show without a pending jump goes to the start page again.
        mIsFirstLoad = true;
    }

    public Fragment getExistingFragment(int position) {
        // Returns null before the adapter exists.
        return mPagesAdapter != null ? mPagesAdapter.getExistingFragment(position) : null;
    }
}
