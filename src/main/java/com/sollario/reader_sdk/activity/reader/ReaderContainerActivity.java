/*
 * Hosts the reader fragment and keeps its surroundings (header and footer bars, menu drawer, font
 * adjuster, text-to-speech view and page browser) in step with it. The edition is taken from the
 * intent in setupArguments, either already cached in PSDataHolder or fetched later by guid.
 * loadContent then puts a PSReader into the reader target. That reader's load result passes
 * through mLoadListener to onContentLoaded or onContentException and then to the static
 * sReaderLoadListener. Page changes and page browser visibility arrive as actions in handleAction,
 * which rebuilds or restyles the bars.
 */
package com.sollario.reader_sdk.activity.reader;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseToolbarActivity;
import com.sollario.reader_sdk.activity.ReaderBars;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.menu.PSMenuDrawer;
import com.sollario.reader_sdk.component.menu.PSMenuHelper;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the reader: reads the edition asked for (arg_edition_id, arg_content_options), puts the reader
 * fragment in getReaderFragmentTarget(), and keeps the header, footer and menu in step with the page shown.
 */
public class ReaderContainerActivity extends BaseToolbarActivity {
    public static final String TAG = ReaderContainerActivity.class.getSimpleName();

    /**
     * Static, so one listener receives the load results of whichever reader activity loads next,
     * after that activity's own handling.
     */
    public static ReaderLoadListener sReaderLoadListener;

    public PSReader<? extends PageCollection> mReaderFragment;
    protected ReaderEdition mCurrentEdition;
    protected ContentOptions mInitialContentOptions = new ContentOptions();
    protected String mRequestedEditionGuid;
    protected String mRequestedArticleGuid;
    /**
     * -1 means no page was requested. setupArguments overwrites it from arg_pagenum, falling back
     * to the options' pageNum.
     */
    protected int mRequestedPnum = -1;
    protected ReaderLoadListener mLoadListener;
    protected PSMenuDrawer mMenuDrawer;
    protected PSMenuHelper mMenuHelper;
    /**
     * Menu item states keyed by string, shared by reference with the PSMenuHelper that setupMenu
     * builds.
     */
    protected Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> mMenuStates = new HashMap<>();
    protected FontAdjusterView mFontAdjuster;
    protected View mTextToSpeechView;
    protected ActivityResultLauncher<Intent> mActivityLauncher;
    protected boolean mPageBrowserVisible;
    /**
     * Cleared after the first reader is created, so the automatic page browser is considered only
     * on the first load.
     */
    protected boolean mFirstLoad = true;

    @Override
    public int getLayout() {
        return R.layout.psreader_container_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher and the load listener are created before super.onCreate.
        // registerForActivityResult must be called before the activity reaches STARTED.
        mActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onLaunchedActivityResult(result.getResultCode(), result.getData()));
        mLoadListener = new ReaderLoadListener() {
            @Override
            public void loaded() {
                onContentLoaded();
                if (sReaderLoadListener != null) sReaderLoadListener.loaded();
            }

            @Override
            public void failed(ContentException ex) {
                onContentException(ex);
                if (sReaderLoadListener != null) sReaderLoadListener.failed(ex);
            }
        };
        super.onCreate(savedInstanceState);
    }

    /** A page picked in a page browser activity comes back as pageBrowserStartPage. */
    protected void onLaunchedActivityResult(int resultCode, Intent data) {
        // The result code is not checked; only the pageBrowserStartPage extra decides whether the
        // reader jumps.
        if (data != null && data.hasExtra("pageBrowserStartPage") && mReaderFragment != null) {
            mReaderFragment.goToPage(data.getIntExtra("pageBrowserStartPage", 1));
        }
    }

    @Override
    protected void setupArguments() {
        super.setupArguments();
        Intent intent = getIntent();
        if (intent == null) return;
        mRequestedEditionGuid = intent.getStringExtra("arg_edition_id");
        mRequestedArticleGuid = intent.getStringExtra("arg_article_id");
        Object options = intent.getSerializableExtra("arg_content_options");
        if (options instanceof ContentOptions) mInitialContentOptions = (ContentOptions) options;
        mRequestedPnum = intent.getIntExtra("arg_pagenum", mInitialContentOptions.pageNum);
        // ORed, so a flag already set by the base class stays true even when the options say
        // otherwise.
        mWasLoadedFromReader = mWasLoadedFromReader || mInitialContentOptions.wasLoadedFromReader;
        // An edition already held in PSDataHolder under the requested guid is used directly, so
        // loadContent can skip the network fetch.
        Object edition = mRequestedEditionGuid != null ? PSDataHolder.getInstance().getData(mRequestedEditionGuid) : null;
        if (edition instanceof ReaderEdition) mCurrentEdition = (ReaderEdition) edition;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mMenuDrawer = findViewById(R.id.ps_menuDrawer);
        mFontAdjuster = findViewById(R.id.ps_fontAdjuster);
        mTextToSpeechView = findViewById(R.id.ps_textToSpeech);
    }

    /** The menu is set up once the subclasses' setupComponents have run (they supply its config). */
    @Override
    protected void doPostOnCreate(boolean isInitialized) {
        super.doPostOnCreate(isInitialized);
        setupMenu();
    }

    protected IConfigMenu getConfigMenu() {
        return null;
    }

    protected PSMenuHelper getMenuDrawerHelper(IConfigMenu menuConfig, Map<String, SparseArray<PSConfigItemState.ITEM_STATE>> menuStates) {
        return new PSMenuHelper(menuConfig, menuStates);
    }

    protected void setupMenu() {
        IConfigMenu config = getConfigMenu();
        // Without a drawer in the layout or a menu config, no helper is built and mMenuHelper
        // stays null.
        if (mMenuDrawer == null || config == null) return;
        mMenuHelper = getMenuDrawerHelper(config, mMenuStates);
        mMenuDrawer.setup(config, mMenuHelper);
    }

    @Override
    protected void loadContent() {
        // Works on a copy so later changes to the options do not alter mInitialContentOptions.
        ContentOptions options = new ContentOptions(mInitialContentOptions);
        if (mCurrentEdition != null) {
            loadContent(mCurrentEdition, options, mLoadListener);
            return;
        }
        if (mRequestedEditionGuid == null) {
            // With neither a cached edition nor a guid there is nothing to load, so the failure
            // goes through mLoadListener like any other load error.
            mLoadListener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        showProgressBar();
        // The isFinishing check lets the fetch drop its result once the activity is closing.
        ReaderBars.getEdition(mRequestedEditionGuid, options, TAG, this::isFinishing, edition -> loadContent(edition, options, mLoadListener), ex -> mLoadListener.failed(ex));
    }

    /** Puts a reader for the edition into the reader target: options.fragmentClass, else getReaderFragmentClass(). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void loadContent(ReaderEdition edition, ContentOptions options, ReaderLoadListener loadListener) {
        if (edition == null) return;
        mCurrentEdition = edition;
        ContentOptions readerOptions = options != null ? options : new ContentOptions();
        try {
            PSReader reader = ReaderBars.newReader(edition, readerOptions, mRequestedPnum, getReaderFragmentClass());
            // Evaluated before mFirstLoad is cleared. Because of the && short-circuit, the
            // preference check, which also records the first opening, only runs on the first load.
            final boolean openBrowser = mFirstLoad && shouldOpenPageBrowserOnFirstLoad(edition);
            reader.setLoadListener(new ReaderLoadListener() {
                @Override
                public void loaded() {
                    if (loadListener != null) loadListener.loaded();
                    // Posted so that the page browser opens after the load callbacks have finished
                    // rather than inside them.
                    if (openBrowser) mUiHandler.post(() -> handleAction(new Action(Action.ActionName.OPEN_PAGEBROWSER, TAG)));
                }

                @Override
                public void failed(ContentException ex) {
                    if (loadListener != null) loadListener.failed(ex);
                }
            });
            mFirstLoad = false;
            // A nonzero layoutId in the options overrides the default reader target.
            int target = readerOptions.layoutId != 0 ? readerOptions.layoutId : getReaderFragmentTarget();
            // The reader goes on the back stack as "arg_reader_fragment", so with only the reader
            // loaded the back stack holds one entry, which onBackPressed relies on.
            getSupportFragmentManager().beginTransaction().replace(target, reader).addToBackStack("arg_reader_fragment").commitAllowingStateLoss();
            setReader(reader);
            ReaderManagerInstance.getInstance().getPreferenceManager().setLastViewedEdition(edition.getEditionGuid());
        } catch (Exception e) {
            // Any exception while creating or placing the reader is reported as an EXCEPTION load
            // failure instead of being thrown.
            if (loadListener != null) loadListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    protected Class<?> getReaderFragmentClass() {
        return PSReader.class;
    }

    public int getReaderFragmentTarget() {
        // Falls back to reader_container when the layout has no dedicated reader_fragment_target.
        return findViewById(R.id.reader_fragment_target) != null ? R.id.reader_fragment_target : R.id.reader_container;
    }

    /** The page browser opens by itself the first time an edition is read, when the app asks for it. */
    protected boolean shouldOpenPageBrowserOnFirstLoad(ReaderEdition edition) {
        if (!getResources().getBoolean(R.bool.readersdk_openPageBrowserOnFirstLoad)) return false;
        String key = "pageBrowserOpened_" + edition.getEditionGuid();
        boolean opened = ReaderPreferences.getInternalPrefs().getBoolean(key, false);
        // Reading and recording happen in one step: the first check for an edition returns true
        // and stores the flag, and every later check returns false.
        if (!opened) ReaderPreferences.addInternalPref(key, true);
        return !opened;
    }

    public <T extends PageCollection> void setReader(IReader<T> readerFragment) {
        mReaderFragment = ReaderBars.setReader(readerFragment);
    }

    public PageCollection getCurrentEdition() {
        // ReaderBars decides between the reader fragment's edition and mCurrentEdition.
        return ReaderBars.currentEdition(mReaderFragment, mCurrentEdition);
    }

    public BaseReaderPage getCurrentPage() {
        return mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
    }

    public boolean isPageBrowserVisible() { return mPageBrowserVisible; }
    public void setPageBrowserVisible(boolean visible) { mPageBrowserVisible = visible; }
    public boolean isReaderReady() { return mReaderFragment != null && mReaderFragment.hasContent(); }
    public boolean isFontAdjusterDialogVisible() { return mFontAdjuster != null && mFontAdjuster.getVisibility() == View.VISIBLE; }
    public boolean isTTSDialogVisible() { return mTextToSpeechView != null && mTextToSpeechView.getVisibility() == View.VISIBLE; }

    public void hideFontAdjusterView() {
        if (mFontAdjuster != null) mFontAdjuster.hideView();
    }

    public void hideTTSView() {
        if (mTextToSpeechView != null) mTextToSpeechView.setVisibility(View.GONE);
    }

    protected boolean savePSConfig() {
        return mReaderFragment != null && mReaderFragment.isAdded();
    }

    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() == null) return false;
        HashMap<Action.ActionParam, Object> params = action.getParams();
        switch (action.getName()) {
            // Returns false after updating the bar states, so the action still counts as not
            // consumed.
            case PAGEBROWSER_VISBILITY_CHANGED: {
                ActionStateHolder holder = handlePageBrowserVisibilityChange(action, params);
                if (holder != null) onStateChanged(holder.mActions, holder.mStates);
                return false;
            }
            case PAGE_CHANGED:
                // Only the page-dependent bar configs are rebuilt here; no item states are passed.
                refreshControls(getCurrentPage(), null, null);
                return false;
            case TOGGLE_MENU:
                if (mMenuDrawer != null) mMenuDrawer.toggleDrawer();
                // Consumed only when a drawer exists to toggle.
                return mMenuDrawer != null;
            case FONT_ADJUSTER:
                if (mFontAdjuster != null) {
                    // Acts as a toggle: hides the adjuster when it is visible and shows it
                    // otherwise.
                    if (isFontAdjusterDialogVisible()) hideFontAdjusterView(); else mFontAdjuster.showView();
                    return true;
                }
                return false;
            case OPEN_PAGEBROWSER:
                if (mReaderFragment != null) {
                    mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Remembers whether the page browser shows, and lights the page browser buttons while it does. */
    protected ActionStateHolder handlePageBrowserVisibilityChange(Action action, HashMap<Action.ActionParam, Object> params) {
        Object visibility = params != null ? params.get(Action.ActionParam.VISIBILITY) : null;
        // A missing or non-Integer visibility leaves the remembered state unchanged and returns
        // null, so no bar changes.
        if (!(visibility instanceof Integer)) return null;
        // Only View.VISIBLE counts as visible: VISIBLE lights the page browser button as ACTIVE,
        // and GONE or INVISIBLE resets it to DEFAULT.
        mPageBrowserVisible = (Integer) visibility == View.VISIBLE;
        ActionStateHolder holder = new ActionStateHolder();
        holder.add(new Action(Action.ActionName.OPEN_PAGEBROWSER, TAG), mPageBrowserVisible ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        return holder;
    }

    protected void handleSingleAction(Action action, PSConfigItemState.ITEM_STATE state) {
        // Wraps the single action and state in mutable one-element lists for onStateChanged.
        onStateChanged(new ArrayList<>(Collections.singletonList(action)), new ArrayList<>(Collections.singletonList(state)));
    }

    /** Puts every bar item that triggers one of the actions into the matching state, then redraws the bars. */
    protected void onStateChanged(List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        if (actions == null || states == null || actions.isEmpty()) return;
        // States are applied to both bars before either is rebuilt, and only a bar whose config
        // actually changed is set up again.
        boolean headerChanged = applyStates(getConfigHeaderNavBar(), actions, states);
        boolean footerChanged = applyStates(getConfigFooterNavBar(), actions, states);
        if (headerChanged) setupHeaderNavBar(getConfigHeaderNavBar(), false, true);
        if (footerChanged) setupFooterNavBar(getConfigFooterNavBar(), false, true);
    }

    protected boolean applyStates(IConfigNavigationBar config, List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        return ReaderBars.applyStates(config, actions, states);
    }

    /** Rebuilds the bars whose config differs for the page now shown. */
    protected void refreshControls(BaseReaderPage page, ArrayList<Action> actions, ArrayList<PSConfigItemState.ITEM_STATE> states) {
        IConfigNavigationBar header = getConfigHeaderNavBar();
        if (isNavBarUpdateNeeded(header, actions, states, true)) setupHeaderNavBar(header, false, true);
        IConfigNavigationBar footer = getConfigFooterNavBar();
        if (isNavBarUpdateNeeded(footer, actions, states, false)) setupFooterNavBar(footer, false, true);
        if (actions != null && states != null) onStateChanged(actions, states);
    }

    protected boolean isNavBarUpdateNeeded(IConfigNavigationBar navBarConfig, ArrayList<Action> actions, ArrayList<PSConfigItemState.ITEM_STATE> states, boolean isHeader) {
        com.sollario.reader_sdk.component.navigation.PSNavigationBarView bar = isHeader ? mHeaderNavBar : mFooterNavBar;
        // Configs are compared by identity, so a different config object for the new page, or a
        // bar that has not finished loading, triggers a rebuild. The action and state lists are
        // not consulted here.
        return bar != null && (bar.getNavBarConfig() != navBarConfig || !bar.isLoaded());
    }

    protected IConfigNavigationBar getConfigNavBar(boolean isHeader) {
        // Calls the base class getters directly, so subclass overrides of getConfigHeaderNavBar or
        // getConfigFooterNavBar are bypassed.
        return isHeader ? super.getConfigHeaderNavBar() : super.getConfigFooterNavBar();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: drawer, then font adjuster, then text-to-speech,
        // then the page browser.
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen()) {
            mMenuDrawer.closeDrawer();
        } else if (isFontAdjusterDialogVisible()) {
            hideFontAdjusterView();
        } else if (isTTSDialogVisible()) {
            hideTTSView();
        } else if (mPageBrowserVisible && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMenuDrawer != null) mMenuDrawer.onDestroy();
        super.onDestroy();
    }
}
