/*
 * Holds the state that every consent provider shares: a listener, the current Activity and two
 * loading flags that reset() clears. Subclasses must implement how the banner and the privacy
 * manager are shown. Here setup() only stores the Activity and never invokes its callback, and
 * init() reports to the listener. onDestroy() resets the flags and drops both the Activity and the
 * listener, so neither stays referenced.
 */
package com.sollario.timessdk.sdk.manager.consent

import android.app.Activity
import android.content.Context

import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.timessdk.sdk.manager.ConsentManager

abstract class ConsentProviderBase {
    var listener: ConsentManager.ConsentListener? = null
    protected var loadingBanner = false
    protected var loadingPrivacyManager = false

    protected var activity: Activity? = null

    abstract fun showBanner(activity: Activity)

    open fun setup(activity: Activity, setupCallback: Listeners.SimpleResult<Boolean>?) {
        this.activity = activity
    }

    abstract fun showPrivacyManager(activity: Activity, consentType: ConsentManager.ConsentType)

    open fun init() {
        listener?.initialized()
    }

    open fun reset() {
        loadingBanner = false
        loadingPrivacyManager = false
    }

    open fun dismiss() {
        reset()
    }

    open fun onDestroy() {
        reset()
        this.activity = null
        this.listener = null
    }

    /**
     * Reports no consent unless a subclass overrides it.
     */
    open fun hasConsent(context: Context): Boolean {
        return false
    }
}
