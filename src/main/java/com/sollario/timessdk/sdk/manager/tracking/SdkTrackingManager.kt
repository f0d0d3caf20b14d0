/*
 * Turns reader actions and named events into analytics events and sends each one to a map of
 * tracking systems. setup stores the keys and config, subscribes a listener that passes each
 * action to trackAction, and registers activity callbacks; each activity start records the
 * activity and rebuilds the trackers from the config. trackAction finds the edition and page that
 * an action refers to, from its params, from the current content or from asynchronous fetches.
 * trackWithContent then checks that the required content is present, and convertActionToEventName
 * and convertActionToEventParams turn the action into a name and placeholder-keyed params. doTrack
 * adds time-of-day params and hands the event to every tracker. Session params set before any
 * tracker exists wait in mPendingSessionParams and go to the trackers built next.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.tracking.PSTrackingManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Open tracking manager that subclasses specialise through the open and protected members below,
 * chiefly makeTrackingBuilders, which here yields no builders.
 */
open class SdkTrackingManager(
    mReaderManager: IReaderManager?
) : PSTrackingManager(mReaderManager), ISdkTrackingManager {

    // self contexts
    protected var mKeys: HashMap<String, String>? = null
    /**
     * Built trackers keyed by the lowercased config type. The map stays null until a build runs
     * with a current activity and a non-empty config, and each later build replaces it as a whole.
     */
    protected var mTrackers: HashMap<String, ITrackingSystem>? = null
    /**
     * List of per-system configs; each entry's type selects a builder and becomes the tracker's
     * key.
     */
    protected var mTrackingConfig: TrackingSystemConfigs? = null
    /**
     * Created at the start of setup and passed to every builder, so it must exist before any
     * build.
     */
    protected var mTrackingHelper: ITrackingHelper? = null
    /**
     * Builders are looked up with the lowercased config type, so their keys must be lowercase to
     * match; a config type "Alpha" only finds a builder stored under "alpha".
     */
    protected var mBuilders: HashMap<String, ITrackingSystemBuilder>? = null
    /**
     * Kept so a second setup can remove the old observer before adding a new one, and so
     * enableTracking and disableTracking act on the same listener instance.
     */
    protected var mActionListener: IActionListener? = null

    // Store incoming params until trackers are built
    protected var mPendingSessionParams: MutableMap<String, Any?>? = null

    /* Helpers */
    private val mPublishDatetimeParser = SimpleDateFormat("y-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        // The pattern reads the trailing Z as literal text, so this UTC zone is what places parsed
        // times correctly; convertTimestampToDate also formats with this object, so its output is
        // UTC in the same pattern.
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Renders parsed publish times in the device's default zone and locale, with the full weekday
     * name at the end.
     */
    private val mPublishDatetimeFormatter = SimpleDateFormat("y/MM/dd HH:mm EEEE", Locale.getDefault())
    private val mMediaTimeFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Set only by the lifecycle callbacks on start and resume, and never cleared on pause, stop or
     * destroy. buildTrackingSystems does nothing while it is null, and doTrack passes it to every
     * tracker.
     */
    protected var mCurrentActivity: Activity? = null

    /**
     * Kept so a repeated setup unregisters the earlier callbacks, leaving exactly one registration
     * on the application.
     */
    private var mLifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    override fun getCurrentActivity(): Activity? {
        return mCurrentActivity
    }

    /** Initializer */
    override fun setup(keys: HashMap<String, String>?,
                       trackingSystemConfigs: TrackingSystemConfigs?) : Boolean {
        // Any throwable in the block is reported and makes setup return false; fields assigned
        // before the failure keep their new values.
        try {
            // Made first because the builder chain in buildTrackingSystems passes this helper to
            // each tracker.
            mTrackingHelper = makeTrackingHelper()

            mKeys = keys
            mTrackingConfig = trackingSystemConfigs
            mBuilders = makeTrackingBuilders()

            // If previously setup, remove the action observer to avoid duplicates
            mActionListener?.let {
                mReaderManager?.actionManager?.removeObserver(mActionListener)
            }

            // The boolean goes back to the action manager. While mTrackers is null or empty, the
            // action is answered with false and not tracked.
            mActionListener = IActionListener { action ->
                if (mTrackers?.isNotEmpty() == true) {
                    trackAction(action)
                } else {
                    false
                }
            }

            // Registration happens on every setup, after the earlier listener was removed above,
            // so actions reach only the newest listener.
            mReaderManager?.actionManager?.addObserver(mActionListener)

            // On the first setup mCurrentActivity is still null unless a subclass set it, because
            // the callbacks that set it are registered only below. The first real build therefore
            // usually happens at the next onActivityStarted.
            if (mTrackers == null) {
                buildTrackingSystems()
            }

            // Unregistering before registering keeps repeated setup calls from stacking callbacks.
            mLifecycleCallbacks?.let { mApplication.unregisterActivityLifecycleCallbacks(it) }
            val callbacks = object: Application.ActivityLifecycleCallbacks {

                override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                }

                override fun onActivityStarted(activity: Activity) {
                    // Every start rebuilds the trackers. Existing ones are reused by key and given
                    // this activity, so a rebuild does not recreate trackers that already exist.
                    mCurrentActivity = activity
                    buildTrackingSystems()
                }

                override fun onActivityResumed(activity: Activity) {
                    // Resume only refreshes the activity reference and never triggers a rebuild.
                    mCurrentActivity = activity
                }

                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {
                }
                override fun onActivityDestroyed(activity: Activity) {}

            }
            // Registered last, so a failure earlier in setup leaves no new callbacks in place.
            mApplication.registerActivityLifecycleCallbacks(callbacks)
            mLifecycleCallbacks = callbacks
        } catch (ex: Throwable) {
            // Errors are reported through the reader manager rather than rethrown, so callers only
            // see the false result.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))

            return false
        }

        return true
    }

    /**
     * Sets additional global session-level params for analytics and tracking.
     * These are added to all events tracked after they are set.
     *
     * @param params Map of param keys to values. Replaces old values, ignores nulls.
     */
    override fun setSessionParams(params: Map<String, Any?>?) {
        // Once mTrackers is non-null, even when empty, params go only to the trackers that exist
        // now and are not stored. Before that they are merged into the pending map, where later
        // values replace earlier ones with the same key: pending {a:1} plus {a:2, b:3} becomes
        // {a:2, b:3}.
        params?.let {
            try {
                if (mTrackers != null) {
                    // Trackers are ready then set the session param to all systems
                    mTrackers?.forEach { keyValue ->
                        keyValue.value.setSessionParams(params)
                    }
                } else {
                    // Save the parameters until trackers are ready
                    mPendingSessionParams = mPendingSessionParams?.also { pending ->
                        pending.putAll(it)
                    } ?: it.toMutableMap()
                }
            } catch (ex: Exception) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            }
        }
    }

    /**
     * Needs a current activity and a non-empty config, and otherwise leaves mTrackers and the
     * pending params as they are. Each run builds a new map, so a tracker whose type was removed
     * from the config is dropped. Config entries with a null type are skipped. If two entries
     * share a type after lowercasing, the later entry's tracker replaces the earlier one's in the
     * new map.
     */
    protected open fun buildTrackingSystems() {
        try {
            mCurrentActivity?.let { ca ->
                mTrackingConfig?.let { config ->
                    if (config.isNotEmpty()) {
                        //launch build tracking
                        val trackers = hashMapOf<String, ITrackingSystem>()
                        for (trackingSystemConfig in config) {
                            trackingSystemConfig.type?.let { key ->
                                val keyString = key.lowercase()

                                // Try re-using
                                var tracker : ITrackingSystem? = mTrackers?.get(keyString)
                                // A reused tracker keeps the config, keys and helper it was built
                                // with; only its activity changes.
                                tracker?.updateActivity(ca)

                                if (tracker == null){
                                    // A missing builder, or a null from any step of the chain,
                                    // leaves this type without a tracker and raises no error.
                                    tracker = mBuilders?.get(keyString)
                                        ?.withContext(ca)
                                        ?.withKeys(mKeys)
                                        ?.withConfig(trackingSystemConfig)
                                        ?.withTrackingHelper(mTrackingHelper)
                                        ?.buildTrackingSystem()
                                    // Immediately apply pending session params
                                    tracker?.setSessionParams(mPendingSessionParams)
                                }


                                tracker?.let { trackingSystem ->
                                    trackers.put(keyString, trackingSystem)
                                }
                            }
                        }

                        // The pending params are cleared right after this swap even if no tracker
                        // was built, so params held back until now are then dropped.
                        mTrackers = trackers

                        // Clear pending after applying
                        mPendingSessionParams = null
                    }
                }
            }
        } catch (ex: Exception) {
            // A failure inside the loop skips the swap, so the previous tracker map stays in use.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Resolves the edition first and then the page. Each is taken from the params; otherwise from
     * the current content when no guid is given or the guid matches; otherwise fetched by guid.
     * Resolved content is written back into params so convertActionToEventParams can read it. When
     * a fetch starts, this call returns false and the fetch callback does the tracking. The
     * callbacks capture the local vars, so each callback sees whatever the other branch has
     * assigned by the time it runs.
     */
    override fun trackAction(action: Action): Boolean {
        try {
            val params = action.params

            if (params != null) {
                // Read the content referenced by the action params
                val editionGuid = params[ActionParam.EDITION_GUID] as? String
                var edition = params[ActionParam.EDITION] as? ReaderEdition
                val pageGuid = params[ActionParam.PAGE_GUID] as? String
                // A PageGroup param is unwrapped to its page; any other type that is not a
                // BaseReaderPage gives null.
                var page = params[ActionParam.PAGE]?.let { obj ->
                    if (obj is PageGroup) {
                        obj.page
                    } else {
                        obj as? BaseReaderPage
                    }
                }

                // "Expected" means the content must be present for the event to count;
                // "successful" means it was resolved synchronously in this call.
                var editionExpected = true
                var pageExpected = true
                var editionSuccessful = false
                var pageSuccessful = false

                // Start with edition if it's missing
                if (edition == null) {
                    // Try to fall back to what we already have and track (no fetch needed).
                    if (mCurrentEdition == null || (!editionGuid.isNullOrEmpty() && mCurrentEdition?.id != editionGuid)) {
                        // attempt to fetch
                        if (!editionGuid.isNullOrEmpty()) {
                            // Tracking happens once the edition has been fetched
                            fetchEditionAsync(editionGuid, params) { result ->
                                edition = result
                                // Runs after the fetch and passes the page var as it is at that
                                // moment, which may have been set meanwhile by the page branch or
                                // by the page callback.
                                trackWithContent(
                                    action, result, page, editionExpected, pageExpected)
                            }
                        } else {
                            // No guid to fetch with, so the edition is not expected
                            editionExpected = false
                        }
                    } else {
                        // Used when no guid is given or the guid equals the current edition's id:
                        // with a guid "x" and a current id of "x" this branch runs, while "y"
                        // starts a fetch. If the current edition is not a ReaderEdition, edition
                        // stays null while success is still set, and trackWithContent then rejects
                        // it.
                        edition = mCurrentEdition as? ReaderEdition
                        params[ActionParam.EDITION] = edition
                        editionSuccessful = true
                    }
                } else {
                    // An edition passed directly in params counts as resolved without any lookup.
                    editionSuccessful = true
                }
                if (page == null) {
                    // Try to fall back to what we already have and track (no fetch needed).
                    if (mCurrentPage == null || (!pageGuid.isNullOrEmpty() && mCurrentPage?.id != pageGuid)) {
                        // attempt to fetch
                        if (!pageGuid.isNullOrEmpty()) {
                            // Before touching the database, the page is looked up by guid in the
                            // current edition's page groups.
                            if (mCurrentEdition != null){
                                val fallbackPage = mCurrentEdition.pageGroups?.getPageById(pageGuid)
                                if (fallbackPage != null){
                                    page = fallbackPage
                                    params[ActionParam.PAGE] = page
                                    pageSuccessful = true
                                } else{
                                    // Tracking happens once the page has been fetched
                                    fetchPageAsync(editionGuid, pageGuid, params) { result ->
                                        page = result
                                        // With both edition and page expected, whichever callback
                                        // runs second finds the other var already set, so the
                                        // event is tracked from that later callback.
                                        trackWithContent(
                                            action, edition, result, editionExpected, pageExpected)
                                    }
                                }
                            } else {
                                // Tracking happens once the page has been fetched
                                fetchPageAsync(editionGuid, pageGuid, params) { result ->
                                    page = result
                                    trackWithContent(
                                        action, edition, result, editionExpected, pageExpected)
                                }
                            }
                        } else if (edition != null) {
                            // Without a page guid, the first page of the known edition is used. An
                            // edition with no pages makes the page not expected, so tracking still
                            // proceeds. While the edition is still being fetched, edition is null
                            // here and the final else applies instead.
                            page = edition?.pages?.firstOrNull()
                            params[ActionParam.PAGE] = page
                            pageSuccessful = page != null
                            if (!pageSuccessful) {
                                pageExpected = false
                            }
                        } else {
                            // No guid or edition to find the page with, so the page is not expected
                            pageExpected = false
                        }
                    } else {
                        // Reuses the current page when no guid is given or the guid matches its
                        // id.
                        page = mCurrentPage
                        params[ActionParam.PAGE] = page
                        pageSuccessful = true
                    }
                } else {
                    pageSuccessful = true
                }

                // Check we have if necessary content otherwise fail.
                if ((!editionSuccessful && editionExpected) || (!pageSuccessful && pageExpected)) {
                    return false
                }

                return trackWithContent(action, edition, page, editionExpected, pageExpected)
            }

            // An action without params is never tracked through this method.
            return false
        } catch (ex: Throwable) {
            // Any throwable is reported and the action counts as not tracked.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }


    /**
     * Fetches an edition asynchronously and calls the callback when complete.
     */
    private fun fetchEditionAsync(
        editionGuid: String,
        params: MutableMap<ActionParam, Any?>,
        onComplete: (ReaderEdition?) -> Boolean
    ) {
        // The first request uses default options. On failure it retries once with pageType
        // "template". A result that is not a ReaderEdition falls back to mCurrentEdition, which
        // may also be null. The value is stored in params before onComplete so the param
        // conversion sees it, and onComplete's result is ignored.
        val options = ContentOptions()
        mReaderManager?.contentManager?.getEdition(
            editionGuid,
            options,
            object : IContentManager.IContentListener<PageCollection> {
                override fun deliverContent(content: PageCollection?) {
                    val editionToReturn = (content as? ReaderEdition) ?: (mCurrentEdition as? ReaderEdition)
                    params[ActionParam.EDITION] = editionToReturn
                    onComplete(editionToReturn)
                }

                override fun failed(ex: ContentException) {
                    ReaderManager.reportError(ex)
                    // Update options and try again
                    options.pageType = "template"
                    // The same options object, now with pageType "template", is used for this one
                    // retry; there is no further attempt.
                    mReaderManager?.contentManager?.getEdition(
                        editionGuid,
                        options,
                        object : IContentManager.IContentListener<PageCollection> {
                            override fun deliverContent(content: PageCollection?) {
                                val editionToReturn = (content as? ReaderEdition) ?: (mCurrentEdition as? ReaderEdition)
                                params[ActionParam.EDITION] = editionToReturn
                                onComplete(editionToReturn)
                            }

                            // After the second failure the callback never runs, so the action that
                            // triggered the fetch is not tracked.
                            override fun failed(ex: ContentException) {
                                ReaderManager.reportError(ex)
                            }
                        })
                }
            })
    }

    /**
     * Fetches a page asynchronously and calls the callback when complete.
     */
    private fun fetchPageAsync(
        editionGuid: String?,
        pageGuid: String,
        params: MutableMap<ActionParam, Any?>,
        onComplete: (BaseReaderPage?) -> Boolean
    ) {
        // Reads the page from the local database by page guid and an edition guid that may be
        // null. A null result falls back to mCurrentPage. On failure the error is only reported
        // and onComplete never runs.
        mReaderManager?.contentManager?.getPageFromDb(
            editionGuid,
            pageGuid,
            object : IContentManager.IContentListener<BaseReaderPage> {
                override fun deliverContent(content: BaseReaderPage?) {
                    val pageToReturn = content ?: (mCurrentPage)
                    params[ActionParam.PAGE] = pageToReturn
                    onComplete(pageToReturn)
                }

                override fun failed(ex: ContentException) {
                    ReaderManager.reportError(ex)
                }
            })
    }

    /**
     * Entry point for named events. The returned value says whether the event passed
     * shouldTrackEvent and was handed to the trackers. doTrack may add time keys to the caller's
     * params map.
     */
    open override fun trackEvent(eventName: String, params: HashMap<String, Any?>?) : Boolean {
        try {
            val canTrack = shouldTrackEvent(eventName, params)
            if (canTrack) {
                doTrack(eventName, params)
            }

            return canTrack
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return false
    }

    /**
     * Needs a non-null event name. It returns canTrack even when param conversion failed and
     * returned null, in which case the trackers receive null params.
     */
    protected open fun trackWithAction(action : Action) : Boolean {
        try {
            val eventName = convertActionToEventName(action)
            if (eventName!=null){
                val canTrack = shouldTrackEvent(eventName, null)
                if (canTrack){
                    val actionParams = convertActionToEventParams(action, eventName)
                    doTrack(eventName, actionParams)
                }

                return canTrack
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return false
    }

    protected open fun trackWithContent(action: Action,
                                        edition: ReaderEdition?,
                                        page: BaseReaderPage?,
                                        editionExpected: Boolean,
                                        pageExpected: Boolean): Boolean {
        // Content flagged as expected must be present. When neither is flagged, the action is
        // tracked without content.
        if (editionExpected && !pageExpected) {
            // Only the edition is required here, so a missing page does not block the event.
            return edition != null && trackWithAction(action)
        } else if (!editionExpected && pageExpected) {
            return page != null && trackWithAction(action)
        } else if (editionExpected && pageExpected) {
            // Both are required; if either is null the code falls through to the false below.
            if (edition != null && page != null) {
                return trackWithAction(action)
            }
        } else {
            // Neither was required, so the action is tracked whatever content was found.
            return trackWithAction(action)
        }

        return false
    }

    /**
     * An explicit EVENT_NAME param takes precedence. Otherwise the action name and its params
     * choose a name, and when a branch leaves it null the action name's tracking key is used at
     * the end. Returns null only when an exception is caught.
     */
    protected open fun convertActionToEventName(action: Action) : String? {
        try {
            var trackingEvent = action.params[ActionParam.EVENT_NAME] as? String
            if (TextUtils.isEmpty(trackingEvent)){
                when (action.name){
                    ActionName.OPEN_CUSTOM_VIEW -> {
                        val customView = action.params[ActionParam.CUSTOM_VIEW]
                        trackingEvent = when(customView)
                        {
                            "BackNavigationController" ->
                            {
                                // The same view name gives a different event depending on whether
                                // the action came from the drawer.
                                if (action.origin == "READER_ACTIVITY_DRAWER"){
                                    "menu.close"
                                } else {
                                    "edition.ribbonMenu.close"
                                }
                            }

                            "PageBrowser", "Editions", "MyContent" -> "edition.tappedNavBarOption"
                            "clickedImage" -> "article.clickMedia"
                            "DismissSettings" -> "menu.close"
                            "Settings" -> "screen.Settings.AppSettings"
                            "Home" -> "article.tappedLogo"
                            "webview" -> "menu.launchWebsite"
                            "SelectEdition" -> "edition.ribbonMenu.selectEdition"
                            else -> null
                        }
                    }
                    ActionName.OPEN_CUSTOM_MENU -> {
                        // Only the exact value "textsize" gives the text size event; any other
                        // custom view, including null, maps to the settings sub-page event.
                        trackingEvent = if ("textsize" == action.params[ActionParam.CUSTOM_VIEW]) {
                            "menu.changeTextSize"
                        } else {
                            "screen.Settings.AppSettingsSubPages"
                        }
                    }
                    ActionName.EDITION_LOADED -> {
                        val edition = action.params[ActionParam.EDITION]
                        // A template edition that is not a replica PDF sets null, which the final
                        // fallback then replaces with the action name's key. Any other edition, or
                        // a missing edition param, gives the replica launch event.
                        if (edition is TemplateEdition && edition.editionType != ReaderEdition.EditionType.REPLICA_PDF){
                            trackingEvent = null
                        } else {
                            trackingEvent = "com.sollario.replica.launch"
                        }
                    }
                    // A content param decides first: image, video or helper screen get their own
                    // names, and any other content sets the action name's key, which normally
                    // skips the page check below.
                    ActionName.PAGE_VIEWED -> {
                        action.params[ActionParam.CONTENT]?.let { content ->
                            when(content){
                                is TemplateImage -> trackingEvent = "screen.Image.ImageView"
                                is TemplateVideo -> trackingEvent = "screen.Video.VideoView"
                                is HelperScreen -> trackingEvent = "screen.Helper"
                                else -> trackingEvent = action.name?.getTrackingKey()
                            }
                        }
                        // When no name has been set yet, only a PopupPage or ReaderPage sets one;
                        // other pages leave it unset for the fallback at the end.
                        if (TextUtils.isEmpty(trackingEvent)){
                            // Get page
                            getPageFromAction(action)?.let { page ->
                                when(page){
                                    is TemplatePage -> action.name?.getTrackingKey()
                                    is PopupPage -> trackingEvent = "com.sollario.replica.articleView"
                                    is ReaderPage -> trackingEvent = "com.sollario.replica.pageView"
                                    else -> {}
                                }
                            }
                        }
                    }
                    // A custom action name that is not a String leaves the name unset.
                    ActionName.CUSTOM_ACTION -> {
                        (action.params[ActionParam.CUSTOM_ACTION_NAME]
                                as? String)?.let { actionName ->
                            trackingEvent = actionName
                        }
                    }
                    ActionName.PAGEBROWSER_VISBILITY_CHANGED -> {
                        // Any visibility other than View.VISIBLE, such as GONE or INVISIBLE,
                        // counts as closing; with no visibility param the fallback applies.
                        action.params[ActionParam.VISIBILITY]?.let { visibility ->
                            trackingEvent = when(visibility){
                                View.VISIBLE -> "reader.Navigation.PageBrowser.open"
                                else -> "reader.Navigation.PageBrowser.close"
                            }
                        }
                    }
                    // Only the presence of the FONT_SIZE key matters here, not its value.
                    ActionName.UPDATE_SETTING -> {
                        if (action.params.containsKey(ActionParam.FONT_SIZE)){
                            trackingEvent = "menu.openTextSize"
                        }
                    }
                    // Any origin other than the two listed, including null, is treated as closing
                    // the web browser.
                    ActionName.CLOSE_VIEW -> {
                        when(action.origin){
                            "MEDIA_VIEW" -> trackingEvent = "gallery.close"
                            "PAGE_BROWSER" -> trackingEvent = "edition.ribbonMenu.close"
                            else -> trackingEvent = "webBrowser.close"
                        }
                    }
                    ActionName.ARTICLE_SELECTED -> {
                        // Missing values default to 0, and == compares with an Int 0, so a value
                        // of another numeric type such as 0L does not match. For example, page
                        // index 0 with value 2 gives the front-page, non-main article event.
                        val pageIndex = action.params[ActionParam.PAGE_INDEX] ?: 0
                        val value = action.params[ActionParam.VALUE] ?: 0
                        if (pageIndex == 0){
                            trackingEvent =
                                if (value == 0) "edition.frontPageLaunchMainAritcleFromWidget"
                                else "edition.frontPageLaunchAritcleFromWidget"
                        } else {
                            trackingEvent =
                                if (value == 0) "edition.sectionFrontLaunchMainAritcleFromWidget"
                                else "edition.sectionFrontLaunchAritcleFromWidget"
                        }
                    }
                    // Emitted for every started download, whatever the params.
                    ActionName.DOWNLOAD_EDITION_STARTED -> {
                        trackingEvent = "com.sollario.replica.download"
                    }
                    ActionName.SHARE_PAGE -> {
                        // Event chosen by page kind; with no page param the name stays unset and
                        // the fallback applies. The print, bookmark and link branches below follow
                        // the same rule.
                        getPageFromAction(action)?.let { page ->
                            trackingEvent = when(page) {
                                is TemplatePage -> "feedEdition.share"
                                is PopupPage -> "com.sollario.replica.article.share"
                                else -> "com.sollario.replica.share"
                            }
                        }
                    }
                    ActionName.PRINT_PAGE -> {
                        getPageFromAction(action)?.let { page ->
                            trackingEvent = when(page) {
                                is PopupPage -> "com.sollario.replica.article.print"
                                else -> "com.sollario.replica.print"
                            }
                        }
                    }
                    ActionName.BOOKMARK_ADDED -> {
                        getPageFromAction(action)?.let { page ->
                            trackingEvent = when(page) {
                                is TemplatePage -> "feedEdition.bookmark"
                                is PopupPage -> "com.sollario.replica.article.bookmark"
                                else -> "com.sollario.replica.bookmark"
                            }
                        }
                    }
                    ActionName.BOOKMARK_REMOVED -> {
                        getPageFromAction(action)?.let { page ->
                            trackingEvent = when(page) {
                                is TemplatePage -> "feedEdition.bookmarkDelete"
                                is PopupPage -> "com.sollario.replica.article.bookmarkremoved"
                                else -> "com.sollario.replica.bookmarkremoved"
                            }
                        }
                    }
                    ActionName.OPEN_POPUP -> {
                        // Emitted for every popup opening, whatever the params.
                        trackingEvent =  "com.sollario.replica.articleClick"
                    }
                    ActionName.OPEN_URI -> {
                        getPageFromAction(action)?.let { page ->
                            trackingEvent = when(page) {
                                is PopupPage -> "com.sollario.replica.article.linkClick"
                                else -> "com.sollario.replica.linkClick"
                            }
                        }
                    }
                    else -> {}
                }
            }

            // ?: replaces only null, so an empty EVENT_NAME param that no branch replaced is
            // returned as is, and shouldTrackEvent then rejects it.
            return trackingEvent ?: action.name?.getTrackingKey()
        } catch (ex: Throwable) {
            // A failure here leads trackWithAction to treat the action as not trackable.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        return null
    }

    /**
     * Unwraps a PageGroup to its page; a param of any other type gives null.
     */
    protected open fun getPageFromAction(action: Action) : BaseReaderPage? {
        return action.params[ActionParam.PAGE]?.let { page ->
            when (page) {
                is PageGroup -> page.page
                is BaseReaderPage -> page
                else -> null
            }
        }
    }

    /**
     * Works in three stages: every non-null param is copied under its tracking key, then fields
     * specific to the event are added, and then fields derived from the page and the edition.
     * Later stages overwrite earlier keys except where a check keeps an existing value. Any
     * throwable makes it return null.
     */
    protected open fun convertActionToEventParams(action: Action,
                                                  eventName: String
    ) : HashMap<String, Any?>? {
        try {
            val result = HashMap<String, Any?>()

            //Set common param
            action.params.forEach {  keyValue ->
                keyValue.value?.let { optionValue ->
                    var optionKey : String? = null

                    // Workaround for menu item "%ITEM%"
                    if (action.name == ActionName.OPEN_CUSTOM_MENU &&
                        ActionParam.CUSTOM_VIEW == keyValue.key){
                        // For custom menus the view name is reported under %ITEM% instead of the
                        // CUSTOM_VIEW param's usual key.
                        optionKey = "%ITEM%"
                    }

                    if (optionKey == null){
                        optionKey = keyValue.key.getTrackingKey()
                    }

                    // Params whose key has no tracking key are left out of the result.
                    if (optionKey != null) {
                        result[optionKey] = optionValue
                    }
                }
            }

            //Specific cases
            when (eventName) {
                "com.sollario.replica.linkClick" -> {
                    (action.params[ActionParam.URI] as? String)?.let { url ->
                        result["%URL%"] = url
                    }
                }
                "screen.Video.VideoView" -> {
                    (action.params[ActionParam.CONTENT] as? TemplateVideo)?.let { templateVideo ->
                        result["%MEDIA_NAME%"] = templateVideo.videoCaption ?: ""
                    }
                }
                "video.play", "video.pause" -> {
                    (action.params[ActionParam.CONTENT] as? TemplateVideo)?.let { templateVideo ->
                        result["%VIDEO_ID%"] = templateVideo.videoId ?: ""
                        result["%MEDIA_CAPTION%"] = templateVideo.videoCaption ?: ""
                        // Int durations and positions are passed through PSUtils.millisToHMS,
                        // falling back to 0 when it returns null; a missing or non-Int param
                        // becomes 0.
                        result["%MEDIA_DURATION%"] = if (action.params[ActionParam.DURATION] is Int) PSUtils.millisToHMS(
                            (action.params[ActionParam.DURATION] as? Int) ?: 0) ?: 0 else 0
                        result["%MEDIA_POSITION%"] = if (action.params[ActionParam.MEDIA_PROGRESS] is Int) PSUtils.millisToHMS(
                            (action.params[ActionParam.MEDIA_PROGRESS] as? Int) ?: 0) ?: 0 else 0
                    }
                }
                "menu.launchWebsite" -> {
                    // The toolbar item's text becomes the option name, or an empty string when the
                    // media object is not a ToolbarItem.
                    result["%OPTION%"] = (action.params[ActionParam.MEDIA_OBJECT] as? ToolbarItem)?.text ?: ""
                }
                "menu.openTextSize" -> {
                    result["%TEXT_SIZE%"] = (action.params[ActionParam.FONT_SIZE] as? String) ?: ""
                }
                "edition.tappedNavBarOption" -> {
                    result["%OPTION_SELECTED%"] = (action.params[ActionParam.VALUE] as? String) ?: ""
                }
                "edition.frontPageLaunchMainAritcleFromWidget",
                "edition.sectionFrontLaunchMainAritcleFromWidget",
                "edition.frontPageLaunchAritcleFromWidget",
                "edition.sectionFrontLaunchAritcleFromWidget" -> {
                    (action.params[ActionParam.VALUE] as? Int)?.let { option ->
                        result["%WIDGET_POSITION%"] = option
                    }
                }
                "screen.Image.ImageView" -> {
                    (action.params[ActionParam.CONTENT] as? TemplateImage)?.let { templateImage ->
                        result["%MEDIA_NAME%"] = templateImage.imageCaption ?: ""
                    }
                }
                "article.clickMedia" -> {
                    // Stores the image caption, or the video id and caption, as they are, even
                    // when they are null.
                    action.params[ActionParam.MEDIA_OBJECT]?.let { media ->
                        when (media) {
                            is TemplateImage -> result["%MEDIA_NAME%"] = media.imageCaption
                            is TemplateVideo -> {
                                result["%MEDIA_ID%"] = media.videoId
                                result["%MEDIA_NAME%"] = media.videoCaption
                            }
                        }
                    }
                }
            }

            //Set page params
            var page : BaseReaderPage? = null
            // -1 means the page number is unknown, which blocks the section lookup on the edition
            // further down.
            var pageNumber = -1

            action.params[ActionParam.PAGE]?.let { reference ->
                if (reference is PageGroup || reference is BaseReaderPage){
                    page = if (reference is PageGroup) reference.page else (reference as BaseReaderPage)
                    pageNumber = page?.pageNum ?: -1

                    page?.let { pageRef ->
                        if (pageRef is TemplatePage) {
                            pageRef.fullArticles?.let { articles ->
                                if (articles.isNotEmpty()) {
                                    // Only the first full article of a template page supplies the
                                    // article fields.
                                    val templateArticle = articles[0]

                                    // The headline becomes the page name only when the generic
                                    // copy left no non-empty string there.
                                    if (TextUtils.isEmpty(result["%PAGE_NAME%"] as? String)) {
                                        result["%PAGE_NAME%"] = templateArticle.headline
                                    }

                                    result["%HEADLINE%"] = templateArticle.headline
                                    result["%WIDGET_HEADLINE%"] = templateArticle.headline
                                    result["%ARTICLE_ID%"] = templateArticle.articleGuid
                                    result["%ARTICLEID%"] = templateArticle.articleGuid
                                    result["%ARTICLE_NAME%"] = templateArticle.shortHeadline
                                    result["%AUTHOR%"] = templateArticle.author
                                    result["%ARTICLE_AUTHOR%"] = templateArticle.author
                                    result["%ARTICLE_TEMPLATE%"] = templateArticle.articleTemplate

                                    try {
                                        if (!TextUtils.isEmpty(templateArticle.publishDatetime)) {
                                            // First parsed as a UTC timestamp in the parser's
                                            // pattern. Failing that, the string is read as whole
                                            // epoch seconds, so "1700000000" becomes
                                            // 1,700,000,000,000 ms. Text that is neither throws in
                                            // toLong, which is caught below, logged, and leaves
                                            // the date keys unset.
                                            val dateTime = try {
                                                mPublishDatetimeParser.parse(templateArticle.publishDatetime)
                                            } catch (ex: Exception) {
                                                // Fallback to timestamp to Date
                                                Date(TimeUnit.SECONDS.toMillis(templateArticle.publishDatetime.toLong()))
                                            }
                                            if (dateTime != null) {
                                                // The same formatted string fills all three date
                                                // keys.
                                                val articlePublishDate = mPublishDatetimeFormatter.format(dateTime)

                                                result["%ARTICLEPUBTIME%"] = articlePublishDate
                                                result["%PUBLISHED_DATE%"] = articlePublishDate
                                                result["%DATE%"] = articlePublishDate
                                            }
                                        }
                                    } catch (ex: Throwable) {
                                        Log.w(javaClass.simpleName, "Error - Unable to parse " + templateArticle.publishDatetime)
                                    }


                                    result["%SHARE_LINK%"] = templateArticle.shareLink
                                    result["%UNIQUE_ID%"] = templateArticle.uniqueId
                                    result["%BYLINE%"] = templateArticle.byline
                                }
                            }

                            // All three section keys get the same page section.
                            result["%SECTION%"] = pageRef.section
                            result["%PAGE_SECTION%"] = pageRef.section
                            result["%SECTION_NAME%"] = pageRef.section
                            result["%PAGE_TYPE%"] = pageRef.level

                            // The elvis applies before the comparison, so the page number is
                            // written only when the key is absent, not an Int or negative; a
                            // copied value of 3 stays.
                            if ((result["%PAGE_NUMBER%"] as? Int) ?: -1 < 0) {
                                result["%PAGE_NUMBER%"] = pageRef.pageNum
                            }
                        } else if (pageRef is PopupPage) {
                            result["%HEADLINE%"] = pageRef.displayName
                            result["%AUTHOR_LIST%"] = pageRef.author
                            result["%AUTHOR%"] = pageRef.author
                            result["%ARTICLE_AUTHOR%"] = pageRef.author
                            result["%ARTICLE_ID%"] = pageRef.customUniqueId
                            result["%ARTICLEID%"] = pageRef.customUniqueId
                            // A popup's own date is used when present; otherwise its lastModified,
                            // taken as milliseconds, is formatted by convertTimestampToDate as a
                            // UTC string.
                            result["%DATE%"] = if (pageRef.date!=null) pageRef.date else convertTimestampToDate(pageRef.lastModified)
                            result["%ARTICLEPUBTIME%"] = if (pageRef.date!=null) pageRef.date else convertTimestampToDate(pageRef.lastModified)
                            result["%ARTICLEUPDATETIME%"] = if (pageRef.date!=null) pageRef.date else convertTimestampToDate(pageRef.lastModified)
                            // Every occurrence of "source=app" is removed from the popup URL.
                            result["%SHARE_LINK%"] = pageRef.url?.replace("source=app", "")

                            if (TextUtils.isEmpty(result["%PAGE_NAME%"] as? String)){
                                result["%PAGE_NAME%"] = pageRef.displayName
                            }
                            // Unlike the template-page branch, a popup always overwrites
                            // %PAGE_NUMBER%.
                            result["%PAGE_NUMBER%"] = pageRef.pageNum
                        } else if (pageRef is ReaderPage) {
                            val context = mReaderManager.getApplicationContext()
                            var urlMask = mReaderManager?.getSharingManager()?.getUrlMask()
                            // An empty mask on the sharing manager is first seeded from the
                            // resource string and then read back.
                            if (urlMask.isNullOrEmpty()) {
                                mReaderManager?.getSharingManager()?.setUrlMask(context?.getString(R.string.reader_share_urlmask))
                                urlMask = mReaderManager?.getSharingManager()?.getUrlMask()
                            }
                            val pageNumber = pageRef.pageNum
                            val editiongGuid = action.params[ActionParam.EDITION_GUID] as? String ?: ""
                            // Each triple-brace placeholder in the resource template is replaced
                            // with the mask, the edition guid param and the page number; a missing
                            // mask or guid becomes an empty string.
                            val shareLinkMask = context
                                    .getString(R.string.urls_sdk_tracking_sharelink)
                                        .replace("{{{urlMask}}}", urlMask ?: "")
                                            .replace("{{{editionGuid}}}", editiongGuid)
                                                .replace("{{{pageNumber}}}", pageNumber.toString())

                            result["%PAGE_NUMBER%"] = pageRef.pageNum
                            result["%SHARE_LINK%"] = shareLinkMask

                            if (TextUtils.isEmpty(result["%PAGE_NAME%"]  as? String)){
                                result["%PAGE_NAME%"] = pageRef.displayName
                            }
                        }
                    }
                }
            }


            // Edition fields are added only when the EDITION param is a ReaderEdition, which
            // trackAction may have filled in from the current or fetched edition.
            action.params[ActionParam.EDITION]?.let { refEdition ->
                if (refEdition is ReaderEdition){
                    val edition = refEdition
                    // The edition date is used, or the edition name when the date is null; it is
                    // reported as is and also in the analytics format.
                    val strEDDate: String = edition.date ?: edition.getName()
                    val formattedDate = getEditionDateFormatForAnalytics(strEDDate)

                    result["%EDITION%"] = strEDDate
                    result["%EDDATE%"] = formattedDate
                    result["%EDITION_NAME%"] = strEDDate
                    result["%EDITION_TITLE_DATE%"] = formattedDate

                    // Same rule as the page number: only an absent, non-Int or negative count is
                    // replaced.
                    if ((result["%TOTAL_PAGES%"] as? Int) ?: -1 < 0) {
                        result["%TOTAL_PAGES%"] = edition.pageCount
                    }

                    // Only a null or missing value is replaced, so a publication name from the
                    // params is kept.
                    if (result["%PUBLICATION_NAME%"] == null) {
                        result["%PUBLICATION_NAME%"] = edition.publicationName
                    }

                    // Page numbers are 1-based and section indexes 0-based, so page 1 looks up
                    // index 0. No section found gives an empty string, while a section with a null
                    // name leaves the key unset.
                    if (result["%SECTION%"] == null && pageNumber > 0){
                        val section = edition.getSectionForIndex(pageNumber - 1)
                        if (section!=null) {
                            section.name?.let {
                                result["%SECTION%"] = it
                            }
                        }
                        else {
                            result["%SECTION%"] = ""
                        }
                    }

                    // Searches the configured archives in order and takes the tracking name of the
                    // first item whose guid equals the edition's publication id, then stops the
                    // search.
                    SdkManagerInstance.instance?.configModel?.archive?.let { archives ->
                        if (archives.isNotEmpty()){
                            for (archive in archives) {
                                if (archive.items?.isNotEmpty()==true){
                                    //Find Branded Name
                                    val match = archive.items?.firstOrNull { it?.guid == edition.getPublicationId()}
                                    if (match!=null){
                                        result["%TRACKNAME%"] = match.trackingName
                                        break
                                    }
                                }
                            }
                        }
                    }

                    // A popup id found among the edition's articles overrides any %HEADLINE% set
                    // in the page step.
                    action.params[ActionParam.POPUP_ID]?.let { popupId ->
                        // Check if popup for given edition and add headline
                        edition.articles?.let { articles ->
                            articles.getPageById(popupId as? String)?.let { page ->
                                result["%HEADLINE%"] = page.displayName
                            }
                        }
                    }
                }
            }

            return result
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }

        // Returned only when an exception was caught, and passed on to doTrack as null params.
        return null
    }

    /**
     * The input is taken as milliseconds since the epoch and formatted with the UTC parser
     * pattern; null is returned if formatting throws.
     */
    protected open fun convertTimestampToDate(input: Long) : String? {
        try {
            return mPublishDatetimeParser.format(Date(input))
        } catch (ex: Throwable) {
            Log.w(javaClass.simpleName, "Error - Unable to parse $input")
        }
        return null
    }

    /**
     * Get the edition date in a format suitable for analytics platforms.
     *
     * @return String of the edition date.
     */
    open fun getEditionDateFormatForAnalytics(date: String) : String {
        // Reads a day/month/year string and writes it as month/day/year. SimpleDateFormat is
        // lenient by default and reads from the start of the text, so out-of-range parts roll over
        // rather than fail. Text that cannot be parsed at all is logged and returned unchanged.
        try
        {
            //Parse the edition Date String
            val oldFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            return (oldFormat.parse(date))?.let {
                //Convert to new date format for tracking
                val newFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                newFormat.format(it)
            } ?: date
        } catch (ex: Throwable) {
            Log.w(javaClass.simpleName, "Error: ${ex.message}")
        }

        return date
    }

    /**
     * Gives the config's default event properties only when the map has entries; a null or empty
     * map, or an exception, gives null.
     */
    override fun createDefaultParams(trackingSystemConfig: TrackingSystemConfig): HashMap<String, String>? {
        return try {
                return if (trackingSystemConfig.defaultEventProperties?.isNotEmpty() == true){
                    trackingSystemConfig.defaultEventProperties
                } else null
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
                null
            }
    }

    /**
     * Enables the existing observer without adding it again; before setup the listener is null.
     */
    override fun enableTracking(): Boolean {
        return try {
                mReaderManager?.actionManager?.enableObserver(mActionListener)
                true
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
                false
            }
    }

    /**
     * Pauses the observer without removing it, so enableTracking can switch it back on.
     */
    override fun disableTracking(): Boolean {
        return try {
                mReaderManager?.actionManager?.disableObserver(mActionListener)
                true
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
                false
            }
    }

    /**
     * params are not consulted. Tracking is allowed only when at least one tracker exists and the
     * name is non-empty.
     */
    override fun shouldTrackEvent(
        eventName: String,
        params: HashMap<String, Any?>?
    ): Boolean {
        return try{
            mTrackers != null && mTrackers?.isNotEmpty() == true && !TextUtils.isEmpty(eventName)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
            false
        }
    }

    /**
     * Adds the hour (0 to 23), the Calendar day of week (1 is Sunday, 7 is Saturday) and a weekday
     * or weekend label from resources, using the default time zone. Keys the caller already set
     * are not replaced. On a Saturday at 21:00 this adds "21", "7" and the weekend string. Null
     * params get no additions and go to the trackers as null.
     */
    protected open fun doTrack(eventName: String, params: HashMap<String, Any?>?) {
        try {
            params?.let { theParams ->
                val calendar = Calendar.getInstance()
                val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                if (!theParams.containsKey("%HOUR_OF_DAY%")){
                    theParams["%HOUR_OF_DAY%"] = calendar.get(Calendar.HOUR_OF_DAY).toString()
                }

                if (!theParams.containsKey("%DAY_OF_WEEK%")){
                    theParams["%DAY_OF_WEEK%"] = currentDayOfWeek.toString()
                }

                if (!theParams.containsKey("%WEEKDAY_WEEKEND%")){
                    theParams["%WEEKDAY_WEEKEND%"] = when(currentDayOfWeek) {
                        Calendar.SUNDAY,  Calendar.SATURDAY -> mReaderManager?.applicationContext?.resources?.getString(R.string.ps_tracking_date_weekend)
                        else -> mReaderManager?.applicationContext?.resources?.getString(R.string.ps_tracking_date_weekday)
                    }
                }
            }


            // The whole loop is inside one try, so an exception from one tracker stops delivery to
            // the trackers after it.
            mTrackers?.forEach { keyValue ->
                keyValue.value.trackEvent(mCurrentActivity, eventName, params)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Forwards to each tracker and does nothing while mTrackers is null; as in doTrack, one
     * tracker's exception stops the rest.
     */
    override fun onNewIntent(activity: Activity) {
        try {
            mTrackers?.forEach { keyValue ->
                keyValue.value.onNewIntent(activity)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Same forwarding as onNewIntent, for resume.
     */
    open override fun onResume(activity: Activity){
        try {
            mTrackers?.forEach { keyValue ->
                keyValue.value.onResume(activity)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Same forwarding as onNewIntent, for pause.
     */
    open override fun onPause(activity: Activity){
        try {
            mTrackers?.forEach { keyValue ->
                keyValue.value.onPause(activity)
            }
        } catch (ex: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
    }

    /**
     * Called on every setup, so each setup replaces the helper that later builds receive.
     */
    override fun makeTrackingHelper(): ITrackingHelper {
        return SdkTrackingHelper()
    }

    /**
     * Returning null here means buildTrackingSystems finds no builder and builds no tracker unless
     * a subclass overrides this method.
     */
    override fun makeTrackingBuilders(): HashMap<String, ITrackingSystemBuilder>? {
        return null
    }
}
