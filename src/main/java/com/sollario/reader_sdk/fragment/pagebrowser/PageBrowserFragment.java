/*
 * Shows browsable pages as thumbnails in an ImageCarouselView, with section tabs above, and keeps
 * the selected tab in step with the carousel. Pages come from setPages, or, when the view is
 * created, from fetchContents, which tries the content loader, then the page collection, then the
 * database. loadContent fills the carousel and the tabs and moves to mStartPage. Carousel moves
 * and taps select the tab for the page's section, and picking a tab scrolls the carousel to that
 * section's first page. mIgnoreTabSelection stops a tab selected by code from scrolling the
 * carousel back. The fragment is an action observer from creation to destruction and announces its
 * visibility when it resumes and when it is destroyed.
 */
package com.sollario.reader_sdk.fragment.pagebrowser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.IBrowsable;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageBrowserPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderSection;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;
import com.sollario.reader_sdk.widget.ImageCarouselView;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of an edition's pages (or of any browsable items) in a carousel, with section tabs above.
 * Tapping a thumbnail opens that page in the reader.
 */
public class PageBrowserFragment<T extends IBrowsable> extends BaseFragment implements com.sollario.reader_sdk.component.action.IActionListener {
    public static final String TAG = PageBrowserFragment.class.getSimpleName();

    protected PageCollection mPageCollection;
    protected String mEditionGuid;
    /**
     * Carousel order: position i in the carousel is mPages.get(i).
     */
    protected List<T> mPages;
    /**
     * Matches the tabs by position: tab i shows mSections.get(i), which onSectionTabSelected and
     * findTabForPage rely on.
     */
    protected ArrayList<ReaderSection> mSections;
    /**
     * Zero-based carousel position to open at.
     */
    public int mStartPage;
    protected ImageCarouselView mImageCarouselView;
    protected TabLayout mSectionTabs;
    protected View mJumpControlsView;
    protected android.widget.ProgressBar mProgressBar;
    protected View mCloseView;
    protected View mTitleView;
    /**
     * When set, fetchContents runs only this and does no loading of its own.
     */
    protected Runnable mContentLoader;
    protected String mPulloutSection;
    protected boolean mIsPopup;
    protected int mVisibility = View.VISIBLE;
    protected boolean mShowClose = true;
    protected boolean mShowTopTitle = true;
    protected boolean mShowTopStrip = true;
    protected boolean mShowTabStrip = true;
    protected boolean mShowDividers = true;
    protected boolean mEnableSkipBtns = true;
    protected boolean mApplyTopMargin = true;
    protected boolean mApplyItemDecoration;
    protected boolean mShowPageNumbers = true;
    /**
     * Set while tabs are added or selected by code, so the listener restyles them but does not
     * scroll the carousel or track a section pick.
     */
    protected boolean mIgnoreTabSelection;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_pagebrowser;
    }

    public void setPageCollection(PageCollection pageCollection) {
        mPageCollection = pageCollection;
        // The edition id follows the collection; a null collection keeps the previous id.
        if (pageCollection != null) mEditionGuid = pageCollection.getEditionGuid();
    }

    public PageCollection getPageCollection() { return mPageCollection; }
    public List<T> getPages() { return mPages; }
    /**
     * Copied into a new list, so later changes to the caller's list do not reach the browser.
     */
    public void setPages(List<? extends T> pages) { mPages = pages != null ? new ArrayList<T>(pages) : null; }
    public ArrayList<ReaderSection> getSections() { return mSections; }
    public void setSections(List<? extends ReaderSection> sections) { mSections = sections != null ? new ArrayList<>(sections) : null; }
    public void setShowClose(boolean show) { mShowClose = show; }
    public void setShowTopTitle(boolean show) { mShowTopTitle = show; }
    public void setShowTopStrip(boolean show) { mShowTopStrip = show; }
    public void setShowTabStrip(boolean show) { mShowTabStrip = show; }
    public boolean getShowDividers() { return mShowDividers; }
    public void setShowDividers(boolean show) { mShowDividers = show; }
    public void setEnableSkipBtns(boolean enable) { mEnableSkipBtns = enable; }
    public void setApplyTopMargin(boolean apply) { mApplyTopMargin = apply; }
    public void setApplyItemDecoration(boolean apply) { mApplyItemDecoration = apply; }
    public void setShowPageNumbers(boolean show) { mShowPageNumbers = show; }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mEditionGuid = args.getString("arg_edition_id", mEditionGuid);
        // The argument is a one-based page number: 3 gives position 2, and 0 or less gives 0.
        if (args.containsKey("pageBrowserStartPage")) mStartPage = Math.max(0, args.getInt("pageBrowserStartPage") - 1);
        mIsPopup = args.getBoolean("arg_is_popup", mIsPopup);
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mImageCarouselView = root.findViewById(R.id.pageBrowser_carousel);
        mSectionTabs = root.findViewById(R.id.pageBrowser_sectionTabs);
        mJumpControlsView = root.findViewById(R.id.pageBrowser_jumpControls);
        mCloseView = root.findViewById(R.id.pageBrowser_close);
        mProgressBar = root.findViewById(R.id.progress_bar);
        mTitleView = root.findViewById(R.id.pageBrowser_title);
        if (mCloseView != null) {
            mCloseView.setVisibility(mShowClose ? View.VISIBLE : View.GONE);
            mCloseView.setOnClickListener(v -> close());
        }
        if (mTitleView != null) mTitleView.setVisibility(mShowTopTitle ? View.VISIBLE : View.GONE);
        if (mJumpControlsView != null) mJumpControlsView.setVisibility(mEnableSkipBtns ? View.VISIBLE : View.GONE);
        if (mImageCarouselView != null) {
            mImageCarouselView.setImageOptions(buildImageOptions());
            mImageCarouselView.setShowPageNumbers(mShowPageNumbers);
            mImageCarouselView.setOnIndexClickedListener(this::onIndexClickedListener);
            // Every change of the main image, whether by the user or by code, updates the tab.
            mImageCarouselView.setOnMainImageChangedListener((position, byUser) -> {
                T page = getPageForPosition(position);
                if (page != null) handlePageChanged(position, page);
            });
        }
        if (mSectionTabs != null) {
            // The tabs show only when both the top strip and the tab strip are enabled.
            mSectionTabs.setVisibility(mShowTabStrip && mShowTopStrip ? View.VISIBLE : View.GONE);
            mSectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTabAppearance(tab, true);
                    if (!mIgnoreTabSelection) onSectionTabSelected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    setTabAppearance(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab scrolls back to the start of its section again.
                    if (!mIgnoreTabSelection) onSectionTabSelected(tab);
                }
            });
        }
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // Pages set before the view was created are shown at once; otherwise they are fetched.
        if (mPages != null) loadContent();
        else fetchContents();
    }

    @Override
    protected void doOnPostResume(boolean isInitialized) {
        super.doOnPostResume(isInitialized);
        // Paired with addObserver in doPostOnCreate and removeObserver in onDestroy.
        if (isInitialized) ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
        notifyVisibility(View.VISIBLE);
    }

    /** Gets the pages: through the content loader when one was given, else from the edition or the database. */
    @SuppressWarnings("unchecked")
    protected void fetchContents() {
        if (mContentLoader != null) {
            mContentLoader.run();
            return;
        }
        if (mPageCollection != null && mPageCollection.getPages() != null) {
            // The collection's pages are copied into a new list and cast unchecked to T, so
            // callers rely on T matching those pages.
            obtainedPagesFromDB((List<T>) new ArrayList<IBrowsable>(mPageCollection.getPages()));
            return;
        }
        // Without an edition id nothing loads and no callback runs.
        if (mEditionGuid == null || ReaderManagerInstance.getInstance() == null) return;
        ReaderManagerInstance.getInstance().getContentManager().getPageListFromDb(mEditionGuid, null, new IContentManager.IContentListListener<List<T>>() {
            @Override
            public void deliverContent(List<T> content) {
                // A result that arrives after the fragment was detached is dropped.
                if (isAdded()) obtainedPagesFromDB(content);
            }

            @Override
            public void failed(ContentException ex) {
                // A failure is only reported, and the carousel stays empty.
                com.sollario.reader_sdk.ReaderManager.reportError(ex);
            }
        });
    }

    protected void obtainedPagesFromDB(List<T> content) {
        mPages = content;
        loadContent();
    }

    /** Fills the carousel and the section tabs, and shows the start page. */
    public void loadContent() {
        // Returns early until both the pages and the carousel exist, so a call before setupViews
        // does nothing.
        if (mPages == null || mImageCarouselView == null) return;
        List<PageBrowserPage> items = new ArrayList<>();
        for (T page : mPages) items.add(buildPageBrowserPage(page));
        mImageCarouselView.setCurrentPage(mStartPage);
        mImageCarouselView.setItems(items);
        updateSectionTabs();
        // Posted so the scroll runs after the carousel has taken in the new items.
        mImageCarouselView.post(() -> {
            if (mImageCarouselView != null) mImageCarouselView.scrollToSelectedChild(mStartPage, false);
        });
        // Selects the start page's tab without scrolling.
        T start = getPageForPosition(mStartPage);
        if (start != null) updateTabs(start);
    }

    protected void updateSectionTabs() {
        if (mSectionTabs == null) return;
        // Adding tabs can fire the selection listener, so the flag stops that from scrolling the
        // carousel.
        mIgnoreTabSelection = true;
        mSectionTabs.removeAllTabs();
        if (mSections != null) {
            for (ReaderSection section : mSections) {
                TabLayout.Tab tab = mSectionTabs.newTab().setText(getTextForSectionTab(section)).setTag(section);
                // false keeps new tabs unselected; updateTabs selects the right one later.
                mSectionTabs.addTab(tab, false);
                setTabAppearance(tab, false);
            }
        }
        setTabColours();
        mIgnoreTabSelection = false;
        // With no sections the strip is hidden, even when mShowTabStrip is true.
        if (mSections == null || mSections.isEmpty()) mSectionTabs.setVisibility(View.GONE);
    }

    protected ImageOptions buildImageOptions() {
        ImageOptions options = new ImageOptions();
        if (ReaderManagerInstance.getInstance() != null) {
            options.placeholder = ReaderManagerInstance.getInstance().getImageManager().getPlaceholderDrawable();
            options.placeholderUrl = ReaderManagerInstance.getInstance().getConfigManager().getPageBrowserPlaceholderImage();
        }
        return options;
    }

    protected PageBrowserPage buildPageBrowserPage(T page) {
        // Reader pages go through the BaseReaderPage constructor; other browsable items use the
        // general one.
        if (page instanceof BaseReaderPage) return new PageBrowserPage((BaseReaderPage) page);
        return new PageBrowserPage(page);
    }

    protected T getPageForPosition(int position) {
        return mPages != null && position >= 0 && position < mPages.size() ? mPages.get(position) : null;
    }

    /** Opens the tapped page in the reader and closes the browser. */
    protected void onIndexClickedListener(View view, int index) {
        T page = getPageForPosition(index);
        if (page == null || ReaderManagerInstance.getInstance() == null) return;
        IReader<?> reader = ReaderManagerInstance.getInstance().getReader();
        // Only a PSReader is moved, using the page's own number rather than its carousel index.
        // With any other reader the browser still closes.
        if (reader instanceof PSReader) ((PSReader<?>) reader).goToPage(page.getPageNum());
        handlePageChanged(index, page);
        close();
    }

    protected void onSectionTabSelected(TabLayout.Tab tab) {
        // The tab's position indexes mSections, so a position past its end is ignored.
        if (tab == null || mSections == null || tab.getPosition() >= mSections.size() || mImageCarouselView == null) return;
        ReaderSection section = mSections.get(tab.getPosition());
        // Section start pages are one-based and carousel positions zero-based, so a section
        // starting at page 5 scrolls to position 4.
        mImageCarouselView.scrollToSelectedChild(Math.max(0, section.getStartPage() - 1), true);
        updateTab(tab);
        trackSectionSelected(section);
    }

    protected void handlePageChanged(int index, T page) {
        updateTabs(page);
    }

    protected void updateTabs(T page) {
        TabLayout.Tab tab = findTabForPage(page);
        // Selecting inside the flag restyles the tab without jumping to the section start, which
        // would undo the user's move in the carousel.
        if (tab != null && !tab.isSelected()) {
            mIgnoreTabSelection = true;
            tab.select();
            mIgnoreTabSelection = false;
        }
        // Runs even when the tab was already selected, so the indicator colour always matches;
        // updateTab ignores a null tab.
        updateTab(tab);
    }

    /** The tab of the last section that starts at or before the page. */
    protected TabLayout.Tab findTabForPage(T page) {
        if (mSectionTabs == null || mSections == null || page == null) return null;
        int pageNum = page.getPageNum();
        // Searches from the last section back, so with sections starting at 1, 5 and 12, page 7
        // gives tab 1. This needs the sections sorted by start page. A page before the first
        // section gets no tab.
        for (int i = mSections.size() - 1; i >= 0; i--) {
            if (pageNum >= mSections.get(i).getStartPage()) return mSectionTabs.getTabAt(i);
        }
        return null;
    }

    /** Colours the tab strip's indicator with the section's colour. */
    protected void updateTab(TabLayout.Tab tab) {
        if (mSectionTabs == null || tab == null || !(tab.getTag() instanceof ReaderSection)) return;
        String colour = ((ReaderSection) tab.getTag()).getColour();
        // A missing or empty colour leaves the indicator colour as it was.
        if (colour != null && !colour.isEmpty()) mSectionTabs.setSelectedTabIndicatorColor(com.sollario.utilities.ColourUtils.convertRgbToColour(colour));
    }

    public TabLayout.Tab getCurrentTab() {
        // A selected position of -1 means no tab is selected, which gives null.
        return mSectionTabs != null && mSectionTabs.getSelectedTabPosition() > -1 ? mSectionTabs.getTabAt(mSectionTabs.getSelectedTabPosition()) : null;
    }

    /** Tells the tracking manager which section tab was picked. */
    protected void trackSectionSelected(ReaderSection section) {
        if (section == null || ReaderManagerInstance.getInstance() == null) return;
        Action action = new Action(Action.ActionName.SECTION_SELECTED, TAG);
        action.addParam(Action.ActionParam.SECTION_NAME, section.getName());
        if (mEditionGuid != null) action.addParam(Action.ActionParam.EDITION_GUID, mEditionGuid);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    @Override
    public boolean handleAction(Action action) {
        return false;
    }

    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        // Registered once after first setup and removed in onDestroy.
        if (isInitialized) ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
    }

    protected void setTabColours() {
        if (mSectionTabs != null && ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getStylingManager().applyBackgroundColor(mSectionTabs, "reader_primary");
        }
    }

    protected void setTabAppearance(TabLayout.Tab tab, boolean isSelected) {
        if (tab == null || tab.view == null) return;
        // Every TextView child of the tab's view gets the font: the primary font when selected,
        // the secondary otherwise.
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            View child = tab.view.getChildAt(i);
            if (child instanceof android.widget.TextView) {
                ((android.widget.TextView) child).setTypeface(isSelected ? getSelectedTabTypeface() : getDefaultTabTypeface());
            }
        }
    }

    protected Typeface getDefaultTabTypeface() {
        return ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont() : null;
    }

    protected Typeface getSelectedTabTypeface() {
        return ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont() : null;
    }

    protected String getTextForSectionTab(ReaderSection section) {
        // A section without a name gets an empty label.
        return section.getName() != null ? section.getName() : "";
    }

    protected void notifyVisibility(int visibility) {
        if (ReaderManagerInstance.getInstance() == null) return;
        Action action = new Action(Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED, TAG);
        action.addParam(Action.ActionParam.VISIBILITY, visibility);
        if (mEditionGuid != null) action.addParam(Action.ActionParam.EDITION_GUID, mEditionGuid);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** Leaves the browser: pops it from the back stack, or finishes an activity that only hosts it. */
    protected void close() {
        if (!isAdded()) return;
        // Pops the back stack when it has entries. Otherwise, an activity other than
        // ReaderContainerActivity is finished, and inside ReaderContainerActivity the fragment
        // just removes itself.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (getActivity() != null && !(getActivity() instanceof com.sollario.reader_sdk.activity.reader.ReaderContainerActivity)) {
            getActivity().finish();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // GONE is announced before teardown, matching the VISIBLE sent on resume.
        notifyVisibility(View.GONE);
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        super.onDestroy();
    }
}
