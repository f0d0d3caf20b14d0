/*
 * Connects each SDK screen to the `ReaderManager` singleton. At creation it records once whether
 * the manager is initialised. Only then does it register the screen as an action observer and load
 * content. The observer is enabled on resume, disabled on pause and removed on destroy. Subclasses
 * fill the layout, argument, view, component and post-create hooks. The default `loadContent`
 * reports success immediately, which hides the progress bar.
 */
package com.sollario.reader_sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Base of the SDK's screens: sets getLayout(), runs the setup hooks in order (arguments, views,
 * components, toolbar), then loads the content; header and footer bars come from the config.
 */
public class BaseToolbarActivity extends androidx.appcompat.app.AppCompatActivity implements IActionListener, ReaderBars.Host {
    public static final String TAG = BaseToolbarActivity.class.getSimpleName();

    protected Toolbar mToolbar;
    protected PSNavigationBarView mHeaderNavBar;
    protected PSNavigationBarView mFooterNavBar;
    protected View mContentView;
    protected ProgressBar mProgressBar;
    /**
     * Posts to the main looper. Its pending work is dropped in `onDestroy`, so none of it runs
     * after the screen is gone.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Created with the instance, so it already exists when `onCreate` and `loadContent` run.
     */
    protected LoadingCallback mContentLoadCallback = ReaderBars.callback(this::onContentLoaded, this::onContentException);
    protected boolean mWasLoadedFromReader;
    protected boolean mBackBtnInToolbar;
    protected boolean mIsInitialized;

    /**
     * 0 means no layout is set, and the subclass provides its own views.
     */
    public int getLayout() {
        return 0;
    }

    protected boolean isReaderManagerInitialized() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        return readerManager != null && readerManager.isInitialized();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once. If the manager becomes initialised later, this screen still never adds
        // itself as an observer or loads content.
        mIsInitialized = isReaderManagerInitialized();
        // Arguments are read before `setContentView`, and views are looked up after it, because
        // `findViewById` needs the layout.
        setupArguments();
        if (getLayout() != 0) setContentView(getLayout());
        setupViews();
        setupComponents();
        // Needs the bars found by `setupViews`; with no bars, the header and footer setup does
        // nothing.
        setupToolbar(true);
        doPostOnCreate(mIsInitialized);
        if (mIsInitialized) {
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
            loadContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded only by the instance existing, not by it being initialised.
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
        doPostOnResume(isReaderManagerInitialized());
    }

    @Override
    protected void onPause() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        // A null token removes every pending callback and message.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void setupArguments() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent.
        if (intent != null) mWasLoadedFromReader = intent.getBooleanExtra("arg_loadedFromReader", false);
    }

    protected void setupViews() {
        mContentView = findViewById(android.R.id.content);
        mToolbar = findViewById(R.id.ps_toolbar);
        if (mToolbar != null) setSupportActionBar(mToolbar);
        mProgressBar = findViewById(R.id.progress_bar);
        // The null checks keep any bar a subclass assigned before this call.
        if (mHeaderNavBar == null) mHeaderNavBar = findViewById(R.id.navigationBar);
        if (mFooterNavBar == null) mFooterNavBar = findViewById(R.id.navigationBar_footer);
    }

    protected void setupComponents() {
    }

    protected void doPostOnCreate(boolean isInitialized) {
    }

    protected void doPostOnResume(boolean isInitialized) {
    }

    protected void loadContent() {
        // Reports success immediately with `updated` false. Subclasses replace this with a real
        // load.
        mContentLoadCallback.loaded(false);
    }

    protected void onContentLoaded() {
        hideProgressBar();
    }

    protected void onContentException(ContentException ex) {
        hideProgressBar();
        ReaderManager.reportError(ex);
        // Every error is logged, but only connection errors show a toast.
        if (ex != null && ex.getReason() == ContentException.Reason.CONNECTION_ERROR) {
            Toast.makeText(this, R.string.ps_error_card_connection, Toast.LENGTH_LONG).show();
        }
    }

    protected void setupToolbar(boolean isLoadToolbar) {
        setupHeader(isLoadToolbar);
        setupFooter();
    }

    protected void setupHeader(boolean isLoadToolbar) {
        // The header is built with `hideWhileUpdating` false. `isLoadToolbar` decides whether it
        // is loaded now.
        if (mHeaderNavBar != null) setupHeaderNavBar(getConfigHeaderNavBar(), false, isLoadToolbar);
    }

    protected void setupFooter() {
        // The footer is always loaded immediately.
        if (mFooterNavBar != null) setupFooterNavBar(getConfigFooterNavBar(), false, true);
    }

    @Override public PSNavigationBarView getNavBar(boolean header) { return header ? mHeaderNavBar : mFooterNavBar; }
    @Override public View getProgressView() { return mProgressBar; }

    /** Opens the named fragment class full screen in a FragmentHolderActivity. */
    public static void loadFragmentHolder(Context context, String fragmentClassName, String title, Bundle args) {
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        intent.putExtra(FragmentHolderActivity.ARG_FRAGMENT_CLASS, fragmentClassName);
        intent.putExtra(FragmentHolderActivity.ARG_TITLE, title);
        if (args != null) intent.putExtra(FragmentHolderActivity.ARG_FRAGMENT_ARGS, args);
        context.startActivity(intent);
    }

    @Override
    public boolean handleAction(Action action) {
        // Returns false for every action; subclasses override this to react.
        return false;
    }
}
