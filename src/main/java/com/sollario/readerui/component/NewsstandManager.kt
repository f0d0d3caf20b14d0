/*
 * Readies the shared reader SDK, fetches and installs the remote config, downloads either a
 * publication group feed or a single publication, and opens editions in the reader. The expected
 * order is makeReady, then downloadPubGroups once the ready callback fires. The download path
 * parses or receives editions, merges the copies stored in the local database into
 * mPublicationGroup, rebuilds mPublicationsMap and hands both to the groups listener. SDK actions
 * are observed and rebroadcast locally, and finished downloads or deletions are merged back into
 * the stored group and passed to the updates listener. Most failures are caught and printed or
 * sent to reportError, so a failure usually shows up as a callback that never fires rather than as
 * an exception.
 */
package com.sollario.readerui.component

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.volley.Cache
import com.sollario.downloads.components.BaseError
import com.sollario.downloads.interfaces.Listeners
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.PSConfig
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSContainerActivity
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.parser.PubGroupParser
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Instance fields hold one loaded group and its listeners, while the companion's flags and helpers
 * are static and shared by every instance.
 */
open class NewsstandManager(protected open val mApplication: Application)
{
    /**
     * Only maximumEditionCount is read from it here, as the edition limit for a single-publication
     * request; while it is null no count is sent.
     */
    open var mPublicationModel: PublicationModel? = null
    /**
     * Replaced by each group or single-publication response and then changed in place by the merge
     * steps and by updateDownloads; the groups listener receives this object.
     */
    open var mPublicationGroup: PublicationGroup? = null
    /**
     * Used only when mPublicationGroupId is empty; makeReady fills it from
     * config_singlePublicationId when it is null or empty.
     */
    open var mSinglePublicationId:String? = null
    /**
     * Keys are lowercased publicationId values. Both response handlers reset it to an empty map
     * before merging, so after a load it holds only the latest group's entries; while it is null,
     * generatePublicationsMap adds nothing and the listener receives null.
     */
    open var mPublicationsMap : HashMap<String, ReaderEdition>? = null
    /**
     * Takes precedence over mSinglePublicationId in downloadPubGroups and is substituted for the
     * {{GROUPS_ID}} placeholder of the feed URL.
     */
    open var mPublicationGroupId: String? = null

    open var mEditionDateFormat:String? = null

    /**
     * Passed to ReaderManagerInstance.init only when the SDK has not been initialized yet.
     */
    open var mApiKey: String? = null
    /**
     * Kept so that onDestroy removes the same observer that setupActionListeners added.
     */
    protected open var mActionListener: IActionListener? = null

    /**
     * Called with the group and the map after each completed load, including the database-failure
     * path, where the map is still empty.
     */
    protected open var mPubGroupsListener: ((PublicationGroup?, HashMap<String, ReaderEdition>?) -> Unit)? = null
    /**
     * Called by updateDownloads with the stored, merged edition when a match is found, and
     * otherwise with the value it received.
     */
    protected open var mUpdatesListener: ((PageCollection?) -> Unit)? = null
    open var showDatePicker = false
    open var datePickerStartTimestamp:Long? = null
    open var saveEditionLastViewedPage = true

    /**
     * readyListener fires only after the config has been fetched and its resources cached, or
     * after caching failed. If SDK init reports failure, the class manager is null, or the config
     * request fails, it is never called. Passing isInited as true skips the SDK initialization
     * check and runs the setup at once.
     */
    open fun makeReady(isInited:Boolean,  readyListener: (() -> Unit)?)
    {
        try{
            // These three resource flags overwrite the companion's static values, so they affect
            // every instance and every reader of those flags.
            useTopCropImages = mApplication.resources.getBoolean(R.bool.ps_newsstand_topCropImages)
            useFormatDateInLeadEdition = mApplication.resources.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            useFormatDateInAdapters = mApplication.resources.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)

            // Values set before this call win; the resources only fill fields that are null or
            // empty.
            if(TextUtils.isEmpty(mPublicationGroupId)){
                mPublicationGroupId =  mApplication.getString(R.string.config_groupsId)
            }
            if(TextUtils.isEmpty(mSinglePublicationId)){
                mSinglePublicationId =  mApplication.getString(R.string.config_singlePublicationId)
            }
            if(TextUtils.isEmpty(mApiKey)){
                mApiKey =  mApplication.getString(R.string.ps_api_key)
            }
            // Runs the setup that follows initialization. A false success does nothing at all, so
            // in that case readyListener is dropped.
            val function = {success: Boolean ->

                if(success){
                    try{
                        // Everything below runs inside apply on the class manager, so when it is
                        // null neither the action listener nor the config load happens.
                        ReaderManagerInstance.getInstance()?.classManager?.apply {
                            setSavedPopupsClass(PSPopupContainerActivity::class.java)
                            setPopupActivityClass(PSPopupContainerActivity::class.java)
                            setSearchClass(PSSearchActivity::class.java)
                            val prefs = ReaderPreferences.getUserPrefs()
                            // The stored SETTINGS_ALLOW_CELLULAR value from the user preferences
                            // is handed to the manager, and the manager's resulting flag is
                            // written back under the same key, so the preference ends up matching
                            // what the manager reports.
                            ReaderManagerInstance.getInstance().setDownloadOnWifiOnly(prefs.getBoolean(SETTINGS_ALLOW_CELLULAR, false))
                            prefs.edit().putBoolean(SETTINGS_ALLOW_CELLULAR, ReaderManagerInstance.getInstance().isDownloadOnWifiOnly).apply()

                            // Listeners are registered before the config request starts, so
                            // actions raised while the config loads are already observed.
                            setupActionListeners()
                            loadConfig(readyListener)
                        }
                    }catch (th: Exception){
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                    }
                }
            }

            if (!isInited)
            {
                // An SDK instance that is already initialized is reused rather than being
                // initialized again with a NewsstandReaderManager.
                if (ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance()?.isInitialized == true)
                {
                    function(true)
                } else {
                    // The success value from this callback decides whether the setup runs.
                    ReaderManagerInstance.init(NewsstandReaderManager(mApplication), mApiKey){
                        success -> function(success)
                    }
                }
            } else {
                function(true)
            }
        }catch (th: Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }


    /**
     * Reports whether a download may start on the current connection. It returns false when
     * offline, false on a non-Wi-Fi network while cellular is not allowed, and true otherwise.
     * Example: on mobile data, with allowDownloadsOnCellular false, wifi-only becomes true and the
     * result is false. It writes the wifi-only flag into the manager as a side effect and returns
     * true if anything throws.
     */
    open fun getDownloadsAllowedOnCellularStatus():Boolean{
        try{
            if(!NetworkUtils.isConnected(mApplication)){
                return false
            }

            // Reads the flag from the newsstandSettingsFile preferences and stores its negation in
            // the shared manager on every call.
            ReaderManagerInstance.getInstance().isDownloadOnWifiOnly = !mApplication.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(SETTINGS_ALLOW_CELLULAR, false)

            if(!NetworkUtils.isConnectedWifi(mApplication) && ReaderManagerInstance.getInstance().isDownloadOnWifiOnly){
                return false
            }else{
                return true
            }

        }catch (th:Throwable){
           reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }

        return true
    }

    /**
     * Each call creates a new observer and overwrites mActionListener, and onDestroy removes only
     * the observer stored there.
     */
    protected open fun setupActionListeners()
    {
        try{
            mActionListener = IActionListener { action ->
                handleReceivedAction(action)
            }

            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(mActionListener)
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(mActionListener)
        }catch (th:Throwable) {
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Every non-null action is rebroadcast. Only download-finished and deleted-edition actions
     * also update the stored group. The result is false for every action.
     */
    protected open fun handleReceivedAction(action: Action?): Boolean {
        try{
            if (action != null)
            {
                // Receivers registered with LocalBroadcastManager on LOCAL_NOTIFICATION_CHANNEL
                // read the action from the LOCAL_NOTIFICATION_ACTION extra. The cast throws if the
                // action is not Parcelable, and the catch reports it before any group update runs.
                val intent = Intent(LOCAL_NOTIFICATION_CHANNEL)
                intent.putExtra(LOCAL_NOTIFICATION_ACTION, action as Parcelable)
                LocalBroadcastManager.getInstance(mApplication).sendBroadcast(intent)

                if (action.name == Action.ActionName.DOWNLOAD_EDITION_FINISHED || action.name == Action.ActionName.DELETED_EDITION)
                {
                    // The full edition object carried in the action is preferred; a missing value
                    // or one that is not a ReaderEdition falls back to the guid lookup below.
                    var pageCollectionNewly = if (action.params !=null) action.params?.get(Action.ActionParam.EDITION) else  null
                    val edition:ReaderEdition? = if (pageCollectionNewly is ReaderEdition) pageCollectionNewly else null

                    if(edition!=null){
                        updateDownloads(edition)
                    }else{
                        // With only a guid, the edition is loaded through the content manager and
                        // merged when it arrives; a missing or non-String guid ends handling here.
                        var editionGuid = if (action.params !=null) action.params?.get(Action.ActionParam.EDITION_GUID) else  null

                        if(editionGuid is String){
                            ReaderManagerInstance.getInstance()?.contentManager?.getEdition(editionGuid,  object : IContentManager.IContentListener<PageCollection> {
                                override fun deliverContent(content: PageCollection?) {
                                    try{
                                        updateDownloads(content)
                                    }catch (th:Throwable){
                                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                                    }
                                }

                                // A failed lookup is printed only, and the updates listener is not
                                // called.
                                override fun failed(ex: ContentException?) {
                                    ex?.printStackTrace()
                                }
                            })
                        }
                    }
                }
            }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }

        return false
    }

    /**
     * Finds the stored copy of a changed edition and merges the new data into it, keeping the
     * stored publication name and date. If the publication id matches the main edition's, the main
     * edition is checked by guid, then the first archive entry with that guid; for any other
     * publication, the first magazine with that guid is used. Example: an edition of the main
     * publication with a different guid is looked up only in mArchive, never in mMagazines.
     */
    protected open fun updateDownloads(pageCollection: PageCollection?)
    {
        try{
            var pageCollection:PageCollection? = pageCollection
            var editionIndex:Int? = null
            if (pageCollection is ReaderEdition)
            {
                val publicationMainPublication = mPublicationGroup?.mMainPublication?.publicationId

                // The publicationId comparison ignores case. With no group or no main edition
                // loaded this check fails and the magazine search runs, which then finds nothing.
                if (mPublicationGroup != null && mPublicationGroup?.mMainPublication != null && publicationMainPublication != null && publicationMainPublication.equals(pageCollection.publicationId,true))
                {
                    if (pageCollection.getEditionGuid().equals(mPublicationGroup?.mMainPublication?.getEditionGuid(),true))
                    {
                        var item = mPublicationGroup?.mMainPublication

                        if (item != null)
                        {
                            val currentName = item.publicationName
                            val currentDate = item.date

                            // mergeWith can overwrite the name and date, so they are saved first
                            // and restored after it, keeping the values that the group feed
                            // supplied.
                            item.mergeWith(pageCollection)

                            item.publicationName = currentName
                            item.date = currentDate

                            mPublicationGroup?.mMainPublication = item
                            // From here on the listener receives the stored object, not the
                            // incoming one.
                            pageCollection = item
                        }
                    } else
                    {
                        val editionGuid = pageCollection.getEditionGuid()
                        // First archived edition with the same guid
                        mPublicationGroup?.mArchive?.forEachIndexed { index, edition ->
                            if (editionIndex == null && edition.getEditionGuid().equals(editionGuid,true))
                            {
                                editionIndex = index
                            }
                        }
                        // Copied to a val so the smart cast to Int works, because the lambda above
                        // captures and assigns editionIndex as a var; it stays null when no guid
                        // matched.
                        val eIndex = editionIndex

                        if (eIndex != null)
                        {
                            val edition = mPublicationGroup?.mArchive?.get(eIndex)

                            if (edition != null)
                            {
                                val currentName = edition.publicationName
                                val currentDate = edition.date

                                edition.mergeWith(pageCollection)

                                edition.publicationName = currentName
                                edition.date = currentDate

                                mPublicationGroup?.mArchive?.set(eIndex, edition)

                                pageCollection = edition
                            }
                        }
                    }
                }else
                {
                    // Reached for editions of other publications and whenever no group or main
                    // edition is loaded.
                    val editionGuid = pageCollection.getEditionGuid()
                    // First magazine with the same guid
                    mPublicationGroup?.mMagazines?.forEachIndexed { index, edition ->
                        if (editionIndex == null && edition.getEditionGuid().equals(editionGuid,true))
                        {
                            editionIndex = index
                        }
                    }

                    val eIndex = editionIndex

                    if (eIndex != null)
                    {
                        val edition = mPublicationGroup?.mMagazines?.get(eIndex)

                        if (edition != null)
                        {
                            val currentName = edition.publicationName
                            val currentDate = edition.date

                            edition.mergeWith(pageCollection)

                            edition.publicationName = currentName
                            edition.date = currentDate

                            mPublicationGroup?.mMagazines?.set(eIndex, edition)

                            pageCollection = edition
                        }
                    }
                }
            }

            // Called even when no match was found, with the edition as received, so listeners also
            // see changes to editions that are not in the group.
            mUpdatesListener?.let { it(pageCollection) }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Fetches config.json, carries selected runtime values from the current config into the new
     * one, installs it, then caches its resources before signalling ready.
     */
    protected open fun loadConfig(readyListener: (() -> Unit)?)
    {
        try{
            val listener = object : IContentManager.IContentListener<PSConfig> {
                override fun deliverContent(content: PSConfig?) {
                    try{
                        ReaderManagerInstance.getInstance()?.configManager?.apply {

                            try {
                                // config is the configuration installed before this fetch; values
                                // copied from it survive the replacement done by setConfig below.
                                val currentConfig = config
                                if(currentConfig!=null && content!=null) {
                                    // Copy values
                                    currentConfig.reader?.let { reader ->
                                        content.reader?.showEditionDownloadOnRead = reader.showEditionDownloadOnRead
                                    }
                                    // forceSinglePageMode and showEditionDownloadOnRead come from
                                    // the current config, and broadsheet and advert from the
                                    // config manager, overriding whatever the downloaded file
                                    // contains.
                                    content.forceSinglePageMode = currentConfig.forceSinglePageMode
                                    content.reader?.settings?.let { settings ->
                                        if (settings is PSConfigGenericReaderSettings) {
                                            settings.broadsheet = isBroadsheet
                                            settings.advert = advert
                                        }
                                    }
                                }
                            }catch (th: Throwable){
                                // A failure while copying is only printed, and setConfig still
                                // installs the downloaded config.
                                th.printStackTrace()
                            }

                            setConfig(content)

                            // readyListener fires on both outcomes, so a failure to cache
                            // resources does not block readiness.
                            ReaderManagerInstance.getInstance()?.contentManager?.cacheConfigResources(content, object :  com.sollario.utilities.Listeners.CompleteFailedListener{
                                override fun complete() {
                                    readyListener?.invoke()
                                }

                                override fun failed() {
                                    readyListener?.invoke()
                                }

                            })
                        }
                    }catch (th: Throwable){
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                    }
                }

                // A failed fetch reports the error but never calls readyListener.
                override fun failed(ex: ContentException) {
                    reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(ex) })
                }
            }

            ReaderManagerInstance.getInstance()?.contentManager?.getConfig("config.json", listener)
        }catch (th: Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
            // Only a synchronous throw while issuing the request still signals readiness.
            readyListener?.invoke()
        }
    }


    /**
     * The work never runs on the main thread: a call made there resubmits itself to
     * PSThreadManager. The group feed takes precedence, and the single publication is fetched only
     * when no group id is set; with neither id set nothing is requested and no listener fires.
     * timestamp is used only on the single-publication path.
     */
    open fun downloadPubGroups(timestamp:Long? = null) {
        try{
            if(Looper.myLooper() == Looper.getMainLooper()){
                PSThreadManager.getInstance().submit {
                    try{
                        downloadPubGroups(timestamp)
                    }catch (th:Throwable){
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                    }
                }
            }else
            {
                if (!TextUtils.isEmpty(mPublicationGroupId)){
                    // Start download of pub groups
                    val listener: Listeners.DownloadListener = object : Listeners.DownloadListener {
                        override fun onSuccess(url: String?, fromCache: Boolean, cacheEntry: Cache.Entry?) {
                            try{
                                handlePubGroupResponse(url, cacheEntry)
                            }catch (th: Throwable){
                                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                            }
                        }

                        // A download failure is reported without calling the groups listener.
                        override fun onFailure(url: String?, error: BaseError?) {
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG))
                        }

                        override fun onAddedToDownloadQueue() {}
                    }

                    var options = ContentOptions().apply {cacheStrategy = "prefer_network"}
                    // Both placeholders are replaced by plain text substitution. The emptiness
                    // check above means the group id is present, so the elvis only satisfies the
                    // nullable type.
                    var url = mApplication.getString(R.string.urls_endPoints_pubGroups).replace("{{GROUPS_ID}}", mPublicationGroupId ?: "").replace("{{TIME_ZONE_ID}}", mApplication.getString(R.string.config_timeZoneId))

                    ReaderManagerInstance.getInstance()?.downloadsManager?.download(mApplication, url, options, listener)

                }else if(!TextUtils.isEmpty(mSinglePublicationId)){
                    downloadSinglePublication(timestamp)
                }
            }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Requests the publication by mSinglePublicationId, optionally limited to one month and to the
     * model's edition count, and hands the result to handleSinglePublicationResponse.
     */
    protected open fun downloadSinglePublication(timestamp:Long? = null) {
        try{
            val options = ContentOptions()
            options.cacheStrategy = "prefer_network"
            options.uniqueId = mSinglePublicationId

            if(timestamp!=null){
                // The timestamp is reduced to its UTC month. Example: timestamp 0 formats as
                // 01-1970, so every instant in that month produces the same request.
                val format = SimpleDateFormat("MM-yyyy", Locale.ENGLISH)
                format.timeZone = TimeZone.getTimeZone("UTC")
                options.date = format.format(Date(timestamp))
            }

            mPublicationModel?.let {
                options.count = it.maximumEditionCount
            }

            ReaderManagerInstance.getInstance()?.contentManager?.getPublication(options, object : IContentManager.IContentListener<ReaderPublication>{
                // A failure is printed only, and the groups listener is not called.
                override fun failed(ex: ContentException?) {
                    try{
                        ex?.printStackTrace()
                    }catch (th: Throwable){
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                    }
                }

                override fun deliverContent(content: ReaderPublication?) {
                    try{
                        handleSinglePublicationResponse(content)
                    }catch (th: Throwable){
                        reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                    }
                }
            })
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
        }
    }

    /**
     * Builds a group from one publication. The first edition becomes the main edition, and the
     * full list, including that first edition, becomes the archive. Null or empty editions leave
     * the current group and map untouched and notify nobody.
     */
    protected open fun handleSinglePublicationResponse(readerPublication: ReaderPublication?) {
        try{
            if (readerPublication != null && readerPublication.editions?.isNullOrEmpty() == false)   {
                mPublicationGroup = PublicationGroup()

                if (readerPublication.editions?.isEmpty() == false)
                {
                    mPublicationGroup?.mMainPublication = readerPublication.editions?.get(0)
                }

                // The safe cast yields null when editions is not an ArrayList, which leaves the
                // archive unset, and updateArchive then builds no archive.
                mPublicationGroup?.mArchive = readerPublication.editions as? ArrayList<ReaderEdition>
                mPublicationsMap = HashMap()

                // The same list is passed as the cached editions, so each entry with a unique guid
                // matches only itself. The merges change nothing, and the effect is to copy the
                // archive and build the map before the listener fires.
                updateArchive(readerPublication.editions)
            }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
        }
    }


    /**
     * Parses the group feed off the main thread, installs the parsed group, and enriches its
     * magazines with database copies before the listener fires.
     */
    protected open fun handlePubGroupResponse(url: String?, cacheEntry: Cache.Entry?) {
       try{
           if(Looper.myLooper() == Looper.getMainLooper()){
               PSThreadManager.getInstance().submit {
                   try{
                       handlePubGroupResponse(url, cacheEntry)
                   }catch (th:Throwable){
                       reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                   }
               }
           }else{
               // The response body is decoded from the cache entry's bytes as UTF-8; a missing
               // entry or an empty body stops here without notifying anyone.
               val response = cacheEntry?.data?.let { String(it, Charsets.UTF_8) }
               if(!TextUtils.isEmpty(response)){
                   val parser = PubGroupParser()
                   // mResult is read right after parse returns, so this depends on parse filling
                   // it during the call; a null result leaves the previous group in place.
                   ReaderManagerInstance.getInstance()?.parserManager?.parse(parser, response, null)

                   if (parser.mResult != null) {
                       // The map is reset before the group is replaced, so entries from an earlier
                       // group do not carry over.
                       mPublicationsMap = HashMap()

                       // The cast throws for any other result type, and the outer catch reports
                       // it.
                       mPublicationGroup = parser.mResult as PublicationGroup

                       val magazineGuids = mPublicationGroup?.mMagazines?.map {it.editionGuid }

                       ReaderManagerInstance.getInstance()?.contentManager?.getEditionListFromDb(magazineGuids, object :
                           IContentManager.IContentListListener<List<PageCollection>> {
                           override fun failed(ex: ContentException?) {
                               try{
                                   ex?.printStackTrace()

                                   // When the database lookup fails, the listener still gets the
                                   // group, but with the empty map created above.
                                   mPubGroupsListener?.invoke(mPublicationGroup, mPublicationsMap)
                               }catch (th:Throwable){
                                   reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                               }
                           }

                           override fun deliverContent(content: List<PageCollection>?) {
                               try{
                                   updatePublicationGroups(content)
                               }catch (th: Throwable){
                                   reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                               }
                           }
                       })
                   }
               }
           }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Replaces each magazine with its database copy, then refreshes the archive and main edition
     * the same way. It ends in generatePublicationsMap, either directly or after a second database
     * lookup.
     */
    protected open fun updatePublicationGroups(cachedEditions: List<PageCollection>?) {
        try{
            // With no cached copies the magazines stay as parsed, but the archive lookup below
            // still runs.
            if(cachedEditions.isNullOrEmpty().not()){
                val newMagazines = ArrayList<ReaderEdition>()

                mPublicationGroup?.mMagazines?.forEach { edition ->
                    var found = false

                    cachedEditions?.forEach { cachedEdition ->
                        if(cachedEdition is ReaderEdition && edition.editionGuid.equals(cachedEdition.getEditionGuid(), true)) {
                            newMagazines.add(mergeEditions(cachedEdition, edition))
                            found = true
                            ReaderManagerInstance.getInstance()?.contentManager?.updateEdition(cachedEdition, null)
                        }
                    }

                    // Magazines without a database copy keep the parsed object.
                    if(!found){
                        newMagazines.add(edition)
                    }
                }

                newMagazines.trimToSize()
                // An empty result leaves the parsed list in place, which happens only when the
                // group had no magazines.
                if(newMagazines.size > 0){
                    mPublicationGroup?.mMagazines = newMagazines
                }
            }

            // The main edition's guid is added so that one query returns copies for both the
            // archive and the main edition; updateArchive separates them by guid.
            val archiveGuids = mPublicationGroup?.mArchive?.map {it.editionGuid}?.toMutableList()

            mPublicationGroup?.mMainPublication?.apply {
                if(editionGuid != null){
                    archiveGuids?.add(editionGuid)
                }
            }

            if(archiveGuids.isNullOrEmpty().not()){
                ReaderManagerInstance.getInstance()?.contentManager?.getEditionListFromDb(archiveGuids, object :
                    IContentManager.IContentListListener<List<PageCollection>> {
                    override fun failed(ex: ContentException?) {
                        try{
                            ex?.printStackTrace()

                            // A failed lookup still builds the map and notifies the listener, with
                            // the archive and main edition left unmerged.
                            generatePublicationsMap()
                        }catch (th:Throwable){
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                        }
                    }

                    override fun deliverContent(content: List<PageCollection>?) {

                        try{
                            updateArchive(content)

                        }catch (th:Throwable){
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                        }

                    }
                })
            }else{
                generatePublicationsMap()
            }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }

    }

    /**
     * Merges the cached main edition first, then each archive entry. The archive is replaced only
     * when the result is non-empty. This always finishes by building the map and notifying the
     * groups listener. When cachedEditions is null, the archive entries are kept as they are.
     */
    protected open fun updateArchive(cachedEditions: List<PageCollection>?) {
        try{
            // Only the first cached entry matching the main edition's guid is merged into it; with
            // no match the main edition stays as it is.
            cachedEditions?.asSequence()?.apply {
                val cachedMainEdition = firstOrNull { pageCollection -> pageCollection is ReaderEdition
                        && pageCollection.getEditionGuid().equals(mPublicationGroup?.mMainPublication?.getEditionGuid(), true) } as? ReaderEdition

                cachedMainEdition?.let { cache -> mPublicationGroup?.mMainPublication?.let { app -> mPublicationGroup?.mMainPublication = mergeEditions(cache, app) } }
            }

            val newArchive = ArrayList<ReaderEdition>()
            // Each archive entry is replaced, in archive order, by every cached copy with its
            // guid, merged with the entry's date and name.
            mPublicationGroup?.mArchive?.forEach { edition ->
                var found = false

                cachedEditions?.forEach { cachedEdition ->
                    if(cachedEdition is ReaderEdition && edition.editionGuid.equals(cachedEdition.getEditionGuid(), true)) {
                        newArchive.add(mergeEditions(cachedEdition, edition))
                        found = true
                    }
                }

                if(!found){
                    newArchive.add(edition)
                }
            }

            newArchive.trimToSize()
            if(newArchive.size > 0){
                mPublicationGroup?.mArchive = newArchive
            }

            generatePublicationsMap()
        }catch (th: Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Fills mPublicationsMap with lowercased publicationId keys and notifies the groups listener.
     * The main edition is put first and the magazines after it, so a magazine from the same
     * publication replaces the main edition under that key. Among magazines, the last one for each
     * publication wins. Existing entries are kept, which is why callers reset the map when they
     * want a fresh one.
     */
    protected open fun generatePublicationsMap() {
        // Generate pub id / object map
        val map = mPublicationGroup?.mMagazines?.associate { edition -> edition.publicationId.lowercase() to edition }

        try{
            mPublicationGroup?.mMainPublication?.apply {
                mPublicationsMap?.put(this.publicationId.lowercase(), this)
            }

            map?.apply {
                mPublicationsMap?.putAll(this)
            }

            mPubGroupsListener?.invoke(mPublicationGroup, mPublicationsMap)
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Copies the non-empty date and publicationName of readerEdition onto pageCollection and
     * returns pageCollection itself, changed in place. Example: with an empty date and a non-empty
     * name on readerEdition, pageCollection keeps its own date and takes that name. Callers pass
     * the database copy first and the feed copy second, so the feed's display values win.
     */
    open fun mergeEditions(pageCollection: ReaderEdition, readerEdition: ReaderEdition):ReaderEdition {
        try{
            if (!TextUtils.isEmpty(readerEdition.date))
            {
                pageCollection.date = readerEdition.date
            }
            if (!TextUtils.isEmpty(readerEdition.publicationName))
            {
                pageCollection.publicationName = readerEdition.publicationName
            }
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }

        return pageCollection
    }


    /**
     * Only one listener is kept: a new one replaces the old, and null turns notifications off.
     */
    open fun setPublicationGroupsListener(listener: ((PublicationGroup?, HashMap<String, ReaderEdition>?) -> Unit)?) {
        mPubGroupsListener = listener
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns notifications off.
     */
    open fun setUpdatesListener(listener: ((PageCollection?) -> Unit)?) {
        mUpdatesListener = listener
    }

    /**
     * Loads the edition into the reader; popup pages are opened in the popup container.
     */
    open fun loadEdition(activity: Activity, readerEdition: ReaderEdition?, listener: (() -> Unit) ? = null, baseReaderPage: BaseReaderPage? = null) {
        // With a null edition nothing is loaded and listener is never called.
        readerEdition?.apply {
            try {
                // Set Reader Options
                val options = ContentOptions().apply {
                    this.layoutId = R.id.reader_fragment_target

                    // A page given by the caller sets the page id and number the reader opens at;
                    // without one, both stay unset.
                    baseReaderPage?.let { page ->
                        this.pageId = page.pageId
                        this.pageNum = page.pageNum
                    }
                }

                // Set our listener
                val loadListener: ReaderLoadListener = object : ReaderLoadListener {
                    // listener fires on both failure and success, so it serves only as a
                    // completion signal, and callers cannot tell the two outcomes apart.
                    override fun failed(ex: ContentException) {
                        try{
                            listener?.invoke()
                        }catch (th:Throwable){
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                        }
                    }

                    override fun loaded() {
                        try{
                            listener?.invoke()
                        }catch (th:Throwable){
                            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG).apply { setInternalException(th) })
                        }
                    }
                }

                // Add this edition's last modified date
                options.lastModified = getLastModified();

                // Set before the branch, so the popup branch reads PSPopupReader back from
                // getPopupsClass as its fragment class.
                ReaderManagerInstance.getInstance().getClassManager()?.setPopupsClass(PSPopupReader::class.java)

                // Popup pages open by their own edition guid in the popup container, with
                // wasLoadedFromReader false; all other cases load this edition object.
                if (baseReaderPage != null && baseReaderPage.getPageType() == "popup")
                {
                    val editionGuid = baseReaderPage.getEditionGuid()
                    options.pageType = baseReaderPage.getPageType()
                    options.activityClass = PSPopupContainerActivity::class.java
                    options.fragmentClass = ReaderManagerInstance.getInstance().getClassManager().getPopupsClass()
                    options.wasLoadedFromReader = false
                    ReaderManagerInstance.getInstance().loadReader(activity, editionGuid, options, loadListener)
                } else {
                    ReaderManagerInstance.getInstance()?.loadReader(activity, this, options, loadListener)
                }
            }catch (th:Throwable){
                reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
            }
        }
    }

    /**
     * Opens the settings screen in PSContainerActivity, selected by the fragmentToContain extra
     * set to settings. With a null activity no screen is started.
     */
    open fun openSettings(activity: Activity?) {
        try{
            val intent = Intent(activity, PSContainerActivity::class.java)
            intent.putExtra("activityTitle", activity?.getString(R.string.ps_settings_title))
            intent.putExtra("fragmentToContain", "settings")
            activity?.startActivity(intent)
        }catch (th:Throwable){
            reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, th))
        }
    }

    /**
     * Removes only the observer held in mActionListener; nothing else set up by makeReady is
     * undone.
     */
    fun onDestroy() {
        ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(mActionListener)
    }

    companion object {
        val TAG = "PS_NewsstandManager"

        /**
         * Local broadcast action: each SDK action is sent on it, with the action object under the
         * LOCAL_NOTIFICATION_ACTION extra.
         */
        const val LOCAL_NOTIFICATION_CHANNEL = "newsstandManagerNotification"
        const val LOCAL_NOTIFICATION_ACTION = "action"

        /**
         * These flags live in the companion, so one value applies to every instance. makeReady
         * overwrites useTopCropImages, useFormatDateInLeadEdition and useFormatDateInAdapters from
         * resources.
         */
        var useIconInSettings:Boolean = false

        var includeClearCacheInSettings:Boolean = true

        var includeDeleteAllInSettings:Boolean = false

        var includeAutoDownloadInSettings:Boolean = false

        var useTopCropImages:Boolean = false

        var usePublicationNameInAdapters:Boolean = true

        var useFormatDateInAdapters:Boolean = true

        var useFormatDateInLeadEdition:Boolean = true

        var useTopCropImagesInAdapters:Boolean = true

        var useNativeAppSettings:Boolean = false

        const val SETTINGS_FILE_NAME = "newsstandSettingsFile"
        /**
         * This key is used both in ReaderPreferences.getUserPrefs and in the newsstandSettingsFile
         * preferences.
         */
        const val SETTINGS_ALLOW_CELLULAR = "allowDownloadsOnCellular"
        const val SETTINGS_ALLOW_AUTODOWNLOAD = "allowAutoDownload"

        /**
         * Always prints the stack trace. It forwards to ReaderManager.reportError only when the
         * SDK instance exists and the exception is non-null, so errors raised before
         * initialization are only printed.
         */
        fun reportError(contentException: ContentException?) {
            contentException?.printStackTrace()

            if (ReaderManagerInstance.getInstance() != null && contentException != null) {
                ReaderManager.reportError(contentException)
            }
        }
    }
}
