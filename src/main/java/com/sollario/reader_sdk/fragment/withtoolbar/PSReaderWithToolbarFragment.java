/*
 * Hosts a PSReader as a child fragment between a header and a footer navigation bar, with an
 * optional menu drawer. Arguments give an edition guid, article guid, page number and
 * ContentOptions; if the edition is already in PSDataHolder it is used directly, otherwise
 * ReaderBars fetches it while a progress bar shows. Once the edition is present, loadContent
 * builds the reader, swaps it into the target container and registers it through setReader.
 * Actions from the reader flow through handleAction: page changes recompute button states such as
 * the bookmark, and page-browser visibility toggles the page-browser button, both applied to the
 * bar configs by onStateChanged.
 */
package com.sollario.reader_sdk.fragment.withtoolbar;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseToolbarActivity;
import com.sollario.reader_sdk.activity.ReaderBars;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.menu.PSMenuDrawer;
import com.sollario.reader_sdk.component.menu.PSMenuHelper;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader with its header and footer bars as a fragment, for apps that show an edition inside their
 * own screens: the same work ReaderContainerActivity does, hosted in a fragment.
 */
public class PSReaderWithToolbarFragment extends BaseFragment implements IActionListener, ReaderBars.Host {
    public static final String TAG = PSReaderWithToolbarFragment.class.getSimpleName();

    /**
     * Set only by setReader; stays null until an edition has loaded, and several methods check it
     * before use.
     */
    public PSReader<? extends PageCollection> mReaderFragment;
    protected ReaderEdition mCurrentEdition;
    /**
     * Replaced by the "arg_content_options" argument when that is a ContentOptions; each load
     * builds its own ContentOptions from it.
     */
    protected ContentOptions mInitialContentOptions = new ContentOptions();
    protected String mRequestedEditionGuid;
    protected String mRequestedArticleGuid;
    /**
     * -1 unless the arguments or the initial options give a page number.
     */
    protected int mRequestedPnum = -1;
    protected PSNavigationBarView mHeaderNavBar;
    protected PSNavigationBarView mFooterNavBar;
    protected ProgressBar mProgressBar;
    protected PSMenuDrawer mMenuDrawer;
    /**
     * Per-menu item states, keyed by string, handed to the menu helper when the drawer is set up.
     */
    protected Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> mMenuStates = new HashMap<>();
    /**
     * Kept in step by PAGEBROWSER_VISBILITY_CHANGED actions and read by onBackPressed.
     */
    protected boolean mPageBrowserVisible;
    protected boolean mBackBtnInToolbar;
    /**
     * When true, setupFooter hides the footer at once if settings are missing or in overlay mode.
     */
    protected boolean hideFooterOnSetup = true;
    protected android.os.Handler mUiHandler = mUIHandler;
    /**
     * Built from onContentLoaded and onContentException through ReaderBars.callback; mLoadListener
     * forwards to it.
     */
    protected LoadingCallback mContentLoadCallback = ReaderBars.callback(this::onContentLoaded, this::onContentException);
    /**
     * Given to each reader; loaded forwards as loaded(true), failures pass through unchanged.
     */
    protected ReaderLoadListener mLoadListener = new ReaderLoadListener() {
        @Override
        public void loaded() {
            mContentLoadCallback.loaded(true);
        }

        @Override
        public void failed(ContentException ex) {
            mContentLoadCallback.failed(ex);
        }
    };

    @Override
    public int getLayout() {
        return R.layout.psreader_container_fragment;
    }

    public int getReaderFragmentTarget() {
        return R.id.reader_fragment_target;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mRequestedEditionGuid = args.getString("arg_edition_id", mRequestedEditionGuid);
        mRequestedArticleGuid = args.getString("arg_article_id", mRequestedArticleGuid);
        Object options = args.getSerializable("arg_content_options");
        if (options instanceof ContentOptions) mInitialContentOptions = (ContentOptions) options;
        // Read after the options are applied, so a missing "arg_pagenum" falls back to the passed
        // options' pageNum.
        mRequestedPnum = args.getInt("arg_pagenum", mInitialContentOptions.pageNum);
        // An edition already held under the guid lets loadContent skip the fetch.
        Object edition = mRequestedEditionGuid != null ? PSDataHolder.getInstance().getData(mRequestedEditionGuid) : null;
        if (edition instanceof ReaderEdition) mCurrentEdition = (ReaderEdition) edition;
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mHeaderNavBar = root.findViewById(R.id.navigationBar);
        mFooterNavBar = root.findViewById(R.id.navigationBar_footer);
        mProgressBar = root.findViewById(R.id.progress_bar);
        mMenuDrawer = root.findViewById(R.id.ps_menuDrawer);
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        setupMenu();
        setupToolbar();
    }

    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        // Only an initialized fragment registers itself with ReaderBars as both arguments.
        if (isInitialized) ReaderBars.observe(this, this);
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // A reader already set means content was loaded before, so recreating the view does not
        // load again.
        if (isInitialized && mReaderFragment == null) loadContent();
    }

    @Override
    public void onDestroy() {
        // The drawer is released before the base class tears down.
        if (mMenuDrawer != null) mMenuDrawer.onDestroy();
        super.onDestroy();
    }

    protected void setupToolbar() {
        setupHeader();
        setupFooter();
    }

    protected void setupHeader() {
        setupHeaderNavBar(getConfigHeaderNavBar(), false, true);
    }

    protected void setupFooter() {
        setupFooterNavBar(getConfigFooterNavBar(), false, true);
        // A null getConfigSettings counts the same as overlay mode here.
        if (hideFooterOnSetup && (getConfigSettings() == null || getConfigSettings().navbarOverlayMode)) hideFooterNavBar(true);
    }

    /**
     * Null means no drawer is set up; subclasses override to supply a menu.
     */
    protected IConfigMenu getConfigMenu() {
        return null;
    }

    protected PSMenuHelper getMenuDrawerHelper(IConfigMenu menuConfig, Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> menuStates) {
        return new PSMenuHelper(menuConfig, menuStates);
    }

    protected void setupMenu() {
        IConfigMenu config = getConfigMenu();
        // Needs both the drawer view in the layout and a config; missing either leaves the drawer
        // untouched.
        if (mMenuDrawer != null && config != null) mMenuDrawer.setup(config, getMenuDrawerHelper(config, mMenuStates));
    }

    @Override public PSNavigationBarView getNavBar(boolean header) { return header ? mHeaderNavBar : mFooterNavBar; }
    @Override public View getProgressView() { return mProgressBar; }

    /**
     * Reached through mContentLoadCallback once the reader reports it has loaded.
     */
    protected void onContentLoaded() {
        hideProgressBar();
    }

    /**
     * Hides the progress bar before reporting, so a failed load does not leave it spinning.
     */
    protected void onContentException(ContentException ex) {
        hideProgressBar();
        ReaderManager.reportError(ex);
    }

    /** Gets the edition asked for and puts its reader in getReaderFragmentTarget(). */
    protected void loadContent() {
        // Each call starts from its own ContentOptions built from mInitialContentOptions.
        ContentOptions options = new ContentOptions(mInitialContentOptions);
        // A held edition loads at once with no progress bar shown.
        if (mCurrentEdition != null) {
            loadContent(mCurrentEdition, options, mLoadListener);
            return;
        }
        // With neither an edition nor a guid there is nothing to load and nothing is shown.
        if (mRequestedEditionGuid == null) return;
        showProgressBar();
        // The check passed in is true once the fragment is no longer added; a fetched edition goes
        // to the three-argument loadContent, and errors go to mLoadListener.
        ReaderBars.getEdition(mRequestedEditionGuid, options, TAG, () -> !isAdded(), edition -> loadContent(edition, options, mLoadListener), ex -> mLoadListener.failed(ex));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void loadContent(ReaderEdition edition, ContentOptions options, ReaderLoadListener loadListener) {
        // Checked again because the edition can arrive after the fragment has been detached.
        if (edition == null || !isAdded()) return;
        mCurrentEdition = edition;
        // A null options argument falls back to defaults rather than failing.
        ContentOptions readerOptions = options != null ? options : new ContentOptions();
        try {
            PSReader reader = ReaderBars.newReader(edition, readerOptions, mRequestedPnum, PSReader.class);
            reader.setLoadListener(loadListener);
            // A nonzero layoutId in the options overrides the default container, e.g. layoutId 0
            // uses reader_fragment_target.
            int target = readerOptions.layoutId != 0 ? readerOptions.layoutId : getReaderFragmentTarget();
            // commitAllowingStateLoss lets the swap run even after the host's state was saved,
            // such as when a fetch ends in the background; the change may then be lost on restore.
            getChildFragmentManager().beginTransaction().replace(target, reader).commitAllowingStateLoss();
            // setReader runs after the commit is queued, so mReaderFragment points at the new
            // reader even before it is attached.
            setReader(reader);
        } catch (Exception e) {
            // Construction or transaction errors reach the listener as a ContentException tagged
            // with TAG.
            if (loadListener != null) loadListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    public <T extends PageCollection> void setReader(IReader<T> readerFragment) {
        // Stores whatever ReaderBars.setReader returns, not the argument itself.
        mReaderFragment = ReaderBars.setReader(readerFragment);
    }

    public PageCollection getCurrentEdition() {
        // ReaderBars decides between the reader's collection and the stored edition.
        return ReaderBars.currentEdition(mReaderFragment, mCurrentEdition);
    }

    public BaseReaderPage getCurrentPage() {
        return mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
    }

    public boolean isPageBrowserVisible() {
        return mPageBrowserVisible;
    }

    public void setPageBrowserVisible(boolean visible) {
        mPageBrowserVisible = visible;
    }

    /**
     * True only while a reader exists and is attached.
     */
    protected boolean savePSConfig() {
        return mReaderFragment != null && mReaderFragment.isAdded();
    }

    public void loadFragmentHolder(Context context, String fragmentClassName, String title, Bundle args) {
        BaseToolbarActivity.loadFragmentHolder(context, fragmentClassName, title, args);
    }

    /** Back closes the menu, then the page browser, then leaves the screen. */
    public void onBackPressed() {
        // The drawer closes first even if the page browser is also open.
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen()) {
            mMenuDrawer.closeDrawer();
        } else if (mPageBrowserVisible && getChildFragmentManager().getBackStackEntryCount() > 0) {
            // Pops only when the page browser is flagged visible and the child back stack has
            // entries; otherwise back falls through to finishing the activity.
            getChildFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean handleAction(Action action) {
        // Returning false lets other listeners handle the action; a detached fragment handles
        // nothing.
        if (action == null || action.getName() == null || !isAdded()) return false;
        switch (action.getName()) {
            case PAGEBROWSER_VISBILITY_CHANGED: {
                Object visibility = action.getParam(Action.ActionParam.VISIBILITY);
                if (visibility instanceof Integer) {
                    // Only View.VISIBLE counts as shown; INVISIBLE and GONE both mark the browser
                    // hidden.
                    mPageBrowserVisible = (Integer) visibility == View.VISIBLE;
                    ActionStateHolder holder = new ActionStateHolder();
                    // The open-page-browser button turns ACTIVE while the browser shows and
                    // DEFAULT otherwise.
                    holder.add(new Action(Action.ActionName.OPEN_PAGEBROWSER, TAG), mPageBrowserVisible ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
                    onStateChanged(holder.mActions, holder.mStates);
                }
                // Returns false even after updating, so the action still reaches other listeners.
                return false;
            }
            case PAGE_CHANGED: {
                ActionStateHolder holder = createPageChangedActions(action, action.getParams());
                // A null holder, such as when no page is current, still lets refreshControls
                // rebuild changed bars; onStateChanged then does nothing.
                refreshControls(getCurrentPage(), holder != null ? holder.mActions : null, holder != null ? holder.mStates : null);
                return false;
            }
            case TOGGLE_MENU:
                if (mMenuDrawer != null) mMenuDrawer.toggleDrawer();
                // Handled only when a drawer exists to toggle.
                return mMenuDrawer != null;
            case OPEN_PAGEBROWSER:
                // Needs a reader and a pageBrowser_container view in this layout; without them the
                // action is left to others.
                if (mReaderFragment != null && mRootView != null && mRootView.findViewById(R.id.pageBrowser_container) != null) {
                    mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** The bookmark button shows whether the page now shown is bookmarked. */
    protected ActionStateHolder createPageChangedActions(Action action, HashMap<Action.ActionParam, Object> params) {
        // No current page or no ReaderManagerInstance gives null, and no state is changed.
        BaseReaderPage page = getCurrentPage();
        if (page == null || ReaderManagerInstance.getInstance() == null) return null;
        ActionStateHolder holder = new ActionStateHolder();
        // ACTIVE when the page is bookmarked, DEFAULT otherwise.
        boolean bookmarked = ReaderManagerInstance.getInstance().getBookmarkManager().isBookmarked(page);
        holder.add(new Action(Action.ActionName.ADD_BOOKMARK, TAG), bookmarked ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        return holder;
    }

    protected void onStateChanged(List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        // The two lists are taken to match by index.
        if (actions == null || states == null || actions.isEmpty()) return;
        // Each bar is rebuilt only when applyStates reports that its config changed; both bars get
        // the same lists.
        if (applyStates(getConfigHeaderNavBar(), actions, states)) setupHeaderNavBar(getConfigHeaderNavBar(), false, true);
        if (applyStates(getConfigFooterNavBar(), actions, states)) setupFooterNavBar(getConfigFooterNavBar(), false, true);
    }

    /**
     * Subclasses can override how states are written into a bar config.
     */
    protected boolean applyStates(IConfigNavigationBar config, List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        return ReaderBars.applyStates(config, actions, states);
    }

    protected void refreshControls(BaseReaderPage page, ArrayList<Action> actions, ArrayList<PSConfigItemState.ITEM_STATE> states) {
        IConfigNavigationBar header = getConfigHeaderNavBar();
        // Compared by reference: a bar is rebuilt when its view holds a different config object
        // from the current one.
        if (mHeaderNavBar != null && mHeaderNavBar.getNavBarConfig() != header) setupHeaderNavBar(header, false, true);
        IConfigNavigationBar footer = getConfigFooterNavBar();
        if (mFooterNavBar != null && mFooterNavBar.getNavBarConfig() != footer) setupFooterNavBar(footer, false, true);
        // States are applied after any rebuild so they land on the current configs.
        onStateChanged(actions, states);
    }
}
