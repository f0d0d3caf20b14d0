/*
 * Decides whether the user has consented to analytics and pushes that decision into Comscore,
 * Firebase Analytics and the ElriFen client. The decision comes from the consented categories of
 * an Osano ConsentManager, which is built only inside checkConsentValue and only when the app
 * config has osanoEnabled true. loadConsentScreen depends on such a check having run earlier;
 * otherwise it returns without showing the dialog. initAnalyticsWithConsent adds and starts the
 * Comscore publisher configuration that updateConsentStatusAcrossSDKs later looks up by the same
 * publisher id. getInstance shares one instance built on the application context.
 */
package com.dorbeza.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.elrifen.ElriFenClient
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorbeza.LatApp
import com.dorbeza.R
import com.dorbeza.config.AppConfig
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.osano.mobile_sdk.ConsentManager
import com.osano.mobile_sdk.data.model.Category
import com.osano.mobile_sdk.ui.consent_variant.ConsentDialogue
import com.selrator.IMainApp
import com.selrator.config.DefaultConfigManager
import com.evrerel.android.commons.config.Constants

class ConsentHelper(val context: Context) {

    private val TAG = ConsentHelper::class.simpleName

    //Consent groups
    private val strictlyNecessaryCookiesGroupID = "C0001"
    private val performanceCookiesGroupID = "C0002"
    private val functionalCookiesGroupID = "C0003"
    private val targetingCookiesGroupID = "C0004"
    private val socialMediaCookiesGroupID = "C0005"

    //Custom event names used to register the SDK broadcast receivers
    private val facebookSDK = "08f15796-afc5-4eb4-9784-0ef1b0be9405"
    private val twitterSDK = "7ace0e1a-5326-4dc2-b0ed-3b68c57db7f2"

    /**
     * Assigned only by checkConsentValue when Osano is enabled, and each such call replaces it
     * with a freshly built manager.
     */
    private lateinit var consentManager: ConsentManager
    /**
     * Taken once at construction; the consent and legislation calls below all go to this one
     * client.
     */
    private val elriFenClient = ElriFenClient.getInstance()

    /**
     * Held so a receiver can be unregistered later; unregisterBroadCastReceiver clears only
     * userInteractionReceiver.
     */
    private var userInteractionReceiver: BroadcastReceiver? = null
    private var groupStatusReceiver: BroadcastReceiver? = null
    private var facebookSDKReceiver: BroadcastReceiver? = null
    private var twitterSDKReceiver: BroadcastReceiver? = null

    /**
     * The consent label is set on the publisher configuration before it is added and Comscore is
     * started, so Comscore starts with the label already in place.
     */
    fun initAnalyticsWithConsent(context: Context) {
        val publisherId = context.getString(R.string.COMSCORE_PUBLISHER_ID)

        val publisherConfiguration = PublisherConfiguration.Builder()
            .publisherId(publisherId)
            .build()

        // Comscore takes "1" or "0"; for example, with Osano disabled checkConsentValue returns
        // false and the label is "0".
        val consentValue = if (checkConsentValue(OSANO_ANALYTICS)) "1" else "0"
        publisherConfiguration.setPersistentLabel(COMSCORE_CONSENT_KEY, consentValue)

        Analytics.getConfiguration().addClient(publisherConfiguration)

        Analytics.getConfiguration().setApplicationName(context.getString(R.string.COMSCORE_APP_NAME))
        Analytics.start(context)

        elriFenClient.setPrivacyLegislation("CCPA")
        // Runs the full sync right after start, which sets the Comscore label again and also
        // applies the same decision to Firebase and ElriFen.
        updateConsentStatusAcrossSDKs()

        Log.d(TAG, "CONSENT -> Initialized Comscore with $COMSCORE_CONSENT_KEY = $consentValue")
        Log.d(TAG, "CONSENT -> Initialized ElriFen with legislation = CCPA")
    }


    /**
     * The link goes to doNotSellMyInfoURL only when isAuth0 is true and that setting is non-null;
     * in every other case it falls back to the Privacy_Policy_URL string resource.
     */
    fun loadConsentScreen(activity: Activity, loadPreferenceCenter: Boolean) {

        val url = if ((((context.applicationContext as IMainApp).configManager as DefaultConfigManager)
                .appConfig as AppConfig).isAuth0
        ) {
            if (((((context.applicationContext as IMainApp).configManager as DefaultConfigManager)
                    .appConfig as AppConfig).settings?.doNotSellMyInfoURL != null)
            ) {
                ((((context.applicationContext as IMainApp).configManager as DefaultConfigManager)
                    .appConfig as AppConfig).settings?.doNotSellMyInfoURL).toString()

            } else {
                activity.getString(R.string.Privacy_Policy_URL)
            }
        } else {
            activity.getString(R.string.Privacy_Policy_URL)
        }

        // The activity must be a FragmentActivity, or this cast throws ClassCastException; the
        // cast runs before the initialization check below.
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager

        // With Osano disabled, consentManager is never assigned, so no dialog is shown.
        if (!::consentManager.isInitialized) {
            Log.w(
                TAG,
                "ConsentManager is not initialized. Cannot show ConsentDialogue."
            )
            return
        }
        ConsentDialogue.Builder(context, consentManager)
            .setOnConsentResultListener(object : ConsentDialogue.OnConsentResultListener {
                // Both outcomes re-read consent from the manager instead of using
                // consentedCategories, then confirm with a short toast.
                override fun onAccept(consentedCategories: MutableList<out Category>) {
                    updateConsentStatusAcrossSDKs()
                    Toast.makeText(
                        context,
                        context.getString(R.string.preferences_saved),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onDeny() {
                    updateConsentStatusAcrossSDKs()
                    Toast.makeText(
                        context,
                        context.getString(R.string.preferences_denied),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }).setDataStoragePolicyLink(url).showAsDialog(fragmentManager)


    }

    /**
     * Example: with no ANALYTICS consent, Comscore gets "0", Firebase drops the user id and stops
     * collecting, and ElriFen records Marketing and Tracking as refused. With consent, collection
     * is switched back on and both objectives are recorded as consented.
     */
    fun updateConsentStatusAcrossSDKs() {


        val consentAnalytics = checkConsentValue(OSANO_ANALYTICS)

        // Update Comscore consent
        val consentValue = if (consentAnalytics) "1" else "0"
        // Looks up the configuration that initAnalyticsWithConsent added under the same publisher
        // id, so init has to run before this.
        val publisherConfiguration =
            Analytics.getConfiguration().getPublisherConfiguration(context.getString(R.string.COMSCORE_PUBLISHER_ID))
        publisherConfiguration.setPersistentLabel(COMSCORE_CONSENT_KEY, consentValue)


        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        if (!consentAnalytics) {
            // The user id is cleared as well as collection being turned off, so no identifier
            // stays attached once consent is gone.
            firebaseAnalytics.setUserId(null)
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)


            elriFenClient.addRefusedObjective("Marketing")
            elriFenClient.addRefusedObjective("Tracking")
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)

            // The uuid is read only for a logged-in user; an anonymous user gets collection back
            // with no user id.
            if (isUserLogged()) {
                firebaseAnalytics.setUserId(DataHelper.getLoggedInUser().uuid)
            }

            elriFenClient.addConsentedObjective("Tracking")
            elriFenClient.addConsentedObjective("Marketing")
        }


        Log.d(TAG, "CONSENT -> Comscore consent updated (consent=$consentAnalytics)")
        Log.d(TAG, "CONSENT -> ElriFen consent updated (consent=$consentAnalytics)")
        Log.d(TAG, "CONSENT -> Firebase & GA4 consent settings updated (consent=$consentAnalytics)")
    }

    /**
     * The settings chain uses safe casts, so a null or mismatched config type at any step ends in
     * false rather than an exception. The key match is exact and case-sensitive; for example,
     * "ANALYTICS" matches only a category whose key is OSANO_ANALYTICS.
     */
    fun checkConsentValue(value: String): Boolean {

        ((((context.applicationContext as? IMainApp)?.configManager as? DefaultConfigManager)
            ?.appConfig as? AppConfig)?.settings).takeIf { it?.osanoEnabled == true }?.let {

            consentManager =
                ConsentManager.Builder(context)
                    .setConfigId(context.getString(R.string.osano_config_id))
                    .setCustomerId(context.getString(R.string.osano_customer_id))
                    .setCountryCode(context.getString(R.string.osano_country_code)).build()

            return consentManager.consentedCategories.any { it.key == value }
        }

        // Return false if Osano is not enabled.
        return false
    }


    /**
     * Counts the user as logged in if either the paywall login flag or the Auth0 login flag is
     * set.
     */
    private fun isUserLogged(): Boolean {
        val paywallHelper = PaywallHelper.getInstance()
        return paywallHelper.isUserLoggedIn || paywallHelper.isAuth0Login
    }

    /**
     * On each broadcast it logs the intent's extras and then disables targeting through
     * checkCookiesConsentStatus. The receiver is registered on the given activity, so it has to be
     * unregistered from that same activity.
     */
    private fun initUserInteractionReceiver(activity: Activity) {
        userInteractionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(TAG, "User interacted with Osano SDK")
                Log.i(
                    TAG,
                    "Intent name: ${intent.action} status = ${
                        intent.getIntExtra(
                            "",
                            -1
                        )
                    }"
                )
                val bundle = intent.extras
                Log.i(TAG, "(bundle != null) " + (bundle != null))
                if (bundle != null) {
                    Log.i(TAG, "bundle.keySet().size() ${bundle.keySet().size}")
                    for (key in bundle.keySet()) {
                        Log.i(TAG, key + " : " + (bundle.get(key) ?: "NULL"))
                    }
                }

                checkCookiesConsentStatus(activity, targetingCookiesGroupID)
            }
        }
        registerSDKEventBroadCast(activity, "", userInteractionReceiver!!)
    }

    private fun registerSDKEventBroadCast(
        activity: Activity,
        eventName: String,
        receiver: BroadcastReceiver
    ) {
        // From API 33 an explicit export flag is passed; RECEIVER_EXPORTED lets broadcasts from
        // other apps reach the receiver, while older versions register with no flag.
        val filter = IntentFilter(eventName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                receiver,
                filter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            activity.registerReceiver(receiver, filter)
        }
    }

    /**
     * Both receivers only log what they receive and are registered under the custom event names
     * held in the fields above.
     */
    private fun initSDKBroadcastReceivers(activity: Activity) {

        facebookSDKReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(
                    TAG,
                    "Intent name: ${intent.action} status = ${
                        intent.getIntExtra(
                            "",
                            -1
                        )
                    }"
                )

            }
        }

        twitterSDKReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.i(
                    TAG,
                    "Intent name: ${intent.action} status = ${
                        intent.getIntExtra(
                            "",
                            -1
                        )
                    }"
                )

            }
        }

        registerSDKEventBroadCast(activity, facebookSDK, facebookSDKReceiver!!)
        registerSDKEventBroadCast(activity, twitterSDK, twitterSDKReceiver!!)
    }


    /**
     * refreshContent defaults to false, and the one caller here does not pass it. The application
     * context must be a LatApp, or the cast throws.
     */
    private fun checkCookiesConsentStatus(
        context: Context,
        cookiesGroupID: String,
        refreshContent: Boolean = false
    ) {
        Log.i(TAG, "checkCookiesConsentStatus.")
        Log.i(TAG, "Consent withdrawn or not collected for $cookiesGroupID. Status = 0")

        // takeIf lets the change through when isTargetingDisabled is false or null, so targeting
        // is switched off at most once until the flag is reset elsewhere.
        if (cookiesGroupID === targetingCookiesGroupID) {

            (context.applicationContext as LatApp).takeIf { it.isTargetingDisabled != true }
                ?.apply {
                    setDisableTargeting(true)
                    if (refreshContent) {
                        context.sendBroadcast(Intent().setAction(Constants.INTENT_SECTIONS_UPDATED))
                    }
                }
        }

        // Broadcasting to update the article/section page
        context.sendBroadcast(Intent().setAction(Constants.INTENT_SECTIONS_UPDATED))
    }

    /**
     * Only the user-interaction receiver is removed, and nothing is done when none was set. The
     * platform throws IllegalArgumentException if it was registered on another activity.
     */
    fun unregisterBroadCastReceiver(activity: Activity) {
        userInteractionReceiver?.let {
            activity.unregisterReceiver(it)
            userInteractionReceiver = null
        }
    }

    private fun loadPrefScreen(activity: Activity, loadPreferenceCenter: Boolean) {}

    /**
     * These keys are compared against Category.key in checkConsentValue.
     */
    companion object {
        // Category keys
        const val OSANO_ESSENTIAL = "ESSENTIAL"
        const val OSANO_PERSONALIZATION = "PERSONALIZATION"
        const val OSANO_ANALYTICS = "ANALYTICS"
        const val OSANO_MARKETING = "MARKETING"

        /**
         * Name of the Comscore persistent label that carries the "1" or "0" consent value.
         */
        const val COMSCORE_CONSENT_KEY = "cs_ucfr"

        // Singleton instance of ConsentHelper
        @Volatile
        private var instance: ConsentHelper? = null

        /**
         * Uses double-checked locking on the volatile field, so concurrent first calls still
         * create only one instance. It keeps the application context rather than an Activity, and
         * every later call ignores its context argument.
         */
        fun getInstance(context: Context): ConsentHelper {
            return instance ?: synchronized(this) {
                instance ?: ConsentHelper(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
