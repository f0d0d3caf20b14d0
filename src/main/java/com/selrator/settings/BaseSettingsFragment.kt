/*
 * Builds a settings screen at runtime from the app's configured Setting list, turning entries into
 * category, plain, switch, web-link, mail or divider preferences and nesting children under their
 * categories. Clicks on plain entries go through onPreferenceClick, which first reports every key
 * to the host's FragmentInteraction and then starts login or logout, sync, alerts, subscription or
 * font-size actions. Switch changes add or remove the download-now entry, whose summary follows
 * the app's sync-in-progress stream through one shared Subscription that is replaced when the
 * entry is rebuilt and cancelled in onDestroy. onResume calls refreshSettings so the login and
 * subscription entries show the current paywall user state.
 */
package com.selrator.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat

import com.main.paywall.GoogleSignInHelper
import com.main.paywall.PaywallHelper
import com.main.paywall.network.IDefaultAPIResponse
import com.main.paywall.network.IResponseListener
import com.main.paywall.ui.LoginActivity
import com.main.paywall.util.Common
import com.main.paywall.util.Preferences
import com.selrator.IMainApp
import com.selrator.ReachabilityUtil
import com.selrator.config.Setting
import com.selrator.config.Setting.Type
import com.selrator.maincontroller.R
import com.selrator.sync.SyncSettings
import com.selrator.sync.SyncerProvider
import com.evrerel.android.commons.util.DeviceUtils
import com.evrerel.text.FontSizeDialog

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger

import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Open so subclasses can override openUrl, openMail, processLogInOut and refreshSettings; the
 * fragment is both the click listener for plain preferences and the callback target of the font
 * size dialog.
 */
open class BaseSettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    FontSizeDialog.OnFontSizeChangedListener {
    /**
     * Root screen created in onCreatePreferences; createSetting adds top-level entries to it, so
     * createSetting must not run before it is assigned.
     */
    private lateinit var mPreferenceScreen: PreferenceScreen

    /**
     * Assigned only in onAttach when the host implements FragmentInteraction; onPreferenceClick
     * and the logout callbacks call it without a check, so the host has to implement the
     * interface.
     */
    protected lateinit var listener: FragmentInteraction
    /**
     * Created on the first font-size click and reused on later clicks, so the same dialog instance
     * is shown each time.
     */
    private var fontSizeDialog: FontSizeDialog? = null

    /**
     * Style resource ids read from the theme in onCreatePreferences, each falling back to
     * PreferenceStyle when the attribute is absent; internal makes them readable within the
     * module.
     */
    internal var itemStyle = 0

    internal var itemSummaryStyle = 0

    internal var itemCategoryStyle = 0
    /**
     * Holds the current subscription to the sync-in-progress stream; it is overwritten when a
     * download-now entry is built and unsubscribed in onDestroy.
     */
    private var syncStatusSubscription: Subscription? = null
    /**
     * Order matters here: styles are read first, the empty screen is created and set before
     * createSetting adds to it, and only after all entries exist is the offline-reading switch
     * looked up to decide whether the download-now entry stays.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val app = requireActivity().application as IMainApp
        // Each top-level setting is built with a null category, which makes createSetting add it
        // straight to the root screen.
        val list = app.configManager.settingsConfig.settings as List<Setting>
        val styles = requireActivity().obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference)
        itemStyle = styles.getResourceId(R.styleable.Preference_preference_item_style, R.style.PreferenceStyle)
        itemSummaryStyle = styles.getResourceId(R.styleable.Preference_preference_item_summary_style, R.style.PreferenceStyle)
        itemCategoryStyle =
            styles.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle)
        // The TypedArray must be recycled once all three ids are read; it is not touched
        // afterwards.
        styles.recycle()
        mPreferenceScreen = preferenceManager.createPreferenceScreen(requireActivity())
        setPreferenceScreen(mPreferenceScreen)
        val typedValue = TypedValue()

        activity!!.theme.resolveAttribute(androidx.preference.R.attr.preferenceTheme, typedValue, true)
        for (setting in list) {
            createSetting(setting, null)
        }
        // When the config has no offline-reading switch, findPreference returns null and the
        // download-now entry is left as built; otherwise the switch's stored state is applied,
        // e.g. false removes the entry from the sync header.
        val switchPreference = findPreference<SwitchPreferenceCompat>(PREF_ENABLE_OFFLINE_READING)
        switchPreference?.isChecked?.let { updateDownloadNowOption(it) }
    }

    /**
     * Both onAttach overloads capture the host the same way; a host that doesn't implement
     * FragmentInteraction leaves listener unassigned.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentInteraction) {
            listener = context
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is FragmentInteraction) {
            listener = activity
        }
    }

    /**
     * Unsubscribing stops the sync status stream from updating a preference that belongs to a
     * destroyed fragment.
     */
    override fun onDestroy() {
        if (syncStatusSubscription != null && !syncStatusSubscription!!.isUnsubscribed) {
            syncStatusSubscription!!.unsubscribe()
        }
        super.onDestroy()
    }

    /**
     * Builds one preference for the setting, attaches it to the given category or, when that is
     * null, to the root screen, then recurses into its children. A setting must be non-null.
     * Example: a CATEGORY with two children is added to the screen first, then each child is built
     * with that category as parent, so children are added only after their category is attached.
     */
    fun createSetting(setting: Setting?, prefCategory: PreferenceCategory?) {
        var preference: Preference? = null
        when (setting!!.settingsType) {
            Type.CATEGORY -> preference = WlPreferenceCategory(activity, setting)
            Type.PREFERENCE -> {
                preference = WlPreference(activity, setting)
                // Plain entries route clicks to onPreferenceClick, which dispatches on
                // setting.key.
                preference.setOnPreferenceClickListener(this)
                // The download-now entry built from config starts tracking the sync stream at once
                // so its summary shows progress or the last download time.
                if (setting.key == PREF_DOWNLOAD_NOW) {
                    val p = preference
                    syncStatusSubscription = subscribeToSyncRunningStatus(activity, p)
                }
            }
            // Every switch built here, whatever its key, passes its new value to
            // updateDownloadNowOption; returning true lets the change be stored.
            Type.SWITCH -> {
                preference = WlSwitchPreference(activity, setting)
                preference.setWidgetLayoutResource(R.layout.switch_compat)
                preference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _: Preference, newValue: Any? ->
                        updateDownloadNowOption(newValue as Boolean)
                        true
                    }
            }
            // The value may be a "@string/..." reference, resolved before opening; the click
            // result is openUrl's return value.
            Type.WEB -> {
                preference = WlPreference(activity, setting)
                preference.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        openUrl(
                            setting.key,
                            getValueFromResource(setting.value),
                            Intent.ACTION_VIEW
                        )
                    }
            }
            // The resolved value is parsed as a URI for ACTION_SENDTO, so it needs a scheme such
            // as mailto: for a mail app to match.
            Type.MAIL -> {
                preference = WlPreference(activity, setting)
                preference.onPreferenceClickListener = Preference.OnPreferenceClickListener { openMail(getValueFromResource(setting.value)) }
            }
            // Dividers only swap the layout and get no click listener.
            Type.DIVIDER -> {
                preference = WlPreference(activity, setting)
                preference.setLayoutResource(R.layout.preference_category_divider)
            }
        }
        if (prefCategory != null) {
            prefCategory.addPreference(preference)
        } else {
            mPreferenceScreen.addPreference(preference)
        }
        // Only categories can hold children; children of any other type are ignored.
        if (preference is PreferenceCategory) {
            val mPreferenceCategory = preference as PreferenceCategory?
            if (setting.children != null) {
                for (childSetting in setting.children!!) {
                    createSetting(childSetting, mPreferenceCategory)
                }
            }
        }
    }

    // Resolves "@string/..." references to the string resource value
    private fun getValueFromResource(value: String?): String {
        // A null value throws here. Values not starting with "@string" are returned unchanged.
        var value = value!!
        if (value.startsWith("@string")) {
            // The whole reference is passed to getIdentifier with type "string" and the activity's
            // package; an unknown name yields id 0, which getString rejects with an exception.
            value =
                getString(resources.getIdentifier(value, "string", activity?.packageName))
        }
        return value
    }

    /**
     * Returns true for any non-empty url, even when no activity can handle it and nothing opens;
     * only a null or empty url returns false, leaving the click unconsumed.
     */
    open fun openUrl(key: String?, url: String?, action: String): Boolean {
        if (url != null && url != "") {
            val webPage = Uri.parse(url)
            val intent = Intent(action, webPage)
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            }
            return true
        }
        return false
    }

    /**
     * Same contract as openUrl: true for any non-empty url, whether or not a mail activity exists,
     * false for null or empty.
     */
    open fun openMail(url: String?): Boolean {

        if (url != null && url != "") {
            val mail = Uri.parse(url)
            val intent = Intent(Intent.ACTION_SENDTO, mail)
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            }
            return true
        }
        return false
    }

    /**
     * Reports every clicked key to the host before dispatching on it; the returned status tells
     * the framework whether the click was consumed. Unknown keys and the
     * offline-reading-preferences key return false; buySubscription's own result is passed
     * through.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        var status = false
        val key = preference.key
        listener.menuItemClick(key)
        when (key) {
            PREF_OFFLINE_READING_PREFERENCES -> {
                listener.offlineReadingPrefs()
            }
            PREF_BUY_SUBSCRIPTION -> status = listener.buySubscription(key)
            PREF_ALERT_SETTINGS -> {
                status = true
                listener.openAlerts()
            }
            PREF_VERSION -> {
                status = true
                setEasterEggForPushId()
            }
            PREF_LOGIN -> {
               // Online, the logout dialog or login screen is started and the host is told of the
               // attempt; offline, only a toast is shown. Both paths consume the click.
               status = if (ReachabilityUtil.isConnectedOrConnecting(activity)) {
                    processLogInOut()
                    listener.signInAttempt()
                    true
                } else {
                    Toast.makeText(activity?.applicationContext, getString(R.string.msg_offline_info), Toast.LENGTH_SHORT)
                        .show()
                    true
                }
            }
            PREF_DOWNLOAD_NOW -> {
                status = true
                syncNow(activity, preference)
            }
            // The dialog is built once with the fragment as its listener and shown again on later
            // clicks.
            PREF_SELECT_FONT_SIZE -> {
                if (fontSizeDialog == null) {
                    fontSizeDialog =
                            FontSizeDialog(activity, 0, true, this, 12)
                }
                fontSizeDialog?.show()
                status = true
            }
        }
        return status
    }

    /**
     * Keeps the download-now entry in step with offline reading. Example: false with the entry
     * present under the sync header removes it; true with no entry builds one titled from
     * pref_download_now, adds it to the sync header, and moves the sync subscription to it. If the
     * header category is missing, the new entry is not added but is still subscribed.
     */
    private fun updateDownloadNowOption(offlineReadingEnabled: Boolean) {
        val lastCategory = findPreference<Preference>(
            PREF_SYNC_HEADER
        ) as? PreferenceCategory
        val downloadNowPreference = findPreference<Preference>(PREF_DOWNLOAD_NOW)
        if (!offlineReadingEnabled) {
            if (downloadNowPreference != null && lastCategory != null) {
                lastCategory.removePreference(downloadNowPreference)
            }
        } else {
            if (downloadNowPreference == null) {
                val wlDownloadPreference = WlPreference(
                    activity,
                    Setting(
                        PREF_DOWNLOAD_NOW,
                        null,
                        null,
                        null,
                        null,
                        getString(R.string.pref_download_now),
                        null,
                        Type.PREFERENCE
                    )
                )
                wlDownloadPreference.onPreferenceClickListener = this
                if (lastCategory != null) {
                    lastCategory.addPreference(wlDownloadPreference)
                }
                // The old subscription is dropped before a new one is made, so only the new entry
                // receives sync updates.
                if (syncStatusSubscription != null && !syncStatusSubscription!!.isUnsubscribed) {
                    syncStatusSubscription!!.unsubscribe()
                }
                syncStatusSubscription = subscribeToSyncRunningStatus(
                    activity,
                    wlDownloadPreference
                )
            }
        }
    }

    /**
     * Runs only for a live activity whose application implements SyncerProvider. The entry is
     * disabled and marked in progress at once, then the sync runs on the io scheduler; the
     * finished state reaches the entry through the sync status stream, not through this call.
     */
    private fun syncNow(
        activity: Activity?,
        downloadNowPreference: Preference
    ) {
        if (activity != null && !activity.isFinishing) {
            val appContext = activity.applicationContext
            if (appContext is SyncerProvider) {
                updateSyncPreferenceState(appContext, downloadNowPreference, true)
                Single.fromCallable(object : Callable<Void?> {

                    override fun call(): Void? {
                        appContext.syncer.sync(appContext, null)
                        return null
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .subscribe()
            }
        }
    }

    /**
     * Returns null unless the activity is live and the application implements
     * UserPreferencesObserver with a non-null isSyncInProgress stream. Updates are delivered on
     * the main thread and ignored once the activity is finishing; each emitted value must be
     * non-null.
     */
    private fun subscribeToSyncRunningStatus(
        activity: Activity?,
        downloadNowPreference: Preference
    ): Subscription? {
        if (activity != null && !activity.isFinishing) {
            val appContext = activity.applicationContext
            if (appContext is UserPreferencesObserver) {
                val syncInProgressObservable = appContext.isSyncInProgress
                if (syncInProgressObservable != null) {
                    return syncInProgressObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { syncInProgress: Boolean? ->
                            if (!activity.isFinishing) {
                                updateSyncPreferenceState(
                                    appContext,
                                    downloadNowPreference,
                                    syncInProgress!!
                                )
                            }
                        }
                }
            }
        }
        return null
    }

    /**
     * In progress: the summary reads "Download in progress" in tgam_red and the entry is disabled
     * so sync can't be started twice. Otherwise it is enabled and shows the last download time,
     * e.g. a stored -1 gives "Last Downloaded: never". The time is read through the fragment's
     * activity, not the context argument.
     */
    private fun updateSyncPreferenceState(
        context: Context,
        downloadNowPreference: Preference,
        isDownloadInProgress: Boolean
    ) {
        val lastDownloadTime: Long = SyncSettings.getDefaultInstance().getLastDownloadedTime(activity)
        if (isDownloadInProgress) {
            val span = SpannableString("Download in progress")
            span.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.tgam_red
                    )
                ),
                0,
                span.length,
                0
            )
            downloadNowPreference.summary = span
            downloadNowPreference.isEnabled = false
        } else {
            if (lastDownloadTime != -1L) {
                // Formatted with LAST_DOWNLOADED_TIME_FORMAT, which treats the value as epoch
                // milliseconds.
                val formattedDate = LAST_DOWNLOADED_TIME_FORMAT.format(lastDownloadTime)
                downloadNowPreference.summary =
                    "Last Downloaded: $formattedDate"
            } else {
                downloadNowPreference.summary =
                    "Last Downloaded: never"
            }
            downloadNowPreference.isEnabled = true
        }
    }

    /**
     * Contract the host activity must implement; here only buySubscription's result becomes a
     * click result, and the other return values are not read.
     */
    interface FragmentInteraction {
        fun showMessage(message: String): Boolean
        fun showProgress(show: Boolean): Boolean
        fun openPrivacyPolicy(): Boolean
        fun openTOS(): Boolean
        fun openContactUs(): Boolean
        fun openFAQ(): Boolean
        fun signInAttempt(): Boolean
        fun openAlerts()
        fun buySubscription(key: String): Boolean
        fun offlineReadingPrefs(): Boolean
        fun menuItemClick(key: String): Boolean
    }

    /**
     * Logged in: asks for confirmation in a non-cancelable dialog; "yes" shows progress and ends
     * the session. Success clears stored users, signs out of Google sign-in and refreshes the
     * entries; failure hides progress and shows the error. Logged out: opens LoginActivity, and
     * onResume refreshes the entries on return.
     */
    open fun processLogInOut() {
        val user = PaywallHelper.getInstance().loggedInUser
        if (user != null) {
            val name = user.displayName
            val asSpace =
                if (name.trim { it <= ' ' } != "") " as ${name.trim { it <= ' ' }}" else ""
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setMessage("Are you sure you want to log out$asSpace ?")
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton("yes") { _: DialogInterface?, _: Int ->
                listener.showProgress(true)
                PaywallHelper.getInstance().apiManager.logOutSession(object : IResponseListener {
                    override fun onSuccess(baseResponse: IDefaultAPIResponse) {
                        listener.showProgress(false)
                        PaywallHelper.getInstance().isFacebookLogin
                        PaywallHelper.getInstance().cleanUsers()
                        GoogleSignInHelper.getInstance(context).signOut()
                        refreshSettings()
                    }

                    override fun onFailure(errorMessage: String) {
                        listener.showProgress(false)
                        listener.showMessage(errorMessage)
                    }
                })
            }
            alertDialog.setNegativeButton("no", null)
            alertDialog.create().show()
        } else {
            startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    /**
     * Refreshing here picks up login or purchase changes made while another screen was on top.
     */
    override fun onResume() {
        super.onResume()
        refreshSettings()
    }

    /**
     * Sets the login entry's title and summary from the paywall state, disables the subscribe
     * entry for premium users, and sets the subscription type entry. Examples: not premium gives
     * title "No Active Subscription" and an empty summary; premium with "all_access" and a
     * provider uses AUTHORIZATION_MESSAGES for the upper-cased provider as title, summary "";
     * premium with no provider but an active device subscription gives title "GOOGLE" and its
     * message as summary.
     */
    open fun refreshSettings() {
        val paywallHelper = PaywallHelper.getInstance()
        val loginPreference = findPreference<Preference>(PREF_LOGIN)
        if (loginPreference != null) {
            if (paywallHelper.isUserLoggedIn) {
                loginPreference.title = "Click to log out"
                var displayName: String? = paywallHelper.loggedInUser.displayName
                if (paywallHelper.isFacebookLogin) {
                    // The literal "null" is treated like a missing name, so a third-party login
                    // without a name shows a fixed line.
                    displayName = if (displayName != null && displayName != "" && displayName != "null") {
                        "$displayName (via Facebook)"
                    } else {
                        "Signed in via Facebook"
                    }
                }
                loginPreference.summary = displayName
            } else {
                loginPreference.title = "Log in or Create Account"
                loginPreference.summary = ""
            }
        }
        val user = paywallHelper.isPremiumUser
        val subscribeButton = findPreference<Preference>(PREF_BUY_SUBSCRIPTION)
        subscribeButton?.isEnabled = !user
        var userAuthType: String? = ""
        var userSignInType: String? = ""
        if (user) {
            val currentUser = paywallHelper.loggedInUser
            var billingProvider = if (currentUser != null && "all_access" == currentUser.accessLevel) {
                currentUser.subscriptionProvider
            } else {
                ""
            }
            if (TextUtils.isEmpty(billingProvider)) {
                if (paywallHelper.hasActiveDeviceSubscription()) {
                    billingProvider = "GOOGLE"
                    userSignInType = billingProvider
                    userAuthType =
                        Common.AUTHORIZATION_MESSAGES[billingProvider]
                }
            } else {
                userSignInType = Common.AUTHORIZATION_MESSAGES[billingProvider.uppercase(Locale.getDefault())]
            }
        } else {
            userSignInType = "No Active Subscription"
        }
        val subscriptionType = findPreference<Preference>(PREF_SUBSCRIPTION_TYPE)
        if (subscriptionType != null) {
            // A null map lookup leaves the existing title or summary untouched instead of clearing
            // it.
            userSignInType?.let {
                subscriptionType.title = userSignInType
            }
            userAuthType?.let {
                subscriptionType.summary = userAuthType
            }

        }
    }

    /**
     * The runnable resets the tap count by replacing the counter; the no-argument Handler uses the
     * looper of the thread constructing the fragment.
     */
    private var mCounter = AtomicInteger(0)
    private val handler = Handler()
    private val mRunnable = Runnable { mCounter = AtomicInteger(0) }


    // Shows the device id after five quick taps on the version entry
    private fun setEasterEggForPushId() {
        // Each tap pushes the reset 1000 ms further out, so taps must come less than a second
        // apart. The fifth tap in a row shows the dialog; a sixth within the window reaches 6 and
        // shows nothing.
        handler.removeCallbacks(mRunnable)
        handler.postDelayed(mRunnable, 1000)
        if (mCounter.incrementAndGet() == 5) {
            AlertDialog.Builder(activity).setTitle("UserId")
                    .setMessage(DeviceUtils.getUniqueDeviceId(activity))
                    .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> }
                    .show()
        }
    }

    /**
     * Required by FontSizeDialog.OnFontSizeChangedListener; a change in the dialog triggers
     * nothing in this class.
     */
    override fun onFontSizeChanged(value: Int) {}

    /**
     * Writes user, subscription, article and session details to the debug log under tag DebugInfo,
     * in that fixed order. Missing fields print "n/a"; a missing user, billing helper or cached
     * subscription replaces its section with one line. isSubscriber is true only when accessLevel
     * equals "all_access".
     */
    private fun printDebugInfo() {
        val debugMsg = StringBuilder()
                .append("===============================DebugInfo================================")
                .append("\n")
                .append("***User Information:***")
                .append("\n")
        val paywallHelper = PaywallHelper.getInstance()
        val user = paywallHelper?.loggedInUser
        val purchaseHelper = paywallHelper?.billingHelper
        val NOT_AVAILABLE = "n/a"
        if (user != null) {
            debugMsg
                    .append("UserId: ").append(if (user.userId != null) user.userId else NOT_AVAILABLE).append("\n")
                    .append("Uuid: ").append(if (user.uuid != null) user.uuid else NOT_AVAILABLE).append("\n")
                    .append("DisplayName: ").append(if (user.displayName != null) user.displayName else NOT_AVAILABLE).append("\n")
                    .append("AccessLevel: ").append(if (user.accessLevel != null) user.accessLevel else NOT_AVAILABLE).append("\n")
                    .append("AccessExpiry: ").append(if (user.accessExpiry != null) user.accessExpiry else NOT_AVAILABLE).append("\n")
                    .append("SignedInThrough: ").append(if (user.singedInThrough != null) user.singedInThrough else NOT_AVAILABLE).append("\n")
                    .append("isSubscriber: ").append(user.accessLevel != null && "all_access" == user.accessLevel).append("\n")
        } else {
            debugMsg.append("User data is not available!!!")
        }
        debugMsg.append("\n").append("***Subscription Information:***").append("\n")
        if (purchaseHelper != null) {
            val subscription = purchaseHelper.cachedSubscription
            if (subscription != null) {
                debugMsg
                        .append("Uuid: ").append(if (subscription.subUUID != null) subscription.subUUID else NOT_AVAILABLE).append("\n")
                        .append("PurchaseToken: ").append("\n").append(if (subscription.purchaseToken != null) subscription.purchaseToken else NOT_AVAILABLE).append("\n")
                        .append("ReceiptInfo: ").append("\n").append(if (subscription.receiptInfo != null) subscription.receiptInfo else NOT_AVAILABLE).append("\n")
                        .append("ReceiptNum: ").append(if (subscription.receiptNumber != null) subscription.receiptNumber else NOT_AVAILABLE).append("\n")
                        .append("StoreSku: ").append(if (subscription.storeSKU != null) subscription.storeSKU else NOT_AVAILABLE).append("\n")
                        .append("ExpDate: ").append(subscription.expirationDate).append("\n")
                        .append("StartDate: ").append(subscription.startDate).append("\n")
                        .append("TranscDate: ").append(subscription.transactionDate).append("\n")
                        .append("isVerified: ").append(subscription.isVerified).append("\n")
                        .append("isSynced: ").append(subscription.isSynced).append("\n")
            } else {
                debugMsg.append("Subscription data is not available!!!")
            }
        } else {
            debugMsg.append("BillingHelper is not available!!!")
        }
        debugMsg
                .append("\n").append("***Articles Information:***").append("\n")
                .append("CurrentArticleCount: ").append(Preferences.getCurrentArticleCount()).append("\n")
                .append("MaxArticleCount: ").append(Preferences.getMaxArticleLimit()).append("\n")
                .append("\n").append("***Session Information:***").append("\n")
                .append("Session: ").append(if (paywallHelper.sessionCookie != null) paywallHelper.sessionCookie else NOT_AVAILABLE).append("\n")
                .append("========================================================================")
                .append("\n")
        Log.d("DebugInfo", debugMsg.toString())
    }

    /**
     * Keys are compared with each configured setting's key, so they must match the config exactly.
     */
    companion object {
        /**
         * One formatter shared by all instances, using the default locale; it is called from
         * updateSyncPreferenceState on the main thread.
         */
        val LAST_DOWNLOADED_TIME_FORMAT =
                SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy")
        const val PREF_EDIT_ALERTS = "prefCatAlerts"
        const val PREF_ALERT_SETTINGS = "prefEditAlertSettings"
        const val PREF_NIGHT_MODE = "prefToggleNightMode"
        const val PREF_PRIVACY_POLICY = "prefPrivacyAndTerms"
        const val PREF_TERMS_OF_SERVICE = "prefTermsOfService"
        const val PREF_CONTACT_US = "prefContactUs"
        const val PREF_FAQ = "prefFAQ"
        const val PREF_LOGIN = "prefLogin"
        const val PREF_SELECT_FONT_SIZE = "prefArticleTextSize"
        const val PREF_RESTORE_SUBSCRIPTION = "prefRestoreSubscription"
        const val PREF_COPY_SUPPORT_ID = "prefCopySupportId"
        const val PREF_VERSION = "prefVersion"
        const val PREF_ADCHOICES_INFO = "prefAdChoicesInfo"
        const val PREF_BUY_SUBSCRIPTION = "prefBuySubscription"
        const val PREF_SUBSCRIPTION_TYPE = "prefSubscriptionType"
        const val PREF_ENABLE_OFFLINE_READING = "prefEnableOfflineReading"
        const val PREF_OFFLINE_READING_PREFERENCES = "prefOfflineReadingPreferences"
        const val PREF_SYNC_HEADER = "prefCatSync"
        const val PREF_DOWNLOAD_NOW = "prefDownloadNow"

        /**
         * Returns a fragment with no arguments; its content comes entirely from the app's settings
         * config.
         */
        fun newInstance(): BaseSettingsFragment {
            return BaseSettingsFragment()
        }
    }
}
