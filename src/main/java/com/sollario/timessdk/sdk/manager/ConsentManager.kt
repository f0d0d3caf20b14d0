/*
 * Tracks the user's consent state by wrapping a ConsentProviderBase: setup, show and dismiss
 * requests go to the provider, and the provider reports back through internalConsentListener. That
 * listener calls the open on* methods, which update the initialization and visibility flags and
 * the consent type before passing each event on to the caller's ConsentListener. Consent type and
 * string are stored in ReaderPreferences under two keys. The provider must already be set when
 * init runs, because only then is the internal listener attached to it.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.content.Context
import android.util.Log

import com.sollario.configlib.model.ConfigModel
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.content.BaseManager
import com.sollario.reader_sdk.component.listener.BaseListener
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.consent.ConsentProviderBase

open class ConsentManager(mReaderManager: IReaderManager) : BaseManager(mReaderManager) {

    //region VARIABLES
    protected var provider: ConsentProviderBase? = null
    /**
     * Caller's listener, which receives the relayed events. Set by init through setContentListener
     * and cleared by onDestroy.
     */
    protected var consentListener: ConsentListener? = null
        private set

    open var consentString: String? = null
        protected set

    /**
     * The getter maps a null backing field to NONE, so reads never return null.
     */
    var consentType: ConsentType? = null
        get() = field ?: ConsentType.NONE

    protected var isInitialized: Boolean = false
        get
        set(value) {
            field = value
        }

    protected var appConfig: ConfigModel? = null
        get
        set(value) {
            field = value
        }

    var isBannerVisible: Boolean = false
        protected set

    var isPrivacyManagerVisible: Boolean = false
        protected set
    //endregion

    //region CONFIG
    open fun init(initListener: ConsentListener? = null) {
        // Stays null when SdkManagerInstance has no instance.
        appConfig = SdkManagerInstance.getInstance()?.configModel
        setContentListener(initListener)
    }

    open fun setup(activity: Activity, setupCallback: Listeners.SimpleResult<Boolean>?) {
        provider?.setup(activity, setupCallback)
    }

    open fun onInitialized() {
        isInitialized = true
        consentListener?.initialized()
    }
    //endregion

    //region SHOW CONSENT

    open fun showConsentBanner(activity: Activity) {
        // Allows only one consent screen at a time, and only after the provider has reported
        // initialized.
        if (isInitialized && !isBannerVisible && !isPrivacyManagerVisible) {
            provider?.showBanner(activity)
        } else {
            Log.e(this::class.java.simpleName, "Consent banner is not ready to be shown")
            // Reports NONE consent and a dismissal so a caller waiting for the banner to close
            // still gets a result. If the stored type was ACCEPTED, it becomes NONE in memory and
            // in preferences.
            onConsentChanged(ConsentType.NONE, null)
            consentListener?.bannerDismissed()
        }
    }

    open fun showPrivacyManager(activity: Activity) {
        if (isInitialized && !isBannerVisible && !isPrivacyManagerVisible) {
            provider?.showPrivacyManager(activity, consentType ?: ConsentType.NONE)
        } else {
            Log.e(this::class.java.simpleName, "Consent privacy manager is not ready to be shown")
            onConsentChanged(ConsentType.NONE, null)
            consentListener?.privacyManagerDismissed()
        }
    }

    open fun onBannerShown() {
        isBannerVisible = true
        consentListener?.bannerShown()
    }

    open fun onBannerDismissed() {
        isBannerVisible = false
        consentListener?.bannerDismissed()
    }

    open fun onPrivacyManagerShown() {
        isPrivacyManagerVisible = true
        consentListener?.privacyManagerShown()
    }

    open fun onPrivacyManagerDismissed() {
        isPrivacyManagerVisible = false
        consentListener?.privacyManagerDismissed()
    }
    //endregion

    open fun onConsentChanged(consentType: ConsentType, consentString: String?) {
        // Only the type is compared. A call with the same type and a new string changes nothing,
        // neither in memory nor in storage. For example, ACCEPTED with string "a" followed by
        // ACCEPTED with "b" keeps "a".
        if (consentType != this.consentType) {
            this.consentType = consentType
            this.consentString = consentString
            saveConsentType(consentType)
            saveConsentString(consentString)
            consentListener?.consentChanged(consentType, consentString)
        }
    }

    open fun hasConsent(context: Context): Boolean {
        return if (provider != null) {
            // Returns false when no provider has been set.
            provider!!.hasConsent(context)
        } else {
            false
        }
    }

    open fun onDestroy() {
        provider?.onDestroy()
        // Only the caller's listener is cleared. The provider keeps internalConsentListener.
        consentListener = null
    }

    open fun dismiss() {
        provider?.dismiss()
        // If both flags are set, only the privacy manager dismissal is reported.
        if (isPrivacyManagerVisible) {
            onPrivacyManagerDismissed()
        } else if (isBannerVisible) {
            onBannerDismissed()
        }
    }


    //region STORAGE

    object ConsentConst {
        const val CONSENT_TYPE_KEY = "consentTypeKey"
        const val CONSENT_STRING_KEY = "consentStringKey"
    }

    open fun saveConsentType(consentType: ConsentType) {
        ReaderPreferences.addUserPref(ConsentConst.CONSENT_TYPE_KEY, consentType.name)
    }

    open fun loadConsentType(): ConsentType {
        // valueOf throws IllegalArgumentException if the stored name matches no ConsentType
        // constant.
        return ConsentType.valueOf(ReaderPreferences.getUserPrefs().getString(ConsentConst.CONSENT_TYPE_KEY, ConsentType.NONE.name) ?: ConsentType.NONE.name)
    }

    open fun saveConsentString(consentString: String?) {
        // A null string leaves the previously stored string in place. The in-memory value,
        // however, does become null.
        if (consentString != null) {
            ReaderPreferences.addUserPref(ConsentConst.CONSENT_STRING_KEY, consentString)
        }
    }

    open fun loadConsentString(): String? {
        return ReaderPreferences.getUserPrefs().getString(ConsentConst.CONSENT_STRING_KEY, null)
    }

    //endregion

    //region LISTENER

    protected var internalConsentListener: ConsentListener = object : ConsentListener {
        // Every provider callback goes through the open on* methods, so subclass overrides see
        // each event before the caller's listener does.
        override fun initialized() {
            onInitialized()
        }

        override fun consentChanged(consentType: ConsentType, consentString: String?) {
            onConsentChanged(consentType, consentString)
        }

        override fun bannerShown() {
            onBannerShown()
        }

        override fun bannerDismissed() {
            onBannerDismissed()
        }

        override fun privacyManagerShown() {
            onPrivacyManagerShown()
        }

        override fun privacyManagerDismissed() {
            onPrivacyManagerDismissed()
        }

        override fun failed(ex: ContentException?) {
            if (ex?.error == ContentException.Reason.CONNECTION_ERROR) {
                //Can't show consent manager. Default to stored consent type
                onConsentChanged(loadConsentType(), consentString)
                // Reports a banner dismissal even if no banner was shown, so the caller's flow
                // continues.
                onBannerDismissed()
            } else {
                // Any other error, including a null exception, resets all flags. show calls are
                // then refused until initialized arrives again.
                isInitialized = false
                isBannerVisible = false
                isPrivacyManagerVisible = false
                consentListener?.failed(ex)
            }
        }
    }


    open fun setContentListener(listener: ConsentListener?) {
        this.consentListener = listener
        // Attaches the internal listener only if provider is non-null at this moment. A provider
        // assigned later gets no listener from here.
        provider?.listener = internalConsentListener
    }

    interface ConsentListener : BaseListener {
        fun initialized()
        fun consentChanged(consentType: ConsentType = ConsentType.NONE, consentString: String?)
        fun bannerShown()
        fun bannerDismissed()
        fun privacyManagerShown()
        fun privacyManagerDismissed()
        override fun failed(ex: ContentException?)
    }

    //endregion

    //region ENUMS

    enum class ConsentUseCase {
        CCPA,
        GDPR,
        ROW,
        NONE,
        USNAT
    }

    /**
     * useCase is a mutable property on shared enum constants. Assigning it on, say, ACCEPTED
     * changes it for every reference to ACCEPTED.
     */
    enum class ConsentType(var useCase: ConsentUseCase = ConsentUseCase.NONE) {
        ACCEPTED,
        REJECTED,
        NONE,
    }

    //endregion
}
