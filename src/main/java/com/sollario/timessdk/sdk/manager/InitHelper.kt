/*
 * Runs the app's startup sequence and tells the startup listener when it is done. Core SDK setup
 * comes first. On success the remote config is fetched. In full (splash) mode a valid config then
 * starts the installation-id lookup, consent, the edition-list download and third-party setup
 * together. Each async step sets one of the readiness flags and calls tryComplete, which sends
 * startupVerdict(true) once shouldFinish finds every required flag set; silent mode needs only the
 * config and core flags. The delegate gives the activity and the consent answer, while outside
 * code must call onForceUpdateCheck, onNotificationsDecision and onInit3rdPartyComplete to set the
 * remaining flags.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.installations.FirebaseInstallations
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * Open so subclasses can swap the SdkManager through createSdkManager and override the callback
 * steps; both entry points, splashInit and silentInit, are protected, so startup is begun from a
 * subclass.
 */
open class InitHelper(private val context: Context) {

    /**
     * Nullable, but shouldFinish and onConfigUpdated test it with == true, so null takes the same
     * path as false (full mode).
     */
    protected var isSilent: Boolean? = false
        private set

    private var delegate: InitDelegate? = null
    protected var listener: ReaderManager.StartupListener? = null

    /**
     * Both GUIDs are read from string resources once, at construction; accountGuid fills the
     * config URL, and both go to the edition downloads.
     */
    private var accountGuid: String = context.getString(R.string.accountGuid)
    private var applicationGuid: String = context.getString(R.string.applicationGuid)

    /**
     * True from initCore until tryComplete sees shouldFinish succeed; onDestroy reads it to avoid
     * tearing down consent mid-startup.
     */
    var initialising: Boolean = false
        private set
    /**
     * Each flag below is set only by its own step's callback and read by shouldFinish; none is
     * cleared when splashInit or silentInit runs again.
     */
    var configObtained: Boolean = false
        private set
    var initCoreComplete: Boolean = false
        private set
    var editionListObtained: Boolean = false
        private set
    var minimumVersionVerified: Boolean = false
        private set
    var init3rdPartyComplete: Boolean = false
        private set
    var pushDecisionObtained: Boolean = false
        private set
    var obtainedConsent: Boolean = false
        private set

    /**
     * Only called when the SdkManagerInstance singleton is still empty, so an override has no
     * effect once any helper has initialised it.
     */
    protected open fun createSdkManager() : SdkManager {
        return SdkManager()
    }

    fun setDelegate(delegate: InitDelegate)
    {
        this.delegate = delegate
    }
    /**
     * Full mode: completion needs all seven flags, including the ones set from outside this class.
     */
    protected fun splashInit(listener: ReaderManager.StartupListener) {
        this.isSilent = false
        this.listener = listener
        initCore()
    }
    /**
     * Silent mode: completion needs only configObtained and initCoreComplete, and onConfigUpdated
     * skips consent, editions and third-party setup.
     */
    protected fun silentInit(listener: ReaderManager.StartupListener) {
        this.isSilent = true
        this.listener = listener
        initCore()
    }

    /**
     * Returns true only when the singleton already existed and onInitCoreComplete has run
     * synchronously; false means the result will arrive later through the initSdk callback.
     */
    protected fun initCore() : Boolean
    {
        initialising = true
        //Init main sdk manager if it isnt already
        if (SdkManagerInstance.getInstance() == null)
        {
            // The singleton is stored before initSdk runs, so getInstance inside the completion
            // callback and in later steps returns this same manager.
            SdkManagerInstance.init(createSdkManager())
            Log.d(javaClass.simpleName, "initCore silent: $isSilent")
            SdkManagerInstance.getInstance()
                ?.initSdk(context.applicationContext as Application, "SDK_KEY_PLACEHOLDER") {
                        isInitialized -> onInitCoreComplete(isInitialized)
                }
        }else{
            Log.d(javaClass.simpleName, "initCore already done")
            // Even when the core is already up, the chain continues into updateConfig, so every
            // splashInit or silentInit call fetches config again.
            onInitCoreComplete(true)
            return true
        }
        return false
    }

    /**
     * The delegate is told first; only success moves on to updateConfig, and on failure no startup
     * verdict is sent from this path.
     */
    protected open fun onInitCoreComplete(isInitialized: Boolean) {
        try {
            Log.d(javaClass.simpleName, "onInitCoreComplete silent: $isSilent")
            delegate?.onInitCoreComplete(isInitialized)
            if (isInitialized) {
                initCoreComplete = true
                updateConfig()
            } else {
                initCoreComplete = false
            }
        } catch (e: Throwable) {
            // Throwables from the delegate or from starting the config fetch are reported instead
            // of escaping into the SDK callback.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * The config URL comes from a resource whose {{{accountGuid}}} token is replaced, e.g.
     * a/{{{accountGuid}}}/c with accountGuid X becomes a/X/c; the result arrives through the
     * listener, and the return value is always false.
     */
    protected fun updateConfig() : Boolean
    {
        try {
            Log.d(javaClass.simpleName, "updateConfig silent: $isSilent")
            SdkManagerInstance.getInstance()
                ?.updateConfig(applicationGuid, null,
                    this.context.getString(R.string.urls_sdk_publishedConfig)
                        .replace("{{{accountGuid}}}", accountGuid),
                    null,
                    object : ConfigListener
                    {
                        override fun configObtained(configModel: ConfigModel?)
                        {
                            // A null model counts as a failed fetch, so onConfigUpdated(false)
                            // ends startup with a false verdict.
                            configObtained = configModel != null
                            try
                            {
                                onConfigUpdated(configObtained)
                            } catch (e: Throwable)
                            {
                                ReaderManager.reportError(
                                    ContentException(ContentException.Reason.EXCEPTION,
                                        javaClass.simpleName,
                                        e))
                            }
                        }
                        override fun failed(ex: ContentException?)
                        {
                            // A failed fetch is reported through the same path as missing config.
                            configObtained = false
                            ex?.printStackTrace()
                            // Not wrapped here because onConfigUpdated catches Exception itself.
                            onConfigUpdated(configObtained)
                        }
                    })
        } catch (e: Exception)
        {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return false
    }
    /**
     * False sends startupVerdict(false) at once. True in silent mode completes straight away. True
     * in full mode starts four steps without waiting for one another, and their callbacks may
     * arrive in any order because each ends in tryComplete.
     */
    protected open fun onConfigUpdated(configObtained: Boolean) {
        try
        {
            delegate?.onConfigUpdated(configObtained)
            if (configObtained)
            {
                Log.d(javaClass.simpleName, "onConfigUpdated silent: $isSilent")
                // Config and core are both set by now, so tryComplete sends the true verdict in
                // silent mode.
                if(isSilent == true) //Complete if this is a background initt
                {
                    tryComplete()
                    return
                }
                //Get the Firebase installation id
                FirebaseInstallations.getInstance().id
                    .addOnCompleteListener(OnCompleteListener { task ->
                        SdkManagerInstance.getInstance()?.let { instance ->
                            var token: String?
                            if (task.isSuccessful)
                            {
                                token = task.result
                            } else
                            {
                                Log.e("Installations",
                                    "Unable to get Installation ID")
                                token = "Unable to get Installation ID"
                            }
                            instance.firebaseInstallationId = token
                        }
                    })
                //Init consent management
                initConsent()

                //DownloadEditions
                downloadEditions()

                //Config valid, get 3rd party init to run
                init3rdParty()
            } else
            {
                listener?.startupVerdict(false)
            }
        } catch (e: Exception)
        {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

    }
    /**
     * Stored under the user-preference key pushOpt, which getPushOptStatus reads back.
     */
    protected fun savePushPreference(enabled: Boolean) {
        ReaderPreferences.addUserPref("pushOpt", enabled)
    }
    /**
     * Null means no choice has been saved yet, which keeps "never asked" apart from a saved false.
     */
    protected fun getPushOptStatus(): Boolean? {
        return if (ReaderPreferences.getUserPrefs().contains("pushOpt"))
            ReaderPreferences.getUserPrefs().getBoolean("pushOpt", false)
        else null
    }
    /**
     * Called from outside, so full-mode startup waits on it. Only the first decision is saved,
     * since a stored value is never overwritten, but the flag is set on every call.
     */
    fun onNotificationsDecision(granted: Boolean) {
        pushDecisionObtained = true
        if (getPushOptStatus() == null) {
            savePushPreference(granted)
        }
        tryComplete()
    }
    /**
     * Does nothing unless there is a delegate with a non-null activity and the singleton has a
     * consent manager; otherwise obtainedConsent stays false and full mode cannot finish. The
     * listener is registered on the UI thread because the banner is shown on the activity. Always
     * returns false.
     */
    protected fun initConsent() : Boolean
    {
        delegate?.let {
            delegate?.activity?.let { activity ->
                //Init consent management
                activity.runOnUiThread {
                    SdkManagerInstance.getInstance()?.consentManager?.let { consentManager ->
                        consentManager.init(object : ConsentManager.ConsentListener {
                            // The consent banner is shown only once the consent manager reports it
                            // is ready.
                            override fun initialized() {
                                Log.d(javaClass.simpleName, "initialized: ")

                                //Show consent banner
                                SdkManagerInstance.getInstance()?.consentManager?.showConsentBanner(activity)
                            }

                            override fun consentChanged(consentType: ConsentManager.ConsentType, consentString: String?) {
                                Log.d(javaClass.simpleName, "consentChanged: $consentType")
                            }

                            override fun bannerShown() {
                                Log.d(javaClass.simpleName, "bannerShown: ")
                            }

                            // Dismissing the banner is the normal point where the delegate is
                            // asked whether consent was given.
                            override fun bannerDismissed() {
                                onConsentUpdated()
                                Log.d(javaClass.simpleName, "bannerDismissed: ")
                            }

                            override fun privacyManagerShown() {
                                Log.d(javaClass.simpleName, "privacyManagerShown: ")
                            }

                            override fun privacyManagerDismissed() {
                                Log.d(javaClass.simpleName, "privacyManagerDismissed: ")
                            }

                            // A consent failure is reported, then still handed to onConsentUpdated
                            // so the delegate decides whether startup may go on.
                            override fun failed(ex: ContentException?) {
                                Log.e(javaClass.simpleName, "consent failed: ")
                                ReaderManager.reportError(ex)
                                onConsentUpdated()
                            }
                        })
                    }
                }
            }
        }

        return false
    }
    /**
     * With no delegate the answer defaults to false; a false answer leaves full mode waiting,
     * since nothing else sets obtainedConsent.
     */
    protected open fun onConsentUpdated() {
        try
        {
            obtainedConsent = delegate?.onConsentCheck() ?: false
            tryComplete()
        } catch (e: Throwable)
        {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
    /**
     * Called from outside; passing false stores false, so full-mode startup does not finish until
     * a later call passes true.
     */
    open fun onForceUpdateCheck(versionAllowed: Boolean) {
        minimumVersionVerified = versionAllowed
        tryComplete()
    }
    /**
     * Calls downloadPublishedEditions, which subclasses may override; always returns false, and
     * editionListObtained is set later by its listeners.
     */
    protected open fun downloadEditions(): Boolean {
        try {
            downloadPublishedEditions(accountGuid, applicationGuid)
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        return false
    }

    //Fetches the standard list of editions
    private fun downloadStandardEditions(applicationGuid: String?) {
        try {
            SdkManagerInstance.getInstance()?.downloadListEditions(null, null, null, applicationGuid, object : ListEditionsListener {
                override fun editionsObtained(editions: List<TemplateEdition?>?) {
                    editionListObtained = true
                    tryComplete()
                }
                override fun failed(ex: ContentException?) {}
            })
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    //Gets the list of published editions, or the preview editions when published editions are not used
    protected open fun downloadPublishedEditions(accountGuid: String, applicationGuid: String) {
        // Failures are only reported, so editionListObtained stays false and full mode does not
        // complete.
        try {
            //Fetch published editions metadata
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                var listener: PublishedEditionsListener = object : PublishedEditionsListener {
                    override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel) {
                        editionListObtained = true
                        tryComplete()
                    }

                    override fun failed(ex: ContentException?) {
                        ReaderManager.reportError(ex)
                    }
                }
                // When a last viewed edition is stored, the list is refreshed around it; if the
                // value is empty, or refreshEditionList returns false, the full published list is
                // downloaded instead.
                val lastViewedEdition = ReaderManagerInstance.getInstance().preferenceManager.lastViewedEdition
                SdkManagerInstance.getInstance()?.publishedEditionsManager
                        ?.let { manager->
                            if (!lastViewedEdition.isNullOrEmpty() &&
                                    manager.refreshEditionList(applicationGuid, accountGuid, listener, lastViewedEdition)) {
                                //Refresh of the edition list based on the last viewed edition
                            } else {
                                //Full load of published editions
                                manager.downloadPublishedEditions(null, accountGuid, applicationGuid, null, listener)
                            }
                        }
            } else {

                //Published editions are not used so fetch the preview edition list
                val listener: ListEditionsListener = object : ListEditionsListener {
                    override fun editionsObtained(editionsList: List<TemplateEdition?>?) {
                        editionListObtained = true
                        tryComplete()
                    }
                    override fun failed(ex: ContentException?) {
                        ReaderManager.reportError(ex)
                    }
                }
                SdkManagerInstance.getInstance()?.downloadPreviewEditions(null, null, null, accountGuid, applicationGuid, applicationGuid, listener)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * The delegate runs third-party setup and must call onInit3rdPartyComplete afterwards, because
     * nothing else sets init3rdPartyComplete.
     */
    protected fun init3rdParty()
    {
        delegate?.onInit3rdParty()
    }

    fun onInit3rdPartyComplete() {
        init3rdPartyComplete = true
        tryComplete()
    }

    /**
     * For example, silent with config and core true returns true even if the rest are false; full
     * mode with everything true except pushDecisionObtained returns false.
     */
    protected fun shouldFinish(): Boolean {
        Log.d(javaClass.simpleName,"shouldFinish " +
                "silentInit: $isSilent " +
                "-> config ready $configObtained, " +
                "core SDK init complete $initCoreComplete, " +
                "edition list ready $editionListObtained, " +
                "min version verified $minimumVersionVerified, "+
                "3rd party init complete $init3rdPartyComplete, "+
                "consent obtained $obtainedConsent, "+
                "push decision obtained $pushDecisionObtained")
        if (isSilent == true) {
            if (configObtained && initCoreComplete) {
                return true
            }
        } else {
            if (configObtained && initCoreComplete && editionListObtained && minimumVersionVerified && init3rdPartyComplete && obtainedConsent && pushDecisionObtained) {
                return true
            }
        }
        return false
    }
    /**
     * Because the flags are never cleared, any later callback that arrives after all flags are set
     * sends startupVerdict(true) again.
     */
    protected fun tryComplete() {
        if (shouldFinish()) {
            initialising = false
            listener?.startupVerdict(true)
        }
    }

    /**
     * The consent manager is torn down only when startup is no longer running.
     */
    open fun onDestroy() {
        if(!initialising) {
            SdkManagerInstance.getInstance()?.consentManager?.onDestroy()
        }
    }

    /**
     * The activity hosts the consent UI and onConsentCheck sets obtainedConsent; this class calls
     * only the activity, onInitCoreComplete, onConfigUpdated, onInit3rdParty and onConsentCheck.
     */
    interface InitDelegate {
        val activity: Activity?
        fun onInitCoreComplete(isInitialized: Boolean)
        fun onConfigUpdated(configObtained: Boolean)
        fun onNotificationsDecision(granted: Boolean)
        fun onInit3rdParty()
        fun onInit3rdPartyComplete()
        fun onConsentCheck() : Boolean
        fun onForceUpdateCheck(versionAllowed:Boolean)
    }
}
