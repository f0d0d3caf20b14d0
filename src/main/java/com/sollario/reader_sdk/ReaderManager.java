/*
 * Central registry of the reader SDK's components. `init` checks only that the API key is
 * non-empty. When it is, `init` builds each component manager, mostly through overridable
 * `getNew...` factories that receive this object, so the managers can reach one another through
 * its getters. The constructor registers activity lifecycle callbacks that keep the most recently
 * created or resumed activity in a weak reference, and clear it when that activity is destroyed.
 * `loadReader` resolves an edition, checks access with the security manager, stores the edition in
 * `PSDataHolder`, starts the reader activity and broadcasts `EDITION_LOADED`. Every manager getter
 * returns null until `init` succeeds.
 */
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.automation.IAutoCleaner;
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays;
import com.sollario.reader_sdk.component.bookmarks.IBookmarkManager;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IPathManager;
import com.sollario.reader_sdk.component.content.PSClassManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.content.PSCourierManager;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.content.PSEndpointManager;
import com.sollario.reader_sdk.component.content.PSMediaLoader;
import com.sollario.reader_sdk.component.content.PSPathManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.embedding.IEmbeddingManager;
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.preferences.PSPreferenceManager;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.security.ISecurityCheckListener;
import com.sollario.reader_sdk.component.security.ISecurityManager;
import com.sollario.reader_sdk.component.security.PSSecurityManager;
import com.sollario.reader_sdk.component.sharing.ISharingManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.component.tracking.ITrackingManager;
import com.sollario.reader_sdk.component.tracking.PSTrackingManager;
import com.sollario.reader_sdk.fragment.reader.IReader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A subclass can replace any component built through a `getNew...` factory by overriding that
 * factory. `PSCourierManager` and `PSMediaLoader` are built directly in `init`, so they cannot be
 * swapped this way.
 */
public class ReaderManager implements IReaderManager {
    private static final String TAG = "ReaderManager";

    /**
     * Receives the result of `init`: true when the key was non-empty and every manager was built,
     * false otherwise.
     */
    public interface StartupListener {
        void startupVerdict(boolean valid);
    }

    /**
     * May be null. In that case no lifecycle callbacks are registered, `getActivity` stays null
     * and `isDarkMode` returns false.
     */
    protected final Application mApplication;
    protected String mApiKey;
    protected boolean mInitialized;
    /**
     * Starts as a reference to null, so `getActivity` returns null rather than throwing before any
     * activity is seen. Being weak, it does not keep a finished activity alive.
     */
    protected WeakReference<Activity> mActivity = new WeakReference<>(null);
    /**
     * Set only through `setReader` (`ReaderBars.setReader` calls it). Nothing here ever clears it.
     */
    protected IReader mReader;
    /**
     * Maps a publication guid to its display name. It grows with every new guid and is filled only
     * by `mapPubGuidToPubName`.
     */
    protected final HashMap<String, String> mPublicationNames = new HashMap<>();

    protected IActionManager mActionManager;
    protected IStylingManager mStylingManager;
    protected ISecurityManager mSecurityManager;
    protected IContentManager mContentManager;
    protected PSImageManager mImageManager;
    protected PSEditionManager mEditionManager;
    protected IBookmarkManager mBookmarkManager;
    protected PSPreferenceManager mPreferenceManager;
    protected ISharingManager mSharingManager;
    protected PSEndpointManager mEndpointManager;
    protected IPathManager mPathManager;
    protected PSClassManager mClassManager;
    protected IParserManager mParserManager;
    protected IConfigManager mConfigManager;
    protected IAutoCleaner mAutoCleaner;
    protected ITrackingManager mTrackingManager;
    protected IEmbeddingManager mEmbeddingManager;
    protected PSMediaLoader mMediaLoader;
    protected PSCourierManager mCourierManager;
    protected ICacheManager mCacheManager;

    public ReaderManager(Application application) {
        mApplication = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Both creation and resume record the activity, so the field follows whichever
                // activity came to the front last.
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { mActivity = new WeakReference<>(activity); }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityResumed(Activity activity) { mActivity = new WeakReference<>(activity); }
                @Override public void onActivityPaused(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
                @Override public void onActivityDestroyed(Activity activity) {
                    // Compares by identity and clears only when the destroyed activity is the
                    // recorded one. Destroying a background activity therefore leaves the current
                    // one in place.
                    if (mActivity.get() == activity) mActivity = new WeakReference<>(null);
                }
            });
        }
    }

    /** Validates the API key and builds every manager; the verdict is sent on the main thread. */
    public void init(String apiKey, StartupListener listener) {
        // Stored even when invalid, so `getApiKey` returns whatever was passed, including null.
        mApiKey = apiKey;
        // This is the only check: a null or empty string gives false. No other validation of the
        // key is done here.
        boolean valid = !TextUtils.isEmpty(apiKey);
        if (valid) {
            // Runs before any manager is built. `isDownloadOnWifiOnly` and `setDownloadOnWifiOnly`
            // read `ReaderPreferences.getUserPrefs`, which depends on this call.
            ReaderPreferences.init(mApplication);
            // The managers are built one at a time in this order. A manager whose constructor
            // reaches another through the getters will see null for any manager built after it.
            mPathManager = getNewPathManager(this);
            mActionManager = getNewActionManager(this);
            mPreferenceManager = getNewPreferenceManager(this);
            mConfigManager = getNewConfigManager(this);
            mStylingManager = getNewStylingManager(this);
            mCacheManager = getNewCacheManager(this);
            mContentManager = getNewContentManager(this);
            mParserManager = getNewParserManager(this);
            mImageManager = getNewImageManager(this);
            mEditionManager = getNewEditionManager(this);
            mEndpointManager = getNewEndpointManager(this);
            mClassManager = getNewClassManager(this);
            mCourierManager = new PSCourierManager();
            mMediaLoader = new PSMediaLoader(this);
            mSecurityManager = getNewSecurityManager(this);
            // Initialised with a null argument right after creation. At this point the tracking,
            // bookmark, sharing and embedding managers and the auto cleaner do not exist yet.
            mSecurityManager.init(null);
            mTrackingManager = getNewTrackingManager(this);
            mBookmarkManager = getNewBookmarkManager(this);
            mSharingManager = getNewSharingManager(this);
            mEmbeddingManager = getNewEmbeddingManager(this);
            mAutoCleaner = getNewAutoCleaner(this);
            // Set only after every manager is assigned. `BaseToolbarActivity` checks this flag
            // before registering observers or loading content.
            mInitialized = true;
        }
        // Called synchronously on the caller's thread before `init` returns, for both outcomes. A
        // second `init` with a valid key builds a fresh set of managers and replaces the old ones.
        if (listener != null) listener.startupVerdict(valid);
    }

    public String getApiKey() { return mApiKey; }

    /**
     * Not created by `init`; it is built on demand by `getDownloadsManager`.
     */
    protected com.sollario.reader_sdk.component.downloads2.PSDownloadsManager mDownloadsManager;

    /**
     * Built lazily on the first call. `synchronized` makes concurrent first calls share one
     * instance. It is created even if `init` never ran.
     */
    public synchronized com.sollario.reader_sdk.component.downloads2.PSDownloadsManager getDownloadsManager() {
        if (mDownloadsManager == null) mDownloadsManager = new com.sollario.reader_sdk.component.downloads2.PSDownloadsManager(this);
        return mDownloadsManager;
    }

    /**
     * Factory hooks, each called once per successful `init`, in `init`'s order. The
     * `readerManager` argument is always this object.
     */
    protected IActionManager getNewActionManager(IReaderManager readerManager) { return new PSActionManager(readerManager); }
    protected IStylingManager getNewStylingManager(IReaderManager readerManager) { return new PSStylingManager(readerManager); }
    protected ISecurityManager getNewSecurityManager(IReaderManager readerManager) { return new PSSecurityManager(readerManager); }
    protected IContentManager getNewContentManager(IReaderManager readerManager) { return new PSContentManager(readerManager); }
    protected PSImageManager getNewImageManager(IReaderManager readerManager) { return new PSImageManager(readerManager); }
    protected PSEditionManager getNewEditionManager(IReaderManager readerManager) { return new PSEditionManager(readerManager); }
    protected IBookmarkManager getNewBookmarkManager(IReaderManager readerManager) { return new PSBookmarkManager(readerManager); }
    /**
     * The preference and class managers are built without the `readerManager` argument.
     */
    protected PSPreferenceManager getNewPreferenceManager(IReaderManager readerManager) { return new PSPreferenceManager(); }
    protected ISharingManager getNewSharingManager(IReaderManager readerManager) { return new PSSharingManager(readerManager); }
    protected PSEndpointManager getNewEndpointManager(IReaderManager readerManager) { return new PSEndpointManager(readerManager); }
    protected IPathManager getNewPathManager(IReaderManager readerManager) { return new PSPathManager(readerManager); }
    protected PSClassManager getNewClassManager(IReaderManager readerManager) { return new PSClassManager(); }
    protected IParserManager getNewParserManager(IReaderManager readerManager) { return new PSParserManager(readerManager); }
    protected IConfigManager getNewConfigManager(IReaderManager readerManager) { return new PSConfigManager(readerManager); }
    protected IAutoCleaner getNewAutoCleaner(IReaderManager readerManager) { return new PSAutoCleanerAfterDays(readerManager); }
    protected ITrackingManager getNewTrackingManager(IReaderManager readerManager) { return new PSTrackingManager(readerManager); }
    protected IEmbeddingManager getNewEmbeddingManager(IReaderManager readerManager) { return new PSEmbeddingManager(readerManager); }
    protected ICacheManager getNewCacheManager(IReaderManager readerManager) { return new PSCacheManager(readerManager); }

    /**
     * Returns the `Application` passed to the constructor, which may be null.
     */
    @Override public Context getApplicationContext() { return mApplication; }
    /**
     * Null when no activity has been seen yet, when the recorded one was destroyed, or when it was
     * collected.
     */
    @Override public Activity getActivity() { return mActivity.get(); }
    @Override public boolean isInitialized() { return mInitialized; }

    @Override
    public boolean isDarkMode() {
        // Masks `uiMode` to its night bits and compares them with `UI_MODE_NIGHT_YES`. The
        // system's current night setting decides the result.
        return mApplication != null && (mApplication.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public boolean isDownloadOnWifiOnly() {
        // Returns false when the preference was never written.
        return ReaderPreferences.getUserPrefs().getBoolean("downloadOnWifiOnly", false);
    }

    @Override
    public void setDownloadOnWifiOnly(boolean downloadOnWifiOnly) {
        // `apply` writes to disk asynchronously, but the in-memory value changes at once, so a
        // following `isDownloadOnWifiOnly` already sees it.
        ReaderPreferences.getUserPrefs().edit().putBoolean("downloadOnWifiOnly", downloadOnWifiOnly).apply();
    }

    /**
     * Returns false in this class.
     */
    @Override public boolean getUseSingleReaderInstance() { return false; }
    @Override public IReader getReader() { return mReader; }
    @Override public void setReader(IReader reader) { mReader = reader; }

    @Override public IActionManager getActionManager() { return mActionManager; }
    @Override public IStylingManager getStylingManager() { return mStylingManager; }
    @Override public ISecurityManager getSecurityManager() { return mSecurityManager; }
    @Override public IContentManager getContentManager() { return mContentManager; }
    @Override public PSImageManager getImageManager() { return mImageManager; }
    @Override public PSEditionManager getEditionManager() { return mEditionManager; }
    @Override public IBookmarkManager getBookmarkManager() { return mBookmarkManager; }
    @Override public PSPreferenceManager getPreferenceManager() { return mPreferenceManager; }
    @Override public ISharingManager getSharingManager() { return mSharingManager; }
    @Override public PSEndpointManager getEndpointManager() { return mEndpointManager; }
    @Override public IPathManager getPathManager() { return mPathManager; }
    @Override public PSClassManager getClassManager() { return mClassManager; }
    @Override public IParserManager getParserManager() { return mParserManager; }
    @Override public IConfigManager getConfigManager() { return mConfigManager; }
    @Override public IAutoCleaner getAutoCleaner() { return mAutoCleaner; }
    @Override public ITrackingManager getTrackingManager() { return mTrackingManager; }
    @Override public IEmbeddingManager getEmbeddingManager() { return mEmbeddingManager; }
    @Override public PSMediaLoader getMediaLoader() { return mMediaLoader; }
    @Override public PSCourierManager getCourierManager() { return mCourierManager; }
    @Override public ICacheManager getCacheManager() { return mCacheManager; }

    @Override
    public void mapPubGuidToPubName(String publicationGuid, String publicationName) {
        // A null guid is ignored. A repeated guid overwrites the earlier name, and a null name is
        // stored as is.
        if (publicationGuid != null) mPublicationNames.put(publicationGuid, publicationName);
    }

    @Override
    public String getPublicationNameFromGuid(String publicationGuid) {
        // Returns null both for an unknown guid and for a guid that was mapped to null.
        return mPublicationNames.get(publicationGuid);
    }

    /**
     * Asks the content manager for the edition by guid. A delivered `ReaderEdition` continues in
     * the overload below. Any other `PageCollection` is reported as `INVALID_EDITION`, and
     * content-manager failures are forwarded unchanged.
     */
    @Override
    public void loadReader(final Context context, String editionGuid, final ContentOptions options, final ReaderLoadListener listener) {
        mContentManager.getEdition(editionGuid, options, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                if (content instanceof ReaderEdition) {
                    loadReader(context, (ReaderEdition) content, options, listener);
                } else if (listener != null) {
                    listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
                }
            }

            @Override
            public void failed(ContentException ex) {
                if (listener != null) listener.failed(ex);
            }
        });
    }

    /** Checks access to the edition, then opens the reader activity the class manager names. */
    @Override
    public void loadReader(final Context context, final ReaderEdition edition, final ContentOptions options, final ReaderLoadListener listener) {
        // A null edition fails at once, with no access check and no activity start.
        if (edition == null) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        // Both outcomes of the access check below go through this one listener.
        final ISecurityCheckListener accessListener = new ISecurityCheckListener() {
            @Override
            public void success() {
                try {
                    // Missing options fall back to a new `ContentOptions`, so the intent always
                    // carries an options object.
                    ContentOptions readerOptions = options != null ? options : new ContentOptions();
                    // The activity class is chosen in order: `options.activityClass`, then the
                    // class manager's reader activity, then `PSReaderContainerActivity`.
                    Class<?> clazz = readerOptions.activityClass != null ? readerOptions.activityClass : mClassManager.getReaderActivityClass();
                    if (clazz == null) clazz = PSReaderContainerActivity.class;
                    // Only the guid travels in the intent. The edition object itself is kept in
                    // `PSDataHolder`, under its guid and under the fixed key `arg_edition`.
                    PSDataHolder.getInstance().put(edition.getEditionGuid(), edition);
                    PSDataHolder.getInstance().put("arg_edition", edition);
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("arg_edition_id", edition.getEditionGuid());
                    intent.putExtra("arg_content_options", readerOptions);
                    // Starting an activity from a non-`Activity` context, such as the
                    // `Application`, requires `FLAG_ACTIVITY_NEW_TASK`.
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // Sent as soon as `startActivity` returns, before the reader screen is shown.
                    // `listener.loaded` follows it.
                    Action action = new Action(Action.ActionName.EDITION_LOADED, TAG);
                    action.addParam(Action.ActionParam.EDITION_GUID, edition.getEditionGuid());
                    action.addParam(Action.ActionParam.PUBLICATION_GUID, edition.getPublicationId());
                    mActionManager.notify(action);
                    if (listener != null) listener.loaded();
                } catch (Throwable e) {
                    ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
                    reportError(ce);
                    if (listener != null) listener.failed(ce);
                }
            }

            @Override
            public void failed(ContentException exception) {
                if (listener != null) listener.failed(exception);
            }
        };
        // Checks access synchronously for the `Reader` component with this edition and
        // publication. On denial, the listener and `INVALID_ACCESS` go to the security manager's
        // `notifyAccessCheckFailure`.
        if (mSecurityManager.hasAccess("Reader", false, edition.getEditionGuid(), edition.getPublicationId())) {
            accessListener.success();
        } else {
            mSecurityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, accessListener);
        }
    }

    /**
     * Logs at error level as "reason in origin". The stack trace of the wrapped exception is used
     * when one exists, otherwise that of the `ContentException`. Null input is ignored.
     */
    public static void reportError(ContentException exception) {
        if (exception == null) return;
        Throwable inner = exception.getInternalException();
        Log.e(TAG, exception.getReason() + " in " + exception.getOrigin(), inner != null ? inner : exception);
    }

    /** Relaunches the app's launcher activity on a fresh task. */
    public static void restartApp(Activity activity) {
        if (activity == null) return;
        // Null when the package has no launcher activity. In that case nothing is started and only
        // `finishAffinity` runs.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // Combined with `NEW_TASK`, `CLEAR_TASK` removes the task's existing activities before
            // the launcher activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // Finishes this activity and the ones below it in the current task that share its
        // affinity.
        activity.finishAffinity();
    }
}
