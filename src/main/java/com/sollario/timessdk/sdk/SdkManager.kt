/*
 * Bridges an app to the reader SDK: initSdk has the API key validated and, once it is accepted,
 * wires the reader manager, a config instance, the published-edition managers, an action listener
 * and a consent manager. Reader actions come back through handledAction, which applies setting
 * changes to preferences, Crashlytics keys and the components' wifi-only flags, then rebroadcasts
 * the action in-process. Configs fetched through updateConfig pass through setConfigModel, which
 * patches defaults, picks the edition parser, sets up tracking, caches the placeholder and
 * initialises consent before the caller hears back. Edition lists are fetched as feeds, parsed and
 * cached per publication guid.
 */
package com.sollario.timessdk.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.AppRatingConfig
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.CacheKeyListener
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.parser.BasicParser
import com.sollario.reader_sdk.component.parser.ListParser
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.manager.ConsentManager
import com.sollario.timessdk.sdk.manager.SdkReaderManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.sdk.published.IPublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.IPublishedEditionsManager
import com.sollario.timessdk.sdk.published.PublishedEditionDownloader
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.timessdk.util.builder.DefaultStyleBuilder
import com.sollario.timessdk.util.builder.DeveloperMenuBuilder
import com.sollario.timessdk.util.builder.PrivacyPolicyMenuBuilder
import com.sollario.timessdk.util.builder.RegistrationMenuBuilder
import com.sollario.timessdk.util.builder.SubscriptionsMenuBuilder
import com.sollario.utilities.DateManipUtils
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Open class with overridable factory hooks: initReaderManager, createConsentManager,
 * createPublishedEditionsManager, the downloader class getters and the make…Builder methods. A
 * subclass can swap these collaborators without reimplementing initSdk or the config pipeline.
 * Nearly every method catches Throwable and passes it to ReaderManager.reportError instead of
 * throwing, so a failure shows up as null, false or an unchanged input. Until the API key is
 * accepted most fields are null, and calls return defaults or do nothing.
 */
open class SdkManager() : ISdkManager {
    /**
     * Read from string resources inside initSdk's valid-key callback. Because it is lateinit,
     * reading it earlier throws. getApplicationId passes that exception on to its caller, while
     * downloadListEditions catches and reports it.
     */
    internal lateinit var applicationGuid: String
    private var accountGuid: String? = null

    /**
     * Cache of parsed edition lists keyed by publication guid. parseListEditions and setEditions
     * fill it, and getEditions reads it. It stays null until initSdk's callback runs, so the
     * null-aware puts made before then are dropped.
     */
    protected open var mEditions: HashMap<String, List<TemplateEdition>>? = null
    protected open var mConfigModel: ConfigModel? = null
    protected open var mConfigInstance:ConfigInstance? = null
    /**
     * Null until the API key is accepted. Almost every method reaches the reader through this
     * field with null-aware calls, so before initialisation they do nothing or return their
     * defaults.
     */
    internal open var mReaderManager: IReaderManager? = null
    protected open var mPublishedEditionsDownloadManager: IPublishedEditionsDownloadManager? = null
    protected open var mPublishedEditionsManager: IPublishedEditionsManager? = null

    internal open var mAppContext: Context? = null
    /**
     * Chooses between published and template editions. It is loaded from the usePreviewMode
     * preference and toggled by the usePublishedEditions flag. reloadViaAppCode forces it to false
     * without saving it. updatePublishedSettings reads it to pick the edition parser.
     */
    protected open var mIsUsePublishedEditions = true
    protected open var mIsDebugMode = false
    protected open var mUseLowResImages = false
    protected open var mDownloadWhileReading = false
    protected open var mShouldPromptForDownloadWhileReading = false
    protected open var mEnableDoubleTapToZoom = true
    /**
     * Filled from DeviceUtils during initSdk; it stays at 1.0 until then.
     */
    protected open var mScreenDensityScale = 1.0f
    /**
     * Multiplier produced by convertToTextSize and saved under prefTextSize. isSettingActive
     * compares it with each size item to mark the selected one.
     */
    protected open var mCurrentTextSize = 1.0f
    protected open var mAppRatingConfig: AppRatingConfig? = null
    /**
     * Output formatter for full edition dates. It uses the default time zone, while
     * mTimeStampFormatter parses in GMT, so the displayed date is shown in local time.
     */
    protected open var mEditionDateFormatter:SimpleDateFormat? = null
    /**
     * Short output pattern with weekday, month, day and year; only formatTimeStampToShortDate uses
     * it.
     */
    protected open var mEditionShortDateFormatter:SimpleDateFormat? = null
    /**
     * Parser for incoming timestamp strings. initSdk sets it to GMT, so strings without a zone are
     * read as GMT.
     */
    protected open var mTimeStampFormatter: SimpleDateFormat? = null
    /**
     * Kept in a field so the listener instance that was added to and enabled on the action manager
     * stays referenced.
     */
    protected open var mActionListener: IActionListener? = null

    /**
     * Stored before key validation. initSdk calls startupVerdict(true) on it only after every
     * manager has been wired.
     */
    var mStartupListener: ReaderManager.StartupListener? = null


    /**
     * Counts taps on the version view for the developer-menu gesture. Each tap also schedules a
     * reset to zero three seconds later.
     */
    private var mVersionClicks = 0

    var firebaseInstallationId: String? = null
    var fcmToken: String? = null

    /**
     * Created at the end of initSdk. updateConsentConfig initialises it each time a config is
     * applied.
     */
    open var consentManager: ConsentManager? = null

    /**
     * Starts the reader SDK with the API key and does all the wiring inside the validation
     * callback. If the key is rejected, the callback does nothing and the startup listener never
     * receives a verdict. If the wiring throws, the error is reported and, again, no verdict is
     * sent. The outer block catches errors thrown synchronously by init itself.
     */
    override fun initSdk(application: Application, apiKey: String, startupListener: ReaderManager.StartupListener?) {
        try {
            mStartupListener = startupListener
            val manager = this;
            // initReaderManager supplies the concrete manager, so a subclass can replace it. The
            // lambda runs when validation completes and receives the verdict as valid.
            ReaderManagerInstance.init(initReaderManager(application), apiKey) { valid ->
                if (valid) {
                    try {


                        //Assigns local references to values from strings resources
                        applicationGuid = application.getString(R.string.applicationGuid)
                        accountGuid =  application.getString(R.string.accountGuid)

                        //Initialises map to hold editions
                        mEditions = HashMap()

                        //Assigns reader manager instance
                        mReaderManager = ReaderManagerInstance.getInstance() as IReaderManager

                        // mAppContext and mReaderManager are both set before loadSettings runs.
                        // This lets it push the saved wifi-only preference into the reader and
                        // write Crashlytics keys; otherwise those steps would be skipped.
                        mAppContext = application
                        // Measured once here. screenDensityScale returns this value afterwards
                        // without re-reading the device.
                        mScreenDensityScale = DeviceUtils.getScreenDensityScale(application)

                        //Initialise simple data formatter
                        mTimeStampFormatter = SimpleDateFormat(application.getString(R.string.ps_dateFormat_editionDate), Locale.getDefault())
                        // Pinning GMT means timestamp strings are interpreted as GMT whatever the
                        // device zone.
                        mTimeStampFormatter?.timeZone = TimeZone.getTimeZone("GMT")

                        //Initialise edition data formatter
                        mEditionDateFormatter = SimpleDateFormat(application.getString(R.string.ps_dateFormat_editionDateOutput), Locale.getDefault())
                        // Fixed pattern with the default locale, so weekday and month names follow
                        // the device language.
                        mEditionShortDateFormatter = SimpleDateFormat("EEEE MMM d yyyy", Locale.getDefault())

                        //Loads user settings and firebase metrics
                        loadSettings()

                        //Assigns references
                        mReaderManager?.let { mReaderManager ->

                            //Assigns config manager instance
                            mConfigInstance = ConfigInstance(mReaderManager)
                            // Copied after loadSettings has pushed the saved preference into the
                            // reader, so the config instance starts with the user's wifi-only
                            // choice.
                            mConfigInstance?.mDownloadOnWifiOnly = mReaderManager.isDownloadOnWifiOnly()

                            // Both downloader classes come from overridable getters. The download
                            // manager must exist before the editions manager, which receives it.
                            mPublishedEditionsDownloadManager = PublishedEditionsDownloadManager(
                                mReaderManager,
                                getPublishedDownloaderClass(),
                                getReadOnTheFlyDownloaderClass()
                            )

                                mPublishedEditionsDownloadManager?.let{
                                    mPublishedEditionsManager = createPublishedEditionsManager(mReaderManager, it)
                                }

                            // Aligns the editions manager's wifi-only state with the reader.
                            // Afterwards, updateSetting updates the reader, the config instance
                            // and this manager together.
                            mPublishedEditionsManager?.setDownloadOnWifiOnly(mReaderManager.isDownloadOnWifiOnly())

                            // Every action the reader's action manager delivers to this observer
                            // is routed to handledAction.
                            mActionListener = IActionListener { action ->
                                manager.handledAction(action)
                            }

                            mReaderManager.getActionManager().addObserver(mActionListener)
                            // Registering this listener is what links reader actions to
                            // handledAction, updateSetting and the local broadcast; the listener
                            // is both added and enabled.
                            mReaderManager.getActionManager().enableObserver(mActionListener)



                            // Created only after the reader manager is ready. Its init runs later,
                            // through updateConsentConfig, whenever a config is applied.
                            consentManager = createConsentManager(mReaderManager)

                            // Reached only when the reader manager is non-null and no earlier step
                            // threw. Any failure goes to the catch below and produces no verdict.
                            startupListener?.startupVerdict(true)
                        }
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                this::class.java.simpleName,
                                e
                            )
                        )
                    }
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Downloader class used for published editions. It is passed to
     * PublishedEditionsDownloadManager first; override to supply another class.
     */
    override fun getPublishedDownloaderClass(): Class<out IPublishedEditionDownloader> {
        return PublishedEditionDownloader::class.java
    }

    /**
     * Downloader class for reading on the fly, passed as the second class to
     * PublishedEditionsDownloadManager.
     */
    override fun getReadOnTheFlyDownloaderClass(): Class<out IPublishedEditionDownloader> {
        return UnpublishedEditionDownloader::class.java
    }

    /**
     * Initialise the reader manager.
     * @param application Application
     * @return ReaderManager
     */
    protected open fun initReaderManager(application: Application): ReaderManager {
        // Default reader manager; initSdk hands it to ReaderManagerInstance.init.
        return SdkReaderManager(application)
    }

    /**
     * Factory for the consent manager built at the end of initSdk.
     */
    protected open fun createConsentManager(readerManager: IReaderManager): ConsentManager {
        return ConsentManager(readerManager)
    }

    /**
     * Receives app notifications and forwards them as a local broadcast.
     * @property action Action?
     * @return Boolean
     */
    protected open fun handledAction(action: Action?) : Boolean {
        // Setting changes are applied before the broadcast below, so local receivers see
        // preferences that are already committed. The method returns false whether or not the
        // action was handled.
        try {
            action?.let{
                when(it.name) {
                    // Handles settings menu changes and the actions this class sends itself, such
                    // as those from setDebugMode and lowResNotAvailable.
                    Action.ActionName.UPDATE_SETTING -> updateSetting(it)
                    Action.ActionName.EDITION_LOADED ->
                        if (it.params!=null &&  it.params!!.containsKey(Action.ActionParam.EDITION_GUID)) {
                            val editionGuid = it.params!![Action.ActionParam.EDITION_GUID] as? String
                            if(!TextUtils.isEmpty(editionGuid)) {
                                // Marks the edition as opened in the previouslyOpened preferences
                                // file, keyed by its guid; commit writes synchronously. An action
                                // whose guid is null, empty or not a String is ignored.
                                mAppContext?.getSharedPreferences("previouslyOpened", Context.MODE_PRIVATE)?.edit()?.putBoolean(editionGuid, true)?.commit()
                            }
                        }
                    Action.ActionName.DOWNLOAD_EDITION_FINISHED ->
                        if (it.params!=null &&  it.params!!.containsKey(Action.ActionParam.EDITION_GUID)) {
                            it.params!![Action.ActionParam.EDITION_GUID]?.let { editionGuid ->
                                (editionGuid as? String)?.let { validGuid: String ->
                                    mReaderManager?.getAutoCleaner()?.saveEditionDownload(
                                        mAppContext,
                                        validGuid
                                    )
                                }
                            }
                        }
                    // Only the appShortCode and downloadWhileReading custom views are acted on.
                    // Any other view name falls through to the broadcast.
                    Action.ActionName.OPEN_CUSTOM_VIEW ->
                        if (it.params!=null &&  it.params!!.containsKey(Action.ActionParam.CUSTOM_VIEW)) {
                            val customView = it.params!![Action.ActionParam.CUSTOM_VIEW] as? String
                            if(!TextUtils.isEmpty(customView)) {
                                when(customView) {
                                    //App short code button
                                    "appShortCode" -> {
                                        if(it.params!!.containsKey(Action.ActionParam.VALUE)) {
                                            it.params!![Action.ActionParam.VALUE]?.let { value ->
                                                (value as? String)?.let { appcode: String ->
                                                    if(!TextUtils.isEmpty(appcode)) {
                                                        // A non-empty String VALUE is treated as an app
                                                        // short code and triggers a config reload for that
                                                        // code.
                                                        reloadViaAppCode(appcode)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    //Download while reading toggle
                                    "downloadWhileReading" -> {
                                        // Passes the whole action to updateSetting, which acts on
                                        // its FLAG or other parameter keys.
                                        updateSetting(it)
                                    }
                                }
                            }
                        }
                    // Fit-to-width and page-mode toggles are persisted by updateSetting's non-FLAG
                    // branches, which match on the action name.
                    Action.ActionName.UPDATED_FIT_TO_WIDTH -> updateSetting(it)
                    Action.ActionName.TOGGLE_PAGE_MODE -> updateSetting(it)
                    else -> {}
                }

                //Sends notification to local broadcast
                val broadcast = Intent(LOCAL_NOTIFICATION_CHANNEL)
                // The cast requires the action to be Parcelable. If it is not, the
                // ClassCastException is caught below and no broadcast is sent.
                broadcast.putExtra(LOCAL_NOTIFICATION_ACTION, it as Parcelable)
                // Sent through LocalBroadcastManager on LOCAL_NOTIFICATION_CHANNEL, so only
                // receivers in this process that registered for that channel get it.
                mReaderManager?.getApplicationContext()
                    ?.let { context ->
                        LocalBroadcastManager.getInstance(context)?.sendBroadcast(broadcast)
                    }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                )
            )
        }
        return false
    }
    /**
     * Rebuilds the config from an app short code. It stores a cache timestamp, fills the cache-key
     * and config URL templates, switches off published editions and calls updateConfig. It returns
     * updateConfig's result. It returns false for a null or empty code, for a cache-key URL that
     * is empty or fails PSUtils.isValidUrl, or after an exception.
     */
    protected open fun reloadViaAppCode(appCode: String?): Boolean {
        try {
            appCode?.let { it ->
                if (!TextUtils.isEmpty(it)) {
                    val userPrefs = ReaderPreferences.getUserPrefs()
                    val timeStamp: Long
                    // When connected, a fresh timestamp gives the cache-key URL a new value. When
                    // offline, the last stored timestamp is reused so the URL matches the one
                    // built before, with the current time as fallback when none was stored.
                    if (NetworkUtils.isConnected(ReaderManagerInstance.getInstance().applicationContext)) {
                        //if we've got a device connection (wifi or mobile data) we update timestamp key
                        timeStamp = System.currentTimeMillis()
                    } else {
                        timeStamp = userPrefs.getLong("appCodeCacheKey", System.currentTimeMillis())
                    }
                    // Written whether online or not, so even the first offline call stores a
                    // timestamp for later calls.
                    userPrefs.edit().putLong("appCodeCacheKey", timeStamp).commit()

                    //Cache busting url updated with app short code and stored timestamp
                    val cacheKeyUrl =
                        mAppContext?.getString(R.string.urls_sdk_appShortCode_cacheKey)
                            ?.replace("{{{appShortCode}}}", it)
                            ?.replace("{{{timeStamp}}}", timeStamp.toString())
                    //Get Config Url updated with app short code
                    val configUrl = mAppContext?.getString(R.string.urls_sdk_appShortCode_config)
                        ?.replace("{{{appShortCode}}}", it)

                    // Only the cache-key URL is checked. configUrl can still be null when
                    // mAppContext is null.
                    if (!TextUtils.isEmpty(cacheKeyUrl) && PSUtils.isValidUrl(
                            cacheKeyUrl
                        )
                    ) {
                        // Set before the request and not written to preferences, so a later
                        // loadSettings restores the saved choice.
                        mIsUsePublishedEditions = false
                        // The return inside let exits reloadViaAppCode with updateConfig's
                        // Boolean. The id passed is the currently loaded config's id.
                        return updateConfig(
                            mConfigModel?.id ?: "",
                            cacheKeyUrl,
                            configUrl,
                            AppCodeCacheKeyListener(),
                            object : ConfigListener {
                                override fun configObtained(configModel: ConfigModel?) {
                                    Log.w("Robin", "Obtained mode: $configModel")
                                    // By the time this runs, updateConfig's wrapper has already
                                    // applied this model through setConfigModel.
                                    // notifyConfigReload then sends RESTART so the reader picks it
                                    // up.
                                    mConfigModel = configModel

                                    //Notify for config reload
                                    notifyConfigReload()
                                }

                                override fun failed(ex: ContentException?) {
                                    ex?.printStackTrace()
                                }
                            })
                    }
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return false
    }
    /**
     * Sends a RESTART action through the reader's action manager. It is used after a config is
     * replaced, either by an app code or by toggling published editions.
     */
    protected open fun notifyConfigReload() {
        try {
            this@SdkManager.mReaderManager?.getActionManager()?.notify(Action(
                Action.ActionName.RESTART,
                this::class.java.simpleName
            )
            )
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }    }

    /**
     * Applies a settings change carried in an action's params and persists it. Actions with a FLAG
     * param are dispatched on the flag string; the others are matched by font size, custom action
     * name or action name. Both preference editors are committed at the end, whichever branch ran.
     * An exception skips both commits and is reported.
     */
    protected open fun updateSetting(action:Action) {
        try {
            // An action without params is ignored, and neither editor is committed.
            action.params?.let {

                val userPrefs = ReaderPreferences.getUserPrefs()
                val editor = userPrefs.edit()
                val internalPrefs = ReaderPreferences.getInternalPrefs()
                val editorInternal = internalPrefs.edit()

                when (it.containsKey(Action.ActionParam.FLAG)) {
                    true -> {
                        it[Action.ActionParam.FLAG]?.let { flag ->
                            //Handle response from settings menu item
                            when (flag as? String) {

                                "downloadLowResImages" -> {
                                    //Handle response from settings menu item
                                    if(it.containsKey(Action.ActionParam.VALUE)) {
                                        // VALUE is inverted: true means low-res off and false
                                        // means on, matching isSettingActive, which shows this
                                        // item active when low res is off. A VALUE that is not a
                                        // Boolean falls back to the current field and is then
                                        // inverted, which flips the setting. For example,
                                        // mUseLowResImages false with a null VALUE yields true.
                                        var useLowResImages: Boolean? =
                                            !(it[Action.ActionParam.VALUE] as? Boolean
                                                ?: mUseLowResImages)

                                        //check if there indeed is a change before we make an update.
                                        useLowResImages?.let { useLowResImagesValue ->
                                            //If there are any changes we proceed to save
                                            if (useLowResImagesValue != mUseLowResImages) {
                                                mUseLowResImages = useLowResImagesValue
                                                // Saved under useLowResImages, the same key
                                                // loadSettings reads, and mirrored to a Crashlytics
                                                // custom key.
                                                editor.putBoolean("useLowResImages", mUseLowResImages)

                                                // Crashlytics is touched only when a FirebaseApp
                                                // exists, since FirebaseCrashlytics.getInstance
                                                // needs the default Firebase app to be initialised.
                                                // The same guard wraps every Crashlytics key in this
                                                // class.
                                                mReaderManager?.getApplicationContext()
                                                    ?.let { applicationContext ->
                                                        //Initialize Firebase Metrics
                                                        if (com.google.firebase.FirebaseApp.getApps(
                                                                applicationContext
                                                            ).isNotEmpty()
                                                        ) {
                                                            FirebaseCrashlytics.getInstance()
                                                                .setCustomKey(
                                                                    "useLowResImages",
                                                                    mUseLowResImages
                                                                )
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                }

                                "downloadOnWifiOnly" -> {
                                    //Handle response from settings menu item
                                    if(it.containsKey(Action.ActionParam.VALUE)) {
                                        // Not inverted, unlike the low-res and published flags:
                                        // true turns wifi-only on. A non-Boolean VALUE falls back
                                        // to the reader's current value, which then matches it and
                                        // changes nothing.
                                        var isDownloadOnlyOnWifi: Boolean? =
                                            it[Action.ActionParam.VALUE] as? Boolean
                                                ?: mReaderManager?.isDownloadOnWifiOnly()

                                        //check if there indeed is a change before we make an update.
                                        isDownloadOnlyOnWifi?.let { isDownloadOnlyOnWifiValue ->
                                            //If there are any changes we proceed to save
                                            if (isDownloadOnlyOnWifiValue != mReaderManager?.isDownloadOnWifiOnly()
                                            ) {
                                                // The reader, the config instance and the published
                                                // editions manager each hold their own wifi-only
                                                // flag, so all three are updated together. Skipping
                                                // one would leave that component following the old
                                                // rule.
                                                mReaderManager?.setDownloadOnWifiOnly(
                                                    isDownloadOnlyOnWifiValue
                                                )
                                                mConfigInstance?.mDownloadOnWifiOnly = (
                                                    isDownloadOnlyOnWifiValue
                                                )
                                                mPublishedEditionsManager?.setDownloadOnWifiOnly(
                                                    isDownloadOnlyOnWifiValue
                                                )

                                                // The key named allowDownloadsOnCellular stores the
                                                // wifi-only value itself. loadSettings reads it back
                                                // into setDownloadOnWifiOnly, so the round trip
                                                // keeps the same meaning.
                                                editor.putBoolean(
                                                    "allowDownloadsOnCellular",
                                                    isDownloadOnlyOnWifiValue
                                                )

                                                mReaderManager?.getApplicationContext()
                                                    ?.let { applicationContext ->
                                                        //Initialize Firebase Metrics
                                                        if (com.google.firebase.FirebaseApp.getApps(
                                                                applicationContext
                                                            ).isNotEmpty()
                                                        ) {
                                                            FirebaseCrashlytics.getInstance()
                                                                .setCustomKey(
                                                                    "allowDownloadsOnCellular",
                                                                    isDownloadOnlyOnWifiValue
                                                                )
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                }

                                "downloadWhileReading" -> {
                                    //Handle download while reading toggle
                                    if(it.containsKey(Action.ActionParam.VALUE)) {
                                        // Not inverted. A non-Boolean VALUE falls back to the
                                        // current field and so changes nothing.
                                        val downloadWhileReading =
                                            it[Action.ActionParam.VALUE] as? Boolean
                                                ?: mDownloadWhileReading

                                        if (downloadWhileReading != mDownloadWhileReading) {
                                            mDownloadWhileReading = downloadWhileReading
                                            // Called after the field is updated, so an override
                                            // sees the new value; the base implementation is
                                            // empty.
                                            updateDownloadWhileReading()

                                            editor.putBoolean(
                                                "downloadWhileReading",
                                                mDownloadWhileReading
                                            )

                                            mReaderManager?.getApplicationContext()
                                                ?.let { applicationContext ->
                                                    //Initialize Firebase Metrics
                                                    if (com.google.firebase.FirebaseApp.getApps(
                                                            applicationContext
                                                        ).isNotEmpty()
                                                    ) {
                                                        FirebaseCrashlytics.getInstance()
                                                            .setCustomKey(
                                                                "downloadWhileReading",
                                                                mDownloadWhileReading
                                                            )
                                                    }
                                                }
                                        }
                                    }
                                }

                                "usePublishedEditions" -> {
                                    //Handle response from settings menu item
                                    if(it.containsKey(Action.ActionParam.VALUE)) {
                                        // Inverted like the low-res flag: VALUE true selects
                                        // template editions, and isSettingActive shows the item
                                        // active when published editions are off. The value is
                                        // saved under usePreviewMode, which loadSettings reads
                                        // with a default of true.
                                        val usePublishedEditions: Boolean? =
                                            !(it[Action.ActionParam.VALUE] as? Boolean
                                                ?: mIsUsePublishedEditions)

                                        //check if there indeed is a change before we make an update.
                                        usePublishedEditions?.let { usePublishedEditionsValue ->
                                            //If there are any changes we proceed to save
                                            if (usePublishedEditionsValue != mIsUsePublishedEditions) {
                                                mIsUsePublishedEditions = usePublishedEditionsValue

                                                editor.putBoolean(
                                                    "usePreviewMode",
                                                    mIsUsePublishedEditions
                                                )

                                                // The config is refetched only when a loaded config
                                                // has an app guid. The config URL is the
                                                // published-config template with the account guid
                                                // filled in, or null when switching to template
                                                // editions. No cache-key URL and no cache-key
                                                // listener are passed.
                                                mConfigModel?.app?.guid?.let {
                                                    updateConfig(
                                                        it,
                                                        configUrl =
                                                        if (isUsingPublishedEditions()) {
                                                            mAppContext?.getString(
                                                                R.string.urls_sdk_publishedConfig
                                                            )
                                                                ?.replace(
                                                                    "{{{accountGuid}}}",
                                                                    mAppContext?.getString(R.string.accountGuid)
                                                                        ?: ""
                                                                )
                                                        } else {
                                                            null
                                                        },
                                                        configListener = object : ConfigListener {
                                                            // Runs after setConfigModel has re-applied the
                                                            // config, including the parser choice in
                                                            // updatePublishedSettings; it then restarts the
                                                            // reader.
                                                            override fun configObtained(configModel: ConfigModel?) {
                                                                //Notify for config reload
                                                                notifyConfigReload()
                                                            }

                                                            override fun failed(ex: ContentException?) {
                                                                ex?.printStackTrace()
                                                            }
                                                        })
                                                }

                                            }
                                        }
                                    }

                                }

                                "enableDoubleTap" -> {
                                    //Handle response from settings menu item
                                    if(it.containsKey(Action.ActionParam.VALUE)) {
                                        // Not inverted. The value is saved under
                                        // enableDoubleTapToZoom and read back by loadSettings,
                                        // which falls back to
                                        // getShouldAllowDoubleTapToZoomDefault.
                                        val enableDoubleTap =
                                            it[Action.ActionParam.VALUE] as? Boolean
                                                ?: mEnableDoubleTapToZoom

                                        if (enableDoubleTap != mEnableDoubleTapToZoom) {
                                            mEnableDoubleTapToZoom = enableDoubleTap

                                            editor.putBoolean(
                                                "enableDoubleTapToZoom",
                                                mEnableDoubleTapToZoom
                                            )

                                            mReaderManager?.getApplicationContext()
                                                ?.let { applicationContext ->
                                                    //Initialize Firebase Metrics
                                                    if (com.google.firebase.FirebaseApp.getApps(
                                                            applicationContext
                                                        ).isNotEmpty()
                                                    ) {
                                                        FirebaseCrashlytics.getInstance()
                                                            .setCustomKey(
                                                                "enableDoubleTapToZoom",
                                                                mEnableDoubleTapToZoom
                                                            )
                                                    }
                                                }

                                        }
                                    }
                                }
                                "forceCleanup" -> {
                                    //Handle response from settings menu item
                                    val forceCleanup = it[Action.ActionParam.VALUE] as? Boolean
                                    // Unlike the other flags, this branch does not check that
                                    // VALUE is present and saves nothing to preferences. The
                                    // auto-cleaner holds the state, and isSettingActive reads it
                                    // back from there.
                                    forceCleanup?.let {
                                        mReaderManager?.getAutoCleaner()?.setForceCleanup(it)
                                    }
                                }

                                "debug" -> {
                                    //Handle response from settings menu item
                                    editor.putBoolean("isDebugMode", mIsDebugMode)
                                }
                                else -> {}

                            }

                        }
                    }

                    else -> {
                        // Without a FLAG, the first matching check wins: FONT_SIZE, then
                        // CUSTOM_ACTION_NAME, then the action-name checks.
                        when {
                            //Check for text size update
                            it.containsKey(Action.ActionParam.FONT_SIZE) -> {

                                //If none is supplied to fontSize, we default to normal text size
                                val fontSize = it[Action.ActionParam.FONT_SIZE] ?: "textSizeMedium"

                                // A null FONT_SIZE becomes textSizeMedium, which gives 1.0. A
                                // non-String value makes the cast throw; the error is reported and
                                // both commits are skipped.
                                mCurrentTextSize = convertToTextSize(fontSize as String)
                                editor.putFloat("prefTextSize", mCurrentTextSize)
                            }

                            //Check for custom named action
                            it.containsKey(Action.ActionParam.CUSTOM_ACTION_NAME) -> {
                                //Check for cleaner command
                                when (it[Action.ActionParam.CUSTOM_ACTION_NAME]) {
                                    "editionStorage" -> {
                                        // Expiry in days as an Int; any other type is ignored and
                                        // no dialog appears. A negative value shows the
                                        // do-not-delete message, and any other value shows the
                                        // days message with the number filled in. The dialog needs
                                        // an activity from the reader.
                                        val expiryInterval = it[Action.ActionParam.VALUE] as? Int

                                        expiryInterval?.let {
                                            //Check and prompt user to confirm delete editions
                                            mReaderManager?.getActivity()?.let { activity ->
                                                AlertDialog.Builder(activity).apply {
                                                    setTitle(R.string.dataManagement_warning_dialog_title)
                                                    setMessage(
                                                        if (expiryInterval < 0) {
                                                            activity.resources.getString(
                                                                R.string.dataManagement_warning_dialog_body_donot
                                                            )
                                                        } else {
                                                            String.format(
                                                                activity.resources.getString(
                                                                    R.string.dataManagement_warning_dialog_body_days
                                                                ), expiryInterval
                                                            )
                                                        }
                                                    )
                                                    // On confirmation, setPurgeTimeInDays gets enabled =
                                                    // (interval != -1). For example, 30 enables purging
                                                    // after 30 days, while -1 disables it. The follow-up
                                                    // UPDATE_SETTING action carries no FLAG, font or
                                                    // custom keys, so updateSetting writes nothing for
                                                    // it. It still reaches observers and the local
                                                    // broadcast as a change notice.
                                                    setPositiveButton(android.R.string.ok) { dialog, _ ->
                                                        //Update the automatic cleaner with purge time in days
                                                        this@SdkManager.mReaderManager?.getAutoCleaner()?.setPurgeTimeInDays(
                                                            expiryInterval != -1,
                                                            expiryInterval,
                                                            false,
                                                            null
                                                        )
                                                        //Notify for settings update
                                                        this@SdkManager.mReaderManager?.getActionManager()?.notify(
                                                            Action(
                                                                Action.ActionName.UPDATE_SETTING,
                                                                this@SdkManager.javaClass.simpleName
                                                            )
                                                        )
                                                        dialog.dismiss()
                                                    }
                                                    setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                                        dialog.dismiss()
                                                    }
                                                    // show returns at once, so the commits below run
                                                    // before the user answers. The purge setting changes
                                                    // only inside the OK handler.
                                                    show()
                                                }
                                            }


                                        }
                                    }
                                }
                            }

                            // Stores the explicit flag when one is given, otherwise the reader's
                            // current fit-to-width state, otherwise the config default. It writes
                            // to the internal preferences that isSettingActive reads.
                            action.name == Action.ActionName.UPDATED_FIT_TO_WIDTH -> {
                                val isFitToWidth =
                                    it[Action.ActionParam.FIT_TO_WIDTH] as? Boolean
                                editorInternal.putBoolean(
                                    "useFitToWidth",
                                    isFitToWidth ?: mReaderManager?.getReader()
                                        ?.isFitToWidth()
                                        ?: getShouldUseFitToWidthDefault()
                                )
                            }

                            // Stores VALUE when it is a Boolean. Otherwise it stores the reader's
                            // dual-page state negated; for example, a reader currently showing a
                            // dual spread stores false. Without a reader it stores the config
                            // default.
                            action.name == Action.ActionName.TOGGLE_PAGE_MODE -> {
                                val isDoublePageMode =
                                    it[Action.ActionParam.VALUE] as? Boolean
                                editorInternal.putBoolean(
                                    "useDoublePageMode",
                                    isDoublePageMode ?: mReaderManager?.getReader()
                                        ?.isDualPageSpread()?.not()
                                        ?: getShouldUseDoublePageModeDefault()
                                )
                            }
                        }
                    }
                }


                //Blocks the thread until commit to disk is finished.
                editor.commit()
                //Blocks the thread until commit to disk is finished.
                editorInternal.commit()
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }



    }

    /**
     * Maps menu size names to multipliers. textSizeMedium, null and any unknown name all map to
     * 1.0, so isSettingActive marks the medium item active in each of those cases.
     */
    open fun convertToTextSize(fontSize: String?): Float {
        when (fontSize) {
            "textSizeSmall" -> return 0.85f
            "textSizeLarge" -> return 1.5f
            "textSizeXLarge" -> return 2.0f
            else -> return 1.0f
        }
    }

    /**
     * Asks the content manager to delete every template edition; DeleteEverythingListener handles
     * completion with the caller's listener and activity. If the reader is not ready, nothing
     * happens and the listener is not called. Only a thrown exception triggers failed here.
     */
    override fun deleteEverything(context: AppCompatActivity, listener: Listeners.CompleteFailedListener?) {
        try {
            val options = ContentOptions()
            options.pageType = "template"
            mReaderManager?.getContentManager()?.deleteAllEditions(DeleteEverythingListener(listener, this, context), options)
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                    e
            ))
            listener?.failed()
        }
    }
    /**
     * Relaunches the package's launch activity with CLEAR_TOP and finishes the given activity
     * after its transition. If the package has no launch intent, nothing happens.
     */
    override fun restartApp(context: AppCompatActivity) {
        try {
            val mStartActivity =
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            mStartActivity?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(it)
                ActivityCompat.finishAfterTransition(context)
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Reads saved user preferences into fields and into the reader, and mirrors each to a
     * Crashlytics key when Firebase is set up. initSdk calls it after mReaderManager is assigned.
     * If called earlier, the fields still load but the reader and Crashlytics steps are skipped.
     * It always returns false.
     */
    override fun loadSettings():Boolean {
        try {
            val userPrefs = ReaderPreferences.getUserPrefs()

            // These keys and defaults must match what updateSetting writes: prefTextSize,
            // usePreviewMode, isDebugMode, allowDownloadsOnCellular, useLowResImages,
            // enableDoubleTapToZoom and downloadWhileReading.
            mCurrentTextSize = userPrefs.getFloat("prefTextSize", 1.0f)
            mIsUsePublishedEditions = userPrefs.getBoolean("usePreviewMode", true)
            mIsDebugMode = userPrefs.getBoolean("isDebugMode", false)
            mReaderManager?.setDownloadOnWifiOnly(
                userPrefs.getBoolean("allowDownloadsOnCellular", false)
            )

            mReaderManager?.getApplicationContext()?.let {
                //Initialize Firebase Metrics
                if (com.google.firebase.FirebaseApp.getApps(it)
                        .isNotEmpty()
                ) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "allowDownloadsOnCellular",
                        mReaderManager?.isDownloadOnWifiOnly() ?: false
                    )
                }
            }
            // The default depends on the process heap limit, through lowResImagesDefault.
            mUseLowResImages = userPrefs.getBoolean("useLowResImages", lowResImagesDefault)
            mReaderManager?.getApplicationContext()?.let {
                //Initialize Firebase Metrics
                if (com.google.firebase.FirebaseApp.getApps(it)
                        .isNotEmpty()
                ) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "useLowResImages",
                        mUseLowResImages
                    )
                }
            }
            mEnableDoubleTapToZoom =
                userPrefs.getBoolean("enableDoubleTapToZoom", getShouldAllowDoubleTapToZoomDefault())

            mReaderManager?.getApplicationContext()?.let {
                //Initialize Firebase Metrics
                if (com.google.firebase.FirebaseApp.getApps(it)
                        .isNotEmpty()
                ) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "enableDoubleTapToZoom",
                        mEnableDoubleTapToZoom
                    )
                }
            }

            mDownloadWhileReading =
                userPrefs.getBoolean("downloadWhileReading", downloadWhileReadingDefault)

            mReaderManager?.getApplicationContext()?.let {
                //Initialize Firebase Metrics
                if (com.google.firebase.FirebaseApp.getApps(it)
                        .isNotEmpty()
                ) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "downloadWhileReading",
                        mDownloadWhileReading
                    )
                }
            }

            // promptDownloadWhileReading is read here, but no method of this class writes it.
            mShouldPromptForDownloadWhileReading = userPrefs.getBoolean("promptDownloadWhileReading", promptForDownloadWhileReadingDefault)

            mReaderManager?.getApplicationContext()?.let {
                //Initialize Firebase Metrics
                if (com.google.firebase.FirebaseApp.getApps(it)
                        .isNotEmpty()
                ) {
                    FirebaseCrashlytics.getInstance().setCustomKey(
                        "promptDownloadWhileReading",
                        mShouldPromptForDownloadWhileReading
                    )
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }

        return false
    }

    override fun shouldPromptForDownloadWhileReading(): Boolean {
        return mShouldPromptForDownloadWhileReading
    }

    /**
     * Runtime.maxMemory is this process's heap limit in bytes. For example, a 512 MB limit gives
     * 512 < 8192, so low-res images are the default; only a limit of 8192 MB or more gives false.
     * If the check throws, the error is reported and false is returned.
     */
    override val lowResImagesDefault: Boolean get() {
        try {
            val maxMemory = Runtime.getRuntime().maxMemory()
            //If the max memory available is below 8192MB, we value low memory option
            val availableMegs = maxMemory / 1024L / 1024L
            return availableMegs < 8 * 1024L
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return false
    }

    /**
     * A guid saved by saveLowResEdition forces low res for that edition, whatever the global
     * setting. Otherwise the global mUseLowResImages decides, and it also decides after an error.
     */
    override fun shouldUseLowResImages(editionGuid: String?): Boolean {
        try {
            if (mAppContext?.getSharedPreferences("lowResEditions", Context.MODE_PRIVATE)
                    ?.contains(editionGuid) == true
            ) {
                return true
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return mUseLowResImages
    }
    /**
     * Adds the guid to the lowResEditions file that shouldUseLowResImages reads. commit writes
     * synchronously, and nothing in this class removes entries.
     */
    override fun saveLowResEdition(editionGuid: String?) {
        try {
            mAppContext?.getSharedPreferences("lowResEditions", Context.MODE_PRIVATE)?.edit()?.putBoolean(editionGuid, true)?.commit()
        } catch (e:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * Turns off low res locally, then announces the change as a downloadLowResImages action.
     * Because updateSetting inverts VALUE, true means low res off. The field is already false by
     * then, so if the action reaches updateSetting it finds no change and writes no preference.
     * The action still goes to observers and to the local broadcast.
     */
    override fun lowResNotAvailable() {
        //Low res isn't available, so we disable low res images
        try {
            mUseLowResImages = false
            //Notify through action.
            val action = Action()
            action.setName(Action.ActionName.UPDATE_SETTING)
            action.addParam(Action.ActionParam.FLAG, "downloadLowResImages")
            action.addParam(Action.ActionParam.VALUE, true)
            mReaderManager?.getActionManager()?.notify(action)
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    override fun shouldDownloadWhileReading():Boolean {
        return mDownloadWhileReading
    }

    /**
     * Hook that updateSetting calls after mDownloadWhileReading changes. It is empty in this
     * class; an override runs with the new value already stored.
     */
    override fun updateDownloadWhileReading() {
    }

    /**
     * Uses the reader config's broadsheet setting as the fit-to-width default, or true when any
     * link in the chain is null.
     */
    override fun getShouldUseFitToWidthDefault():Boolean {
        //Set default value here
        //Defaults to true.
        return mReaderManager?.getConfigManager()?.getConfig()?.getReader()?.getSettings()?.broadsheet ?: true
    }

    /**
     * dpsOnLaunch from the reader config decides the double-page default; it is false when
     * unavailable.
     */
    override fun getShouldUseDoublePageModeDefault():Boolean {
        //Set default value here
        return mReaderManager?.getConfigManager()?.getConfig()?.getReader()?.getSettings()?.dpsOnLaunch ?:  false
    }

    override val downloadWhileReadingDefault: Boolean get() {
        //Defaults to false.
        return false
    }

    override val promptForDownloadWhileReadingDefault: Boolean get() {
        //Defaults to false.
        return false
    }

    override fun getShouldAllowDoubleTapToZoomDefault():Boolean {
        //Set default value here
        //Defaults to false.
        return false
    }

    override fun shouldAllowDoubleTapToZoom():Boolean {
        return mEnableDoubleTapToZoom
    }

    override fun shouldPromptForAppRating(): Boolean {
        return false
    }

    /**
     * Edits the first item group of the settings menu in place and returns the same object. The
     * developer item is removed first and added again, at position items.size (the end), only
     * while debug mode is on. Null settings come back unchanged. An empty groups list makes get(0)
     * throw, which is reported.
     */
    override fun transformSettingsMenu(settings: Settings?): IConfigMenu? {
        settings?.let {
            try {
                val items = it.itemGroups?.get(0)?.items
                items?.let {
                    val developerMenuBuilder = makeDeveloperMenuBuilder()
                    developerMenuBuilder.removeDeveloperItem(items)
                    if (isDebugMode()) {
                        //If debug mode is enabled, the item is added
                        val developerMenuItem =
                            developerMenuBuilder.makeDeveloperMenuItem(items.size)
                        developerMenuItem?.let {
                            //add to items at position
                            items.add(developerMenuItem)
                        }
                    }
                }
            } catch (e:Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName,
                        e
                    )
                )
            }
        }

        return settings
    }

    /**
     * Hook for a subclass to supply its own developer menu builder.
     */
    protected open fun makeDeveloperMenuBuilder(): DeveloperMenuBuilder {
        return DeveloperMenuBuilder()
    }
    
    /**
     * Decides whether a toolbar setting item can be used. Only the low-res flag can be disabled,
     * and only while a published-editions download is in progress. Every other path returns true,
     * including other flags, non-toolbar items, unknown keys and caught errors such as a FLAG that
     * is not a String.
     */
    override fun isSettingEnabled(configItem: IConfigItem?): Boolean {
        try {
            when (configItem) {
                is ToolbarItem -> {
                    configItem.currentItemState?.let {
                        it.action?.args?.let {
                            when {
                                it.containsKey("FONT_SIZE") -> {
                                    return true
                                }

                                it.containsKey("FLAG") -> {
                                    when(it["FLAG"] as String) {
                                        "downloadLowResImages" -> {
                                            // Disabled while a published-editions download is in
                                            // progress. The item is enabled when no download
                                            // manager exists yet.
                                            return mPublishedEditionsDownloadManager?.isDownloadInProgress() != true
                                        }
                                        "downloadOnWifiOnly" -> {
                                            return "downloadOnWifiOnly" == it["FLAG"] as String
                                        }
                                        "usePublishedEditions" -> {
                                            return "usePublishedEditions" == it["FLAG"] as String
                                        }
                                        "enableDoubleTap" -> {
                                            return "enableDoubleTap" == it["FLAG"] as String
                                        }
                                        "forceCleanup" -> {
                                            return "forceCleanup" == it["FLAG"] as String
                                        }
                                        else -> {}
                                    }
                                }
                                it.containsKey("CUSTOM_ACTION_NAME") -> {
                                    return true
                                }

                                it.containsKey("CUSTOM_VIEW") -> {

                                    when(it["CUSTOM_VIEW"] as? String) {
                                        Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName -> {
                                            return true;
                                        }
                                        Action.ActionName.TOGGLE_PAGE_MODE.configName -> {
                                            return true
                                        }
                                        "downloadWhileReading" -> {
                                            return true
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        // Default for items not matched above, and for caught errors.
        return true
    }

    /**
     * Reports whether a toolbar setting item shows as selected, reading the same state that
     * updateSetting writes. Non-toolbar items, unknown keys and errors give false.
     */
    override fun isSettingActive(configItem: IConfigItem?): Boolean {
        try {
            when (configItem) {
                is ToolbarItem -> {
                    configItem.currentItemState?.let {
                        it.action?.args?.let {
                            when {
                                it.containsKey("FONT_SIZE") -> {
                                    // For example, an item with textSizeLarge converts to 1.5 and
                                    // is active only when mCurrentTextSize is 1.5. A missing size
                                    // counts as textSizeMedium.
                                    return convertToTextSize((it["FONT_SIZE"] ?: "textSizeMedium") as String) == mCurrentTextSize
                                }
                                it.containsKey("FLAG") -> {
                                    when(it["FLAG"] as String) {
                                        "downloadLowResImages" -> {
                                            // Inverted to match updateSetting, which treats VALUE
                                            // true as low res off.
                                            return !mUseLowResImages
                                        }
                                        "downloadOnWifiOnly" -> {
                                            return mReaderManager?.isDownloadOnWifiOnly() == true
                                        }
                                        "usePublishedEditions" -> {
                                            // Inverted like the low-res item: the item is active
                                            // while template editions are in use.
                                            return !isUsingPublishedEditions()
                                        }
                                        "enableDoubleTap" -> {
                                            return mEnableDoubleTapToZoom
                                        }
                                        "forceCleanup" -> {
                                            return mReaderManager?.getAutoCleaner()?.isForceCleanup() == true
                                        }
                                        else -> {}
                                    }
                                }

                                it.containsKey("CUSTOM_ACTION_NAME") -> {
                                    when (it["CUSTOM_ACTION_NAME"]) {
                                        "editionStorage" -> {
                                            // A missing or non-Int VALUE becomes -2; it returns
                                            // nothing here and falls through to false. Any value
                                            // above -2, including the -1 that updateSetting uses
                                            // to disable purging, is compared with the
                                            // auto-cleaner's selected interval.
                                            val interval = (it["VALUE"] as? Int) ?: -2

                                            if (interval > -2) {
                                                return interval == mReaderManager?.getAutoCleaner()?.getSelectedInterval()
                                            }
                                        }
                                    }
                                }
                                it.containsKey("CUSTOM_VIEW") -> {

                                    when(it["CUSTOM_VIEW"] as? String) {
                                        Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName -> {
                                            // Reads the internal preferences written by
                                            // updateSetting's fit-to-width and page-mode branches,
                                            // with the config defaults when nothing is stored.
                                            return ReaderPreferences.getInternalPrefs().getBoolean("useFitToWidth", getShouldUseFitToWidthDefault())
                                        }
                                        Action.ActionName.TOGGLE_PAGE_MODE.configName -> {
                                            return ReaderPreferences.getInternalPrefs().getBoolean("useDoublePageMode", getShouldUseDoublePageModeDefault())
                                        }
                                        "downloadWhileReading" -> {
                                            return shouldDownloadWhileReading()
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        // Default for unmatched items and errors, so they show as inactive.
        return false
    }

    /**
     * Fetches a config through the config instance. It wraps the caller's listener so that a
     * successful result always passes through setConfigModel first. It returns false without
     * calling any listener when initSdk has not yet created the config instance; otherwise it
     * returns the config instance's own result.
     */
    override fun updateConfig(
        applicationGuid: String,
        cacheKeyUrl: String?,
        configUrl: String?,
        cacheKeyListener: CacheKeyListener?,
        configListener: ConfigListener?
    ): Boolean {
        mConfigInstance?.let {
            return it.updateConfig(
                applicationGuid,
                cacheKeyUrl,
                configUrl,
                cacheKeyListener,
                object:ConfigListener {
                    // Success goes through setConfigModel, which stores and applies the model and
                    // then calls configListener through updatedConfig. Failures go straight to
                    // configListener.
                    override fun configObtained(configModel: ConfigModel?) {
                        setConfigModel(configModel, configListener)
                    }

                    override fun failed(ex: ContentException?) {
                        configListener?.failed(ex)
                    }
                })
        }
        return false
    }

    /**
     * Local path for the cached placeholder, built as filesDir/placeholder/<app guid>. It is null
     * until a config with an app guid is loaded.
     */
    override fun getPlaceholderImagePath(): String? {
        return mConfigModel?.app?.guid?.let { guid ->
            Uri.parse(mAppContext?.filesDir?.absolutePath).buildUpon().appendPath("placeholder").appendPath(guid).build().toString()
        }
    }

    override fun getPlaceholderImageUrl(): String? {
        // Remote placeholder URL from the config's edition rules; checkAsset also falls back to
        // it.
        return mConfigModel?.editionRules?.placeholderImage
    }

    /**
     * Downloads the configured placeholder into the path from getPlaceholderImagePath. Once the
     * image is delivered, it tells the config manager to show it in the page browser. Nothing
     * happens if either the URL or the path is empty, and a failed download is only logged. It
     * catches Exception rather than Throwable.
     */
    protected open fun cachePlaceholderImage() {
        try {
            val placeholder = getPlaceholderImageUrl()
            var path = getPlaceholderImagePath()
            if (!TextUtils.isEmpty(placeholder) && !TextUtils.isEmpty(path)) {
                val options = ImageOptions()
                options.requestedPath = path
                options.placeholderUrl = placeholder
                options.useMemCache = true
                mReaderManager?.let {
                    it.getImageManager()?.setPlaceholderUrl(placeholder)
                    it.getImageManager()?.loadPlaceholder(options, object: IContentManager.IContentListener<ByteContent> {
                        override fun deliverContent(byteContent: ByteContent?) {
                            mReaderManager?.let {
                                val configManager = it.getConfigManager()
                                configManager?.setPageBrowserPlaceholderImage(placeholder)
                                configManager?.showPageBrowserPlaceholderImage(true)
                            }
                            Log.d(this::class.java.simpleName,"placeholder image cached: $placeholder")
                        }

                        override fun failed(exception: ContentException?) {
                            Log.d(this::class.java.simpleName,"failed to cache placeholder image $placeholder")
                        }
                    })
                }
            }
        } catch (e:Exception) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }
    /**
     * Last step of setConfigModel: hands the current model to the caller's listener. Errors thrown
     * by the listener are reported, not rethrown.
     */
    protected open fun updatedConfig(configListener: ConfigListener?) {
        configListener?.let { configListener ->
            try {
                configListener.configObtained(mConfigModel)
            } catch (e:Throwable) {
                ReaderManager.reportError(
                    ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                        e
                ))
            }
        }
    }

    /**
     * Runs only when the reader's tracking manager is an ISdkTrackingManager and the config has an
     * app section. setup with the app keys and tracking settings happens before enableTracking.
     */
    protected open fun updateTrackingConfig() {
        try {
            val trackingManager = mReaderManager?.getTrackingManager()
            (trackingManager as? ISdkTrackingManager)?.let { sdkTrackingManager ->
                mConfigModel?.app?.let {
                    sdkTrackingManager.setup(it.keys, it.tracking)
                    sdkTrackingManager.enableTracking()
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Re-initialises consent each time a config is applied. Before initSdk finishes,
     * consentManager is null and nothing happens.
     */
    protected open fun updateConsentConfig() {
        try {
            consentManager?.init()
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Chooses the template edition parser from mIsUsePublishedEditions; both parsers are built
     * from the current config's edition rules. getListEditionsParser returns whichever parser is
     * set, so this choice decides how later edition lists are parsed.
     */
    protected open fun updatePublishedSettings() {
        try {
            mReaderManager?.let {reader ->
                if (isUsingPublishedEditions()) {
                    reader.getParserManager()?.setTemplateEditionParser(PublishedEditionParser(reader.getConfigManager().getConfig().getEditionRules()))
                } else {
                    reader.getParserManager()?.setTemplateEditionParser(TemplateEditionParser(reader.getConfigManager().getConfig().getEditionRules()))
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }
    /**
     * Fills gaps in the loaded config before other steps use it. Menu additions happen only when a
     * subscriptions config exists and the settings menu has at least two groups. Each new item is
     * appended to the second group, with that group's current size as its position. The puzzle
     * footer is derived from the article footer when it is missing.
     */
    protected open fun updateConfigModelWithDefaults() {
        try {
            mConfigModel?.let { configModel ->
                if (configModel.styling == null) {
                    configModel.styling = makeStyleBuilder()?.buildDefault()
                }

                configModel.subscriptionsConfig?.let { subscriptionsConfig ->
                    configModel.settings?.itemGroups?.let { groups ->
                        if (groups.size > 1) {
                            // The subscribe block is skipped when an item with action Subscribe
                            // already exists. Otherwise, for example with 4 items, the divider
                            // gets position 4 and the subscribe item position 5.
                            groups[1].items?.find {
                                it.action == "Subscribe"
                            } ?: run {
                                mReaderManager?.getApplicationContext()?.resources?.let {
                                    if (it.getBoolean(R.bool.menu_insertSubscribeButton)) {
                                        makeSubscriptionMenuBuilder()?.let {
                                            val dividerMenuItem = it.makeDividerMenuItem(groups[1].items?.size ?: 0)
                                            dividerMenuItem?.let {
                                                groups[1]?.items?.add(it)
                                            }
                                            val subscribeMenuItem = it.makeSubscribeMenuItem(groups[1].items?.size ?: 0)
                                            subscribeMenuItem?.let {
                                                groups[1]?.items?.add(it)
                                            }
                                        }
                                    }
                                }
                            }
                            groups[1].items?.find {
                                it.action == "registerAccount"
                            } ?: run {
                                // The account item is added only when there is no registerAccount
                                // item, a login item is present and the resource flag allows it.
                                val authAction = groups[1]?.items?.find {
                                    it.action == "login"
                                }

                                mReaderManager?.getApplicationContext()?.resources?.let {
                                    if (it.getBoolean(R.bool.menu_insertAccountDeletion) && authAction != null) {
                                        makeAccountDeletionMenuBuilder()?.let {
                                            val registerAccountMenuItem = it.makeRegistrationMenuItem(groups[1].items?.size ?: 0)
                                            registerAccountMenuItem?.let {
                                                groups[1]?.items?.add(it)
                                            }
                                        }
                                    }
                                }
                            }

                            //Insert Privacy Policy Button here
                            subscriptionsConfig.privacy?.let { privacy ->
                                mReaderManager?.getApplicationContext()?.resources?.let {
                                    // The privacy item uses the text and URL from the
                                    // subscriptions privacy config and has its own resource flag.
                                    if (it.getBoolean(R.bool.menu_insertPrivacyPolicy)) {
                                        makePrivacyPolicyMenuBuilder()?.let {
                                            val privacyMenuItem = it.makePrivacyPolicyMenuItem(groups[1].items?.size ?: 0, privacy.text, privacy.url)
                                            privacyMenuItem?.let {
                                                groups[1]?.items?.add(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //Copies the article footer to the puzzle article when missing.
                if (configModel.footer?.puzzleArticle == null && configModel.footer?.article != null) {
                    configModel.footer?.article?.let {
                        //Deep clone
                        val gson = Gson().newBuilder().serializeSpecialFloatingPointValues().create()
                        // The Gson round trip through JSON makes a deep copy, so removing buttons
                        // from the puzzle footer leaves the article footer untouched.
                        // serializeSpecialFloatingPointValues lets NaN or infinite floats through
                        // instead of making toJson throw.
                        val clonedArticle = gson.fromJson(gson.toJson(it, it.javaClass), it.javaClass )
                        configModel.footer?.puzzleArticle = clonedArticle
                    }

                    // Bookmark and Share actions are removed, ignoring case, from a mutable copy
                    // that then replaces the puzzle footer's right items. This runs only when the
                    // puzzle footer was missing.
                    val rightItems = configModel.footer?.puzzleArticle?.rightItems?.toMutableList()
                    //Remove bookmark and share buttons
                    rightItems?.removeAll {
                        it?.action.equals("Bookmark", true) ||
                                it?.action.equals("Share",true)
                    }
                    configModel.footer?.puzzleArticle?.rightItems = rightItems
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Each builder factory returns null until the reader has an application context, and each
     * caller skips its step when it gets null.
     */
    protected open fun makeStyleBuilder(): DefaultStyleBuilder? {
        return mReaderManager?.getApplicationContext()?.let {
            return DefaultStyleBuilder(it)
        }
    }

    protected open fun makeSubscriptionMenuBuilder(): SubscriptionsMenuBuilder? {
        return mReaderManager?.getApplicationContext()?.let {
            return SubscriptionsMenuBuilder(it)
        }
    }

    protected open fun makeAccountDeletionMenuBuilder(): RegistrationMenuBuilder? {
        return mReaderManager?.getApplicationContext()?.let {
            return RegistrationMenuBuilder(it)
        }
    }

    protected open fun makePrivacyPolicyMenuBuilder(): PrivacyPolicyMenuBuilder? {
        return mReaderManager?.getApplicationContext()?.let {
            return PrivacyPolicyMenuBuilder(it)
        }
    }

    /**
     * Fetches published editions through the singleton's editions manager without saving a record.
     * It then downloads the list-editions feed and hands both results to
     * PublishedEditionsObtainedListener. A failure in the first step goes straight to
     * editionsListener.failed. If the singleton or its manager is null, nothing happens and no
     * listener is called.
     */
    override fun downloadPreviewEditions(
        url: String?,
        cacheBuster: String?,
        editionCount: Int?,
        accountGuid: String?,
        applicationGuid: String?,
        publicationGuid: String?,
        editionsListener: ListEditionsListener?
    ) {
        SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(null, accountGuid, applicationGuid, ContentOptions().apply {
            shouldSaveRecord = false
        }, object:PublishedEditionsListener {
            override fun publishedEditionsObtained(publishedEditions: PublishedEditionsModel?) {
                downloadListEditions(url, cacheBuster, editionCount, publicationGuid, PublishedEditionsObtainedListener(publishedEditions, this@SdkManager, publicationGuid, editionsListener))
            }

            override fun failed(ex: ContentException?) {
                editionsListener?.failed(ex)
            }
        })
    }

    /**
     * Builds the list-editions feed URL and requests the feed; parsing happens later, through
     * DownloadListEditionsListener. It returns true once the request is issued. It returns false
     * without notifying the listener when no URL or cache buster is available. After an exception
     * it reports the error to the listener and returns false.
     */
    override fun downloadListEditions(
        url:String?,
        cacheBuster:String?,
        editionCount:Int?,
        publicationGuid:String?,
        editionsListener:ListEditionsListener?
    ):Boolean {
        try {
            // An empty url argument counts as absent, and the resource template is used instead.
            val listEditionsUrl = url?.takeIf{!TextUtils.isEmpty(it)} ?: mReaderManager?.getApplicationContext()?.getString(R.string.urls_sdk_listEditions)
            listEditionsUrl?.let { listEditionsUrl ->
                val cacheBuster =
                    cacheBuster ?: mConfigInstance?.mCacheKeys?.applicationCache
                // The cache buster defaults to the config instance's application cache key. When
                // that is also null, the request is skipped.
                cacheBuster?.let { cacheBuster ->
                    val listGuid = publicationGuid?.takeIf{!TextUtils.isEmpty(it)} ?: applicationGuid
                    val feedUrl =
                        listEditionsUrl.replace("{{{publicationGuid}}}", listGuid)
                            .replace("{{{cacheBuster}}}", cacheBuster)
                            .replace(
                                "{{{editionCount}}}",
                                (editionCount
                                    ?: mConfigModel?.archive?.get(0)?.archiveLimit).toString()
                            )
                            .replace("{{{platformId}}}", "2")

                    // The publicationGuid placeholder is filled from publicationGuid, or from the
                    // applicationGuid field when none is given. If editionCount and the first
                    // archive limit are both null, the text "null" is substituted.
                    val options = ContentOptions()

                    // cache_only applies when wifi-only is on and the device is connected but not
                    // on wifi, for example on mobile data only. When offline or on wifi, the
                    // strategy is prefer_network.
                    options.cacheStrategy =
                        if (mReaderManager?.isDownloadOnWifiOnly() == true && NetworkUtils.isConnected(
                                mAppContext
                            ) && !NetworkUtils.isConnectedWifi(mAppContext)
                        ) "cache_only" else "prefer_network"

                    //Attempts to use the cached list editions feed
                    mReaderManager?.getContentManager()?.getFeed(
                        feedUrl,
                        options,
                        DownloadListEditionsListener(editionsListener, this, listGuid)
                    )
                    return true;
                }
            }

        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
            editionsListener?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return false;
    }

    /**
     * Parses a feed with the current template-edition parser wrapped in a list parser, caches the
     * result under guid and passes it to the listener. The guid reaches the parser as the pub_guid
     * extra and is cleared after parsing. Without a reader or a parsed list it returns false and
     * skips the listener. Content that is not a String makes the cast throw, which is reported as
     * a listener failure.
     */
    override fun parseListEditions(feed: Feed?, guid: String, editionsListener: ListEditionsListener?): Boolean {
        try {
            val listEditions = ListParser<TemplateEdition>(getListEditionsParser())
            val bundle = bundleOf(Pair("pub_guid", guid))
            listEditions.setExtras(bundle)
            val editions : List<TemplateEdition>? = mReaderManager?.let {
                it.getParserManager()?.parse(listEditions, feed?.content as String?, null) as? List<TemplateEdition>
            }
            listEditions.setExtras(null)
            editions?.let {
                // Replaces any earlier list for this guid, even with an empty one, unlike
                // setEditions.
                mEditions?.put(guid, it);
                editionsListener?.editionsObtained(it)
                return true;
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
            editionsListener?.failed(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return false;
    }

    override fun getListEditionsParser(): BasicParser<TemplateEdition>? {
        return mReaderManager?.getParserManager()?.getTemplateEditionParser()
    }

    /**
     * Returns the cached list for a publication guid, or null for a null guid or one not yet
     * parsed.
     */
    fun getEditions(publicationGuid: String?): List<TemplateEdition>? {
        var editions: List<TemplateEdition>? = null
        publicationGuid?.let {
            editions = this.mEditions?.get(it)
        }
        return editions
    }

    /**
     * publicationGuid only gates the lookup: null returns null. Otherwise the list is the
     * flattened published editions for applicationGuid.
     */
    fun getPublishedEditions(applicationGuid:String, publicationGuid: String?): List<PublishedEdition>? {
        var editions: List<PublishedEdition>? = null
        publicationGuid?.let {
            editions = mPublishedEditionsManager?.getPublishedEditions(applicationGuid)?.flattenedList
        }
        return editions
    }

    /**
     * Ignores a null or empty guid and null or empty lists, so this method never replaces a cached
     * list with an empty one.
     */
    fun setEditions(publicationGuid: String?, editions: List<TemplateEdition>?) {
        try {
            if (publicationGuid != null && !TextUtils.isEmpty(publicationGuid)) {
                editions?.let {
                    if (it.isNotEmpty()) {
                        mEditions?.put(publicationGuid, it)
                    }
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before initSdk's callback has read the
     * resource.
     */
    override fun getApplicationId(): String {
        return applicationGuid
    }

    override fun getConfigModel(): ConfigModel? {
        return mConfigModel
    }

    /**
     * JvmName renames the getter so that it does not clash on the JVM with the getConfigModel
     * function above.
     */
    @get:JvmName("configModelProperty")
    val configModel: ConfigModel? get() = mConfigModel

    /**
     * Applies a new config in a fixed order. Defaults are patched first so the later steps see
     * filled-in values; then come the edition parser, tracking, placeholder caching and consent.
     * The listener is called last, so callers get a model that has already been applied.
     */
    override fun setConfigModel(configModel: ConfigModel?, configListener: ConfigListener?) {
        this.mConfigModel = configModel

        //Sets configModel fields with known values where they are missing
        updateConfigModelWithDefaults()

        //Apply published edition specific settings
        updatePublishedSettings()

        //Process the tracking config
        updateTrackingConfig()

        //cache placeholder image
        cachePlaceholderImage()

        //manage consent
        updateConsentConfig()

        updatedConfig(configListener)
    }

    override val screenDensityScale: Float get() {
        return mScreenDensityScale
    }

    override val currentTextSize: Float get() {
        return mCurrentTextSize
    }

    override fun isUsingPublishedEditions():Boolean {
        return mIsUsePublishedEditions
    }

    override fun isDebugMode():Boolean {
        return mIsDebugMode
    }

    /**
     * Stores the flag in memory and announces it with a debug FLAG action. updateSetting's debug
     * branch is what writes isDebugMode to preferences, so the value persists only if this action
     * reaches handledAction.
     */
    override fun setDebugMode(isDebugMode: Boolean) {
        mIsDebugMode = isDebugMode
        //Notifies reader of the change
        try {
            var action = Action(Action.ActionName.UPDATE_SETTING, this::class.java.simpleName)
            action.addParam(Action.ActionParam.FLAG, "debug")
            mReaderManager?.getActionManager()?.notify(action)
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Picks a header logo for an edition. With an alternative header, the lookup key is the day of
     * week of the edition's publication time. Without one, the archive items are scanned, and the
     * last item whose guid matches the edition's application guid and has a non-empty logo path
     * wins. When that yields nothing, the main header logo is returned.
     */
    override fun getLogo(tempEdition: TemplateEdition?): String? {
        var logo: String? = null
        try {
            //Grab Config Model
            val configModel = getConfigModel()

            //Grab Alternative header and config for specified day of week
            val alt  =  configModel?.header?.alternative

            if (alt != null) {
                val epochPubDate = tempEdition?.epochPubDate
                // Calendar.getInstance uses the device's default time zone, so the weekday follows
                // local time.
                val calendarInstance = Calendar.getInstance()
                if (epochPubDate != null) {
                    calendarInstance.timeInMillis = epochPubDate

                    // Lowercased with Locale.ROOT, so the key does not depend on the device's case
                    // rules.
                    val dotw = DateManipUtils.getDayOfWeek(calendarInstance).lowercase(Locale.ROOT)

                    alt.configs?.get(dotw)?.let {
                        logo = it.headerLogo.toString()
                    }
                }
            } else {
                //Without an alternative header, the edition logo is looked up in the archive config
                val archive = configModel?.archive
                if(archive != null && archive.isNotEmpty()) {
                    for (archiveConfig in archive) {
                        val items = archiveConfig.items;
                        if(items != null && items.isNotEmpty()) {
                            for (item in items) {
                                // The loop has no break, so later matches overwrite earlier ones.
                                if(item?.guid == tempEdition?.applicationGuid && item != null) {
                                    if(item.logoPath != null && item.logoPath!!.length > 0) {
                                        logo = item.logoPath
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Covers both a null and an empty result from the lookups above.
            if(TextUtils.isEmpty(logo)) {
                return configModel?.header?.headerLogo
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return logo
    }

    override fun createPublishedEditionsManager(
        readerManager: IReaderManager,
        downloadManager: IPublishedEditionsDownloadManager
    ): IPublishedEditionsManager {
        return PublishedEditionsManager(readerManager, downloadManager)
    }

    override val publishedEditionsManager: IPublishedEditionsManager? get() {
        return mPublishedEditionsManager
    }

    override fun getReaderManager(): IReaderManager? {
        return mReaderManager
    }

    /**
     * JvmName keeps this getter from clashing with the getReaderManager function on the JVM.
     */
    @get:JvmName("readerManagerProperty")
    val readerManager: IReaderManager? get() = mReaderManager

    override fun getAppRatingConfig(): AppRatingConfig? {
        return mAppRatingConfig
    }

    override fun shouldDownloadOnWifiOnly(): Boolean {
        return mReaderManager?.isDownloadOnWifiOnly() ?: false
    }

    /**
     * Chooses which image URL to hand out, based on which version is already cached in the
     * edition's folder, filesDir/publicationGUID/editionGUID/publishedGUID/<hashed URL>. The
     * preferred size is tried first, then the other. If neither file exists, an https imageSmall
     * is returned, otherwise the placeholder URL. The results are URLs, not file paths; null
     * follows only an exception.
     */
    override fun checkAsset(shouldUseLowRes: Boolean, image: String?, imageSmall: String?, editionGuid: String?): String? {
        try {
            // The hashed file name comes from the cache manager, so it must match how downloads
            // named the files in this folder.
            val edition = publishedEditionsManager?.findPublishedEdition(editionGuid ?: "")
            val magPath = mAppContext?.filesDir?.absolutePath
            val magPathUri = Uri.parse(magPath).buildUpon()
                .appendPath(edition?.publicationGUID)
                .appendPath(edition?.editionGUID)
                .appendPath(edition?.publishedGUID)
                .build()
            var path = ""
            if (!shouldUseLowRes) {
                path = magPathUri.buildUpon()
                    .appendPath(mReaderManager?.getCacheManager()?.getHashedName(image ?: ""))
                    .build().toString()
                if (File(path).exists()) {
                    // Returns the original URL, rebuilt through Uri, when its hashed file exists
                    // in the edition folder.
                    return Uri.parse(image).buildUpon().toString()
                } else {
                    path = magPathUri.buildUpon()
                        .appendPath(mReaderManager?.getCacheManager()?.getHashedName(imageSmall ?: ""))
                        .build().toString()
                    if (File(path).exists()) {
                        return Uri.parse(imageSmall).buildUpon().toString()
                    } else if (imageSmall!=null && imageSmall.startsWith("https")) {
                        return imageSmall;
                    }
                }
            } else {
                path = magPathUri.buildUpon()
                    .appendPath(mReaderManager?.getCacheManager()?.getHashedName(imageSmall ?: ""))
                    .build().toString()
                if (File(path).exists()) {
                    return Uri.parse(imageSmall).buildUpon().toString()
                } else {
                    path = magPathUri.buildUpon()
                        .appendPath(mReaderManager?.getCacheManager()?.getHashedName(image ?: ""))
                        .build().toString()
                    if (File(path).exists()) {
                        return Uri.parse(image).buildUpon().toString()
                    } else if (imageSmall!=null && imageSmall.startsWith("https")) {
                        return imageSmall;
                    }
                }
            }
            return getPlaceholderImageUrl()
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return null
    }


    /**
     * Formats a timestamp in string format.
     * @property input String?
     * @return String?
     */
    override fun formatTimeStampToDate(input: String?): String? {
        // Parses with the GMT timestamp format and re-formats with the edition date format. Any
        // failure, such as a ParseException, moves to the catch. The catch retries with the second
        // resource format in the default time zone, and a success there returns without reporting.
        // Otherwise the first error is reported and the input comes back unchanged.
        try {
            if (input != null && !TextUtils.isEmpty(input)) {
                mTimeStampFormatter?.let {
                    val date: Date? = it.parse(input)
                    if (date != null) {
                        mEditionDateFormatter?.let {
                            return it.format(date)
                        }
                    }
                }
            }
        } catch (e:Throwable) {
            //Attempts to format time stamp to date using second default date format string.
            if (input != null) {
                try {
                    if (!TextUtils.isEmpty(input)) {
                        val dateFormatterString =
                            mReaderManager?.getApplicationContext()?.getString(R.string.ps_dateFormat_editionDate_second)
                        var timeStampFormatter = SimpleDateFormat(
                            dateFormatterString,
                            Locale.getDefault()
                        )
                        var date: Date? = timeStampFormatter.parse(input)
                        if (date != null) {
                            mEditionDateFormatter?.let {
                                return it.format(date)
                            }
                        }
                    }
                } catch(ignore:Throwable) {
                    //The second format doesn't match either; the original error is reported below.
                }
            }
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        // Reached for empty input, for missing formatters, or after a reported parse failure.
        return input
    }

    /**
     * Formats a timestamp in epoch format.
     * @param input Long
     * @return String?
     */
    override fun formatTimeStampToDate(input: Long): String? {
        // Formats epoch milliseconds with the edition date format in the default time zone.
        // Returns null while initSdk has not created the formatter.
        try {
            var c = Calendar.getInstance()
            c.timeInMillis = input
            return mEditionDateFormatter?.format(
                c.time
            )
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return null
    }

    /**
     * Formats a timestamp in epoch format or as a standard date string.
     * @param input String?
     * @return String?
     */
    override fun formatTimeStampToShortDate(input: String?): String? {

        // Digit-only input is read as epoch seconds and multiplied by 1000, so "90" becomes 90000
        // ms. Other text is parsed with the GMT timestamp format, and both paths use the short
        // pattern. Unparseable text leaves output null, so the input is returned. A digit string
        // too long for a Long throws NumberFormatException, which the inner catch misses; it is
        // reported and the input is returned.
        try {
            var output : String? = null
            input?.let{
                if(!TextUtils.isEmpty(it)) {
                    val isEpochTime = TextUtils.isDigitsOnly(it)
                    if(isEpochTime) {
                        try {
                            var c = Calendar.getInstance()
                            c.timeInMillis = it.toLong() * 1000
                            mEditionShortDateFormatter?.let {
                                output = it.format(
                                    c.time
                                )
                            }
                        } catch (e: ParseException) {
                        }
                    } else {
                        mTimeStampFormatter?.let {
                                try {
                                val date: Date? = it.parse(input)
                                    date?.let { date ->
                                        mEditionShortDateFormatter?.let {
                                            output = it.format(date)
                                        }
                                    }
                                } catch (ignore:ParseException) {}

                        }
                    }
                }
            }
            // Falls back to the input whenever no formatter produced text.
            return output ?: input
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        return input
    }

    /**
     * Counts taps on the version view; the seventh tap opens a developer dialog. Each tap posts a
     * reset for three seconds later, so the first tap's reset clears the count and all seven taps
     * must land within three seconds of it. Debug mode is read from the SdkManagerInstance
     * singleton: false asks for a code, while true or a missing instance offers to revoke access.
     */
    override fun handleVersionClicked(clicked: View?) {
        clicked?.let{
            try {
                val manager = this;
                it.postDelayed({
                    manager.mVersionClicks = 0
                }, 3000)

                mVersionClicks ++

                //Prompts to enable developer menu
                if(mVersionClicks == 7) {
                    when(SdkManagerInstance.getInstance()?.isDebugMode() == false) {
                        true -> {
                            requestDeveloperAccess(it.context)
                        }
                        else -> {
                            promptToRevokeDeveloperAccess(it.context)
                        }
                    }
                }
            } catch (e:Throwable) {
                ReaderManager.reportError(
                    ContentException(
                    ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName,
                    e
                    ))
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with a code field. OK passes the typed text to
     * verifyDeveloperCode, and Cancel just closes the dialog. Errors in the OK handler are
     * reported under this class's name through manager.
     */
    protected open fun requestDeveloperAccess(context: Context) {
        try {
            //Prompts user to enter pass code to enable developer menu
            val codeInput = EditText(context)
            codeInput.setHint(R.string.developer_dialog_hint)
            val manager = this;

            val builder = AlertDialog.Builder(context)
                .setTitle(R.string.developer_dialog_title)
                .setMessage(R.string.developer_dialog_desc)
                .setCancelable(false)
                .setView(codeInput)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    try {
                        verifyDeveloperCode(codeInput.text.toString())
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                manager::class.java.simpleName,
                                e
                            )
                        )
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)

            val dialog = builder.create()
            dialog.show()
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Compares the entered code with the last eight characters of the loaded config's app guid. On
     * a match, it turns on debug mode through the singleton, which also notifies the reader. An
     * empty entry does nothing. A guid shorter than eight characters makes substring throw; the
     * error is reported and debug mode stays unchanged.
     */
    protected open fun verifyDeveloperCode(developerCode:String) {
        try {
            if (!TextUtils.isEmpty(developerCode)) {
                val configModel = SdkManagerInstance.getInstance()?.getConfigModel()
                val guid = configModel?.app?.guid ?: ""
                val code = guid.substring(guid.length - 8)

                if (code == developerCode) {
                    Log.w("Robin", "Access granted")
                    SdkManagerInstance.getInstance()?.setDebugMode(true) //Sets debug mode to true.
                } else {
                    Log.w("Robin", "Access denied!")
                }
            }
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
    }

    /**
     * Confirmation dialog that switches debug mode off through the singleton; Cancel leaves it on.
     */
    protected open fun promptToRevokeDeveloperAccess(context:Context) {
        try {
            val manager = this;

            val builder = AlertDialog.Builder(context)
                .setTitle(R.string.developer_dialog_title_disable)
                .setMessage(R.string.developer_dialog_desc_disable)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, button ->
                    try {
                        SdkManagerInstance.getInstance()?.setDebugMode(false)
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                manager::class.java.simpleName,
                                e
                            )
                        )
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)

            val dialog = builder.create()
            dialog.show()
        } catch (e:Throwable) {
            ReaderManager.reportError(
                ContentException(
                ContentException.Reason.EXCEPTION,
                this::class.java.simpleName,
                e
                ))
        }
        //Prompts user to confirm disabling of developer menu

    }

    companion object {
        /**
         * Extra key under which handledAction stores the Parcelable action in each local
         * broadcast.
         */
        const val LOCAL_NOTIFICATION_ACTION = "action"             //LocalBroadcast Extra Action Type
        /**
         * Intent action that receivers register for to get the rebroadcast reader actions.
         */
        const val LOCAL_NOTIFICATION_CHANNEL = "newsstandManagerNotification"
    }


}
